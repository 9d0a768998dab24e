/*
 * Holds one device's latest advertisement and the iBeacon fields MainActivity cuts from it. It
 * formats them into the multi-line block that the activity shows. The Tx byte and RSSI feed
 * Util.CalculateAccuracy for the distance line.
 */
package com.example.newownedibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * @Description class for holding the information of the remote Ble device.
 */
public class RemoteBleDevice {
public BluetoothDevice BLEDevice=null;
public int RSSI;
//for ibeacon
public byte[] RawScanRecord;
	byte Tx;
	byte[] CompanyId;
	byte[] IbeaconProximityUUID;
	byte[] Major;
	byte[] Minor;
@Override
public String toString(){
	String displayText = "";
	// BLEDevice must be set before this is called; while it is still null, this line throws.
	displayText+="====" + "MacAdrs: " + BLEDevice.getAddress() + "====" + "\r\n";
    displayText+="Name: " + BLEDevice.getName() + "\r\n";
    displayText+="RSSI: " + RSSI + "\r\n";
    
	displayText+="CompanyId: " + Util.BytesToHexString(CompanyId," ") + "\r\n";
	displayText+="IbeaconUUID: " + Util.BytesToHexString(IbeaconProximityUUID," ") + "\r\n";
	displayText+="Major: " + Util.BytesToHexString(Major," ") + "\r\n";
	displayText+="Minor: " + Util.BytesToHexString(Minor," ") + "\r\n";
	displayText+="Tx: " + Util.BytesToHexString(Tx) + "\r\n";
	// Tx is a signed byte widened to int, so 0xC5 becomes -59, which has the same sign as RSSI and
	// keeps their ratio positive.
	displayText+="Distance(m): " + Util.CalculateAccuracy(Tx, RSSI);
	
	displayText+="\r\n";
    displayText+="---------------------------";
    return displayText;
}
}
