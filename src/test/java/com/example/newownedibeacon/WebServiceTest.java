/*
 * Runs the app against a local geocoder and checks the outcome the activity reports: a succeed or
 * failed toast and the last message logged under ParsingUUID. The host goes over through the
 * geocoder.host system property; failure cases use a port with nothing listening or a server with
 * no handlers.
 */
package com.example.newownedibeacon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import geocoder.GeocoderStub;

import java.net.InetSocketAddress;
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
	private String launchAndWaitForResult(int port, String toast) throws InterruptedException {
		ShadowLog.stream = System.out;
		System.setProperty("geocoder.host", "localhost:" + port);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
		// the result posted from the background request gets handled.
		for (int i = 0; i < 200 && !ShadowToast.showedToast(toast); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ParsingUUID");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void geocoderReplyReachesActivity() throws Exception {
		HttpServer server = GeocoderStub.start(0);
		try {
			String result = launchAndWaitForResult(server.getAddress().getPort(), "succeed");
			assertTrue(result, result.startsWith("{") && result.contains("\"address\":\"shanghai\""));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableGeocoderFails() throws Exception {
		int port;
		// Binding port 0 and closing at once yields a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		assertEquals("null", launchAndWaitForResult(port, "failed"));
	}

	@Test
	public void non200ReplyFails() throws Exception {
		// With no context registered, the JDK server answers every request with 404.
		HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.start();
		assertEquals("null", launchAndWaitForResult(server.getAddress().getPort(), "failed"));
		server.stop(0);
	}
}
