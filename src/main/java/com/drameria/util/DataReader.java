package com.drameria.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Big-endian reads at absolute positions of a stream marked at the start of the file.
 */
public final class DataReader {

	public static void seek(DataInputStream in, long pos) throws IOException {
		// Positions count from the mark, so reset comes first and every seek skips forward from
		// there.
		in.reset();
		in.skipBytes((int) pos);
	}

	/**
	 * A 2-byte length, then that many bytes of modified UTF-8.
	 */
	public static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}

	public static int readInt(DataInputStream in) throws IOException {
		return in.readInt();
	}

	public static short readShort(DataInputStream in) throws IOException {
		return in.readShort();
	}
}
