package com.drameria.gis.location.nmea;

import java.util.Vector;

/** Satellites in view, gathered over one group of GSV sentences. */
public final class NMEAGPGSVDataRecord {
	/**
	 * The parser reuses this record, so the provider copies the Vector.
	 */
	public final Vector satellites = new Vector();
	public int numberOfSatelltes;
}
