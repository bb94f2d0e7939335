package com.drameria.gis.navigation;

public interface MapEventsListener {
	void navigationDone();

	/** code 3: arrived in guided mode, 6: arrived heading to the destination */
	void statusChange(int code, int state);
}
