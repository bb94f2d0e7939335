package com.drameria.gisengine;

import java.io.DataInputStream;

/**
 * Base of the data files. The stream is marked here, so DataReader.seek positions count from
 * this point.
 */
public abstract class DataFileBase {

    protected DataInputStream dataStream;
    /** block size for reading the index */
    protected int blockSize;

    protected DataFileBase(DataInputStream dis, long offset, long size) {
        dataStream = dis;
        // The limit Integer.MAX_VALUE lets reset come back here however many bytes have been read.
        dis.mark(Integer.MAX_VALUE);
    }
}
