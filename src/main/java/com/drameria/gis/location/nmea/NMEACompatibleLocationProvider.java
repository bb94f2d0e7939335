package com.drameria.gis.location.nmea;

import com.drameria.gis.location.GpsLocation;
import com.drameria.gis.location.LocationListener;

import java.io.InputStream;
import java.util.Vector;

/**
 * Location from a receiver that sends NMEA sentences over a stream (serial or Bluetooth link): a
 * reader thread hands the bytes to parse, whose records update location.
 */
public class NMEACompatibleLocationProvider {
	/**
	 * Volatile, so the reader thread sees stop().
	 */
	volatile boolean stopRequested;
	InputStream inputStream;
	Object nmeaDataListener;
	public LocationListener locationListener;
	public final GpsLocation location = new GpsLocation();
	private final NmeaParser nmeaParser = new NmeaParser();

	public NMEACompatibleLocationProvider(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void start() {
		stopRequested = false;
		Thread t = new Thread(new NmeaReaderTask(this), "NmeaReaderTask");
		// A daemon, so a reader that is never stopped does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		// Only raises the flag; the stream is neither closed nor waited for.
		stopRequested = true;
	}

	/** Parses n bytes; the location listener hears of each new position. */
	void parse(byte[] buf, int n) {
		nmeaParser.feed(buf, n);
		boolean moved = false;
		// the records of one feed are newest first, so the oldest is applied first
		for (int i = nmeaParser.records.size() - 1; i >= 0; i--) {
			moved |= apply(nmeaParser.records.elementAt(i));
		}
		// Cleared so that no record is applied twice.
		nmeaParser.records.removeAllElements();
		// One call per feed, however many positions it held; the fields show the newest.
		if (moved && locationListener != null) {
			locationListener.locationUpdated(location);
		}
	}

	/** Returns whether the record gave a valid position. */
	private boolean apply(Object record) {
		GpsLocation l = location;
		if (record instanceof NMEAGPRMCDataRecord) {
			NMEAGPRMCDataRecord r = (NMEAGPRMCDataRecord) record;
			// fix follows every RMC, including invalid ones, which leave the position unchanged.
			l.fix = r.status;
			if (r.status) {
				l.latitude = r.latitude;
				l.longitude = r.longitude;
				// Knots to km/h: 22.4 kn × 1.852 = 41.48 km/h.
				l.speed = r.speed * 1.852;
				l.course = r.course;
			}
			return r.status;
		} else if (record instanceof NMEAGPGGADataRecord) {
			NMEAGPGGADataRecord r = (NMEAGPGGADataRecord) record;
			l.fix = r.receiverMode > 0;
			l.satellitesInUse = r.numberOfSatellites;
			if (l.fix) {
				l.latitude = r.latitude;
				l.longitude = r.longitude;
				l.altitude = r.altitude;
			}
			return l.fix;
		} else if (record instanceof NMEAGPGLLDataRecord) {
			NMEAGPGLLDataRecord r = (NMEAGPGLLDataRecord) record;
			l.fix = r.status;
			if (r.status) {
				l.latitude = r.latitude;
				l.longitude = r.longitude;
			}
			return r.status;
		} else if (record instanceof NMEAGPVTGDataRecord) {
			// VTG updates course and speed without counting as a new position.
			l.course = ((NMEAGPVTGDataRecord) record).course;
			l.speed = ((NMEAGPVTGDataRecord) record).speedKm;
		} else if (record instanceof NMEAGPGSADataRecord) {
			l.fixMode = ((NMEAGPGSADataRecord) record).operationMode;
		} else if (record instanceof NMEAGPGSVDataRecord) {
			// the parser reuses its GSV record for the next group
			l.satellites = new Vector(((NMEAGPGSVDataRecord) record).satellites);
		}
		return false;
	}
}
