/*
 * Callback with no arguments or result, fired for a single tap-up.
 */
package com.briveno.android.views;

public interface  ListViewonSingleTapUpListenner {
	public void onSingleTapUp();
}
