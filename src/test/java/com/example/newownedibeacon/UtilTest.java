/*
 * Checks Util's hex formatting, where every byte, the last included, is followed by the separator
 * (a space by default), and each branch of CalculateAccuracy, with an RSSI of 0 giving -1.
 */
package com.example.newownedibeacon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void hexForms() {
		byte[] bytes = {0x4C, 0x00, (byte) 0xC5};
		assertEquals("4C 00 C5 ", Util.BytesToHexString(bytes));
		assertEquals("4C -00 -C5 -", Util.BytesToHexString(bytes, "-"));
		assertEquals("C5 ", Util.BytesToHexString((byte) -59));
	}

	@Test
	public void accuracyBranches() {
		assertEquals(-1.0, Util.CalculateAccuracy(-59, 0), 0);
		// ratio below 1: ratio^10
		assertEquals(Math.pow(50.0 / 59, 10), Util.CalculateAccuracy(-59, -50), 1e-12);
		// ratio 1 and above: 0.89976 * ratio^7.7095 + 0.111
		assertEquals(0.89976 + 0.111, Util.CalculateAccuracy(-59, -59), 1e-12);
		assertEquals(0.89976 * Math.pow(70.0 / 59, 7.7095) + 0.111, Util.CalculateAccuracy(-59, -70), 1e-12);
	}
}
