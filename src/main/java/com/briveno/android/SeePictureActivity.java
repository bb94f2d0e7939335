/*
 * Shows a set of images from the launching intent as a pager. The urls array is laid out and the
 * view opens at the selectedID index with auto-play turned off. Tapping any image closes the
 * screen.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allthelucky.common.view.AutoImageIndicatorView;
import com.allthelucky.common.view.ImageIndicatorView;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Function   :: 查看图片Activity
 * Project    :: com.briveno.android
 * Package    :: com.briveno.android
 */
public class SeePictureActivity extends BaseActivity {

    @InjectView(R.id.see_picture_autoimageindicatorview)
    private AutoImageIndicatorView autoImageIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_picture_view_rel);

        Intent intent = getIntent();
        // 查看图片位置索引
        int selectedID = intent.getIntExtra("selectedID", 0);
        // 查看图片URL集合
        String[] urls = intent.getStringArrayExtra("urls");
        // Arrays.asList gives a fixed-size list backed by the urls array.
        List<String> imageLinks = Arrays.asList(urls);
        //是否开启自动轮播
        autoImageIndicatorView.setBroadcastEnable(false);
        //设置轮播时间间隔
        autoImageIndicatorView.setBroadcastTimeIntevel(500, 500 );
        //初始化展示图片
        autoImageIndicatorView.setupLayoutByImageUrl(imageLinks,false);
        // Set after the layout is built from the URLs, so the index picks among those images; it
        // defaults to 0, the first image.
        autoImageIndicatorView.setCurrentItem(selectedID);
        autoImageIndicatorView.show(false);
        // 点击监听
        autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Tapping any image, at any position, closes the viewer.
                finish();
            }
        });

    }
}
