/*
 * Scans for Bluetooth LE advertisements while the activity is visible and lists every device seen
 * so far in a text view. It reads the iBeacon fields from fixed offsets in each scan record.
 * onCreate builds the wake lock, adapter and scan callback only when the device reports BLE
 * support. onStart and onStop then acquire and release the lock and start and stop the scan. The
 * callback stores each device by MAC address and posts the rebuilt text to the UI thread through a
 * handler. onCreate also starts one background web request, whose outcome is shown as a toast.
 */
package com.example.newownedibeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Hashtable;

public class MainActivity extends Activity {

	private final static String TAG = "ForIbeacon";

	private TextView bleScanState = null;

	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	/**
	 * Keyed by MAC address, so a repeated advertisement replaces the earlier entry with the latest
	 * RSSI and fields, and each device appears once.
	 */
	private Hashtable<String, RemoteBleDevice> mLeDevices = new Hashtable<String, RemoteBleDevice>();

	/**
	 * pm and screenOnLock stay null when BLE is unsupported, which is why onStart and onStop test
	 * for null.
	 */
	PowerManager pm = null;
	PowerManager.WakeLock screenOnLock = null;

	private static final String LOG_TAG = "ParsingUUID";

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is null when BLE is unsupported or when no adapter exists, so in those cases
		// there is no scan to stop.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		// the lock is only held after onStart
		if (screenOnLock != null && screenOnLock.isHeld()) {
			screenOnLock.release();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each acquire here is matched by the release in onStop, so the screen lock is not held
		// while the activity is hidden.
		if (screenOnLock != null) {
			screenOnLock.acquire();
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	/**
	 * Runs on the UI thread from ProcessWebservice.onPostExecute. The result is null when the
	 * request fails or the reply is not 200.
	 */
	public void OnWebServiceFinished(String result) {
		Log.e(LOG_TAG,"Webservice done, result: ");
		Log.e(LOG_TAG,"" + result);
		Toast.makeText(this, result == null ? "failed" : "succeed", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bleScanState = findViewById(R.id.bleScanState);
		// The handler is created on the UI thread, so runnables posted to it from the scan
		// callback run there.
		mHandler = new Handler();
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "No support for BLE", Toast.LENGTH_LONG)
					.show();
		} else {
			// 屏幕常亮
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			screenOnLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					// iBeacon layout: company id, 02 15, UUID, major, minor, Tx at 1 m.
					RemoteBleDevice bleDevice = new RemoteBleDevice();
					bleDevice.BLEDevice = device;
					bleDevice.RSSI = rssi;
					bleDevice.RawScanRecord = scanRecord;
					// The offsets assume a record of at least 30 bytes with the company id at byte
					// 5. Records from any advertiser are stored this way, iBeacon or not.
					bleDevice.CompanyId = Arrays.copyOfRange(scanRecord, 5, 7);
					bleDevice.IbeaconProximityUUID = Arrays.copyOfRange(scanRecord, 9, 25);
					bleDevice.Major = Arrays.copyOfRange(scanRecord, 25, 27);
					bleDevice.Minor = Arrays.copyOfRange(scanRecord, 27, 29);
					bleDevice.Tx = scanRecord[29];
					mLeDevices.put(device.getAddress(), bleDevice);
					String text = "";
					// The whole text is rebuilt on each advertisement, so it always lists every
					// device stored since the activity was created.
					for (RemoteBleDevice each : mLeDevices.values()) {
						text += each + "\r\n";
					}
					// The anonymous Runnable can capture only a final local, so the text is copied
					// into one.
					final String shown = text;
					// The callback may come off the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							bleScanState.setText(shown);
						}
					});
				}
			};

			// If the adapter is missing or switched off, the user is asked to turn Bluetooth on.
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
		}
		// This runs on every create, whether or not BLE is supported.
		new ProcessWebservice(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
