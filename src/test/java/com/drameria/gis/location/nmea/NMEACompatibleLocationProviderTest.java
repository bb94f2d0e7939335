/*
 * Checks NMEACompatibleLocationProvider, which turns NMEA 0183 sentences into one shared
 * GpsLocation. RMC gives position, speed and fix status, GGA gives altitude and satellites in use,
 * GSA gives the fix mode, and GSV gives the satellite list. The first test reads a full stream
 * through start() and waits on the listener. The second calls parse() directly with chunks to
 * cover split sentences, checksums, a lost fix and an oversized read.
 */
package com.drameria.gis.location.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drameria.gis.location.GpsLocation;

import java.io.ByteArrayInputStream;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class NMEACompatibleLocationProviderTest {
	/**
	 * The RMC sentence on its own, used as the first line of STREAM and later fed alone.
	 */
	private static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n";
	private static final String STREAM = RMC
			+ "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
			+ "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
			+ "$GPGSV,2,1,05,04,40,083,46,05,17,308,41,09,07,344,39,12,22,228,45*76\r\n"
			+ "$GPGSV,2,2,05,24,55,120,*49\r\n";

	@Test
	public void streamGivesPositionFixAndSatellites() throws Exception {
		NMEACompatibleLocationProvider provider = new NMEACompatibleLocationProvider(
				new ByteArrayInputStream(STREAM.getBytes("US-ASCII")));
		CountDownLatch located = new CountDownLatch(1);
		provider.locationListener = location -> located.countDown();
		provider.start();
		try {
			// start() reads the stream off the test thread, so the latch waits up to 5 seconds for
			// the first location callback. stop() runs even if the wait fails.
			assertTrue(located.await(5, TimeUnit.SECONDS));
		} finally {
			provider.stop();
		}
		GpsLocation l = provider.location;
		// Converts ddmm.mmm to degrees: 48 + 7.038 / 60 = 48.1173 north, and 11 + 31.000 / 60 ≈
		// 11.516667 east.
		assertEquals(48.1173, l.latitude, 1e-6);
		assertEquals(11.516667, l.longitude, 1e-6);
		assertEquals(545.4, l.altitude, 1e-9);
		// Speed arrives in knots and is stored as km/h, 22.4 × 1.852.
		assertEquals(22.4 * 1.852, l.speed, 1e-9);
		assertTrue(l.fix);
		// The 3 comes from the GSA mode field and the 8 from the GGA satellites-used field "08".
		assertEquals(3, l.fixMode);
		assertEquals(8, l.satellitesInUse);
		TreeSet<Integer> ids = new TreeSet<>();
		for (Object s : l.satellites) {
			ids.add(((Satellite) s).id);
		}
		// GSV lists four satellites in message 1 of 2 and one in message 2. The TreeSet sorts
		// their ids for a stable string.
		assertEquals("[4, 5, 9, 12, 24]", ids.toString());
	}

	@Test
	public void splitSentencesChecksumsAndLostFix() throws Exception {
		// With no stream, bytes are pushed straight into parse. Its second argument is how many
		// bytes of the array are valid.
		NMEACompatibleLocationProvider provider = new NMEACompatibleLocationProvider(null);
		AtomicInteger updates = new AtomicInteger();
		provider.locationListener = location -> updates.incrementAndGet();
		byte[] rmc = RMC.getBytes("US-ASCII");
		// The first 30 bytes end mid-sentence, so nothing is reported until the rest arrives.
		provider.parse(rmc, 30);
		assertEquals(0, updates.get());
		provider.parse(java.util.Arrays.copyOfRange(rmc, 30, rmc.length), rmc.length - 30);
		assertEquals(1, updates.get());
		assertEquals(48.1173, provider.location.latitude, 1e-6);

		// This matches the sentence fed below except for its checksum, *1B here against *1A there.
		// This one must be dropped.
		feed(provider, "$GPRMC,123521,A,4807.200,S,01131.200,W,010.0,090.0,230394,,*1B\r\n");
		// Status V means no fix. fix goes false with no callback, and the last position is kept.
		feed(provider, "$GPRMC,123520,V,4807.100,N,01131.100,E,000.0,000.0,230394,,*0B\r\n");
		assertEquals(1, updates.get());
		assertFalse(provider.location.fix);
		assertEquals(48.1173, provider.location.latitude, 1e-6);

		feed(provider, "$GPRMC,123521,A,4807.200,S,01131.200,W,010.0,090.0,230394,,*1A\r\n");
		assertEquals(2, updates.get());
		// South and west make the values negative: 48 + 7.2 / 60 = 48.12 and 11 + 31.2 / 60 =
		// 11.52.
		assertEquals(-48.12, provider.location.latitude, 1e-6);
		assertEquals(-11.52, provider.location.longitude, 1e-6);

		// a read longer than the parser's buffer keeps its newest bytes
		feed(provider, "$GPGSV,2,2,05,24,55,120,*49\r\n".repeat(80) + RMC);
		// Eighty 29-byte GSV lines put 2,320 bytes ahead of the RMC in one read. The RMC at the
		// end still gets parsed and reported.
		assertEquals(3, updates.get());
		assertEquals(48.1173, provider.location.latitude, 1e-6);
	}

	private static void feed(NMEACompatibleLocationProvider provider, String s) throws Exception {
		byte[] b = s.getBytes("US-ASCII");
		provider.parse(b, b.length);
	}
}
