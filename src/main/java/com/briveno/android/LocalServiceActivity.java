/*
 * Drives a screen with two independent lists: a city autocomplete under the search box, and a
 * paged list of recommended users filled by pull-to-refresh. Each text change sends a city query
 * through requestCitys; responseListenerCitys stores the parsed cities in cityModels and mirrors
 * their names into mData for the simple adapter, and a tap on a row opens either a city-filtered
 * search or a nickname search. The recommended list flows from requestRecommendList(page) through
 * responseListenerRecommendList, which stores currentpage and pagecount and hands the items to
 * updateData. The refreshOrLoading flag must be set before each request, because updateData reads
 * it to choose between replacing and appending rows. Pending requests tagged with this activity
 * are cancelled in onStop.
 */
package com.briveno.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.model.BaseUserInfoModel;
import com.briveno.android.model.CityModel;
import com.briveno.android.model.RecommendModel;
import com.briveno.android.utils.BitmapUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class LocalServiceActivity extends BaseActivity {

    @InjectView(R.id.local_service_rootview_rel)
    private RelativeLayout rootView;
    @InjectView(R.id.local_service_back_imageview)
    private ImageView backImageView;
    @InjectView(R.id.local_service_input_search_edittext)
    private EditText searchEditText;
    @InjectView(R.id.local_service_delete_imageview)
    private ImageView deleteImageView;
    @InjectView(R.id.local_service_serach_city_listview)
    private ListView cityListView;


    /**
     * Binds each map in mData to the city row layout through the "cityName" key; the list and its
     * maps are shared with updateAdapter and the city response listener, which rebuild them in
     * place and then notify.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * Holds the parsed cities in the same order as the rows in mData. It is null when the server
     * returned no cities, and the click handler uses that to treat the single row shown as the
     * nickname-search hint.
     */
    private CityModel[] cityModels;
    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

    @InjectView(R.id.local_service_travel_daren_listview)
    private PullToRefreshListView mPullToRefreshListView;
    private RecommendModelAdapter recommendModelAdapter;
    private List<RecommendModel> recommendModelList;
    /**
     * Both paging values are overwritten from each successful recommend-list response.
     * onPullUpToRefresh compares them to decide whether another page exists.
     */
    private int currentpage = 1;
    private int pagecount = 1;
    /**
     * Read by updateData, so it must be assigned before the matching request is sent: true clears
     * the list, false appends to it.
     */
    private boolean refreshOrLoading = true;//true = refresh

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local_service_view_rel);

        // The from/to arrays map the "cityName" map key onto the single text view in each row.
        simpleAdapter = new SimpleAdapter(mContext, mData, R.layout.search_result_list_item_view_lin, new String[]{"cityName"}, new int[]{R.id.search_result_listview_item_cityname_textview});
        cityListView.setAdapter(simpleAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match cityModels indexes because updateAdapter builds mData in
                // array order. When cityModels is null, the only row is the hint added for an
                // empty result, so the else branch runs a nickname search on the typed text
                // instead.
                if (cityModels != null && cityModels.length > 0) {
                    CityModel cityModel = cityModels[position];
                    Intent intent = new Intent(mContext, SearchResultsActivity.class);
                    intent.putExtra("nickName", searchEditText.getText().toString());
                    intent.putExtra("cityId", cityModel.getCityId());
                    intent.putExtra("cityName", cityModel.getCityName());
                    startActivity(intent);
                    //reset the search input and hide the city list
                    updateView(true);
                } else {
                    // Same launch as the keyboard search action, so tapping the hint row works
                    // like pressing search.
                    Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
                    intent.putExtra("searchType", "nickName");
                    intent.putExtra("content", searchEditText.getText().toString());
                    startActivity(intent);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isTrue = false;
                // Handles both the IME search button and a hardware Enter key. The event argument
                // can be null for IME actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Logger.d("TextView-->" + v.getText().toString());
                    // A search with empty text is swallowed without starting an activity, but it
                    // still counts as handled.
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        Intent intent = new Intent(mContext, RecommendReceiverActivity.class);
                        intent.putExtra("searchType", "nickName");
                        intent.putExtra("content", searchEditText.getText().toString());
                        startActivity(intent);
                    }
                    isTrue = true;
                }
                return isTrue;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the rows at once. Hiding the clear icon and the list waits 200
                // ms, posted through a Handler created on the UI thread.
                if (s.length() == 0 || s.equals("")) {
                    mData.clear();
                    simpleAdapter.notifyDataSetChanged();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteImageView.setVisibility(View.GONE);
                            cityListView.setVisibility(View.GONE);
                        }
                    }, 200);
                } else {
                    // Every non-empty change sends a fresh city request. The text is
                    // percent-encoded with Uri.encode so that it can be appended to the request
                    // path as one segment.
                    deleteImageView.setVisibility(View.VISIBLE);
                    String content = s.toString();
                    Logger.d("content-->" + content);
                    requestCitys(Uri.encode(content));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with length 0, which clears and hides the
                // city list as well.
                searchEditText.setText("");
            }
        });

        recommendModelList = new ArrayList<RecommendModel>();
        recommendModelAdapter = new RecommendModelAdapter();
        mPullToRefreshListView.setAdapter(recommendModelAdapter);
        // BOTH allows pulling down to reload page 1 and pulling up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOrLoading = true;
                requestRecommendList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOrLoading = false;
                // Example: with currentpage 3 and pagecount 3, nextpage is 4, which is greater
                // than 3, so the user sees a toast and no request is sent.
                int nextpage = currentpage + 1;
                if (nextpage > pagecount) {
                    Util.toastMessage(LocalServiceActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                    // No response callback will run in this branch, so the refresh indicator has
                    // to be stopped here or it keeps spinning.
                    onRefreshComplete();
                } else {
                    requestRecommendList(nextpage);
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load relies on refreshOrLoading starting as true, so the page-1 response
        // replaces the empty list.
        requestRecommendList(1);
    }

    /**
     * 请求查询城市列表
     *
     * @param value
     */
    private void requestCitys(String value) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.travel-swap.example/api/options/citys/" + value, responseListenerCitys(), errorListener()) {
        };
        // The request carries no cookie header. It uses the base class errorListener(), so a
        // failed city lookup does not touch the pull-to-refresh indicator.
        executeRequest(stringRequest);
    }

    /**
     * 查询城市回调
     */
    private Response.Listener<String> responseListenerCitys() {
        // Expects status 0 with data.Citys, status 1 with error.msg shown as a toast, or status 2
        // meaning not logged in. Any other status is ignored, and a JSONException (for example a
        // missing key) is only printed.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int statusCode = jsonObject.getInt("status");
                    switch (statusCode) {
                        case 0:
                            JSONArray jsonArray = jsonObject
                                    .getJSONObject("data")
                                    .getJSONArray("Citys");
                            // With no matching city, cityModels becomes null and a single hint row
                            // replaces the old rows. List visibility is not changed here.
                            if (jsonArray.length() == 0) {
                                cityModels = null;
                                mData.clear();
                                Map<String, String> item = new HashMap<String, String>();
                                item.put(("cityName"), getString(R.string.try_the_nickname_search));
                                mData.add(item);
                                simpleAdapter.notifyDataSetChanged();
                            } else {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // Jackson maps the JSON array onto CityModel[]. On a parse or
                                    // mapping failure the previous cityModels and rows stay as
                                    // they were.
                                    cityModels = objectMapper.readValue(jsonArray.toString(), CityModel[].class);
                                    if (cityModels != null && cityModels.length > 0) {
                                        updateAdapter();
                                        // Only a non-empty result shows the list.
                                        // updateView(false) also schedules a small scroll after
                                        // the list becomes visible.
                                        updateView(false);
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
                            JSONObject errorObject = jsonObject
                                    .getJSONObject("error");
                            String errmsg = errorObject.getString("msg");
                            Util.toastMessage(LocalServiceActivity.this, errmsg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(LocalServiceActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 推荐列表请求错误回调
     */
    protected Response.ErrorListener errorListenerRecommendList() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(
                    VolleyError error) {
                // Stops the pull indicator before building the message, so both failed refreshes
                // and failed load-mores end their animation.
                onRefreshComplete();
                String errmsg = error.getMessage();
                if (errmsg != null) {
                    // A message containing "hostname" is reported as no network connection. Any
                    // other message, or a null one, is reported as network busy.
                    if (errmsg.lastIndexOf("hostname") != -1) {
                        errmsg = getString(R.string.the_network_not_connected);
                    } else {
                        errmsg = getString(R.string.network_busy);
                    }
                } else {
                    errmsg = getString(R.string.network_busy);
                }

                Util.toastMessage(LocalServiceActivity.this, errmsg, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * 更新适配器
     */
    private void updateAdapter() {
        // Rebuilds the maps in array order so that a clicked position indexes straight into
        // cityModels.
        int lengh = cityModels.length;
        mData.clear();
        for (int i = 0; i < lengh; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("cityName", cityModels[i].getCityName());
            mData.add(item);
        }
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * 更新视图
     */
    private void updateView(boolean bool) {
        // true resets the search text, which also clears rows through the text watcher, and hides
        // the icon and the list. false shows the list and scrolls it by 1 pixel after 500 ms.
        if (bool) {
            searchEditText.setText("");
            deleteImageView.setVisibility(View.GONE);
            cityListView.setVisibility(View.GONE);
        } else {
            cityListView.setVisibility(View.VISIBLE);
            cityListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cityListView.scrollTo(0, 1);
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("LocalServiceActivity-->onResume");
        // Clearing the text on every resume routes through the text watcher, so returning from a
        // search screen leaves the city list empty and hidden.
        searchEditText.setText("");
        searchEditText.setHint(R.string.select_the_search_term);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // displayedImages is static and outlives this activity. Clearing it here lets images fade
        // in again the next time the screen opens.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * 请求达人列表
     *
     * @param page
     */
    private void requestRecommendList(int page) {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new LoadingStringRequest(Request.Method.GET, "https://www.travel-swap.example/api/recommend/list/" + page, responseListenerRecommendList(), errorListenerRecommendList(), this) {
            // Adds the session cookie from the application object, unlike the city request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(stringRequest);
    }

    /**
     * @return 回调
     */
    private Response.Listener<String> responseListenerRecommendList() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Called before parsing, so the indicator stops whether the body turns out valid,
                // an error, or unparsable.
                onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("status");
                    switch (statusCode) {
                        case 0:
                            JSONObject datajsonObject = jsonObject.getJSONObject("data");
                            // These server values drive the next pull-up. Example: currentpage 2
                            // and pagecount 5 make the next pull-up request page 3.
                            currentpage = datajsonObject.getInt("currentpage");
                            pagecount = datajsonObject.getInt("pagecount");
                            Logger.d("currentpage/pagecount-->" + currentpage + "/" + pagecount);
                            JSONArray jsonArray = datajsonObject.getJSONArray("Recommends");
                            // An empty page still goes through updateData: on a refresh it clears
                            // the list, on a load-more it leaves the list unchanged. A non-empty
                            // array that maps to zero models skips updateData entirely.
                            if (jsonArray != null && jsonArray.length() == 0) {
                                updateData(new RecommendModel[0]);
                            } else {
                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    RecommendModel[] recommendModels = objectMapper.readValue(jsonArray.toString(), RecommendModel[].class);
                                    if (recommendModels != null && recommendModels.length > 0) {
                                        updateData(recommendModels);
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
                            JSONObject errorObject = jsonObject
                                    .getJSONObject("error");
                            String errmsg = errorObject.getString("msg");
                            Util.toastMessage(LocalServiceActivity.this, errmsg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(LocalServiceActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 更新列表
     *
     * @param recommendModels
     */
    private void updateData(RecommendModel[] recommendModels) {
        // Example: page 1 returns 10 items and fills 10 rows; a pull-up returning 10 more leaves
        // refreshOrLoading false, giving 20 rows; a pull-down then resets the list to page 1's
        // items.
        if (refreshOrLoading) {
            recommendModelList.clear();
        }
        int len = recommendModels.length;
        for (int i = 0; i < len; i++) {
            recommendModelList.add(recommendModels[i]);
        }
        recommendModelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("LocalServiceActivity-->onStop");
        cancelAll(this);
    }

    /**
     * 达人列表adapter
     */
    class RecommendModelAdapter extends BaseAdapter {

        /**
         * A single listener instance is shared by every row. Its fade-in state lives in the static
         * displayedImages list.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            return recommendModelList.size();
        }

        @Override
        public RecommendModel getItem(int position) {
            return recommendModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views and inflates only when none is offered; the child views
            // are looked up through ViewHolder.get.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recommended_daren_listview_item_rel, parent, false);
            }

            ImageView imageView = ViewHolder.get(convertView, R.id.recommended_daren_item_imageview);//400*300
            CircleImageView avatarImageView = ViewHolder.get(convertView, R.id.recommended_daren_item_avatar_imageview);
            TextView nickNameView = ViewHolder.get(convertView, R.id.recommended_daren_item_nickname_textview);
            TextView cityTextView = ViewHolder.get(convertView, R.id.recommended_daren_item_cityname_textview);

            RecommendModel recommendModel = recommendModelList.get(position);
            final BaseUserInfoModel userInfoModel = recommendModel.getUserInfo();
            if (userInfoModel != null) {
                nickNameView.setText(userInfoModel.getNickName());
                String gender = userInfoModel.getGender();
                // Compares the localized label returned by Util.getSexValue with the male and
                // female strings. Any other value removes the trailing gender icon, so a recycled
                // row does not keep the previous one.
                if (getString(R.string.male).equals(Util.getSexValue(mContext, gender))) {
                    nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male_icon_small), null);
                } else if (getString(R.string.female).equals(Util.getSexValue(mContext, gender))) {
                    nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.female_icon_small), null);
                } else {
                    nickNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                String avatar = userInfoModel.getAvatar();
                ImageLoader.getInstance().displayImage(avatar, avatarImageView, MainApplication.avatarOptions, animateFirstListener);
                CityModel cityModel = userInfoModel.getCityModel();
                if (cityModel != null) {
                    // The city label is set only when the user has a city, so a recycled row keeps
                    // its previous text otherwise.
                    cityTextView.setText(cityModel.getCityName());
                }
            }

            final String[] photos = recommendModel.getPhotos();
            // Only the first photo is loaded. A null array gets the bundled default image decoded
            // at 400x300; an empty array sets nothing.
            if (photos != null) {
                int len = photos.length;
                if (len > 0) {
                    ImageLoader.getInstance().displayImage(photos[0], imageView, MainApplication.defaultOptions, animateFirstListener);
                }
            } else {
                imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.default400, 400, 300));
            }

            // userInfoModel is captured per row as a final local, so each click opens the
            // reservation screen for that row's uid. Rows without user info ignore the click.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userInfoModel == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
                    intent.putExtra("type", "unknown");
                    intent.putExtra("uid", userInfoModel.getUid());
                    startActivity(intent);
                }
            });
            // Same target as the photo click, so the avatar and the photo both lead to the user's
            // reservation screen.
            avatarImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userInfoModel == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
                    intent.putExtra("type", "unknown");
                    intent.putExtra("uid", userInfoModel.getUid());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Records image URIs that have already faded in. The list is static and synchronized, so
         * all listener instances share it until onDestroy clears it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of a URI animates, so scrolling back to a row
                // shows its cached image without fading again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private void onRefreshComplete() {
        // Delays the completion call by 500 ms. Callers use it on success, error and the
        // no-more-pages path to end the pull-to-refresh state.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 500);
    }
}
