/*
 * Callback given the wheel together with its old and new values.
 */
package com.briveno.android.views.time;

public interface OnWheelChangedListener {
   
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
