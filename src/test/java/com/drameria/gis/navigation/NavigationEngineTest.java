/*
 * Drives NavigationEngine through a simulated walk along a three-step route and checks which
 * groups of voice commands reach the SpeechDevice, and in what order. direction() builds the route
 * from metre offsets, walk() feeds GPS fixes at 200, 100 and 15 m before each step's end, and
 * moveTo() keeps resending a fix until a condition holds or 5 s pass. said() turns each recorded
 * group into its argument types joined by spaces, so a whole run compares as one string. Each test
 * must call start() before navigating and stop() in finally.
 */
package com.drameria.gis.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapDirectionCommandType;
import com.drameria.gis.MapPolyline;
import com.drameria.gis.MapRoute;
import com.drameria.gis.MapStep;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.location.GpsLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class NavigationEngineTest {
	/**
	 * Turn codes given to the route's steps; they come back unchanged in the spoken groups.
	 */
	private static final int RIGHT = 5003, LEFT = 5002, DESTINATION = 5018;
	/**
	 * Degrees per metre on a sphere of radius 6371000 m, about 8.99e-6, so 300 m is roughly 0.0027
	 * degrees.
	 */
	private static final double DEG_PER_M = 180 / (Math.PI * 6371000);

	private final SpeechDevice device = new SpeechDevice();
	/**
	 * Volatile because moveTo polls it in a loop while the engine's listener sets it.
	 */
	private volatile boolean done;
	private final NavigationEngine engine = new NavigationEngine(device, new MapEventsListener() {
		@Override
		public void navigationDone() {
			done = true;
		}

		@Override
		public void statusChange(int code, int state) {
		}
	});

	@Test
	public void walkSpeaksTurnsInOrderAndArrives() throws Exception {
		GeoLatLng a = pt(0, 0), b = pt(300, 0), c = pt(300, 300), d = pt(600, 300);
		engine.start();
		try {
			engine.navigate(direction(a, b, c, d));
			// Waits until the engine has queued 8 voice commands for the route, so the walk starts
			// only after the route is taken in.
			moveTo(a, () -> engine.voiceCommandQueue.size() == 8);
			walk(a, b);
			walk(b, c);
			walk(c, d);
			// Keeps sending the end point until navigationDone has set done.
			moveTo(d, () -> done);
			// Each stop gives one group, and the 200 m and 100 m groups lead with 200 and 100. The
			// approach to b brings RIGHT (the turn into b-c), the approach to c brings LEFT, and
			// the approach to d brings DESTINATION.
			assertEquals("[200 5003, 100 5003, 5003, 200 5002, 100 5002, 5002, 200 5018, 100 5018, 5018]",
					said().toString());
		} finally {
			engine.stop();
		}
	}

	@Test
	public void shortNextStepAddsItsTurnToTheCurrentOne() throws Exception {
		// c is only 100 m north of b, so the middle step is short.
		GeoLatLng a = pt(0, 0), b = pt(300, 0), c = pt(300, 100), d = pt(600, 100);
		engine.start();
		try {
			engine.navigate(direction(a, b, c, d));
			walk(a, b);
			// Only a-b is walked. Because the next step b-c is just 100 m, the 15 m group before b
			// carries the turn at c (LEFT) as well.
			assertEquals("[200 5003, 100 5003, 5003 5002]", said().toString());
		} finally {
			engine.stop();
		}
	}

	/** Stops 200, 100 and 15 m before `to`, where one group each is due. */
	private void walk(GeoLatLng from, GeoLatLng to) throws Exception {
		// Distance in metres, taking distanceFrom's result as kilometres, so it matches the metre
		// offsets in the loop.
		double len = from.distanceFrom(to) * 1000;
		for (double m : new double[] { 200, 100, 15 }) {
			GeoLatLng p = new GeoLatLng();
			// Steps back from to toward from by m/len of the segment. For a-b (300 m) and m = 200,
			// this gives the point 100 m east of a.
			p.x = to.x + (from.x - to.x) * m / len;
			p.y = to.y + (from.y - to.y) * m / len;
			// The group count is taken before moving, so the wait ends only on a group that is
			// new.
			int count = device.said.size();
			moveTo(p, () -> device.said.size() > count);
		}
	}

	/** Sends the position until the player has acted on it (an update made while it works is not seen). */
	private void moveTo(GeoLatLng p, BooleanSupplier reached) throws Exception {
		GpsLocation l = new GpsLocation();
		l.latitude = p.y;
		l.longitude = p.x;
		// After 5 s without the condition the assertion fails with the position that got no
		// reaction.
		long end = System.currentTimeMillis() + 5000;
		while (!reached.getAsBoolean()) {
			assertTrue("no reaction at " + p.y + "," + p.x, System.currentTimeMillis() < end);
			engine.locationUpdated(l);
			Thread.sleep(10);
		}
	}

	private List<String> said() {
		List<String> out = new ArrayList<>();
		for (Object o : device.said) {
			StringBuilder s = new StringBuilder();
			// Each recorded entry is a VoiceCommandArg array; its types are joined with single
			// spaces.
			for (VoiceCommandArg arg : (VoiceCommandArg[]) o) {
				s.append(s.length() > 0 ? " " : "").append(arg.type);
			}
			out.add(s.toString());
		}
		return out;
	}

	private static GeoLatLng pt(double northM, double eastM) {
		GeoLatLng p = new GeoLatLng();
		// y holds latitude and x longitude, both from metres north and east of 0,0.
		p.y = northM * DEG_PER_M;
		p.x = eastM * DEG_PER_M;
		return p;
	}

	/** Three steps a-b, b-c (entered turning right), c-d (entered turning left). */
	private static MapDirection direction(GeoLatLng... pts) {
		MapDirection dir = new MapDirection();
		dir.polyline = new MapPolyline(pts, new int[pts.length], 4);
		// The first step has no turn; each later step carries the turn that enters it.
		int[] turns = { 0, RIGHT, LEFT };
		MapRoute route = new MapRoute();
		route.steps = new MapStep[3];
		for (int i = 0; i < 3; i++) {
			MapStep s = new MapStep();
			// Step i runs from polyline point i to i+1, and its distance is measured on the
			// polyline between them.
			s.firstLocationIndex = i;
			s.lastLocationIndex = i + 1;
			s.distance = dir.polyline.getLength(i, i + 1);
			s.currentRoadName = "road " + i;
			s.lastLatLng = pts[i + 1];
			s.calculatedDirectionType = new MapDirectionCommandType(turns[i]);
			route.steps[i] = s;
		}
		dir.routes = new MapRoute[] { route };
		return dir;
	}
}
