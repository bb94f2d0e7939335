package com.drameria.gis.location.nmea;

import java.util.Date;

/** Fix data; receiverMode is the fix quality, 0 meaning no fix. */
public final class NMEAGPGGADataRecord {
	public Date timeStamp;
	public double latitude, longitude, altitude, HDOP;
	/**
	 * A quality above 0 sets fix and lets the position be applied.
	 */
	public int receiverMode, numberOfSatellites;
}
