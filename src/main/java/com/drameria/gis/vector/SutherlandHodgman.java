package com.drameria.gis.vector;

import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.gis.geometry.GeoLatLngBounds;

import java.util.Vector;

/**
 * Clips a polyline to a rectangle, one rectangle side at a time. Where the line leaves and comes
 * back, the points where it crosses are joined along that side.
 */
public class SutherlandHodgman {
	private final GeoLatLngBounds bounds;

	public SutherlandHodgman(GeoLatLngBounds bounds) {
		this.bounds = bounds;
	}

	/** pts holds GeoLatLng; so does the result. */
	public Vector ClipPline(Vector pts) {
		// Each pass clips against one side and feeds its result to the next.
		Vector out = pts;
		for (int side = 0; side < 4; side++) {
			Vector in = out;
			out = new Vector();
			for (int i = 0; i < in.size(); i++) {
				GeoLatLng cur = (GeoLatLng) in.elementAt(i);
				if (i > 0) {
					GeoLatLng prev = (GeoLatLng) in.elementAt(i - 1);
					// A segment changing sides adds the point where it meets the edge.
					if (inside(prev, side) != inside(cur, side)) {
						out.addElement(crossing(prev, cur, side));
					}
				}
				// Outside points are dropped; an empty input gives an empty result.
				if (inside(cur, side)) {
					out.addElement(cur);
				}
			}
		}
		return out;
	}

	// sides: 0 west, 1 east, 2 south, 3 north
	private double limit(int side) {
		switch (side) {
		case 0:
			return bounds.x;
		case 1:
			return bounds.x + bounds.width;
		case 2:
			return bounds.y;
		default:
			return bounds.y + bounds.height;
		}
	}

	private boolean inside(GeoLatLng p, int side) {
		double v = side < 2 ? p.x : p.y;
		// Points exactly on an edge count as inside.
		return side % 2 == 0 ? v >= limit(side) : v <= limit(side);
	}

	private GeoLatLng crossing(GeoLatLng a, GeoLatLng b, int side) {
		double edge = limit(side);
		// Never divides by zero: crossing is only called when the two points lie on opposite sides
		// of the edge.
		double t = side < 2 ? (edge - a.x) / (b.x - a.x) : (edge - a.y) / (b.y - a.y);
		GeoLatLng p = new GeoLatLng();
		p.x = side < 2 ? edge : a.x + (b.x - a.x) * t;
		p.y = side < 2 ? a.y + (b.y - a.y) * t : edge;
		return p;
	}
}
