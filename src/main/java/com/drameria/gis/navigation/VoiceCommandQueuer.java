/*
 * Runs a loop that sleeps on its lock until another thread notifies it, then, in state 3, builds
 * voice commands for one route step and appends them to the engine's shared queue. For that step,
 * queueStepCommands measures the remaining length, picks the distance bands that fit through
 * distanceBandIndex, and places each band on the route with interpolateRoutePoint.
 * interpolateRoutePoint reports the polyline index it found through the foundIndex field.
 * queueStepCommands then thins the list and pairs the distance commands with turn commands for the
 * next step, and also for the step after that when the next step is shorter than 150. Afterwards
 * it advances queuedWalkOnRoute so that the next wakeup queues the following step. The queue
 * monitor is held around the whole step.
 */
package com.drameria.gis.navigation;

import com.drameria.gis.MapStep;
import com.drameria.gis.geometry.GeoLatLng;
import com.drameria.util.Log;

import java.util.Vector;

final class VoiceCommandQueuer implements Runnable {
    private NavigationEngine engine; // parent

    final Object lock; // lock to start queuing voice commands
    /**
     * Written by interpolateRoutePoint and read by the caller right after each call; -1 means no
     * point was found on the remaining walk.
     */
    int foundIndex; // index of last found point on route

    /**
     * Constructor
     * @param engine NavigationEngine
     */
    VoiceCommandQueuer(NavigationEngine engine) {
        this.engine = engine;

        lock = new Object();

        foundIndex = -1;
    }

    /**
     * Returns the number of distance bands that fit into the given distance
     */
    private int distanceBandIndex(double dist, boolean isInMetrics) {
        double unitFactor = 1,  multiplier = 1;
        if(!isInMetrics) {
            unitFactor = 1.609344;
            multiplier = 1.76;
        }

        int i = NavigationEngine.distanceBands.length - 1;
        // Because && binds tighter than ||, index i is skipped when it is optional and verbose
        // mode is off, or when dist is below its band (which is scaled by 1.609344 for
        // non-metric). Example: if bands 14 and above exceed dist and band 13 is usable and
        // reached, the loop stops at 13 and the method returns 14.
        while(i >= 12 && (NavigationEngine.isOptionalDistanceBand(NavigationEngine.distanceBands[i]) && !engine.verboseVoiceCommands || dist < NavigationEngine.distanceBands[i]*unitFactor)) {
            i--;
        }
        if(i < 12) {
            // If no band from 12 up fits, bands 11 to 0 are tried with the extra 1.76 factor in
            // non-metric mode.
            for(i = 11; i >= 0; i--) {
                if((!NavigationEngine.isOptionalDistanceBand(NavigationEngine.distanceBands[i]) || engine.verboseVoiceCommands) && dist >= NavigationEngine.distanceBands[i]*unitFactor*multiplier) {
                    break;
                }
            }
            // no band fits: use the first one
            if(i < 0)
                i = 0;
        }
        return i+1;
    }

    /**
     * Interpolates the point on the route that lies the given distance
     * before the end of the step.
     * Also calculates corresponding index on route polyline
     * @param rNav route in navigation mode
     * @param step step whose end is measured from
     * @param distance distance before the end of the step
     * @return interpolated point on route
     */
    private GeoLatLng interpolateRoutePoint(WalkOnRoute rNav, MapStep step, double distance)
    {
        // Stays at its default coordinates when no segment matches and the remaining walk is at
        // least 50.
        GeoLatLng point = new GeoLatLng();

        int stepLastLocIndex =  step.lastLocationIndex;
        int currentRouteStepCurrentIndex = rNav.pointIndex;

        // The band value is converted so that it can be compared with the metric sums built below.
        if(!engine.metricUnits)
            distance *= 1.609344; // convert to metric units

        double sumDist = 0, prevSumDist = 0;
        GeoLatLng fromLoc = new GeoLatLng(), toLoc = new GeoLatLng();;
        GeoLatLng routePoints[] = engine.mapDirection.polyline.getPoints();
        // Reset on every call so that a match from an earlier call is never reported again.
        foundIndex = -1;
        fromLoc.x = routePoints[stepLastLocIndex].x;
        fromLoc.y = routePoints[stepLastLocIndex].y;
        // Walks backwards from the step's last vertex toward the current point, so the accumulated
        // sum is the distance before the end of the step.
        for(int i = stepLastLocIndex-1; i >= currentRouteStepCurrentIndex; i--) {
            toLoc.x = routePoints[i].x;
            toLoc.y = routePoints[i].y;
            prevSumDist = sumDist;
            sumDist += fromLoc.distanceFrom(toLoc)*1000;
            // Both bounds are inclusive, so a distance that lands exactly on a vertex is matched
            // by the first segment that reaches it.
            if(sumDist>=distance && prevSumDist<=distance) {
                foundIndex = i;

                break;
            }
            fromLoc.x = toLoc.x;
            fromLoc.y = toLoc.y;
        }
        if(foundIndex >= 0) {
            double len = sumDist - prevSumDist;
            double dip = distance - prevSumDist;
            if(len != 0) {
                // Example: segments of 30 and 40 with distance 50 match on the second segment,
                // with dip 20 and len 40, so the point lies halfway from fromLoc to toLoc.
                point.x = fromLoc.x + (toLoc.x - fromLoc.x)*dip/len;
                point.y = fromLoc.y + (toLoc.y - fromLoc.y)*dip/len;
            } else {
                point.x = toLoc.x;
                point.y = toLoc.y;
            }
        }
        // When no segment matched and the whole remaining walk is under 50, the result is
        // snapped to the current point and foundIndex is set. An empty
        // walk gives 0 here and snaps too.
        if(foundIndex < 0 && sumDist < 50) {
            point.x = routePoints[currentRouteStepCurrentIndex].x;
            point.y = routePoints[currentRouteStepCurrentIndex].y;
            foundIndex = currentRouteStepCurrentIndex;
        }

        return point;
    }

    /**
     * Queues voice commands for the current step
     */
    private void queueStepCommands() {
        // if the next step is shorter than 150,
        // its turn is announced together with the current one

        boolean isInMetrics = engine.metricUnits;
        boolean isHighSpeed = engine.gpsLocation.speed>60;
        boolean isInNextNexNextStep = false;

        int stepTurnDirection = 5018, nextStepTurnDirection = 5018;
        int nextNextStepTurnDirection = -1, nextNextStepDirectionType = -1;

        // Both values fall back to 0 when the direction is absent or the queued route index is out
        // of range; the guard below then returns before they are used.
        int currentRouteIndex = engine.mapDirection!=null && engine.queuedWalkOnRoute.routeIndex<engine.mapDirection.routes.length? engine.queuedWalkOnRoute.routeIndex: 0;
        int currentRouteStepsLength = engine.mapDirection!=null && engine.queuedWalkOnRoute.routeIndex<engine.mapDirection.routes.length? engine.mapDirection.routes[engine.queuedWalkOnRoute.routeIndex].steps.length: 0;

        if(engine.mapDirection==null || engine.queuedWalkOnRoute.routeIndex>=engine.mapDirection.routes.length
                || engine.queuedWalkOnRoute.stepIndex >= currentRouteStepsLength) {
            return;
        }

        // get calculated direction type text and crossroad
        // for current step and next step
        MapStep currentStep = engine.mapDirection.routes[currentRouteIndex].steps[engine.queuedWalkOnRoute.stepIndex];
        String nextStepCrossRoadName, nextNextStepCrossRoadName = "";
        if(engine.queuedWalkOnRoute.stepIndex < currentRouteStepsLength-1) {
            MapStep nextStep = engine.mapDirection.routes[currentRouteIndex].steps[engine.queuedWalkOnRoute.stepIndex+1];
            isInNextNexNextStep = nextStep.distance < 150;
            nextStepCrossRoadName = nextStep.currentRoadName;
            // The spoken turn prefers directionCommandElements[2] when it is set, while
            // stepTurnDirection always takes calculatedDirectionType and ends up as the sub type.
            nextStepTurnDirection = nextStep.directionCommandElements[2] != null ?
                    nextStep.directionCommandElements[2].
                    directionCommandType.type: nextStep.calculatedDirectionType.type;
            stepTurnDirection = nextStep.calculatedDirectionType.type;
        } else
            nextStepCrossRoadName = currentStep.currentRoadName;

        // Only true when a next step exists and it is shorter than 150; its following turn is then
        // announced together with the current one.
        if(isInNextNexNextStep) {
            if(engine.queuedWalkOnRoute.stepIndex < engine.mapDirection.routes[currentRouteIndex].steps.length-2) {
                MapStep nextNextStep = engine.mapDirection.routes[currentRouteIndex].steps[engine.queuedWalkOnRoute.stepIndex+2];
                nextNextStepCrossRoadName = nextNextStep.currentRoadName;
                nextNextStepTurnDirection = nextNextStep.directionCommandElements[2] != null ?
                        nextNextStep.directionCommandElements[2].
                        directionCommandType.type: nextNextStep.calculatedDirectionType.type;
                nextNextStepDirectionType = nextNextStep.calculatedDirectionType.type;
            } else {
                // When no step follows the next one, the extra turn uses the defaults and the next
                // step's road name.
                nextNextStepTurnDirection = 5018;
                nextNextStepDirectionType = 5018;
                nextNextStepCrossRoadName = nextStepCrossRoadName;
            }
        }

        // add commands for current step
        WalkOnRoute rNav = engine.queuedWalkOnRoute;

        Vector arr = new Vector();
        // unit flag for distance commands
        int unitFlag = engine.metricUnits? 0: Integer.MIN_VALUE;

        // get length of current navigation route
        int currentRouteStepCurrentIndex = rNav.pointIndex;
        int currentRouteStepLastIndex = currentStep.lastLocationIndex;
        // Starting at the step's first vertex uses the stored step length; otherwise the polyline
        // length from the current point to the step end is used.
        double distance = currentRouteStepCurrentIndex == currentStep.firstLocationIndex? currentStep.distance:
                engine.mapDirection.polyline.getLength(currentRouteStepCurrentIndex, currentRouteStepLastIndex);

        // check that at least 1 voice command is required
        if(!(distance<1)) {
            // find distance band
            int currentRouteStepDistanceBandIndex = distanceBandIndex(distance, isInMetrics);
            // Bands are walked in descending index, so arr ends up ordered from the first band
            // tried to the last; each band value is used as a distance before the end of the step.
            for(int i = currentRouteStepDistanceBandIndex-1; i >= 0; i--) {
                int currentSubVoiceCommandType = NavigationEngine.distanceBands[i];
                if(NavigationEngine.isOptionalDistanceBand(currentSubVoiceCommandType) && !engine.verboseVoiceCommands)
                    continue;
                // distance command is added only if its point lies on the step
                GeoLatLng routePoint = interpolateRoutePoint(rNav, currentStep, currentSubVoiceCommandType);

                // A band whose point does not lie on the remaining walk is dropped.
                if(foundIndex>=0) {
                    // create new command
                    VoiceCommandArg cmd = new VoiceCommandArg(currentSubVoiceCommandType | unitFlag, currentStep.currentRoadName);
                    cmd.location = new GeoLatLng(routePoint);

                    // set parameter of VoiceCommandArg
                    cmd.pointIndex = foundIndex;
                    cmd.routeIndex = rNav.routeIndex;
                    cmd.stepIndex = rNav.stepIndex;
                    cmd.subVoiceCommandType = currentSubVoiceCommandType;
                    arr.addElement(cmd);
                }
            }
            // Thinning example: with 10 entries the quarter is 2, so entries 0, 2, 7 and 9 are
            // kept at low speed. At high speed the third entry is 5, found as (2+9)/2. With 20
            // entries at high speed the quarter is 5 and 5 < 9, so entry 9 is taken.
            if(!engine.verboseVoiceCommands && !(distance < 100) && arr.size()>4) { // leave 4 commands
                Vector allArgs = arr;
                arr = new Vector();
                int maxNum = allArgs.size();
                int quarter = maxNum/4;
                arr.addElement(allArgs.elementAt(0));
                arr.addElement(allArgs.elementAt(quarter));
                if(!isHighSpeed)
                    arr.addElement(allArgs.elementAt(maxNum-quarter-1));
                else if(maxNum>11 && quarter<maxNum-11)
                    arr.addElement(allArgs.elementAt(maxNum-11));
                else
                    arr.addElement(allArgs.elementAt((quarter+maxNum-1)/2));
                arr.addElement(allArgs.elementAt(maxNum-1));
            }
        }

        // add turn command after cross road distance bands
        int size = arr.size();
        // Every entry except the last two becomes a pair of distance and turn, with the turn
        // copying the distance entry's position and indices.
        for(int i = 0; i < size-2; i++) {
            VoiceCommandArg distanceArg = (VoiceCommandArg)arr.elementAt(i);
            VoiceCommandArg turnArg = new VoiceCommandArg(nextStepTurnDirection, nextStepCrossRoadName);
            turnArg.pointIndex = distanceArg.pointIndex;
            turnArg.routeIndex = distanceArg.routeIndex;
            turnArg.stepIndex = distanceArg.stepIndex;
            turnArg.location = distanceArg.location;
            turnArg.subVoiceCommandType = stepTurnDirection;
            VoiceCommandArg[] voiceCommands = new VoiceCommandArg[2];
            voiceCommands[0] = distanceArg;
            voiceCommands[1] = turnArg;
            addCommands(voiceCommands);
        }

        // add to queue
        if(size > 0) {
            VoiceCommandArg[] voiceCommands;
            // The second-to-last entry also gets a pair, plus a third command for the step after
            // next when the next step is short.
            if(size > 1) {
                VoiceCommandArg distanceArg = (VoiceCommandArg)arr.elementAt(size-2);
                if(isInNextNexNextStep) {
                    voiceCommands = new VoiceCommandArg[3];
                    VoiceCommandArg nextTurnArg = new VoiceCommandArg(nextNextStepTurnDirection, nextNextStepCrossRoadName);
                    nextTurnArg.pointIndex = distanceArg.pointIndex;
                    nextTurnArg.routeIndex = distanceArg.routeIndex;
                    nextTurnArg.stepIndex = distanceArg.stepIndex;
                    nextTurnArg.location = distanceArg.location;
                    nextTurnArg.interruptible = distanceArg.interruptible;
                    nextTurnArg.subVoiceCommandType = nextNextStepDirectionType;
                    voiceCommands[2] = nextTurnArg;
                } else
                    voiceCommands = new VoiceCommandArg[2];
                voiceCommands[0] = distanceArg;

                VoiceCommandArg turnArg = new VoiceCommandArg(nextStepTurnDirection, nextStepCrossRoadName);
                turnArg.pointIndex = distanceArg.pointIndex;
                turnArg.routeIndex = distanceArg.routeIndex;
                turnArg.stepIndex = distanceArg.stepIndex;
                turnArg.location = distanceArg.location;
                turnArg.interruptible = distanceArg.interruptible;
                turnArg.subVoiceCommandType = stepTurnDirection;
                voiceCommands[1] = turnArg;
                addCommands(voiceCommands);
            }
            // add turn command after cross road distance bands
            VoiceCommandArg distanceArg = (VoiceCommandArg)arr.elementAt(size-1);
            // This is set before the turn commands below copy interruptible, so they inherit
            // false; the final array holds the turn at index 0, not this distance entry.
            distanceArg.interruptible = false;
            if(isInNextNexNextStep) {
                voiceCommands = new VoiceCommandArg[2];
                VoiceCommandArg nextTurnArg = new VoiceCommandArg(nextNextStepTurnDirection, nextNextStepCrossRoadName);
                nextTurnArg.pointIndex = distanceArg.pointIndex;
                nextTurnArg.routeIndex = distanceArg.routeIndex;
                nextTurnArg.stepIndex = distanceArg.stepIndex;
                nextTurnArg.location = distanceArg.location;
                nextTurnArg.interruptible = distanceArg.interruptible;
                nextTurnArg.subVoiceCommandType = nextNextStepDirectionType;
                voiceCommands[1] = nextTurnArg;
            } else
                voiceCommands = new VoiceCommandArg[1];

            VoiceCommandArg turnArg = new VoiceCommandArg(nextStepTurnDirection, nextStepCrossRoadName);
            turnArg.pointIndex = distanceArg.pointIndex;
            turnArg.routeIndex = distanceArg.routeIndex;
            turnArg.stepIndex = distanceArg.stepIndex;
            turnArg.location = distanceArg.location;
            turnArg.interruptible = distanceArg.interruptible;
            turnArg.subVoiceCommandType = stepTurnDirection;
            voiceCommands[0] = turnArg;

            addCommands(voiceCommands);
        }
        // On the last step of the last route neither index changes.
        if(engine.queuedWalkOnRoute.stepIndex < engine.mapDirection.routes[engine.queuedWalkOnRoute.routeIndex].steps.length-1)
            engine.queuedWalkOnRoute.stepIndex++;
        else if(engine.queuedWalkOnRoute.routeIndex<engine.mapDirection.routes.length-1) {
            engine.queuedWalkOnRoute.stepIndex = 0;
            engine.queuedWalkOnRoute.routeIndex++;
        }

        // Moving pointIndex to the step's last vertex makes the next call measure the following
        // step from the end of this one.
        engine.queuedWalkOnRoute.pointIndex = currentStep.lastLocationIndex;
    }

    /**
     * Add voice command to queue
     *
     * @param voiceCommandArgs command list
     */
    private void addCommands(VoiceCommandArg[] voiceCommandArgs) {
        // add to queue
        engine.voiceCommandQueue.addElement(voiceCommandArgs);
    }

    /**
     * Queuer thread loop
     */
    @Override
    public final void run() {
        Log.p(Thread.currentThread().getName() + " thread started.");
        while(!engine.stopRequested) {
            try {
                NavigationEngine.checkYield(engine);

                // wait for object
                synchronized(lock) {
                    lock.wait();
                }

                int navState = engine.navigationState;
                switch(navState) {
                    case 3: // guided navigation
                        // A route index of -1 marks queuedWalkOnRoute as not started, so it is
                        // seeded from the current walk position.
                        if(engine.queuedWalkOnRoute.routeIndex == -1) {
                            WalkOnRoute walkOnRoute = engine.getCurrentWalkOnRoute();
                            engine.queuedWalkOnRoute.routeIndex = walkOnRoute.routeIndex;
                            engine.queuedWalkOnRoute.stepIndex = walkOnRoute.stepIndex;
                            engine.queuedWalkOnRoute.pointIndex = walkOnRoute.pointIndex;
                        }

                        // queue all necessary commands for route step
                        synchronized(engine.voiceCommandQueue) {
                            queueStepCommands();
                        }
                        break;
                }
            } catch (Exception e) {
                // Exceptions are logged and the loop continues with the next wait.
                Log.p(e.getMessage());
            }
        }
        Log.p(Thread.currentThread().getName() + " thread stopped!");
    }
}
