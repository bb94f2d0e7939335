package com.drameria.gis.location.nmea;

/** Course over ground and speed in knots and km/h. */
public final class NMEAGPVTGDataRecord {
	/**
	 * The provider reads only course and speedKm.
	 */
	public double course, courseMagnetic, speedKnot, speedKm;
}
