package com.drameria.gis.navigation;

import com.drameria.gis.MapDirection;
import com.drameria.gis.MapRoute;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.location.GpsLocation;
import com.drameria.gis.location.LocationListener;

import java.util.Vector;

/**
 * Follows the position along a direction and voices it: the queuer thread turns route steps into
 * voice command groups, the player thread speaks them when the position reaches them.
 */
public class NavigationEngine implements LocationListener {
	/** Metres before a turn where a distance command is placed; each is also its command code. */
	static final int[] distanceBands = { 10, 20, 50, 100, 150, 200, 300, 400, 500, 600, 700, 800, 1000, 1500,
			2000, 3000, 5000, 10000, 20000, 50000 };

	/** groups of VoiceCommandArg[] in route order; also the queue's lock */
	final Vector voiceCommandQueue = new Vector();
	final GeoLatLng currentLatLng = new GeoLatLng();
	GeoLatLng destinationLatLng;
	/** 0 done, 3 guided along the direction, 7 periodic message, others heading to the destination */
	volatile int navigationState;
	volatile boolean stopRequested;
	MapEventsListener mapEventsListener;
	VoiceCommandListener voiceCommandListener;
	GpsLocation gpsLocation = new GpsLocation();
	MapDirection mapDirection;
	/** seconds */
	int announceInterval = 30;
	boolean verboseVoiceCommands, metricUnits = true;
	final WalkOnRoute queuedWalkOnRoute = new WalkOnRoute();
	private volatile WalkOnRoute currentWalkOnRoute = new WalkOnRoute();
	final VoiceCommandQueuer voiceCommandQueuer = new VoiceCommandQueuer(this);
	private final VoiceCommandPlayer voiceCommandPlayer = new VoiceCommandPlayer(this);

	public NavigationEngine(VoiceCommandListener voiceCommandListener, MapEventsListener mapEventsListener) {
		this.voiceCommandListener = voiceCommandListener;
		this.mapEventsListener = mapEventsListener;
	}

	/** Bands other than 1, 2 or 5 times a power of ten are spoken only in verbose mode. */
	static boolean isOptionalDistanceBand(int band) {
		// Strips trailing zeros. 150 becomes 15 and 300 becomes 3, so both are optional; 1000
		// becomes 1 and 20000 becomes 2, so both are spoken. A band of 0 is never stripped and
		// counts as optional.
		while (band >= 10 && band % 10 == 0) {
			band /= 10;
		}
		return band != 1 && band != 2 && band != 5;
	}

	static void checkYield(NavigationEngine engine) {
		Thread.yield();
	}

	public void start() {
		stopRequested = false;
		startThread(voiceCommandQueuer, "VoiceCommandQueuer");
		startThread(voiceCommandPlayer, "VoiceCommandPlayer");
	}

	private static void startThread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		// Daemon threads, so a running navigation never keeps the process alive.
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		// Wakes both threads from their waits so that they see stopRequested.
		stopRequested = true;
		synchronized (voiceCommandPlayer.currentPosition) {
			voiceCommandPlayer.currentPosition.notify();
		}
		synchronized (voiceCommandQueuer.lock) {
			voiceCommandQueuer.lock.notify();
		}
	}

	/** Starts guided navigation along the direction to its last vertex. */
	public void navigate(MapDirection direction) {
		// Done under the queue lock so the queuer sees the new direction, the reset walk and state
		// 3 together. The polyline must have at least one vertex, and its last vertex is the
		// destination.
		synchronized (voiceCommandQueue) {
			mapDirection = direction;
			destinationLatLng = new GeoLatLng(direction.polyline.getVertex(direction.polyline.getVertexCount() - 1));
			queuedWalkOnRoute.routeIndex = -1;
			currentWalkOnRoute = new WalkOnRoute();
			voiceCommandPlayer.resetRequested = true;
			navigationState = 3;
		}
	}

	WalkOnRoute getCurrentWalkOnRoute() {
		return currentWalkOnRoute;
	}

	@Override
	public void locationUpdated(GpsLocation location) {
		gpsLocation = location;
		GeoLatLng pos = new GeoLatLng();
		pos.x = location.longitude;
		pos.y = location.latitude;
		synchronized (voiceCommandQueue) {
			if (mapDirection != null) {
				// A walk with a negative routeIndex searches from the first vertex. Otherwise the
				// search resumes at the segment found last, so the position never moves back along
				// the polyline.
				currentWalkOnRoute = locate(pos, currentWalkOnRoute.routeIndex < 0 ? 0 : currentWalkOnRoute.pointIndex);
			}
		}
		// The player waits on currentPosition and is woken only after both copies of the position
		// are written.
		synchronized (voiceCommandPlayer.currentPosition) {
			currentLatLng.x = pos.x;
			currentLatLng.y = pos.y;
			voiceCommandPlayer.currentPosition.x = pos.x;
			voiceCommandPlayer.currentPosition.y = pos.y;
			voiceCommandPlayer.heading = location.course;
			voiceCommandPlayer.currentPosition.notify();
		}
	}

	/** The nearest polyline segment from vertex `from` on, and the route and step holding it. */
	private WalkOnRoute locate(GeoLatLng pos, int from) {
		GeoLatLng[] pts = mapDirection.polyline.getPoints();
		WalkOnRoute walk = new WalkOnRoute();
		double best = Double.MAX_VALUE;
		// For example, at 60° latitude cos is 0.5, so a degree of longitude counts as half a
		// degree of latitude.
		double kx = Math.cos(Math.toRadians(pos.y));
		for (int i = from; i < pts.length - 1; i++) {
			// planar metric on degrees, longitudes scaled by cos(latitude)
			double ax = (pts[i].x - pos.x) * kx, ay = pts[i].y - pos.y;
			double dx = (pts[i + 1].x - pts[i].x) * kx, dy = pts[i + 1].y - pts[i].y;
			double len2 = dx * dx + dy * dy;
			// t is the projection of pos onto the segment, clamped to [0, 1]. A zero-length
			// segment uses its start point, which avoids a division by zero.
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
			double ex = ax + t * dx, ey = ay + t * dy;
			// Squared distances order the same way as distances. On a tie the earlier segment is
			// kept.
			if (ex * ex + ey * ey < best) {
				best = ex * ex + ey * ey;
				walk.pointIndex = i;
			}
		}
		MapRoute[] routes = mapDirection.routes;
		for (int r = 0; r < routes.length; r++) {
			for (int s = 0; s < routes[r].steps.length; s++) {
				// A step holds the segments from its first index up to, but not including, its
				// last. When steps overlap the last match wins; with no match, route and step keep
				// the values of the new walk.
				if (routes[r].steps[s].firstLocationIndex <= walk.pointIndex
						&& walk.pointIndex < routes[r].steps[s].lastLocationIndex) {
					walk.routeIndex = r;
					walk.stepIndex = s;
				}
			}
		}
		return walk;
	}
}
