package com.drameria.gis.location;

import java.util.Vector;

/**
 * The receiver's latest state: position in degrees, altitude in metres, speed in km/h, course in
 * degrees.
 */
public class GpsLocation {
	public double latitude, longitude, altitude, speed, course;
	/** true while the receiver reports a valid position */
	public boolean fix;
	/** 1 no fix, 2 2D, 3 3D */
	public int fixMode;
	public int satellitesInUse;
	/** satellites in view (com.drameria.gis.location.nmea.Satellite) */
	public Vector satellites = new Vector();
}
