/*
 * Pair of callbacks marking when a wheel starts and stops scrolling.
 */
package com.briveno.android.views.time;

public interface OnWheelScrollListener {
  
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
