/*
 * Runs a loop on its own thread that wakes each time the shared currentPosition monitor is
 * notified, then decides what to announce. In states 3 and 4 it first wakes the queuer through its
 * lock, but only while the shared command queue holds fewer than 8 entries and the walk has not
 * reached the last route vertex. In state 3 it then passes the queued command arrays that are due
 * at the saved position to the voice listener and removes them from the queue. State 7 gives a
 * timed periodic message, and any other state gives a timed arrival or bearing message built from
 * heading and distance to the destination. All queue work is done under the queue's own monitor,
 * which is the same one the queuer holds while appending.
 */
package com.drameria.gis.navigation;

import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.util.Log;

import java.util.Vector;

final class VoiceCommandPlayer implements Runnable {
	private NavigationEngine engine; // parent

	// position saved for player thread
	final GeoLatLng currentPosition;

	// heading saved for player thread
	double heading;

	// time of the last periodic announcement
	private long lastAnnounceTime;

	/** last distance to the desination point */
	private double lastDistance;

	/** arrival message */
	private final VoiceCommandArg[] arrivalArgs;

	/** periodic message */
	private final VoiceCommandArg[] periodicArgs;

	volatile boolean resetRequested; // request for reseting command queue

	/**
	 * Constructor
	 *
	 * @param engine NavigationEngine
	 */
	VoiceCommandPlayer(NavigationEngine engine) {
		this.engine = engine;

		currentPosition = new GeoLatLng();
		heading = -1;
		lastAnnounceTime = -1;
		// Starting at infinity makes the first check in run() report approaching, because
		// !(infinity < dist) is true.
		lastDistance = Double.POSITIVE_INFINITY;
		// Single-element array reused for every arrival; only its location is overwritten before
		// each announcement.
		arrivalArgs = new VoiceCommandArg[] { new VoiceCommandArg(
				8022,
				8022, "") };
		periodicArgs = new VoiceCommandArg[] { new VoiceCommandArg(
				9999,
				9999, "") };
		resetRequested = false;
	}

	/**
	 * If an announcement is due then announce otherwise do nothing
	 */
	private void dispatchDueCommands() {
		// save player thread position
		GeoLatLng playerThreadPosition;
		// The copy lets the scan below compare against one consistent position while the shared
		// object may be updated and notified.
		synchronized (currentPosition) {
			playerThreadPosition = new GeoLatLng(currentPosition);
		}

		Vector vectorCopy = engine.voiceCommandQueue;
		// Holding the queue monitor keeps the queuer from appending while entries are scanned and
		// removed by index.
		synchronized (vectorCopy) {
			// check if destination reached
			double distance = GeoLatLng.distance(engine.currentLatLng, 
					engine.destinationLatLng) * 1000;
			if (distance < 5) {
				engine.navigationState = 0;
				if (engine.mapEventsListener != null) {
					engine.mapEventsListener.navigationDone();
					engine.mapEventsListener.statusChange(3, engine.navigationState);
				}
				// Emptying the queue here makes the size check below skip dispatching once the
				// destination is reached.
				engine.voiceCommandQueue.removeAllElements();
			}

			if (engine.voiceCommandQueue.size() != 0) {
				int nextCmdIndex = -1; // index of next voice command
				int lastCmdIndex = -1; // index of last voice command
				WalkOnRoute rNav = engine.getCurrentWalkOnRoute();
				int currentRouteStepCurrentIndex = rNav.pointIndex;
				// The match radius is 100 above speed 60 and 25 otherwise, compared against the
				// same scaled distance.
				double key = engine.gpsLocation.speed > 60 ? 100 : 25;
				for (int i = 0; i < engine.voiceCommandQueue.size(); i++) {
					VoiceCommandArg[] commandArg = (VoiceCommandArg[]) engine.voiceCommandQueue
							.elementAt(i);
					GeoLatLng commandPos = commandArg[0].location;
					int commandRouteCurrentIndex = commandArg[0].routeIndex;
					int commandStepCurrentIndex = commandArg[0].stepIndex;
					// nextCmdIndex ends as the last entry within the radius whose route and step
					// are not ahead of the current walk.
					if (playerThreadPosition.distanceFrom(commandPos) * 1000 < key
							&& commandRouteCurrentIndex <= rNav.routeIndex
							&& commandStepCurrentIndex <= rNav.stepIndex)
						nextCmdIndex = i;
					// lastCmdIndex ends as the last entry whose point index is already behind the
					// current point, that is, a command that was passed.
					lastCmdIndex = commandArg[0].pointIndex < currentRouteStepCurrentIndex ? i
							: lastCmdIndex;
				}
				// Example: nextCmdIndex 2 and lastCmdIndex 4 give 4, so entries 0 to 4 are removed
				// and only entry 4 is spoken; -1 for both means nothing is due.
				int announceIndex = Math.max(nextCmdIndex, lastCmdIndex);
				if (announceIndex >= 0) {
					// create array of found elements
					Object[] foundArr = new Object[announceIndex + 1];
					// Entries are copied out first because removing them while indexing would
					// shift the later elements.
					for (int i = 0; i < foundArr.length; i++)
						foundArr[i] = engine.voiceCommandQueue.elementAt(i);
					VoiceCommandArg[] pArgs = (VoiceCommandArg[]) foundArr[foundArr.length - 1];
					if (engine.voiceCommandListener != null)
						engine.voiceCommandListener.voiceCommandAction(pArgs, pArgs[0].interruptible);
					for (int i = 0; i < foundArr.length; i++)
						engine.voiceCommandQueue.removeElement(foundArr[i]); // remove
				}
			}
		}
	}

	/**
	 * Clears the queue if requested and tells whether more commands
	 * can be queued
	 */
	private boolean hasRoomForCommands() {
		// The reset and the size check share the queue monitor, so a reset cannot interleave with
		// the queuer appending.
		synchronized(engine.voiceCommandQueue) {
			if(resetRequested) {
				engine.voiceCommandQueue.removeAllElements();
				resetRequested = false;
			}
			WalkOnRoute routeNav = engine.getCurrentWalkOnRoute();
			// Example: with 10 vertices, a pointIndex of 9 means the walk is on the last vertex,
			// so no room is reported even when the queue is short.
			return engine.voiceCommandQueue.size()<8 &&
					!(routeNav.pointIndex>=engine.mapDirection.polyline.getVertexCount()-1);
		}
	}

	/** The player thread main loop */
	@Override
	public final void run() {
		Log.p(Thread.currentThread().getName() + " thread started.");
		while (!engine.stopRequested) {
			try {
				NavigationEngine.checkYield(engine);
				//
				// wait until the position is updated
				//
				synchronized (currentPosition) {
					// The wait has no condition of its own; any notify or wakeup just runs one
					// more pass of the loop.
					currentPosition.wait();
				}
				//
				// take care of queuing
				//
				int navState = engine.navigationState;
				// Because of short-circuiting, hasRoomForCommands (and so a pending reset) is only
				// evaluated in states 3 and 4.
				if ((navState == 3 ||
						navState == 4) &&
						hasRoomForCommands()) {
					synchronized (engine.voiceCommandQueuer.lock) {
						engine.voiceCommandQueuer.lock.notify();
					}
				}

				//
				// dispatch queued commands that are due at the current position
				//
				if (navState == 3)
					dispatchDueCommands();
				else if (navState == 7) {
					//
					// announce periodic update message
					//
					long now = System.currentTimeMillis();
					// lastAnnounceTime starts at -1, so the first pass always announces;
					// announceInterval is multiplied by 1000 before being added to the millisecond
					// clock.
					if (now > lastAnnounceTime + engine.announceInterval * 1000) {
						lastAnnounceTime = now;
						periodicArgs[0].location = new GeoLatLng(engine.currentLatLng);
						engine.voiceCommandListener.voiceCommandAction(periodicArgs, true);
					}
				} else {
					//
					// announce arrival or direction update
					//
					long now = System.currentTimeMillis();
					if (now > lastAnnounceTime + engine.announceInterval * 1000) {
						lastAnnounceTime = now;
						double relAzimuth = GeoLatLng.azimuthTo(engine.currentLatLng, 
								engine.destinationLatLng) - heading;
						// Example: azimuth 10 and heading 350 give -340, which becomes 20.
						if (relAzimuth < 0)
							relAzimuth += 360;
						double dist = GeoLatLng.distance(engine.destinationLatLng, 
								engine.currentLatLng) * 1000;
						// Equal distances count as approaching; only a growing distance selects
						// the other message.
						boolean approaching = !(lastDistance < dist);
						lastDistance = dist;
						if(engine.voiceCommandListener != null) {
							// check for arrival distance
							if (dist < 5) {
								arrivalArgs[0].location = new GeoLatLng(engine.destinationLatLng);
								engine.voiceCommandListener.voiceCommandAction(arrivalArgs, true);
								engine.navigationState = 0;
								if (engine.mapEventsListener != null) {
									engine.mapEventsListener.navigationDone();
									engine.mapEventsListener.statusChange(6,
											engine.navigationState);
								}
							} else {
								Integer headingAngle = 
										new Integer((int) (relAzimuth + 0.5));
								GeoLatLng pt = new GeoLatLng(engine.currentLatLng);
								VoiceCommandArg[] voiceCommandArgs = new VoiceCommandArg[2];
								if (approaching) {
									voiceCommandArgs[1] = new VoiceCommandArg(
											8020,
											headingAngle, true);
									voiceCommandArgs[1].subVoiceCommandType = 
											8020;
								}
								else {
									voiceCommandArgs[1] = new VoiceCommandArg(
											8021,
											headingAngle, true);
									voiceCommandArgs[1].subVoiceCommandType = 
											8021;
								}
								voiceCommandArgs[1].location = pt;
								// The 15 shift centres 30-degree sectors on multiples of 30.
								// Example: 20 becomes 5, sector 0, giving 8001; 50 becomes 35,
								// giving 8002; 350 becomes 335, giving 8012.
								relAzimuth -= 15;
								if (relAzimuth < 0)
									relAzimuth += 360;
								int cmdInd = (int) relAzimuth / 30 % 12 + 
										8001;
								voiceCommandArgs[0] = new VoiceCommandArg(cmdInd, 
										headingAngle, true);
								voiceCommandArgs[0].subVoiceCommandType = cmdInd;
								voiceCommandArgs[0].location = pt;
								engine.voiceCommandListener.voiceCommandAction(voiceCommandArgs, true);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception is logged and the loop continues with the next wait.
				Log.p(e.getMessage());
			}
		}
		Log.p(Thread.currentThread().getName() + " thread stopped!");
	}
}
