package com.drameria.gis.location.nmea;

/** Active satellites; operationMode 1 no fix, 2 2D, 3 3D. */
public final class NMEAGPGSADataRecord {
	public boolean manualMode;
	public int operationMode;
	/**
	 * Twelve slots, one per PRN field of the sentence.
	 */
	public final int[] PRNs = new int[12];
	public double PDOP, HDOP, VDOP;
}
