package com.drameria.gis.navigation;

import com.drameria.gis.geometry.GeoLatLng;

/**
 * One spoken command: type is a distance band (OR-ed with Integer.MIN_VALUE for imperial units),
 * a turn code or a message code; arg is a road name, a text or a heading angle.
 */
public final class VoiceCommandArg {
	public final int type;
	public final Object arg;
	public int subVoiceCommandType;
	public boolean interruptible;
	public GeoLatLng location;
	int routeIndex, stepIndex, pointIndex;

	VoiceCommandArg(int type, Object arg, boolean interruptible) {
		this.type = type;
		this.arg = arg;
		this.interruptible = interruptible;
	}

	VoiceCommandArg(int type, int subType, String text) {
		this(type, text, true);
		this.subVoiceCommandType = subType;
	}

	VoiceCommandArg(int type, String roadName) {
		this(type, roadName, true);
	}
}
