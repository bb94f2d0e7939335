/*
 * Position record; the provider copies latitude and longitude only while status is true.
 */
package com.drameria.gis.location.nmea;

import java.util.Date;

public final class NMEAGPGLLDataRecord {
	public Date timeStamp;
	public double latitude, longitude;
	public boolean status;
}
