package com.drameria.gis;

/** A part of a step's spoken instruction. */
public class MapDirectionCommandElement {
	/**
	 * When a step holds one at index 2, its type replaces the calculated one.
	 */
	public MapDirectionCommandType directionCommandType;
}
