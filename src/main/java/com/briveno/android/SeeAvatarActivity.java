/*
 * Full-screen view of a user's avatar and profile text, both taken from the launching intent's
 * "avatar" and "profile" extras. A tap on the background or on the image closes the screen.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * 查看头像和个人简介，点击关闭
 */
public class SeeAvatarActivity extends BaseActivity {

	@InjectView(R.id.see_avatar_rootview_rel)
	private RelativeLayout rootView;
	@InjectView(R.id.see_avatar_imageview)
	private ImageView avatarImageView;
	@InjectView(R.id.see_avatar_profile_textview)
	private TextView profileTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_avatar_view_rel);
		Intent intent = getIntent();
		// The "avatar" extra is used as the image URI for the shared image loader, with the app's
		// avatar display options.
		ImageLoader.getInstance().displayImage(intent.getStringExtra("avatar"), avatarImageView, MainApplication.avatarOptions);
		profileTextView.setText(intent.getStringExtra("profile"));
		// One listener serves both views, so a tap anywhere closes the screen.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		rootView.setOnClickListener(close);
		avatarImageView.setOnClickListener(close);
	}
}
