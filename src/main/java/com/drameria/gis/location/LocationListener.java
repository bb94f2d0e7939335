/*
 * Receives the shared location object whenever a feed yields a valid position.
 */
package com.drameria.gis.location;

public interface LocationListener {
	void locationUpdated(GpsLocation location);
}
