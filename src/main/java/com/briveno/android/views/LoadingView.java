/*
 * Shows one of six states in a vertical, centered column of an icon, a message text and a loading
 * text. show switches visibility per state. State 1 shows the loading text and starts a Timer that
 * ticks every 150 ms on the UI thread, while states 2 to 6 stop the timer and show the message
 * text. showWithMessage stores a per-state message before calling show. The timer is cancelled on
 * hide and on detach, and restarted on reattach when loading is still shown.
 */
package com.briveno.android.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends LinearLayout {
	private Timer timer;
	/**
	 * Counts timer ticks; its parity picks the animation frame.
	 */
	private int tickCount = 0;
	
	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		
		// The one- and two-argument constructors build the child views; the three-argument one leaves
		// iconView and the text views null, so show would fail.
		iconView = new ImageView(context);
		iconView.setVisibility(View.GONE);
		
		// This LayoutParams object is later reused for loadingTextView, so both views share its
		// centering and its top margin of 3.
		LayoutParams iconViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		iconViewLP.gravity = Gravity.CENTER_HORIZONTAL;
		
		addView(iconView, iconViewLP);
		
		messageTextView = new TextView(context);
		messageTextView.setPadding(10, 10, 10, 10);
		messageTextView.setTextSize(14);
		messageTextView.setGravity(Gravity.CENTER);
		
		LayoutParams messageTextViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageTextViewLP.gravity = Gravity.RIGHT;
		addView(messageTextView, messageTextViewLP);
		
		loadingTextView = new TextView(context);
		loadingTextView.setText(getResources().getString(R.string.loading));
		loadingTextView.setTextSize(14);
		loadingTextView.setGravity(Gravity.CENTER);
		loadingTextView.setVisibility(View.INVISIBLE);
		
		iconViewLP.topMargin = 3;
		addView(loadingTextView, iconViewLP);
		
	}
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImageView iconView;
	private TextView messageTextView;
	public TextView loadingTextView;
	
	/**
	 * Per-state texts set by showWithMessage. When one is null or empty, show uses the default
	 * text or keeps the current one.
	 */
	private String loadingMessage = null;
	private String secondMessage = null;
	private String thirdMessage = null;
	private String fourthMessage = null;
	private String fifthMessage = null;
	private String sixthMessage = null;
	
	/**
	 * Last state passed to show; onAttachedToWindow only restarts the timer when it is 1.
	 */
	private int state = 1;
	
	/**
	 * Creates a fresh Timer on each call, since a cancelled Timer cannot be rescheduled. The task
	 * runs at once and then every 150 ms, posting its work to the activity's UI thread.
	 */
	private void startTimer(final Activity activity) {
		try{
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch(state) {
							case 1:
								// 加载动画的帧，目前不切换图片
								switch(tickCount % 2) {
								case 0:
									break;
								case 1:
									break;
								}
							case 2:
								break;
							default:
								break;
							}
							tickCount++;
						}
					});
				}
			}, 0, 150);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancelling stops the ticks but keeps the Timer reference, which onAttachedToWindow uses to
	 * decide whether to restart.
	 */
	public final void hide() {
		setVisibility(View.GONE);
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops ticks from posting to the activity once the view leaves the window.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A non-null timer means show was called before. The Activity check is needed because
		// startTimer posts through runOnUiThread.
		if (timer != null && state == 1 && getVisibility() == View.VISIBLE
				&& getContext() instanceof Activity) {
			startTimer((Activity) getContext());
		}
	}
	
	/**
	 * Any other state value only records the state and makes the view visible.
	 */
	public final void show(final Activity activity, int state) {
		this.state = state;
		setVisibility(View.VISIBLE);
		
		switch(state) {
		case 1: 
			iconView.setVisibility(View.VISIBLE);
			if (timer == null) {
				startTimer(activity);
			} else {
				// The old timer is cancelled before a new one starts, so only one task ticks.
				timer.cancel();
				startTimer(activity);
			}
			loadingTextView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(loadingMessage)){
				loadingTextView.setText(getResources().getString(R.string.loading));
			}else{
				loadingTextView.setText(loadingMessage);
			}
			messageTextView.setVisibility(View.GONE);
			
			break;
			
		case 2:
			if (timer != null) {
				timer.cancel();
			}
			iconView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
			// States 2 and 3 keep the previous message text when none was stored; states 4 to 6
			// fall back to tip_content.
			if(!TextUtils.isEmpty(secondMessage)){
				messageTextView.setText(secondMessage);
			}
			
			break;
			
		case 3:
			if (timer != null) {
				timer.cancel();
			}
			iconView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(thirdMessage)){
				messageTextView.setText(thirdMessage);
			}
			
			break;
		case 4:
			if (timer != null) {
				timer.cancel();
			}
			iconView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(fourthMessage)){
				messageTextView.setText(R.string.tip_content);
			}else{
				messageTextView.setText(fourthMessage);
			}
			
			break;
		case 5:
			if (timer != null) {
				timer.cancel();
			}
			iconView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(fifthMessage)){
				messageTextView.setText(R.string.tip_content);
			}else{
				messageTextView.setText(fifthMessage);
			}
			
			break;
		case 6:
			if (timer != null) {
				timer.cancel();
			}
			iconView.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(sixthMessage)){
				messageTextView.setText(R.string.tip_content);
			}else {
				messageTextView.setText(sixthMessage);
			}
			break;
		}
	}
	
	/**
	 * The message applies to this one call. After show, the stored messages for states 1 to 5 are
	 * reset to null.
	 */
	public final void showWithMessage(final Activity activity, int state, String message) {
		switch(state) {
		case 1:
			loadingMessage = message;
			break;
		case 2:
			secondMessage = message;
			break;
		case 3:
			thirdMessage = message;
			break;
		case 4:
			fourthMessage = message;
			break;
		case 5:
			fifthMessage = message;
			break;
		case 6:
			sixthMessage = message;
		}
		show(activity, state);
		secondMessage = null;
		loadingMessage = null;
		thirdMessage = null;
		fourthMessage = null;
		fifthMessage = null;
	}
	
	
}
