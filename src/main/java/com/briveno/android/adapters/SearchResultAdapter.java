/*
 * Adapts a list of FreeRecommendModel items to a ListView with three row kinds, chosen by the item
 * id: -1 is a title row, -2 is a "more" row, and any other id is a person row. getItemViewType
 * picks the kind, and getView inflates or reuses the matching layout through a holder kept in the
 * view's tag. Person rows show avatar, nickname with a gender icon, sincerity level, departure and
 * destination cities and introduction. Three image buttons on each person row post a CustomEvent
 * on the default EventBus, carrying the row position and fields of the model.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.model.DepartureCityModel;
import com.briveno.android.model.DestinationCityModel;
import com.briveno.android.model.FreeRecommendModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter
{
	/**
	 * Set once in the constructor; its resources are cached in mResources, so a non-null context
	 * is required.
	 */
	private Context mContext = null;
	/**
	 * Holds the caller's list itself, so later changes to it appear here once the list view
	 * refreshes.
	 */
	private List<FreeRecommendModel> mFreeRecommendModelList = null;
	private Resources mResources = null;

	/**
	 * These holders are overwritten on every getView call and only describe the row currently
	 * being bound; they keep no per-row state between calls.
	 */
	private TitleViewHolder titleViewHolder = null;
	private ContentViewHolder contentViewHolder = null;
	private MoreViewHolder moreViewHolder = null;

	public SearchResultAdapter(Context context, List<FreeRecommendModel> list)
	{
		mContext = context;
		mFreeRecommendModelList = list;
		mResources = mContext.getResources();
	}

	/**
	 * A null list counts as empty, but getItem, getItemViewType and getView index the list
	 * directly and expect it non-null.
	 */
	@Override
	public int getCount()
	{
		return mFreeRecommendModelList == null ? 0
				: mFreeRecommendModelList.size();
	}

	@Override
	public FreeRecommendModel getItem(int position)
	{
		return mFreeRecommendModelList.get(position);
	}

	/**
	 * Every row reports id 0, so row ids cannot tell items apart.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Maps id -1 to -1, id -2 to -2 and every other id to 0; for example an item with id 57 gets 0
	 * and a person layout.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return mFreeRecommendModelList.get(position).getId() == -1 ? -1
				: (mFreeRecommendModelList.get(position).getId() == -2 ? -2 : 0);
	}

	/**
	 * Three matches the three row kinds returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		int viewType = getItemViewType(position);

		// With no recycled view, the layout for this kind is inflated and its child views are
		// looked up once and stored in a holder in the tag.
		if (convertView == null)
		{
			if (viewType == -1)
			{
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.search_result_listview_title_lin,
								parent, false);
				titleViewHolder = new TitleViewHolder();
				titleViewHolder.textView = (TextView) convertView
						.findViewById(R.id.search_results_receiver_count_textview);
				convertView.setTag(titleViewHolder);
			}
			else if (viewType == -2)
			{
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.search_result_listview_more_lin,
								parent, false);
				moreViewHolder = new MoreViewHolder();
				moreViewHolder.textView = (TextView) convertView
						.findViewById(R.id.search_results_receiver_more_textview);
				convertView.setTag(moreViewHolder);
			}
			else
			{
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.swap_tour_friends_recommended_listview_item_rel,
								parent, false);

				contentViewHolder = new ContentViewHolder();
				contentViewHolder.freeImageView = (ImageView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_free_imageview);
				contentViewHolder.avatarImageView = (ImageView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_avatar_imageview);
				contentViewHolder.nickNameTextView = (TextView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_nickname_textview);
				contentViewHolder.sincerityLevelTextView = (TextView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_sincerity_level_textview);
				contentViewHolder.departureCityTextView = (TextView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_departure_city_textview);
				contentViewHolder.destinationCityTextView = (TextView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_destination_city_textview);
				contentViewHolder.personalProfileTextView = (TextView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_personal_profile_textview);
				contentViewHolder.privateLetterImageView = (ImageView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_private_letter_imageview);
				contentViewHolder.evaluateImageView = (ImageView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_evaluate_imageview);
				contentViewHolder.travelsImageView = (ImageView) convertView
						.findViewById(R.id.swap_tour_friends_recommended_item_travels_imageview);

				convertView.setTag(contentViewHolder);
			}
		}
		else
		{
			// A recycled view is handed back for the same view type, so its tag holds the holder
			// class cast here.
			if (viewType == -1)
			{
				titleViewHolder = (TitleViewHolder) convertView.getTag();
			}
			else if (viewType == -2)
			{
				moreViewHolder = (MoreViewHolder) convertView.getTag();
			}
			else
			{
				contentViewHolder = (ContentViewHolder) convertView.getTag();
			}
		}

		// The model is read again after the view is prepared; a "more" row needs nothing from it
		// and is returned unchanged.
		final FreeRecommendModel model = mFreeRecommendModelList.get(position);

		if (viewType == -1)
		{
			// Title rows carry their kind in the introduction field and the count in the nickname
			// field; an introduction other than these four leaves the recycled text unchanged,
			// and a null introduction throws.
			if (model.getIntroduction().equals("destination"))
			{
				titleViewHolder.textView.setText(
						Html.fromHtml(
								mContext.getString(R.string.recommend_receiver_number_html, model.getNickName())));
			}
			else if (model.getIntroduction().equals("departure"))
			{
				titleViewHolder.textView.setText(
						Html.fromHtml(
								mContext.getString(R.string.search_tourist_number_html, model.getNickName())));
			}
			else if (model.getIntroduction().equals("location"))
			{
				titleViewHolder.textView.setText(
						Html.fromHtml(
								mContext.getString(R.string.search_city_tour_number_html, model.getNickName())));
			}
			else if (model.getIntroduction().equals("nickName"))
			{
				titleViewHolder.textView.setText(
						Html.fromHtml(
								mContext.getString(R.string.nickname_contains_tour_html, model.getNickName())));
			}
		}
		else if (viewType != -2)
		{
			// The free badge is hidden with INVISIBLE rather than GONE, so it still takes its
			// space in the row layout.
			if (model.getMemberflag() == 1)
			{
				contentViewHolder.freeImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				contentViewHolder.freeImageView.setVisibility(View.INVISIBLE);
			}

			// The avatar is loaded by the shared ImageLoader into the recycled ImageView using the
			// application-wide avatar options.
			ImageLoader.getInstance().displayImage(model.getAvatar(),
					contentViewHolder.avatarImageView,
					MainApplication.avatarOptions);

			// Stays empty when decoding fails, so the row then shows no nickname.
			String nickName = "";
			try
			{
				nickName = URLDecoder.decode(model.getNickName(), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			// The gender icon is updated only when the decoded nickname is non-empty; with an
			// empty nickname the recycled row keeps its previous icon.
			if (!TextUtils.isEmpty(nickName))
			{
				String sex = model.getGender();
				// The gender is compared through Util.getSexValue against the localized male and
				// female strings; any other value clears the icon.
				if (mContext.getString(R.string.male).equals(
						Util.getSexValue(mContext, sex)))
				{
					contentViewHolder.nickNameTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									mContext.getResources().getDrawable(
											R.drawable.male_icon_small),
									null);
				}
				else if (mContext.getString(R.string.female).equals(
						Util.getSexValue(mContext, sex)))
				{
					contentViewHolder.nickNameTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									mContext.getResources().getDrawable(
											R.drawable.female_icon_small),
									null);
				}
				else
				{
					contentViewHolder.nickNameTextView
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);
				}
			}

			contentViewHolder.nickNameTextView.setText(nickName);

			// Only the state "ok" gives "100%"; any other value gives "80%", and a null state
			// throws.
			String level = "80%";
			if (model.getIdentityCheckState().equals("ok"))
			{
				level = "100%";
			}
			SpannableStringBuilder sb = new SpannableStringBuilder(
					mResources.getString(R.string.sincerity_level, level));
			// The colour span starts at a fixed index 3, so the formatted sincerity string must
			// put the level right after three characters; with "100%" it covers indices 3 to 7.
			sb.setSpan(
					new ForegroundColorSpan(mResources
							.getColor(R.color.cF47A00)), 3, level.length() + 3,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			contentViewHolder.sincerityLevelTextView.setText(sb);

			// City names are joined with one space and no trailing space, so cities A, B and C
			// give "A B C"; a null or empty array leaves the text empty.
			String departureCityName = "";
			DepartureCityModel[] departureCityModels = model
					.getDepartureCityModels();
			if (departureCityModels != null && departureCityModels.length > 0)
			{
				int length = departureCityModels.length;
				for (int i = 0; i < length; i++)
				{
					if (i == length - 1)
					{
						departureCityName += departureCityModels[i]
								.getCityName();
					}
					else
					{
						departureCityName += departureCityModels[i]
								.getCityName() + " ";
					}
				}
			}

			sb = new SpannableStringBuilder(mResources.getString(
					R.string.swap_departure_city, departureCityName));
			// The span starts at fixed index 6 and runs for the joined names' length, so "A B" is
			// coloured from 6 to 9; an empty name list gives a zero-length span.
			sb.setSpan(
					new ForegroundColorSpan(mResources
							.getColor(R.color.cF47A00)), 6,
					departureCityName.length() + 6,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			contentViewHolder.departureCityTextView.setText(sb);

			// Built the same way as the departure list, with single spaces between destination
			// names.
			String destinationCityName = "";
			DestinationCityModel[] destinationCityModels = model
					.getDestinationCityModels();
			if (destinationCityModels != null && destinationCityModels.length > 0)
			{
				int length = destinationCityModels.length;
				for (int i = 0; i < length; i++)
				{
					if (i == length - 1)
					{
						destinationCityName += destinationCityModels[i]
								.getCityName();
					}
					else
					{
						destinationCityName += destinationCityModels[i]
								.getCityName() + " ";
					}
				}
			}

			sb = new SpannableStringBuilder(mResources.getString(
					R.string.swap_destination_city, destinationCityName));
			// Uses the same fixed offset 6 as the departure line, so the destination format string
			// must keep six leading characters too.
			sb.setSpan(
					new ForegroundColorSpan(mResources
							.getColor(R.color.cF47A00)), 6,
					destinationCityName.length() + 6,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			contentViewHolder.destinationCityTextView.setText(sb);

			// For person rows the introduction field is shown as profile text, whereas title rows
			// use it as their kind.
			contentViewHolder.personalProfileTextView.setText(model
					.getIntroduction());

			// Listeners are set on every bind so that a recycled row replaces the handlers of its
			// previous item; each captures this call's position and model.
			contentViewHolder.privateLetterImageView
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							Logger.d("View-privateLetterImageView->" + position);
							CustomEvent event = new CustomEvent();
							JSONObject jsonObject = new JSONObject();
							try
							{
								// The key named after the event type carries the row position, and
								// the receiver reads uid, avatar and nickName alongside it; the
								// nickname is sent still URL-encoded.
								jsonObject.put("private", position);
								jsonObject.put("uid", model.getId());
								jsonObject.put("avatar", model.getAvatar());
								jsonObject.put("nickName", model.getNickName());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// Subscribers tell the three actions apart by this type string:
							// "private", "evaluate" or "travels".
							event.type = "private";
							event.jsonObject = jsonObject;
							EventBus.getDefault().post(event);
						}
					});

			contentViewHolder.evaluateImageView
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							Logger.d("View-evaluateImageView->" + position);
							CustomEvent event = new CustomEvent();
							JSONObject jsonObject = new JSONObject();
							try
							{
								// Only position and uid are sent for an evaluate tap.
								jsonObject.put("evaluate", position);
								jsonObject.put("uid", model.getId());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							event.type = "evaluate";
							event.jsonObject = jsonObject;
							EventBus.getDefault().post(event);
						}
					});

			contentViewHolder.travelsImageView
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							Logger.d("View-travelsImageView->" + position);
							CustomEvent event = new CustomEvent();
							JSONObject jsonObject = new JSONObject();
							try
							{
								// A travels tap sends position, uid and the raw nickname, but no
								// avatar.
								jsonObject.put("travels", position);
								jsonObject.put("uid", model.getId());
								jsonObject.put("nickName", model.getNickName());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							event.type = "travels";
							event.jsonObject = jsonObject;
							EventBus.getDefault().post(event);
						}
					});

		}
		// Title and person rows are filled above; a "more" row is returned exactly as inflated or
		// recycled.
		return convertView;
	}

	/**
	 * Caches the ten child views of a person row so that binding needs no repeated findViewById.
	 */
	class ContentViewHolder
	{
		ImageView freeImageView;
		ImageView avatarImageView;
		TextView nickNameTextView;
		TextView sincerityLevelTextView;
		TextView departureCityTextView;
		TextView destinationCityTextView;
		TextView personalProfileTextView;
		ImageView privateLetterImageView;
		ImageView evaluateImageView;
		ImageView travelsImageView;
	}

	/**
	 * Holds the single text view of the "more" row, which getView never writes to.
	 */
	class MoreViewHolder
	{
		TextView textView;
	}

	/**
	 * Holds the text view that shows the formatted HTML count of a title row.
	 */
	class TitleViewHolder
	{
		TextView textView;
	}
}
