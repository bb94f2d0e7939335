/*
 * Shows the splash layout while a background thread waits up to 500 ms. It then opens
 * AdvertisingActivity with a url extra and finishes. A touch-down wakes the waiting thread early.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 启动画面
 */
public class SplashActivity extends BaseActivity {
    private Thread mSplashThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view_rel);
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // waits 500 ms, or less if a touch wakes it up
                    synchronized (this) {
                        wait(500);
                    }
                } catch (InterruptedException ex) {
                }

                // Also reached when the wait is interrupted, since the exception is ignored.
                Intent mainIntent = new Intent(mContext, AdvertisingActivity.class);
                mainIntent.putExtra("url","http://www.service-host.example/invite1.html");
                startActivity(mainIntent);
                finish();
            }
        };
        mSplashThread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // Locks the same thread object the run method waits on, so notifyAll ends the wait.
            synchronized (mSplashThread) {
                mSplashThread.notifyAll();
            }
        }
        return true;
    }

}
