/*
 * Builds a help screen of eleven collapsible sections, each made of a header row, an arrow image
 * and a content text. A single click listener dispatches on the clicked view's id. A tap on a
 * header flips that section's boolean flag, plays a rotation on its arrow that keeps its end pose,
 * and shows or hides its text. The back image closes the activity. All flags start false, so the
 * first tap on any header is treated as opening it.
 */
package com.briveno.android;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import roboguice.inject.InjectView;

/**
 * Section views are bound by RoboGuice injection rather than findViewById, so no field here is
 * assigned in Java code.
 */
public class HelpActivity extends BaseActivity{
	
	/**
	 * Injected views stay null until setContentView has run, so none of these fields may be used
	 * before that call in onCreate.
	 */
	@InjectView(R.id.help_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.help_account_register_rel)
	private RelativeLayout accountRegisterRel;
	@InjectView(R.id.help_how_to_use_rel)
	private RelativeLayout howToUseRel;
	@InjectView(R.id.help_search_friend_rel)
	private RelativeLayout searchFriendRel;
	@InjectView(R.id.help_personal_home_page_rel)
	private RelativeLayout personalHomePageRel;
	@InjectView(R.id.help_who_can_service_rel)
	private RelativeLayout whoCanServiceRel;
	@InjectView(R.id.help_laws_rel)
	private RelativeLayout lawsRel;
	@InjectView(R.id.help_what_travel_integral_rel)
	private RelativeLayout travelIntegralRel;
	@InjectView(R.id.help_reservation_rel)
	private RelativeLayout reservationRel;
	@InjectView(R.id.help_success_transaction_rel)
	private RelativeLayout successTransactionRel;
	@InjectView(R.id.help_spend_rel)
	private RelativeLayout spendRel;
	@InjectView(R.id.help_provide_service_rel)
	private RelativeLayout provideServiceRel;
	
	/**
	 * Arrow images, one per section; they are rotated on every toggle of their section.
	 */
	@InjectView(R.id.help_account_register_arrow_imageview)
	private ImageView accountRegisterArrowImageView;
	@InjectView(R.id.help_how_to_use_arrow_imageview)
	private ImageView howToUseArrowImageView;
	@InjectView(R.id.help_search_friend_arrow_imageview)
	private ImageView searchFriendArrowImageView;
	@InjectView(R.id.help_personal_home_page_arrow_imageview)
	private ImageView personalHomePageArrowImageView;
	@InjectView(R.id.help_who_can_service_arrow_imageview)
	private ImageView whoCanServiceArrowImageView;
	@InjectView(R.id.help_laws_arrow_imageview)
	private ImageView lawsArrowImageView;
	/**
	 * From the travel integral section on, these field names drop the word Arrow, but the ids show
	 * they still hold the arrow images.
	 */
	@InjectView(R.id.help_what_travel_integral_arrow_imageview)
	private ImageView travelIntegralImageView;
	@InjectView(R.id.help_reservation_arrow_imageview)
	private ImageView reservationImageView;
	@InjectView(R.id.help_success_transaction_arrow_imageview)
	private ImageView successTransactionImageView;
	@InjectView(R.id.help_spend_arrow_imageview)
	private ImageView spendImageView;
	@InjectView(R.id.help_provide_service_arrow_imageview)
	private ImageView provideServiceImageView;	
	
	/**
	 * Content texts whose visibility is switched between VISIBLE and GONE as their section opens
	 * and closes.
	 */
	@InjectView(R.id.help_account_register_content_textview)
	private TextView accountRegisterContent;
	@InjectView(R.id.help_how_to_use_content_textview)
	private TextView howToUseContent;
	@InjectView(R.id.help_search_friend_content_textview)
	private TextView searchFriendContent;
	@InjectView(R.id.help_personal_home_page_content_textview)
	private TextView personalHomePageContent;
	@InjectView(R.id.help_who_can_service_content_textview)
	private TextView whoCanServiceContent;
	@InjectView(R.id.help_laws_content_textview)
	private TextView lawsContent;
	@InjectView(R.id.help_what_travel_integral_content_textview)
	private TextView travelIntegralContent;
	@InjectView(R.id.help_reservation_content_textview)
	private TextView reservationContent;
	@InjectView(R.id.help_success_transaction_content_textview)
	private TextView successTransactionContent;
	@InjectView(R.id.help_spend_content_textview)
	private TextView spendContent;	
	@InjectView(R.id.help_provide_service_content_textview)
	private TextView provideServiceContent;	
	
	/**
	 * One open-state flag per section, where true means the text was last made visible. Each flag
	 * is read and flipped only in its own switch case, so sections open and close independently.
	 */
	private boolean accountRegisterBool = false;
	private boolean howToUseBool = false;
	private boolean searchFriendBool = false;
	private boolean personalHomePageBool = false;
	private boolean whoCanServiceBool = false;
	private boolean lawsBool = false;
	private boolean travelIntegralBool = false;
	private boolean reservationBool = false;
	private boolean successTransactionBool = false;
	private boolean spendBool = false;
	private boolean provideServiceBool = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the listener registrations below, because the injected fields are
		// filled in when the content view is set; registering first would hit null views.
		this.setContentView(R.layout.help_view_lin);

		// The back image and all eleven header rows share one listener; only these twelve views
		// are registered, so only their ids reach the switch.
		backImageView.setOnClickListener(onClickListener);
		accountRegisterRel.setOnClickListener(onClickListener);
		howToUseRel.setOnClickListener(onClickListener);
		searchFriendRel.setOnClickListener(onClickListener);
		personalHomePageRel.setOnClickListener(onClickListener);
		whoCanServiceRel.setOnClickListener(onClickListener);
		lawsRel.setOnClickListener(onClickListener);
		travelIntegralRel.setOnClickListener(onClickListener);
		reservationRel.setOnClickListener(onClickListener);
		successTransactionRel.setOnClickListener(onClickListener);
		spendRel.setOnClickListener(onClickListener);
		provideServiceRel.setOnClickListener(onClickListener);
	}
	
	/**
	 * Assigned as a field initializer, so it already exists when onCreate registers it. The
	 * activity has already been constructed by the time onCreate runs.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Animation animation;
			int visibility;
			// Case order does not matter, since each id matches exactly one case; the laws case
			// sits after the transaction case without effect.
			switch (v.getId()) {
			case R.id.help_back_imageview:
				// Closes only this screen; no state is saved, so every section starts closed again
				// the next time the screen opens.
				HelpActivity.this.finish();
				break;
			case R.id.help_account_register_rel:
				// For example, with the flag false, the first tap loads the forward rotation and
				// VISIBLE and then sets the flag to true. A second tap loads the restore rotation
				// and GONE and then sets the flag back to false.
				if (accountRegisterBool) {
					// A fresh Animation is loaded on every tap, so the fill-after setting below
					// affects only this run.
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				// Keeps the arrow at the rotation's end pose after it finishes; without it the
				// arrow would snap back to its layout orientation while the text stays open.
				animation.setFillAfter(true);
				accountRegisterArrowImageView.startAnimation(animation);
				// Visibility changes at once rather than after the animation, so the text appears
				// or collapses while the arrow is still turning.
				accountRegisterContent.setVisibility(visibility);
				// Flipped last, after the branch has read the old value; each later case repeats
				// this order.
				accountRegisterBool = !accountRegisterBool;
				break;
			case R.id.help_how_to_use_rel:
				if (howToUseBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				// Same toggle sequence as the account register case, applied to the how-to-use
				// section's arrow, text and flag.
				animation.setFillAfter(true);
				howToUseArrowImageView.startAnimation(animation);
				howToUseContent.setVisibility(visibility);
				howToUseBool = !howToUseBool;
				break;
			case R.id.help_search_friend_rel:
				if (searchFriendBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				searchFriendArrowImageView.startAnimation(animation);
				searchFriendContent.setVisibility(visibility);
				searchFriendBool = !searchFriendBool;
				break;
			case R.id.help_personal_home_page_rel:
				if (personalHomePageBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				personalHomePageArrowImageView.startAnimation(animation);
				personalHomePageContent.setVisibility(visibility);
				personalHomePageBool = !personalHomePageBool;
				break;
			case R.id.help_who_can_service_rel:
				if (whoCanServiceBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				whoCanServiceArrowImageView.startAnimation(animation);
				whoCanServiceContent.setVisibility(visibility);
				whoCanServiceBool = !whoCanServiceBool;
				break;
			case R.id.help_what_travel_integral_rel:
				if (travelIntegralBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				// The arrow here is the field named travelIntegralImageView, which is this
				// section's arrow view.
				animation.setFillAfter(true);
				travelIntegralImageView.startAnimation(animation);
				travelIntegralContent.setVisibility(visibility);
				travelIntegralBool = !travelIntegralBool;
				break;
			case R.id.help_reservation_rel:
				if (reservationBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				// The reservation arrow is held in reservationImageView; the animation pair and
				// flag handling match the other cases.
				reservationImageView.startAnimation(animation);
				reservationContent.setVisibility(visibility);
				reservationBool = !reservationBool;
				break;
			case R.id.help_success_transaction_rel:
				if (successTransactionBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				successTransactionImageView.startAnimation(animation);
				successTransactionContent.setVisibility(visibility);
				successTransactionBool = !successTransactionBool;
				break;
			case R.id.help_laws_rel:
				if (lawsBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				lawsArrowImageView.startAnimation(animation);
				lawsContent.setVisibility(visibility);
				// Flipping the flag after the arrow and text updates keeps the laws section's next
				// tap on the opposite branch.
				lawsBool = !lawsBool;
				break;
			case R.id.help_spend_rel:
				if (spendBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				spendImageView.startAnimation(animation);
				spendContent.setVisibility(visibility);
				// The spend flag toggles on its own; opening this section leaves the others' flags
				// and views untouched.
				spendBool = !spendBool;
				break;
			case R.id.help_provide_service_rel:
				if (provideServiceBool) {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_restore_imageview_rotate);
					visibility = View.GONE;
				} else {
					animation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.arrow_imageview_rotate);
					visibility = View.VISIBLE;
				}
				animation.setFillAfter(true);
				provideServiceImageView.startAnimation(animation);
				provideServiceContent.setVisibility(visibility);
				// The provide-service case ends the run of eleven identical toggle blocks, each
				// with its own flag, arrow and text.
				provideServiceBool = !provideServiceBool;
				break;
			// Ignores any other id without changing state.
			default:
				break;
			}
		}
	};
}
