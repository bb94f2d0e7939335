/*
 * Shows a screen of swap tours: five grid views, each bound to an adapter over a list this
 * activity owns, are filled from one POST query whose parameters are the chosen departure and
 * return city ids. onCreate builds the empty lists and adapters, restores the saved city choice
 * when a login cookie is present, and sends the first query. A pull-down refresh or a city picked
 * in SelectCityActivity sends the query again. Each successful response clears and refills all
 * five lists in place, then updateView picks which sections are visible and notifies the adapters.
 * The city ids and names are shared state, read by the request parameters, the response parsing,
 * updateView and the "more" intents.
 */
package com.briveno.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.briveno.android.adapters.ExchangeRingAdapter;
import com.briveno.android.adapters.OtherExchangeRingAdapter;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.FreeUserInfoModel;
import com.briveno.android.model.SingleFreeUserInfoModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ExchangeRingActivity extends BaseActivity {
    
    /**
     * Saved city choice held by the application. It is only fetched when a cookie is present, so
     * it can stay null, and every write to it is guarded by a null check.
     */
    private ApplicationModel applicationModel;

    // 返回ImageView
    @InjectView(R.id.exchange_ring_back_imageview)
    private ImageView backImageView;

    // 选择出发城市button
    @InjectView(R.id.exchange_ring_departure_textview)
    private TextView departureCityTextView;

    // 选择出发城市名称button
    @InjectView(R.id.exchange_ring_departure_name_textview)
    private TextView departureCityNameTextView;

    // 选择去程城市button
    @InjectView(R.id.exchange_ring_destination_textview)
    private TextView destinationCityTextView;

    // 选择去程城市名称button
    @InjectView(R.id.exchange_ring_destination_name_textview)
    private TextView destinationCityNameTextView;

    // 出发城市name
    @InjectView(R.id.exchange_ring_start_city_textview)
    private TextView startCityTextView;

    // 返回城市name
    @InjectView(R.id.exchange_ring_return_city_textview)
    private TextView returnCityTextView;

    // 其它拼团城市name
    @InjectView(R.id.exchange_ring_other_city_textview)
    private TextView otherCityTextView;

    // 计划拼团城市name
    @InjectView(R.id.exchange_ring_plan_city_textview)
    private TextView planCityTextView;

    // 导航交换的ImageView
    @InjectView(R.id.exchange_ring_exchange_imageview)
    private ImageView exchangeImageView;

    // 默认拼团更多ImageView
    @InjectView(R.id.exchange_ring_default_more_imageview)
    private ImageView defaultMoreImageView;

    // 交换拼团更多ImageView
    @InjectView(R.id.exchange_ring_exchange_more_imageview)
    private ImageView exchangeMoreImageView;

    // 其它拼团更多ImageView
    @InjectView(R.id.exchange_ring_other_more_imageview)
    private ImageView otherMoreImageView;

    // 预定拼团更多ImageView
    @InjectView(R.id.exchange_ring_plan_more_imageview)
    private ImageView planMoreImageView;

    // 行程中拼团更多ImageView
    @InjectView(R.id.exchange_ring_progress_more_imageview)
    private ImageView progressMoreImageView;

    // 已结束拼团更多ImageView
    @InjectView(R.id.exchange_ring_end_more_imageview)
    private ImageView endMoreImageView;
    
    // 默认拼团Layout
    @InjectView(R.id.exchange_ring_default_container_lin)
    private LinearLayout defaultLayout;
    
    // 交换拼团Layout
    @InjectView(R.id.exchange_ring_exchange_container_lin)
    private LinearLayout exchangeLayout;
    
    // 其它拼团Layout
    @InjectView(R.id.exchange_ring_other_container_lin)
    private LinearLayout otherLayout;
    
    // 计划拼团Layout
    @InjectView(R.id.exchange_ring_plan_container_lin)
    private LinearLayout planLayout;

    /**
     * Shows memberMateCompleteList, which holds either the MemberMateAll or the MemberMateComplete
     * array depending on whether any city is chosen.
     */
    @InjectView(R.id.exchange_ring_gridview1)
    private GridView customGridView1;

    /**
     * Shows memberMatePurposeList. Visible only when that list has items and a return city is
     * chosen.
     */
    @InjectView(R.id.exchange_ring_gridview2)
    private GridView customGridView2;

    /**
     * Shows memberMateStartList. Visible only when that list has items and a departure city is
     * chosen.
     */
    @InjectView(R.id.exchange_ring_gridview3)
    private GridView customGridView3;

    /**
     * Shows freeOrderQueryUnfinishedList. updateView never hides it.
     */
    @InjectView(R.id.exchange_ring_gridview4)
    private GridView customGridView4;

    /**
     * Shows freeOrderQueryFinishList. updateView never hides it.
     */
    @InjectView(R.id.exchange_ring_gridview5)
    private GridView customGridView5;

    /**
     * Adapters 1 to 3 show SingleFreeUserInfoModel lists, and adapters 4 and 5 show
     * FreeUserInfoModel lists. Their type, departure and destination fields start empty and are
     * set by updateView.
     */
    private ExchangeRingAdapter mAdapter1;

    private ExchangeRingAdapter mAdapter2;

    private ExchangeRingAdapter mAdapter3;

    private OtherExchangeRingAdapter mAdapter4;

    private OtherExchangeRingAdapter mAdapter5;
    
    @InjectView(R.id.exchange_ring_scrollview)
    private PullToRefreshScrollView mScrollView;
    
    // 当前出发地
    private String sCityName = "";
    
    // 当前预计返回地
    private String pCityName = "";
    
    /**
     * Departure city id. A value of 0 means none is chosen: the Scity parameter is left out, and
     * the response reads MemberMateAll when pCity is also 0.
     */
    private int sCity = 0;
    
    /**
     * Return city id, with the same 0 meaning as sCity. It controls the Pcity parameter and
     * whether the purpose section can show.
     */
    private int pCity = 0;
    
    /**
     * Each of these five lists is created once in onCreate and given to an adapter. Responses
     * clear and refill the same instance, and no new list is ever assigned.
     */
    private List<FreeUserInfoModel> freeOrderQueryFinishList;

    private List<FreeUserInfoModel> freeOrderQueryUnfinishedList;

    private List<SingleFreeUserInfoModel> memberMateCompleteList;

    private List<SingleFreeUserInfoModel> memberMatePurposeList;

    private List<SingleFreeUserInfoModel> memberMateStartList;

    /**
     * Sets up the grids and adapters before any request is sent, so the first response always
     * finds non-null lists to fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ExchangeRingActivity-->onCreateView");

        // The injected view fields are used only after this layout is set.
        setContentView(R.layout.exchange_ring_view_lin);

        // A transparent selector stops each grid from drawing a visible highlight on a pressed or
        // selected item.
        customGridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        customGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        customGridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
        customGridView4.setSelector(new ColorDrawable(Color.TRANSPARENT));
        customGridView5.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 初始化数据
        freeOrderQueryFinishList = new ArrayList<FreeUserInfoModel>();

        freeOrderQueryUnfinishedList = new ArrayList<FreeUserInfoModel>();

        memberMateCompleteList = new ArrayList<SingleFreeUserInfoModel>();

        memberMatePurposeList = new ArrayList<SingleFreeUserInfoModel>();

        memberMateStartList = new ArrayList<SingleFreeUserInfoModel>();

        // All three ExchangeRingAdapters start with empty strings. updateView later writes the
        // real type and city names before it notifies them.
        mAdapter1 = new ExchangeRingAdapter(mContext, memberMateCompleteList, true, "", "", "");
        customGridView1.setAdapter(mAdapter1);

        mAdapter2 = new ExchangeRingAdapter(mContext, memberMatePurposeList, true, "", "", "");
        customGridView2.setAdapter(mAdapter2);

        mAdapter3 = new ExchangeRingAdapter(mContext, memberMateStartList, true, "", "", "");
        customGridView3.setAdapter(mAdapter3);

        // The two OtherExchangeRingAdapters differ only in their last flag: false for the
        // unfinished list and true for the finished list.
        mAdapter4 = new OtherExchangeRingAdapter(mContext, freeOrderQueryUnfinishedList, true, false);
        customGridView4.setAdapter(mAdapter4);

        mAdapter5 = new OtherExchangeRingAdapter(mContext, freeOrderQueryFinishList, true, true);
        customGridView5.setAdapter(mAdapter5);
        
        // Without a cookie, the ids stay 0 and the names stay "", so the first query goes out with
        // no city parameters and the labels keep their layout text.
        if(!TextUtils.isEmpty(application.getCookie())) {
            applicationModel = application.getApplicationModel();
            Logger.d("ExchangeRingActivity-applicationModel->" + applicationModel);
            
            // Null names from the model are skipped, so sCityName and pCityName are never null.
            // The ids are copied as they are, 0 included.
            if(applicationModel != null) {
                sCity = applicationModel.getsCityId();
                if(applicationModel.getsCityName() != null) {
                    sCityName = applicationModel.getsCityName();
                }
                
                pCity = applicationModel.getpCityId();
                if(applicationModel.getpCityName() != null) {
                    pCityName = applicationModel.getpCityName();
                }
            }
            
            // Example: a saved return city "Lima" fills the destination label, the return label,
            // and the "other" heading with the name colored.
            if(pCityName != null && !pCityName.equals("")) {
                destinationCityNameTextView.setText(pCityName);
                returnCityTextView.setText(pCityName);
                
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.other_swap_tour,pCityName));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mResources.getColor(R.color.cF47A00));
                // The color span starts at a fixed index 3 and covers the name's length. For a
                // four-character name, it colors indices 3 to 7 of the formatted string.
                builder.setSpan(colorSpan, 3, (3 + pCityName.length()),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                otherCityTextView.setText(builder);
            }
            
            if(sCityName != null && !sCityName.equals("")) {
                departureCityNameTextView.setText(sCityName);
                startCityTextView.setText(sCityName);
                
                // Builds the same kind of colored heading for the departure city, using the
                // swap_tour_plan string.
                SpannableStringBuilder builder = new SpannableStringBuilder(mResources.getString(R.string.swap_tour_plan,sCityName));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mResources.getColor(R.color.cF47A00));
                builder.setSpan(colorSpan, 3, (3 + sCityName.length()),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                planCityTextView.setText(builder);
            }
        }
        
        // Only a pull-down sends a new query. Pull-up is handled but does nothing.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestExchangetravMemberQuery();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                
            }
        });
        
        // Sends the first query with whatever ids were restored above.
        requestExchangetravMemberQuery();
        
        backImageView.setOnClickListener(onClickListener);
        departureCityTextView.setOnClickListener(onClickListener);
        departureCityNameTextView.setOnClickListener(onClickListener);
        destinationCityTextView.setOnClickListener(onClickListener);
        destinationCityNameTextView.setOnClickListener(onClickListener);
        defaultMoreImageView.setOnClickListener(onClickListener);
        exchangeMoreImageView.setOnClickListener(onClickListener);
        otherMoreImageView.setOnClickListener(onClickListener);
        planMoreImageView.setOnClickListener(onClickListener);
        progressMoreImageView.setOnClickListener(onClickListener);
        endMoreImageView.setOnClickListener(onClickListener);
        
        // Only the first three grids get the item listener, because it casts each item to
        // SingleFreeUserInfoModel. Grids 4 and 5 hold FreeUserInfoModel items.
        customGridView1.setOnItemClickListener(onItemClickListener);
        customGridView2.setOnItemClickListener(onItemClickListener);
        customGridView3.setOnItemClickListener(onItemClickListener);
    }
    
    /**
     * Used for every query from this screen. It always ends the refresh indicator first, so the
     * pull-down spinner also stops on failure.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRefreshComplete();
                
                String exceptionMsg = error.getMessage();
                if(exceptionMsg != null) {
                    // lastIndexOf only tests whether "hostname" appears anywhere in the message.
                    // Example: a message containing "hostname" shows the not-connected text, and
                    // any other message, or null, shows the network-busy text.
                    if(exceptionMsg.lastIndexOf("hostname") != -1) {
                        exceptionMsg = getString(R.string.the_network_not_connected);
                    }else {
                        exceptionMsg = getString(R.string.network_busy);
                    }
                }else {
                    exceptionMsg = getString(R.string.network_busy);
                }
                
                Util.toastMessage(ExchangeRingActivity.this, exceptionMsg, Toast.LENGTH_SHORT);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("ExchangeRingActivity-->onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ExchangeRingActivity-->onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("ExchangeRingActivity-->onDestroy");
    }

    /**
     * This runs on every stop, not only on destroy. onStart and onResume send no query, so coming
     * back to the screen shows the old lists until the user pulls down or picks a city.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.d("ExchangeRingActivity-->onStop");

        cancelAll(this);
    }
    
    /**
     * Builds a POST request with this activity as the last argument and hands it to
     * executeRequest. getParams reads sCity and pCity when Volley asks for the body, so it sees
     * their values at that moment.
     */
    private void requestExchangetravMemberQuery() {
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
                "https://www.swapservice.example/api/exchangetrav/exchangememberquery", responseListenerExchangetravMemberQuery(),
                errorListener(),this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                
                // A 0 id leaves its key out entirely. Example: sCity 12 and pCity 0 give
                // {Scity=12, Page=1}.
                if(sCity != 0)
                    map.put("Scity", String.valueOf(sCity));
                
                if(pCity != 0)
                    map.put("Pcity", String.valueOf(pCity));
                
                // Always asks for the first page. The MoreExchangeTourActivity screens receive the
                // city ids for fuller lists.
                map.put("Page", String.valueOf(1));

                Logger.d("ExchangeRingActivity-params->" + map);

                return map;
            }
        };
        
        executeRequest(request);
    }
    
    /**
     * Reads the integer "status". 0 refills the lists and redraws, 1 shows error.msg as a toast, 2
     * shows the not-logged-in toast, and any other value does nothing.
     */
    private Response.Listener<String> responseListenerExchangetravMemberQuery() {
        return new Response.Listener<String>() {

            public void onResponse(String response) {
                // The refresh indicator is ended before parsing, so it stops even if parsing
                // throws.
                onRefreshComplete();
                
                JSONObject jsonObject = null;
                int status = 0;
                ObjectMapper objectMapper = null;
                try {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    switch (status) {
                        case 0:
                            // All five lists are emptied before any array is parsed, so results
                            // from a former city choice never mix with the new ones.
                            freeOrderQueryFinishList.clear();

                            freeOrderQueryUnfinishedList.clear();

                            memberMateCompleteList.clear();

                            memberMatePurposeList.clear();

                            memberMateStartList.clear();
                            
                            JSONObject dataJSONOBject = jsonObject.getJSONObject("data");
                            Logger.d("ExchangeRingActivity-data->" + dataJSONOBject);
                            // Each section arrives as a JSON value that getString turns into text.
                            // The text is then parsed a second time by Jackson into model arrays.
                            // A missing key throws JSONException.
                            String freeOrderQueryFinish = dataJSONOBject.getString("FreeOrderQueryFinish");
                            String freeOrderQueryUnfinished = dataJSONOBject.getString("FreeOrderQueryUnfinished");
                            String memberMateComplete = "";
                            String memberMatePurpose = "";
                            String memberMateStart = "";
                            
                            // 没有出发地和目的地时取全部MemberMateAll，否则取MemberMateComplete
                            if(sCity == 0 && pCity == 0) {
                                memberMateComplete = dataJSONOBject.getString("MemberMateAll");
                            }else {
                                memberMateComplete = dataJSONOBject.getString("MemberMateComplete");
                            }
                            
                            // Purpose and start are read the same way whatever the city choice is.
                            // Only the first list switches keys.
                            memberMatePurpose = dataJSONOBject.getString("MemberMatePurpose");
                            memberMateStart = dataJSONOBject.getString("MemberMateStart");

                            // One mapper is reused for all five arrays in this response.
                            objectMapper = new ObjectMapper();

                            // A JSON null comes back from getString as the text "null". That text
                            // is skipped, so the list stays empty and is never parsed.
                            if (!freeOrderQueryFinish.equals("null")) {
                                FreeUserInfoModel[] finishModel = objectMapper.readValue(
                                        freeOrderQueryFinish, FreeUserInfoModel[].class);
                                // An empty array adds nothing, and the order of the array is kept
                                // in the list.
                                if (finishModel != null && finishModel.length > 0) {
                                    for (FreeUserInfoModel userInfoModel : finishModel) {
                                        freeOrderQueryFinishList.add(userInfoModel);
                                    }
                                }
                            }

                            if (!freeOrderQueryUnfinished.equals("null")) {
                                FreeUserInfoModel[] itemModel = objectMapper.readValue(freeOrderQueryUnfinished,
                                        FreeUserInfoModel[].class);
                                if(itemModel != null && itemModel.length > 0) {
                                    for(FreeUserInfoModel item : itemModel) {
                                        freeOrderQueryUnfinishedList.add(item);
                                    }
                                }
                            }
                            
                            // memberMateComplete holds the MemberMateAll or the MemberMateComplete
                            // text, picked above, so grid 1's list comes from whichever key
                            // matches the current city choice.
                            if(!memberMateComplete.equals("null")) {
                                SingleFreeUserInfoModel[] itemComplete = objectMapper.readValue(
                                        memberMateComplete, SingleFreeUserInfoModel[].class);
                                if(itemComplete != null && itemComplete.length > 0) {
                                    for(SingleFreeUserInfoModel item_Complete : itemComplete) {
                                        memberMateCompleteList.add(item_Complete);
                                    }
                                }
                            }
                            
                            if(!memberMatePurpose.equals("null")) {
                                SingleFreeUserInfoModel[] itemPurpose = objectMapper.readValue(memberMatePurpose, SingleFreeUserInfoModel[].class);
                                if(itemPurpose != null && itemPurpose.length > 0) {
                                    for(SingleFreeUserInfoModel item_Purpose : itemPurpose) {
                                        memberMatePurposeList.add(item_Purpose);
                                    }
                                }
                            }
                            
                            if(!memberMateStart.equals("null")) {
                                SingleFreeUserInfoModel[] itemStart = objectMapper.readValue(
                                        memberMateStart, SingleFreeUserInfoModel[].class);
                                if(itemStart != null && itemStart.length > 0) {
                                    for(SingleFreeUserInfoModel item_Start : itemStart) {
                                        memberMateStartList.add(item_Start);
                                    }
                                }
                            }

                            Logger.d("ExchangeRingActivity-freeOrderQueryFinish->"
                                    + String.valueOf(freeOrderQueryFinishList));
                            Logger.d("ExchangeRingActivity-freeOrderQueryUnfinished->"
                                    + String.valueOf(freeOrderQueryUnfinishedList));
                            Logger.d("ExchangeRingActivity-memberMateComplete->"
                                    + String.valueOf(memberMateCompleteList));
                            Logger.d("ExchangeRingActivity-memberMatePurpose->"
                                    + String.valueOf(memberMatePurposeList));
                            Logger.d("ExchangeRingActivity-memberMateStart->"
                                    + String.valueOf(memberMateStartList));
                            
                            // The views are updated only after all five lists are filled, so
                            // adapters are notified once per response.
                            updateView();
                            break;
                        case 1:
                            // A status of 1 must carry an error object with a msg string.
                            // Otherwise JSONException is thrown and caught below with no toast.
                            JSONObject errorJSONObject1 = jsonObject.getJSONObject("error");
                            String errorId = errorJSONObject1.getString("msg");
                            Util.toastMessage(ExchangeRingActivity.this, errorId, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(ExchangeRingActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                        default:
                            break;
                    }
                } catch (JsonParseException e1) {
                    e1.printStackTrace();
                } catch (JsonMappingException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    
    /**
     * Uses the lists from the latest response together with the current ids. It must run after
     * parsing, because the section visibility depends on both.
     */
    private void updateView() {
        // 无出发地和目的地时显示默认拼团（全部），两者都有时显示交换拼团
        int len = memberMateCompleteList.size();
        // When only one of the two cities is chosen, grid 1 and both of its headers are hidden
        // even if results exist. Example: sCity 5, pCity 0, and 3 items gives the final else
        // branch.
        if(len > 0) {
            if(sCity == 0 && pCity == 0) {
                exchangeLayout.setVisibility(View.GONE);
                
                defaultLayout.setVisibility(View.VISIBLE);
                customGridView1.setVisibility(View.VISIBLE);
            }else if(sCity != 0 && pCity != 0) {
                // In exchange mode the start label shows the return city and the return label
                // shows the departure city, which is the reverse of the assignment in onCreate.
                startCityTextView.setText(pCityName);
                returnCityTextView.setText(sCityName);
                
                exchangeLayout.setVisibility(View.VISIBLE);
                defaultLayout.setVisibility(View.GONE);
                customGridView1.setVisibility(View.VISIBLE);
            }else {
                defaultLayout.setVisibility(View.GONE);
                exchangeLayout.setVisibility(View.GONE);
                customGridView1.setVisibility(View.GONE);
            }
        }else {
            defaultLayout.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.GONE);
            customGridView1.setVisibility(View.GONE);
        }
        
        // The other section needs both purpose results and a chosen return city. Its colored
        // heading is rebuilt each time, so it follows a new pCityName.
        if (memberMatePurposeList.size() > 0 && pCity != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.other_swap_tour,pCityName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mResources.getColor(R.color.cF47A00));
            builder.setSpan(colorSpan, 3, (3 + pCityName.length()),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            otherCityTextView.setText(builder);
            
            customGridView2.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.VISIBLE);
        } else {
            customGridView2.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
        }

        // The plan section needs both start results and a chosen departure city, and it rebuilds
        // its heading in the same way.
        if (memberMateStartList.size() > 0 && sCity != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mResources.getString(R.string.swap_tour_plan,sCityName));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mResources.getColor(R.color.cF47A00));
            builder.setSpan(colorSpan, 3, (3 + sCityName.length()),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            planCityTextView.setText(builder);
            
            customGridView3.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.VISIBLE);
        } else {
            customGridView3.setVisibility(View.GONE);
            planLayout.setVisibility(View.GONE);
        }
        
        // The adapter type strings match the JSON key that filled each list, mirroring the branch
        // used when parsing.
        if(sCity == 0 && pCity == 0) {
            mAdapter1.type = "MemberMateAll";
        }else {
            mAdapter1.type = "MemberMateComplete";
        }
        
        mAdapter2.type = "MemberMatePurpose";
        mAdapter3.type = "MemberMateStart";
        
        // The current city names are given to all three SingleFreeUserInfoModel adapters before
        // they are notified.
        mAdapter1.departure = sCityName;
        mAdapter1.destination = pCityName;
        mAdapter2.departure = sCityName;
        mAdapter2.destination = pCityName;
        mAdapter3.departure = sCityName;
        mAdapter3.destination = pCityName;
        
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        mAdapter3.notifyDataSetChanged();
        
        // Adapters 4 and 5 are only notified. Their grids are never hidden or shown here.
        mAdapter4.notifyDataSetChanged();

        mAdapter5.notifyDataSetChanged();
    }
    
    /**
     * Handles every clickable header and image. The departure and destination controls both open
     * SelectCityActivity with request code 292, and the "type" extra tells the two apart when the
     * result comes back.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent it = null;
            switch (view.getId()) {
                case R.id.exchange_ring_back_imageview:
                    finish();
                    break;
                case R.id.exchange_ring_departure_textview:
                case R.id.exchange_ring_departure_name_textview:
                    //出发地
                    it = new Intent(mContext, SelectCityActivity.class);
                    it.putExtra("type", "departure");
                    startActivityForResult(it, 292);
                    break;
                case R.id.exchange_ring_destination_textview:
                case R.id.exchange_ring_destination_name_textview:
                    //目的地
                    it = new Intent(mContext, SelectCityActivity.class);
                    it.putExtra("type", "destination");
                    startActivityForResult(it, 292);
                    break;
                // Each "more" button opens MoreExchangeTourActivity with a type string plus the
                // city extras that section uses. The default section passes no cities.
                case R.id.exchange_ring_default_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "default");
                    startActivity(it);
                    break;
                case R.id.exchange_ring_exchange_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "exchange");
                    it.putExtra("sCityName", sCityName);
                    it.putExtra("pCityName", pCityName);
                    it.putExtra("sCity", sCity);
                    it.putExtra("pCity", pCity);
                    startActivity(it);
                    break;
                case R.id.exchange_ring_other_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "other");
                    it.putExtra("sCity", sCity);
                    it.putExtra("pCity", pCity);
                    it.putExtra("pCityName", pCityName);
                    startActivity(it);
                    break;
                case R.id.exchange_ring_plan_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "plan");
                    it.putExtra("sCity", sCity);
                    it.putExtra("pCity", pCity);
                    it.putExtra("sCityName", sCityName);
                    startActivity(it);
                    break;
                case R.id.exchange_ring_progress_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "progress");
                    it.putExtra("sCity", sCity);
                    it.putExtra("pCity", pCity);
                    startActivity(it);
                    break;
                case R.id.exchange_ring_end_more_imageview:
                    it = new Intent(mContext, MoreExchangeTourActivity.class);
                    it.putExtra("type", "completed");
                    it.putExtra("sCity", sCity);
                    it.putExtra("pCity", pCity);
                    startActivity(it);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Attached only to grids 1 to 3, whose items are SingleFreeUserInfoModel. It opens
     * SwapReservationActivityNew for the tapped item's uid.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.d("ExchangeRingActivity-position->" +position);
            SingleFreeUserInfoModel model = (SingleFreeUserInfoModel) adapterView.getItemAtPosition(position);
            Intent it = new Intent(mContext, SwapReservationActivityNew.class);
            it.putExtra("uid", model.getUid());
            startActivity(it);
        }
    };
    
    /**
     * Applies a city picked in SelectCityActivity, saves it if possible, and queries again.
     * Results with any other request code, or that are not RESULT_OK, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("ExchangeRingActivity-requestCode->" + requestCode);
        Logger.d("ExchangeRingActivity-resultCode->" + resultCode);
        switch(requestCode) {
            case 292:
                // 获取选择的城市信息，add到applicatioModel
                if(resultCode == RESULT_OK) {
                    Logger.d("ExchangeRingActivity-RESULT_OK->");
                    // The "type" extra comes back as "departure" or "destination". cityId defaults
                    // to 0 if the extra is missing.
                    String type = data.getStringExtra("type");
                    int cityId = data.getIntExtra("cityId", 0);
                    String cityName = data.getStringExtra("cityName");
                    Logger.d("ExchangeRingActivity-->" + type + "/" + cityId + "/" + cityName);
                    
                    // The model is fetched again on each result, so writes go to the application's
                    // current instance.
                    applicationModel = application.getApplicationModel();
                    // With no city chosen yet, the picked city fills both sides, whatever the
                    // type. Example: picking city 5 sets sCity and pCity to 5, and the next query
                    // sends Scity=5 and Pcity=5, so updateView takes the exchange branch.
                    if(sCity == 0 && pCity == 0) {
                        pCity = cityId;
                        sCity = cityId;
                        
                        pCityName = cityName;
                        sCityName = cityName;
                        
                        departureCityNameTextView.setText(sCityName);
                        destinationCityNameTextView.setText(sCityName);
                        
                        if(!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {
                            applicationModel.setsCityId(sCity);
                            applicationModel.setsCityName(sCityName);
                            applicationModel.setpCityId(pCity);
                            applicationModel.setpCityName(pCityName);
                        }
                    }else {
                        // Once any city is set, only the side named by type changes. A type other
                        // than the two known values changes nothing, but the query is still sent.
                        if(type.equals("departure")) {
                            sCity = cityId;
                            sCityName = cityName;
                            departureCityNameTextView.setText(sCityName);
                            if(!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {
                                applicationModel.setsCityId(sCity);
                                applicationModel.setsCityName(sCityName);
                            }
                        }else if(type.equals("destination")) {
                            pCity = cityId;
                            pCityName = cityName;
                            destinationCityNameTextView.setText(pCityName);
                            if(!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {
                                applicationModel.setpCityId(pCity);
                                applicationModel.setpCityName(pCityName);
                            }
                        }
                    }
                    
                    // The model is written to storage only when a cookie and a model exist, so the
                    // choice survives only for a session that has a login cookie.
                    if(!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {
                        FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                    }
                    
                    // Sent in every RESULT_OK case, so the lists always reflect the newly chosen
                    // ids.
                    requestExchangetravMemberQuery();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        // Calls onRefreshComplete on the scroll view 500 ms later through a Handler, rather than
        // calling it directly. Both response paths call this method first.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.onRefreshComplete();
            }
        }, 500);
    }
}
