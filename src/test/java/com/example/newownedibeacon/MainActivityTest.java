/*
 * Robolectric tests that start MainActivity under chosen Bluetooth conditions and check what it
 * shows, requests and holds. Each test goes through launch, which fixes the BLE feature flag and
 * the adapter's enabled state before the lifecycle runs. The tests then read shadows: toasts,
 * started activities, the latest wake lock and the adapter's scan callbacks. The scan test feeds
 * hand-built iBeacon records into the registered callback and reads the text view.
 */
package com.example.newownedibeacon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Both shadow settings must come before setup(), which runs create, start and resume in one
	 * call, so whatever the activity checks during startup sees them.
	 */
	private ActivityController<MainActivity> launch(boolean ble, boolean bluetoothOn) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void launchShowsLayoutAndMenu() {
		MainActivity activity = launch(true, true).get();
		assertNotNull(activity.findViewById(R.id.bleScanState));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void withoutBleOnlyToasts() {
		launch(false, false);
		assertTrue(ShadowToast.showedToast("No support for BLE"));
		// A null latest wake lock shows that no wake lock was created when BLE is missing.
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void bluetoothOffAsksToTurnItOn() {
		MainActivity activity = launch(true, false).get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(1, request.requestCode);
	}

	@Test
	public void screenLockHeldFromStartToStop() {
		ActivityController<MainActivity> controller = launch(true, true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Stop releases the lock and restart takes the same object again, so the activity keeps
		// one wake lock across cycles.
		controller.stop();
		assertFalse(lock.isHeld());
		controller.restart();
		assertTrue(lock.isHeld());
	}

	/**
	 * Builds an iBeacon advertisement: flags, then a manufacturer block with company 4C 00 and
	 * type 02 15, a UUID at 9 to 24 from 0x11 to 0x22, major at 25-26, minor at 27-28 and Tx power
	 * -59 (printed C5) at 29.
	 */
	private static byte[] beacon(int major) {
		byte[] record = new byte[62];
		byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x11};
		System.arraycopy(head, 0, record, 0, head.length);
		record[24] = 0x22;
		record[26] = (byte) major;
		record[28] = 7;
		record[29] = -59;
		return record;
	}

	@Test
	public void scanShowsEachBeaconOnce() {
		ActivityController<MainActivity> controller = launch(true, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
		callback.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -80, beacon(1));
		callback.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), -50, beacon(2));
		// Same address as the first call, so this reading replaces it; the assertions expect RSSI
		// -70 and major 3, with no entry for -80.
		callback.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -70, beacon(3));
		// Runs UI work posted to the main looper before the text is read.
		shadowOf(Looper.getMainLooper()).idle();

		String text = ((TextView) controller.get().findViewById(R.id.bleScanState)).getText().toString();
		String ids = "CompanyId: 4C  00  \r\nIbeaconUUID: 11  00  00  00  00  00  00  00  00  00  00  00  00  00  00  22  \r\n";
		String tail = "Minor: 00  07  \r\nTx: C5 \r\nDistance(m): ";
		assertTrue(text.contains("RSSI: -70\r\n" + ids + "Major: 00  03  \r\n" + tail + Util.CalculateAccuracy(-59, -70)));
		assertTrue(text.contains("RSSI: -50\r\n" + ids + "Major: 00  02  \r\n" + tail + Util.CalculateAccuracy(-59, -50)));
		// A limit of -1 keeps trailing pieces, so three pieces means exactly two MacAdrs entries.
		assertEquals(3, text.split("MacAdrs", -1).length);

		controller.stop();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
