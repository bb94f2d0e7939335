package com.drameria.gis.location.nmea;

import java.util.Date;

/** Recommended minimum data; speed in knots, west magnetic variation negative. */
public final class NMEAGPRMCDataRecord {
	public Date timeStamp;
	/**
	 * True for a valid position; only then is the position applied.
	 */
	public boolean status;
	public double latitude, longitude, speed, course, magneticCourse;
}
