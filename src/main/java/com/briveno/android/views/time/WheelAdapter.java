/*
 * Supplies a wheel with its items as strings, their count and maximum length.
 */
package com.briveno.android.views.time;

public interface WheelAdapter {
    String getItem(int index);
    
    int getItemsCount();
    
    int getMaximumLength();
}
