package com.drameria.gis.location.nmea;

/** Gets each parsed sentence record (NMEAGP...DataRecord). */
public interface NMEADataListener {
	void nmeaRecordReceived(Object record);
}
