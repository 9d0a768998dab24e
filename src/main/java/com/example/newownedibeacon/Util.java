/*
 * Formats bytes as uppercase two-digit hex, and estimates beacon distance from the transmit power
 * and the RSSI.
 */
package com.example.newownedibeacon;

public class Util {
	public static String BytesToHexString(byte[] bytes) {
		String ret = "";
		for (byte b : bytes) {
			ret += String.format("%02X ", b);
		}
		return ret;
	}

	public static String BytesToHexString(byte[] bytes, String spliter) {
		String ret = "";
		for (byte b : bytes) {
			ret += String.format("%02X ", b);
			ret += spliter;
		}
		return ret;
	}

	public static String BytesToHexString(byte b) {
		return String.format("%02X ", b);
	}

	/**
	 * A ratio below 1 means the signal is stronger than the 1 m reference. For example, tx -59 and
	 * rssi -70 give a ratio of 1.186 and take the second curve, about 3.46.
	 */
	public static double CalculateAccuracy(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		double ratio = rssi / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {
			return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
		}
	}
}
