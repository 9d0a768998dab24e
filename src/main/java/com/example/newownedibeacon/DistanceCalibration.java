/*
 * Holds a public, final hashtable, created empty, that maps pairs of integers to integers.
 */
package com.example.newownedibeacon;

import android.util.Pair;

import java.util.Hashtable;

public class DistanceCalibration {
	public final Hashtable<Pair<Integer, Integer>, Integer> CalibrationLookup = new Hashtable<Pair<Integer, Integer>, Integer>();
	
}
