/*
 * Two process-wide static flags, both starting true, that any class can change.
 */
package com.telveren.whatspeaker;

public class DataSet {

	public static boolean startEnable = true;
	public static boolean seviceEnable = true;
}
