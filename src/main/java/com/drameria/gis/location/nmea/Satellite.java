package com.drameria.gis.location.nmea;

/** One satellite in view: PRN, elevation and azimuth in degrees, signal to noise in dB. */
public final class Satellite {
	/**
	 * Whole numbers, as given in GSV sentences.
	 */
	public int id, elevation, azimuth, snr;
}
