/*
 * Shows one travel post with its comments and lets the user like or unlike it, delete it if it is
 * their own, share it, and post comments from an input bar with an emoji panel. The post either
 * arrives serialized in the launching intent or, when a nonzero travelId extra is given, is
 * fetched by GET and rendered once it arrives. In both paths initView and initCommentListView must
 * run before requestListcomment fills the list. Every request sends the application cookie as a
 * header, and each response listener switches on a numeric status field: 0 applies the result, 1
 * toasts the server's error message, 2 toasts a not-logged-in notice. The like, comment and delete
 * outcomes are kept in flags that setResultHandler hands back to the caller when the screen
 * closes.
 */
package com.briveno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.EmojiFragmentAdapter;
import com.briveno.android.adapters.TravelsCommentModelAdapter;
import com.briveno.android.adapters.TravelsImagesAdapter;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.emojicon.EmojiFragment;
import com.briveno.android.emojicon.EmojiFragment.OnEmojiconClickedListener;
import com.briveno.android.emojicon.Emojicon;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.TravelTrackCommentModel;
import com.briveno.android.model.TravelTrackModel;
import com.briveno.android.popupwindows.SharePopupWindow;
import com.briveno.android.utils.DateUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.CustomGridView;
import com.briveno.android.views.CustomGridView.OnTouchBlankPositionListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/***
 * 游历详情详情
 * 
 */
public class TravelsDetailActivity extends BaseActivity implements OnEmojiconClickedListener {

	@InjectView(R.id.travels_detail_back_imageview)
	private ImageView backImageView;
	@InjectView(R.id.travels_detail_publish_textview)
	private TextView publishTextView;
	@InjectView(R.id.travels_detail_comments_textview)
	private TextView commentsTextView;
	@InjectView(R.id.travels_detail_rootview_rel)
	private RelativeLayout rootView;
	@InjectView(R.id.travels_detail_comments_listview)
	private ListView mListView;
	/**
	 * Included post layout; initView looks up the avatar, texts, photo grid and action buttons
	 * inside it by id.
	 */
	@InjectView(R.id.travels_detail_listview_item)
	private View includeView;
	@InjectView(R.id.travels_detail_bottom_container_lin)
	private LinearLayout bottomContainer;
	@InjectView(R.id.travels_detail_expression_imageview)
	private ImageView expressionImageView;
	@InjectView(R.id.travels_detail_pager_container_lin)
	private LinearLayout expressionContainer;
	@InjectView(R.id.travels_detail_content_edittext)
	private EditText contentEditText;
	@InjectView(R.id.travels_detail_viewpager)
	private ViewPager viewPager;
	@InjectView(R.id.travels_detail_iconpageindicator)
	private CirclePageIndicator indicator;

	/**
	 * Comment and like counters inside includeView, kept as fields because updateView and
	 * updateGoodView rewrite them after network responses.
	 */
	private TextView commentView, goodView;

	/**
	 * Post being shown; null until the intent or responseListenerTrackData supplies it, then
	 * updated in place for like state, like count and comment count.
	 */
	private TravelTrackModel travelTrackModel;
	/**
	 * Backing list shared with travelsAdapter; the updateView methods change it in place and then
	 * notify the adapter, so the reference must not be swapped for a new list.
	 */
	private List<TravelTrackCommentModel> mTrackCommentModels;
	private TravelsCommentModelAdapter travelsAdapter;
	private TravelsImagesAdapter mTravelsImagesAdapter;
	private SharePopupWindow sharePopupWindow;

	/**
	 * Read with default 0, which is taken to mean the post came in the intent and need not be
	 * fetched.
	 */
	private int travelId;
	/**
	 * Line limit for the collapsed post text; the more link switches between this and
	 * Integer.MAX_VALUE.
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 5;

	/**
	 * The three flags are only ever set to true and are reported back by setResultHandler.
	 */
	private boolean updateGoodCount = false; // true-点赞
	private boolean updateCommentCount = false; // true-评论
	private boolean delectTravels = false; // 删除游历
	private boolean isSelf = false;

	/**
	 * true while the input bar is in keyboard mode, false while the emoji panel is open;
	 * expression() flips it.
	 */
	private boolean chatStatus = true;
	/**
	 * true while the post text is expanded to all lines.
	 */
	private boolean mFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// May be null when the caller passes only a travelId; rendering then waits for the GET
		// response.
		travelTrackModel = (TravelTrackModel) intent.getSerializableExtra("model");
		isSelf = intent.getBooleanExtra("isSelf", false);
		travelId = intent.getIntExtra("travelId", 0);
		setContentView(R.layout.travels_detail_view_rel);
		// Rendering needs the model, so without it the views stay unfilled until
		// responseListenerTrackData calls the same two methods.
		if (travelTrackModel != null) {
			initView();
			initCommentListView();
		}
		// The emoji pager is set up in both paths so the panel works even while the post is still
		// loading.
		EmojiFragmentAdapter adapter = new EmojiFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// Tapping the input closes the emoji panel so it and the soft keyboard do not both take
		// the screen.
		contentEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideExpression();
			}
		});
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideExpression();
				hideKeyboard();
			}
		});
		// A nonzero id fetches the post, whose listener then loads comments; otherwise the
		// intent's model already has the id requestListcomment needs.
		if (travelId != 0) {
			requestTrack();
		} else {
			requestListcomment();
		}
		// The shared listener dispatches on view id for these four views.
		rootView.setOnClickListener(onClickListener);
		backImageView.setOnClickListener(onClickListener);
		expressionImageView.setOnClickListener(onClickListener);
		publishTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Fills the included post layout from travelTrackModel and wires its buttons; it must not run
	 * before the model is set, since nearly every line reads it.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		ImageView avatarView = (ImageView) includeView.findViewById(R.id.travel_note_item_avatar_imageview);
		TextView nicknameView = (TextView) includeView.findViewById(R.id.travel_note_item_nickname_textview);
		TextView timeView = (TextView) includeView.findViewById(R.id.travel_note_item_time_textview);
		TextView locationView = (TextView) includeView.findViewById(R.id.travel_note_item_location_textview);
		TextView titleView = (TextView) includeView.findViewById(R.id.travel_note_item_title_textview);
		final TextView contentView = (TextView) includeView.findViewById(R.id.travel_note_item_content_textview);
		final TextView moreTextView = (TextView) includeView.findViewById(R.id.travel_note_item_more_textview);
		final CustomGridView imagesView = (CustomGridView) includeView.findViewById(R.id.travel_note_item_images_gridview);
		TextView shareView = (TextView) includeView.findViewById(R.id.travel_note_item_share_textview);
		commentView = (TextView) includeView.findViewById(R.id.travel_note_item_comment_textview);
		goodView = (TextView) includeView.findViewById(R.id.travel_note_item_good_textview);
		TextView deleteView = (TextView) includeView.findViewById(R.id.travel_note_item_delete_textview);

		// The delete action is shown only when the caller marked the post as the user's own.
		deleteView.setVisibility(isSelf ? View.VISIBLE : View.GONE);

		final BaseUserInfoModel userInfoModel = travelTrackModel.getUserInfo();
		// With no user info an empty url is still passed to the loader, so the avatar view goes
		// through the same display options.
		String url = "";
		if (userInfoModel != null) {
			url = userInfoModel.getAvatar();
		}
		ImageLoader.getInstance().displayImage(url, avatarView, MainApplication.avatarOptions);
		if (userInfoModel != null) {
			// The nickname is stored URL-encoded and decoded here with the one-argument decode,
			// which uses the platform default charset.
			nicknameView.setText(java.net.URLDecoder.decode(userInfoModel.getNickName()));
		}
		timeView.setText(DateUtil.dateTransform(travelTrackModel.getCreated()));
		locationView.setText(travelTrackModel.getLngLatAddress());
		String title = travelTrackModel.getTitle();
		String content = travelTrackModel.getContent();
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(getString(R.string.travels_content, title));
		}
		if (content != null) {
			contentView.setText(content);
		}
		// A "full text" link appears once the content reaches MainApplication.char_length
		// characters; shorter or null content hides it.
		if (content != null && content.length() >= MainApplication.char_length) {
			moreTextView.setVisibility(View.VISIBLE);
			moreTextView.setText(mContext.getString(R.string.full_text));
		} else {
			moreTextView.setVisibility(View.GONE);
		}
		// Counts are written only when positive, so zero leaves the layout's default label in
		// place.
		int count = travelTrackModel.getCommentCount();
		if (count > 0) {
			commentView.setText(String.valueOf(count));
		}
		count = travelTrackModel.getLikeCount();
		if (count > 0) {
			goodView.setText(String.valueOf(count));
		}
		if (travelTrackModel.isSiLikeByMe()) {
			goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.like), null, null, null);
		}
		// The bottom action bar is anchored under the photo grid when there are photos; otherwise
		// the grid is collapsed to height 0 and the bar is anchored under the more link instead.
		RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final String[] urls = travelTrackModel.getPhotos();
		if (urls != null && urls.length > 0) {
			newLayoutParams.addRule(RelativeLayout.BELOW, R.id.travel_note_item_images_gridview);

			LinearLayout bottomLayout = (LinearLayout) includeView.findViewById(R.id.travel_note_item_bottom_container_lin);
			bottomLayout.setLayoutParams(newLayoutParams);
		} else {
			ViewGroup.LayoutParams params = imagesView.getLayoutParams();
			params.height = 0;
			imagesView.setLayoutParams(params);
			newLayoutParams.addRule(RelativeLayout.BELOW, R.id.travel_note_item_more_textview);

			LinearLayout bottomLayout = (LinearLayout) includeView.findViewById(R.id.travel_note_item_bottom_container_lin);
			bottomLayout.setLayoutParams(newLayoutParams);
		}
		// Posted to run after layout so getLocationOnScreen returns the grid's real position; its
		// x offset and a fixed dimen are passed to the images adapter.
		imagesView.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				imagesView.getLocationOnScreen(location);
				final int offsetX = location[0];
				final int offsetY = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen10);
				Logger.d("offsetX/offsetY-->" + offsetX + "/" + offsetY);
				final String[] urls = travelTrackModel.getPhotos();
				if (urls != null && urls.length > 0) {
					// A transparent selector removes the grid's press highlight.
					imagesView.setSelector(new ColorDrawable(0));
					mTravelsImagesAdapter = new TravelsImagesAdapter(TravelsDetailActivity.this, urls, offsetX, offsetY);
					imagesView.setAdapter(mTravelsImagesAdapter);
					// The grid is given a fixed height that fits all rows, since it sits inside a
					// larger layout.
					setGridViewHeightBasedOnChildren(imagesView);

					// Tapping a photo opens the viewer with every url and the tapped index as the
					// starting picture.
					imagesView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(mContext, SeePictureActivity.class);
							intent.putExtra("urls", urls);
							intent.putExtra("selectedID", position);
							mContext.startActivity(intent);
						}
					});
				}
			}
		});
		// Opens the poster's profile; does nothing when the post has no user info.
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userInfoModel == null) {
					return;
				}
				Intent intent = new Intent(TravelsDetailActivity.this, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", userInfoModel.getUid());
				TravelsDetailActivity.this.startActivity(intent);
			}
		});
		// The popup is created on the first tap and reused; title, content and link are reset from
		// the model on every tap, and onDestroy dismisses it.
		shareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (sharePopupWindow == null) {
					sharePopupWindow = new SharePopupWindow(TravelsDetailActivity.this, getString(R.string.shared));
				}
				String name = travelTrackModel.getTitle();
				sharePopupWindow.setShareTitle(getString(R.string.qq_share_travels_title));
				sharePopupWindow.setShareContent(travelTrackModel.getContent());
				sharePopupWindow.setShareLinkUrl("http://www.tripnotes.example/share.html?travel_id=" + travelTrackModel.getId());
				sharePopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}
		});

		// Touching empty grid space closes the emoji panel and keyboard; returning true marks the
		// touch as handled.
		imagesView.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener() {

			@Override
			public boolean onTouchBlankPosition() {
				hideExpression();
				hideKeyboard();
				return true;
			}
		});
		// Sends unlike or like from the current state; the local state flips only after the server
		// answers with status 0, in updateGoodView.
		goodView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (travelTrackModel.isSiLikeByMe()) {
					requestTrackLikeOrUnLike("unlike", travelTrackModel.getId());
				} else {
					requestTrackLikeOrUnLike("like", travelTrackModel.getId());
				}
			}
		});
		// Asks for confirmation first; only the positive button sends the DELETE through the
		// requestTrack(int) overload.
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(TravelsDetailActivity.this);
				customBuilder.setTitle(getString(R.string.reminder)).setMessage(getString(R.string.whether_to_delete_current_travels, getString(R.string.travels)))
						.setNegativeButton(getString(R.string.yht_cancel), new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								requestTrack(travelTrackModel.getId());
							}
						}).create().show();
			}
		});
		// Toggles between the collapsed limit and unlimited lines, with mFlag recording which one
		// is in force.
		moreTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				moreTextView.setVisibility(View.VISIBLE);
				if (mFlag) {
					contentView.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
					moreTextView.setText(mContext.getString(R.string.full_text));
					mFlag = false;
				} else {
					contentView.setMaxLines(Integer.MAX_VALUE);
					moreTextView.setText(mContext.getString(R.string.pack_up));
					mFlag = true;
				}
			}
		});

	}

	/**
	 * Creates the empty comment list and its adapter; responseListenerListcomment fills them
	 * later, so this must run before any comment response arrives.
	 */
	private void initCommentListView() {
		mTrackCommentModels = new ArrayList<TravelTrackCommentModel>();
		travelsAdapter = new TravelsCommentModelAdapter(this, mTrackCommentModels);
		mListView.setAdapter(travelsAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});

		// Tapping a commenter in a row opens that user's profile, the same screen the post avatar
		// opens.
		travelsAdapter.setmCallBack(new TravelsCommentModelAdapter.ICallBack() {
			@Override
			public void showUserInfo(int userId) {
				Intent intent = new Intent(TravelsDetailActivity.this, SwapReservationActivityNew.class);
				intent.putExtra("type", "unknown");
				intent.putExtra("uid", userId);
				TravelsDetailActivity.this.startActivity(intent);
			}
		});

		// After the first layout the list gets a bottom margin equal to the input bar's height so
		// the last comments are not covered by it; the listener removes itself so this runs once,
		// and if the height is still 0 no margin is set.
		final ViewTreeObserver vto = bottomContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				@SuppressWarnings("deprecation")
				int initialHeaderHeight = bottomContainer.getHeight();
				if (initialHeaderHeight > 0) {
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearParams.bottomMargin = initialHeaderHeight;
					mListView.setLayoutParams(linearParams);
				}
				bottomContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Switches the input bar between emoji mode, which hides the keyboard and opens the panel on
	 * its first page, and keyboard mode, which closes the panel, focuses the text field and shows
	 * the soft keyboard.
	 */
	protected void expression() {
		if (chatStatus) {
			chatStatus = false;
			hideKeyboard();
			// The panel is shown only if hidden, so a repeated switch does not reset an open
			// pager.
			if (expressionContainer.getVisibility() == View.GONE) {
				viewPager.setCurrentItem(0);
				indicator.notifyDataSetChanged();
				expressionContainer.setVisibility(View.VISIBLE);
				expressionImageView.setImageResource(R.drawable.icon_chat_write);
			}
		} else {
			chatStatus = true;
			expressionContainer.setVisibility(View.GONE);
			expressionImageView.setImageResource(R.drawable.icon_chat_expression);
			contentEditText.requestFocus();
			inputMethodManager.showSoftInput(contentEditText, 0);
		}
	}

	/**
	 * appName is "like" or "unlike" and becomes the last path segment; the post id is sent as the
	 * form field TTid.
	 */
	private void requestTrackLikeOrUnLike(final String appName, final int id) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripnotes.example/api/track/" + appName, responseListenerTrackLikeOrUnLike(), errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TTid", String.valueOf(id));
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		executeRequest(request);
	}

	/**
	 * Statuses other than 0, 1 and 2 are ignored, and a malformed body is only printed, so the
	 * like state stays unchanged.
	 */
	private Listener<String> responseListenerTrackLikeOrUnLike() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						updateGoodView();
						break;
					case 1:
						String msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(TravelsDetailActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Flips the like state from its old value and adjusts the count by one: 3 not liked becomes 4
	 * liked, and 1 liked becomes 0, which shows the plain "good" label instead of a number.
	 */
	private void updateGoodView() {
		int count = travelTrackModel.getLikeCount();
		String msg;
		if (travelTrackModel.isSiLikeByMe()) {
			msg = getString(R.string.cancel_success);
			count--;
			goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.un_like), null, null, null);
			travelTrackModel.setSiLikeByMe(false);
		} else {
			msg = getString(R.string.praise_success);
			count++;
			goodView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.like), null, null, null);
			travelTrackModel.setSiLikeByMe(true);
		}
		if (count > 0) {
			goodView.setText(String.valueOf(count));
		} else {
			goodView.setText(getString(R.string.good));
		}
		// Marks the change so the caller is told to refresh its like data.
		updateGoodCount = true;
		travelTrackModel.setLikeCount(count);
		Util.toastMessage(TravelsDetailActivity.this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Sends a DELETE for the given id; the no-argument overload below is the GET that loads the
	 * post.
	 */
	private void requestTrack(final int id) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.DELETE, "https://www.tripnotes.example/api/track/" + id, responseListenerTrack(), errorListener(), this) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		executeRequest(request);
	}

	/**
	 * On success delectTravels is set before setResultHandler so the returned intent reports the
	 * deletion, and then the screen closes.
	 */
	private Listener<String> responseListenerTrack() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg;
					switch (status) {
					case 0:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
						delectTravels = true;
						setResultHandler();
						finish();
						break;
					case 1:
						msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(TravelsDetailActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Posts the comment text for this post; ReplyUId carries the current user's uid or an empty
	 * string when no application model exists.
	 */
	private void requestReleaseComment(final String value, final String uid) {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripnotes.example/api/track/postcomment", responseListenerReleaseComment(),
				errorListener(), this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TTid", String.valueOf(travelTrackModel.getId()));
				map.put("Content", value);
				map.put("ReplyUId", uid);
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		executeRequest(request);
	}

	/**
	 * On success the input is cleared and the whole list is fetched again rather than inserting
	 * the new comment locally, so counts come from the server.
	 */
	private Listener<String> responseListenerReleaseComment() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg;
					switch (status) {
					case 0:
						updateCommentCount = true;
						updateView();
						requestListcomment();
						break;
					case 1:
						msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(TravelsDetailActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads all comments for travelTrackModel's id, so the model must already be set when this
	 * runs.
	 */
	private void requestListcomment() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tripnotes.example/api/track/listcomment", responseListenerListcomment(), errorListener(),
				this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("TTid", String.valueOf(travelTrackModel.getId()));
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		executeRequest(request);
	}

	/**
	 * The comments array is mapped with Jackson into model objects; an empty array leaves the
	 * current list and header unchanged, and mapping errors are only printed.
	 */
	private Listener<String> responseListenerListcomment() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg;
					switch (status) {
					case 0:
						JSONArray comments = jsonObject.getJSONObject("data").getJSONArray("TravelTrackComments");
						if (comments != null && comments.length() > 0) {
							ObjectMapper mapper = new ObjectMapper();
							try {
								TravelTrackCommentModel[] models = mapper.readValue(comments.toString(), TravelTrackCommentModel[].class);
								if (models != null) {
									updateView(models);
								}

							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						msg = jsonObject.getJSONObject("error").getString("msg");
						Util.toastMessage(TravelsDetailActivity.this, msg, Toast.LENGTH_SHORT);
						break;
					case 2:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * Puts one comment at the top and derives the count from the list size rather than from the
	 * server.
	 */
	private void updateView(TravelTrackCommentModel trackCommentModel) {
		mTrackCommentModels.add(0, trackCommentModel);
		travelsAdapter.notifyDataSetChanged();

		String chars = String.valueOf(mTrackCommentModels.size());
		SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.comment_count_tip, chars));
		// Colors the characters from index 2 for the count's length, so the tip string must place
		// the count at that offset; for 12 comments indices 2 to 4 are colored.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 2, 2 + chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		commentsTextView.setText(style);
		commentView.setText(chars);
		contentEditText.setText("");
		if (expressionContainer.getVisibility() == View.VISIBLE) {
			chatStatus = true;
			expressionContainer.setVisibility(View.GONE);
			expressionImageView.setImageResource(R.drawable.icon_chat_expression);
		}
		hideKeyboard();
	}

	/**
	 * Resets the input bar after posting: clears the text, closes the emoji panel back to keyboard
	 * mode and hides the keyboard.
	 */
	private void updateView() {
		contentEditText.setText("");
		if (expressionContainer.getVisibility() == View.VISIBLE) {
			chatStatus = true;
			expressionContainer.setVisibility(View.GONE);
			expressionImageView.setImageResource(R.drawable.icon_chat_expression);
		}
		hideKeyboard();
	}

	/**
	 * Replaces the list contents with the server's comments and stores their number in the model,
	 * which setResultHandler later reports as commentCount.
	 */
	private void updateView(TravelTrackCommentModel[] trackCommentModels) {
		mTrackCommentModels.clear();
		int len = trackCommentModels.length;
		for (int i = 0; i < len; i++) {
			mTrackCommentModels.add(trackCommentModels[i]);
		}
		travelsAdapter.notifyDataSetChanged();

		String chars = String.valueOf(len);
		SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.comment_count_tip, chars));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cF47A00)), 2, 2 + chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		commentsTextView.setText(style);
		commentView.setText(chars);
		travelTrackModel.setCommentCount(len);
	}

	/**
	 * Passes this activity to cancelAll, the same object handed to each LoadingStringRequest,
	 * before the screen stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		cancelAll(this);
	}

	/**
	 * Dismisses the share popup if it was ever created, so it is not left open over a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
			sharePopupWindow = null;
		}
	}

	/**
	 * Fetches the post by travelId; used only when the intent carried a nonzero id.
	 */
	private void requestTrack() {
		LoadingStringRequest request = new LoadingStringRequest(Request.Method.GET, "https://www.tripnotes.example/api/track/" + travelId, responseListenerTrackData(), errorListener(), this) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Cookie", application.getCookie());
				return map;
			}
		};
		executeRequest(request);
	}

	/**
	 * On status 0 the post is mapped with Jackson, then initView, initCommentListView and
	 * requestListcomment run in that order because the comment request needs the model's id and
	 * its listener writes into the list the second call creates.
	 */
	private Listener<String> responseListenerTrackData() {
		return new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						JSONObject travelTrack = jsonObject.getJSONObject("data").getJSONObject("TravelTrack");
						try {
							ObjectMapper mapper = new ObjectMapper();
							travelTrackModel = mapper.readValue(travelTrack.toString(), TravelTrackModel.class);
							if (travelTrackModel != null) {
								initView();
								initCommentListView();
								requestListcomment();
							}

						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						// Only error code 2 is acted on: a notice is shown, the result is set and
						// the screen closes; other codes are ignored.
						int errCode = jsonObject.getJSONObject("error").getInt("code");
						if (errCode == 2) {
							Util.toastMessage(TravelsDetailActivity.this, getString(R.string.travels_delete), Toast.LENGTH_SHORT);
							setResultHandler();
							finish();
						}
						break;
					case 2:
						Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	/**
	 * An emoji whose first code point equals 126976 acts as backspace by sending a DEL key event
	 * to the text field; any other emoji is inserted by EmojiFragment.input.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (Character.codePointAt(emojicon.getEmoji(), 0) == 126976) {
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE); // 发送一个删除键的KeyEvent
			contentEditText.dispatchKeyEvent(event);
		} else {
			EmojiFragment.input(contentEditText, emojicon);
		}
	}

	/**
	 * Closes the emoji panel and restores its icon; the keyboard is left as it is.
	 */
	private void hideExpression() {
		if (expressionContainer.getVisibility() == View.VISIBLE) {
			expressionContainer.setVisibility(View.GONE);
			expressionImageView.setImageResource(R.drawable.icon_chat_expression);
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
	}

	/**
	 * Returns the change flags with the current like state and comment count; nothing is set when
	 * the model never loaded. Called on back, after a delete, and when the server reports the post
	 * deleted.
	 */
	private void setResultHandler() {
		if (travelTrackModel != null) {
			Intent data = new Intent();
			// 传递修改后的值
			data.putExtra("delectTravels", delectTravels);
			data.putExtra("updateGoodCount", updateGoodCount);
			data.putExtra("updateCommentCount", updateCommentCount);
			data.putExtra("isSiLikeByMe", travelTrackModel.isSiLikeByMe());
			data.putExtra("commentCount", travelTrackModel.getCommentCount());
			setResult(RESULT_OK, data);
		}
	}

	/**
	 * Shared handler for the back button, emoji toggle, publish button and root view, chosen by
	 * view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.travels_detail_back_imageview:
				setResultHandler();
				finish();
				break;
			case R.id.travels_detail_expression_imageview:
				expression();
				break;
			case R.id.travels_detail_publish_textview:
				// With no cookie the user is sent to log in and no request is made.
				if (TextUtils.isEmpty(application.getCookie())) {
					Util.toastMessage(TravelsDetailActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
					application.startLoginActivity(mContext);
					return;
				}
				String commentContent = contentEditText.getText().toString();
				// Empty comments are rejected with a toast before any request.
				if (TextUtils.isEmpty(commentContent)) {
					Util.toastMessage(TravelsDetailActivity.this, getString(R.string.input_comment_content), Toast.LENGTH_SHORT);
					return;
				}
				ApplicationModel applicationModel = application.getApplicationModel();
				if (applicationModel != null) {
					requestReleaseComment(commentContent, String.valueOf(applicationModel.getUid()));
				} else {
					requestReleaseComment(commentContent, "");
				}
				break;
			// Tapping outside hides only the keyboard, not the emoji panel.
			case R.id.travels_detail_rootview_rel:
				inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
				break;
			}
		}
	};

	/**
	 * Sizes the grid to hold every row by reading GridView's private column count and spacing by
	 * reflection; if reflection fails numColumns stays 0 and the grid keeps its height.
	 */
	private void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int numColumns = 0;
		int vertical = 0;
		Class gridViewClass = GridView.class;
		try {
			Field numColumnsField = gridViewClass.getDeclaredField("mRequestedNumColumns");
			numColumnsField.setAccessible(true);
			numColumns = (Integer) numColumnsField.get(gridView);

			Field verticalField = gridViewClass.getDeclaredField("mRequestedHorizontalSpacing");
			verticalField.setAccessible(true);
			vertical = (Integer) verticalField.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (numColumns == 0) {
			return;
		}
		// 计算多少行
		int rowNumCount = 0;
		// Rounds the row count up: 5 photos in 3 columns gives 5 % 3 = 2, so 5 / 3 + 1 = 2 rows.
		if (listAdapter.getCount() % numColumns > 0) {
			rowNumCount = listAdapter.getCount() / numColumns + 1;
		} else {
			rowNumCount = listAdapter.getCount() / numColumns;
		}

		int totalHeight = 0;
		// Item i is measured with unspecified size and its height taken as the height of row i.
		for (int i = 0; i < rowNumCount; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 累加每行的高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// One spacing is added between each pair of rows: 2 rows of 100 px with spacing 8 give 208
		// px.
		params.height = totalHeight + vertical * (rowNumCount - 1);
		gridView.setLayoutParams(params);
	}
}
