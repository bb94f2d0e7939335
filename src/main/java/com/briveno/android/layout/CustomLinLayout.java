package com.briveno.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout root (the chat screen's anchor for its popups).
 */
public class CustomLinLayout extends LinearLayout {

	/**
	 * The two-argument constructor is the one used when the layout is inflated from XML.
	 */
	public CustomLinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
