/*
 * Shows a four-image guide chosen by the "type" intent extra, then leaves it when the user taps
 * the last image. The images go into an indicator view that does not page by itself; its click
 * listener closes the guide, and for the "normal" type it also records that the first start is
 * done and opens MainActivity. For the other two types, the first Back press returns RESULT_OK to
 * the caller.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.allthelucky.common.view.ImageIndicatorView;
import com.briveno.android.utils.Logger;

import roboguice.inject.InjectView;

/**
 * 启动画面
 */
public class SlidingScreenActivity extends BaseActivity {

    private Integer[] resArray;
    private String type = "normal";

    @InjectView(R.id.splash_indicate_view)
    private AutoImageIndicatorView autoImageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra replaces the "normal" default, so every later check of type uses the caller's
        // value.
        type = intent.getStringExtra("type");

        if (type.equals("free_exchange"))
        {
            resArray = new Integer[]{R.drawable.exchange1, R.drawable.exchange2, R.drawable.exchange3, R.drawable.exchange4};
        }
        else if (type.equals("local_service"))
        {
            resArray = new Integer[]{R.drawable.service1, R.drawable.service2, R.drawable.service3, R.drawable.service4};
        }
        else
        {
            resArray = new Integer[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
        }

        // The injected indicator view is only available once the content view is set, so it must
        // come before the calls below.
        setContentView(R.layout.sliding_screen_view_fl);

        autoImageIndicatorView.setBroadcastEnable(false);
        autoImageIndicatorView.setupLayoutByDrawable(resArray);
        autoImageIndicatorView.show(false);
        autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Only a tap on the last image acts, for example position 3 with four images.
                if (position == resArray.length-1) {
                    if(type.equals("normal")){
                        application.setFirstStartApp(false);
                        Intent mainIntent = new Intent(SlidingScreenActivity.this,MainActivity.class);
                        startActivity(mainIntent);
                    }
                    finish();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Stays true on a first Back press, so Back is consumed even for the "normal" type, which
        // does not finish here.
        boolean MKback = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            /*自由交换，本地服务，结果回调*/
            if (type.equals("free_exchange") || type.equals("local_service")) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
        else {
            // Other keys, and repeated Back presses, get the default handling.
            MKback = super.onKeyDown(keyCode, event);
        }

        return MKback;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 297:
                Logger.d("SlidingScreenActivity-->request_code_mian_activity");

                break;
        }
    }
}
