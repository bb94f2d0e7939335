package com.drameria.gis;

/** A voice command code for a turn, for example 5018 for the destination. */
public class MapDirectionCommandType {
	public int type;

	/**
	 * Any int is accepted; codes are not checked here.
	 */
	public MapDirectionCommandType(int type) {
		this.type = type;
	}
}
