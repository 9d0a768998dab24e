package com.example.newownedibeacon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import geocoder.GeocoderStub;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Also the app's start (see README), so the log is printed. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/** Launches the app at the host given and returns what OnWebServiceFinished logged. */
	private String launchAndWaitForResult(int port) throws InterruptedException {
		ShadowLog.stream = System.out;
		System.setProperty("geocoder.host", "localhost:" + port);
		Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 200 && !ShadowToast.showedToast("succeed"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("succeed", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ParsingUUID");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void geocoderReplyReachesActivity() throws Exception {
		HttpServer server = GeocoderStub.start(0);
		try {
			String result = launchAndWaitForResult(server.getAddress().getPort());
			assertTrue(result, result.startsWith("{") && result.contains("\"address\":\"shanghai\""));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableGeocoderGivesErrorMessage() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		assertTrue(launchAndWaitForResult(port).contains("refused"));
	}
}
