/*
 * Renders a list of recommended travel partners, one row each, from the list it was given; a null
 * list counts as empty. Each row shows a membership badge, an avatar loaded through ImageLoader, a
 * URL-decoded nickname with a gender icon, a sincerity level, space-joined departure and
 * destination cities, and an introduction. The private-letter, evaluate and travels buttons do not
 * act themselves: each posts a CustomEvent on the default EventBus, tagged with a type and
 * carrying a JSON payload with the row position and the member id, for a subscriber elsewhere to
 * handle.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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

public class SwapTourFriendsRecommendedAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<FreeRecommendModel> mFreeRecommendModelList;
    private Resources mResources;

    public SwapTourFriendsRecommendedAdapter(Context context, List<FreeRecommendModel> freeRecommendModels) {
        mContext = context;
        mFreeRecommendModelList = freeRecommendModels;
        mResources = mContext.getResources();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be null until data arrives.
        return mFreeRecommendModelList == null ? 0 : mFreeRecommendModelList.size();
    }

    @Override
    public FreeRecommendModel getItem(int position) {
        return mFreeRecommendModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.swap_tour_friends_recommended_listview_item_rel, parent, false);
        }


        final ImageView freeImageView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_free_imageview);
        ImageView avatarImageView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_avatar_imageview);
        TextView nickNameTextView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_nickname_textview);
        TextView sincerityLevelTextView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_sincerity_level_textview);

        TextView departureCityTextView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_departure_city_textview);

        TextView destinationCityTextView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_destination_city_textview);
        TextView personalProfileTextView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_personal_profile_textview);

        final ImageView privateLetterImageView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_private_letter_imageview);
        final ImageView evaluateImageView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_evaluate_imageview);
        final ImageView travelsImageView = ViewHolder.get(convertView, R.id.swap_tour_friends_recommended_item_travels_imageview);


        final FreeRecommendModel model = mFreeRecommendModelList.get(position);

        // Only memberflag 1 shows the badge; INVISIBLE keeps its space in the layout so the rows
        // stay aligned.
        if (model.getMemberflag() == 1) {
            freeImageView.setVisibility(View.VISIBLE);
        } else {
            freeImageView.setVisibility(View.INVISIBLE);
        }

        ImageLoader.getInstance().displayImage(model.getAvatar(), avatarImageView, MainApplication.avatarOptions);

        // Nicknames arrive URL-encoded; if decoding throws, name stays empty and an empty nickname
        // is shown.
        String name = "";
        try {
            name = URLDecoder.decode(model.getNickName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The gender icon is set only when a name is present; an empty name leaves whatever
        // drawable the recycled row had.
        if (!TextUtils.isEmpty(name)) {
            String sexValue = model.getGender();
            // The raw gender value is mapped by Util.getSexValue and compared with the localized
            // male and female strings; any other result clears the icon.
            if (mContext.getString(R.string.male).equals(Util.getSexValue(mContext, sexValue))) {
                nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.male_icon_small), null);
            } else if (mContext.getString(R.string.female).equals(Util.getSexValue(mContext, sexValue))) {
                nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.female_icon_small), null);
            } else {
                nickNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        nickNameTextView.setText(name);

        String level = "80%";
        // The level is 100% only when the identity check state is exactly "ok", and 80% otherwise.
        if (model.getIdentityCheckState().equals("ok")) {
            level = "100%";
        }
        SpannableStringBuilder style = new SpannableStringBuilder(mResources.getString(R.string.sincerity_level, level));
        // As with the lines below, the highlight starts at a fixed offset, 3 here, and covers only
        // the inserted value when the format string places it there.
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 3, level.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sincerityLevelTextView.setText(style);

        level = "";

        // City names are joined with single spaces and no trailing space, for example A, B and C
        // give "A B C"; a null or empty array leaves the text empty.
        DepartureCityModel[] models = model.getDepartureCityModels();
        if (models != null && models.length > 0) {
            int len = models.length;
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    level += models[i].getCityName();
                } else {
                    level += models[i].getCityName() + " ";
                }
            }
        }

        style = new SpannableStringBuilder(mResources.getString(R.string.swap_departure_city, level));
        // Departure and destination lines highlight from offset 6, matching a longer fixed prefix
        // in their format strings.
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 6, level.length() + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        departureCityTextView.setText(style);


        level = "";
        DestinationCityModel[] models2 = model.getDestinationCityModels();
        if (models2 != null && models2.length > 0) {
            int len = models2.length;
            for (int i = 0; i < len; i++) {
                if (i == len - 1) {
                    level += models2[i].getCityName();
                } else {
                    level += models2[i].getCityName() + " ";
                }
            }
        }

        style = new SpannableStringBuilder(mResources.getString(R.string.swap_destination_city, level));
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 6, level.length() + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        destinationCityTextView.setText(style);

        personalProfileTextView.setText(model.getIntroduction());



        privateLetterImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // privateLetterImageView
                Logger.d("View-privateLetterImageView->" + position);
                // The payload keeps the position under the key that matches the event type, plus
                // the member id, avatar, and the nickname still URL-encoded as received.
                CustomEvent event = new CustomEvent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("private", position);
                    jsonObject.put("uid", model.getId());
                    jsonObject.put("avatar", model.getAvatar());
                    jsonObject.put("nickName", model.getNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.type = "private";
                event.jsonObject = jsonObject;
                EventBus.getDefault().post(event);
            }
        });

        evaluateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // evaluateImageView
                Logger.d("View-evaluateImageView->" + position);

                // The evaluate event carries only the position and the member id.
                CustomEvent event = new CustomEvent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("evaluate", position);
                    jsonObject.put("uid", model.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.type = "evaluate";
                event.jsonObject = jsonObject;
                EventBus.getDefault().post(event);
            }
        });

        travelsImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // travelsImageView
                Logger.d("View-travelsImageView->" + position);
                // The travels event carries the position, the member id and the encoded nickname,
                // but no avatar.
                CustomEvent event = new CustomEvent();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("travels", position);
                    jsonObject.put("uid", model.getId());
                    jsonObject.put("nickName", model.getNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.type = "travels";
                event.jsonObject = jsonObject;
                EventBus.getDefault().post(event);
            }
        });

        return convertView;
    }

}
