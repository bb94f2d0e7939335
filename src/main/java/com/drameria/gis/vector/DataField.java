package com.drameria.gis.vector;

/**
 * An attribute column of a map file.
 */
public class DataField {

	public String name;
	public byte type;
	public int length;
	public short sequence;

	/**
	 * Values are stored as passed; nothing is checked here.
	 */
	public DataField(String name, byte type, int length, short sequence) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.sequence = sequence;
	}
}
