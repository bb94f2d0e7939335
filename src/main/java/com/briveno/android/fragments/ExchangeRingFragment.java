/*
 * Shows lists of travel companions and orders in five grids inside a pull-to-refresh scroll view,
 * filtered by a departure city ID (sCity) and a destination city ID (pCity). onCreateView binds
 * the views and builds five adapters over five lists that the fragment owns. When the session has
 * a cookie, it first loads both cities from the application's stored model, then sends the first
 * query. The query's response listener clears and refills all five lists in place, and updateView
 * then sets which sections are visible and notifies the adapters. A pull-down and a city picked in
 * SelectCityActivity both rerun the same query, and a picked city is also written back to the
 * stored model and saved through FileHelper.
 */
package com.briveno.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.briveno.android.MainApplication;
import com.briveno.android.MoreExchangeTourActivity;
import com.briveno.android.R;
import com.briveno.android.SelectCityActivity;
import com.briveno.android.SwapReservationActivityNew;
import com.briveno.android.adapters.ExchangeRingAdapter;
import com.briveno.android.adapters.OtherExchangeRingAdapter;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.managers.RequestManager;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.FreeUserInfoModel;
import com.briveno.android.model.SingleFreeUserInfoModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

/**
 * The Class ExchangeRingFragment.
 */
public class ExchangeRingFragment extends RoboFragment {
    
    /** PullToRefreshScrollView rootView */
    private PullToRefreshScrollView rootView;
    
    /** The m activity. */
    private Activity mActivity;
    
    /** The m context. */
    private Context mContext;
    
    /**
     * RoboGuice injects this field, so nothing here assigns it; it supplies the highlight color
     * for both titles and the format string for the plan title.
     */
    @Inject
    protected Resources mResources;
    
    /** The application. */
    private MainApplication application;
    
    /** 出发城市ID / 目的城市ID */
    private int sCity = 0;
    /**
     * Zero means no city is chosen. A zero ID is left out of the query parameters. When both IDs
     * are zero, the response's MemberMateAll array is read instead of MemberMateComplete, and the
     * first city picked sets both IDs at once.
     */
    private int pCity = 0;
    
    /**
     * The names start as empty strings, not null, so the emptiness checks and span lengths in
     * onCreateView work before any city is known. They are replaced by non-null names from the
     * stored model, or by the name returned from the city picker.
     */
    private String sCityName = "";
    private String pCityName = "";

    /** 城市Layout */
    private TextView departureCityTextView;
    private TextView departureCityNameTextView;
    private TextView destinationCityTextView;
    private TextView destinationCityNameTextView;
    
    /** 出发_目的城市 */
    private TextView startCityTextView;
    private TextView returnCityTextView;
    
    /** 其他交换旅伴 */
    private TextView otherCityTextView;
    
    /** 计划社交 */
    private TextView planCityTextView;
    
    private ImageView exchangeImageView;
    
    /** 默认交换旅伴Layout */
    private LinearLayout defaultLayout;
    
    /** 其他交换旅伴Layout */
    private LinearLayout otherLayout;
    
    /** 计划社交旅伴Layout */
    private LinearLayout planLayout;
    
    /** 交换旅伴Layout */
    private LinearLayout exchangeLayout;
    
    /** 默认交换旅伴 */
    private ImageView defaultMoreImageView;
    
    /** 更多交换旅伴 */
    private ImageView exchangeMoreImageView;
    
    /** 其他交换旅伴 */
    private ImageView otherMoreImageView;
    
    /** 计划社交旅伴 */
    private ImageView planMoreImageView;
    
    /** 交换行程中 */
    private ImageView progressMoreImageView;
    
    /** 已结束 */
    private ImageView endMoreImageView;
    
    /** the CustomGridview1 */
    private GridView customGridView1;
    
    /** the CustomGridview2 */
    private GridView customGridView2;
    
    /** the CustomGridview3 */
    private GridView customGridView3;
    
    /** the CustomGridview4 */
    private GridView customGridView4;
    
    /** the CustomGridview5 */
    private GridView customGridView5;
    
    /** 交换旅伴Adapter */
    private ExchangeRingAdapter mAdapter1;
    
    /** 其他交换旅伴 */
    private ExchangeRingAdapter mAdapter2;
    
    /** 计划社交旅伴 */
    private ExchangeRingAdapter mAdapter3;
    
    /** 交换行程中 */
    private OtherExchangeRingAdapter mAdapter4;
    
    /** 已结束 */
    private OtherExchangeRingAdapter mAdapter5;
    
    /** 返回自由用户预订信息(已完成的） */
    private List<FreeUserInfoModel> freeOrderQueryFinishList;
    
    /** 返回自由用户预订信息(未完成的） */
    private List<FreeUserInfoModel> freeOrderQueryUnfinishedList;
    
    /** 返回会员自由搭伴信息(已完成的） */
    private List<SingleFreeUserInfoModel> memberMateCompleteList;
    
    /** 返回会员自由搭伴信息(出发地目的地) */
    private List<SingleFreeUserInfoModel> memberMatePurposeList;
    
    /** 返回会员计划搭伴信息 */
    private List<SingleFreeUserInfoModel> memberMateStartList;
    
    /** ApplicationModel */
    private ApplicationModel applicationModel;
    
    /**
     * Stores the host activity, its application context and the MainApplication before
     * onCreateView runs. That method reads the cookie and the stored model from application and
     * passes mContext to every adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity.getApplicationContext();
        application = (MainApplication) activity.getApplication();
    }
    
    /**
     * Builds the whole screen in a fixed order: view lookups, then lists and adapters, then the
     * restored cities, then the refresh listener and the first query, and last the click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d("ExchangeRingFragment-->onCreateView");
        
        // The layout's root must be a PullToRefreshScrollView, because the inflated view is cast
        // to it directly and later gets the refresh listener and onRefreshComplete calls.
        rootView = (PullToRefreshScrollView) inflater.inflate(R.layout.exchange_ring_view_rel, container,
                false);

        exchangeImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_exchange_imageview);

        departureCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_departure_textview);

        departureCityNameTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_departure_name_textview);

        destinationCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_destination_textview);

        destinationCityNameTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_destination_name_textview);
        
        startCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_start_city_textview);

        returnCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_return_city_textview);
        
        otherCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_other_city_textview);
        
        planCityTextView = (TextView) rootView
                .findViewById(R.id.exchange_ring_plan_city_textview);
        
        defaultLayout = (LinearLayout) rootView
                .findViewById(R.id.exchange_ring_default_container_lin);
        
        otherLayout = (LinearLayout) rootView
                .findViewById(R.id.exchange_ring_other_container_lin);
        
        planLayout = (LinearLayout) rootView
                .findViewById(R.id.exchange_ring_plan_container_lin);

        exchangeLayout = (LinearLayout) rootView
                .findViewById(R.id.exchange_ring_exchange_container_lin);

        defaultMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_default_more_imageview);
        
        exchangeMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_exchange_more_imageview);

        otherMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_other_more_imageview);
        
        planMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_plan_more_imageview);
        
        progressMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_progress_more_imageview);
        
        endMoreImageView = (ImageView) rootView
                .findViewById(R.id.exchange_ring_end_more_imageview);
        
        customGridView1 = (GridView) rootView
                .findViewById(R.id.exchange_ring_gridview1);

        // A transparent selector removes the default highlight drawn behind a pressed grid cell;
        // the same is done for all five grids below.
        customGridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // the CustomGridview2
        customGridView2 = (GridView) rootView
                .findViewById(R.id.exchange_ring_gridview2);

        customGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        // the CustomGridview3
        customGridView3 = (GridView) rootView
                .findViewById(R.id.exchange_ring_gridview3);

        customGridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        // the CustomGridview4
        customGridView4= (GridView) rootView
                .findViewById(R.id.exchange_ring_gridview4);

        customGridView4.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        // the CustomGridview5
        customGridView5= (GridView) rootView
                .findViewById(R.id.exchange_ring_gridview5);

        customGridView5.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        // The five lists are created once per view and handed to the adapters here. After that
        // they are only cleared and refilled in place, never reassigned, before each
        // notifyDataSetChanged.
        freeOrderQueryFinishList = new ArrayList<FreeUserInfoModel>();
        freeOrderQueryUnfinishedList = new ArrayList<FreeUserInfoModel>();
        
        memberMateCompleteList = new ArrayList<SingleFreeUserInfoModel>();
        memberMatePurposeList = new ArrayList<SingleFreeUserInfoModel>();
        memberMateStartList = new ArrayList<SingleFreeUserInfoModel>();

        // Grids 1 to 3 show the complete, purpose and start companion lists. Their adapters get
        // empty strings for the three text arguments, and updateView later sets type, departure
        // and destination before notifying them.
        mAdapter1 = new ExchangeRingAdapter(mContext, memberMateCompleteList,
                true, "", "", "");

        customGridView1.setAdapter(mAdapter1);
        

        mAdapter2 = new ExchangeRingAdapter(mContext, memberMatePurposeList,
                true, "", "", "");
        customGridView2.setAdapter(mAdapter2);
        

        mAdapter3 = new ExchangeRingAdapter(mContext, memberMateStartList,
                true, "", "", "");
        customGridView3.setAdapter(mAdapter3);
        
        // Grids 4 and 5 show the unfinished and finished order lists. Their adapters differ only
        // in the last boolean: false for unfinished and true for finished.
        mAdapter4 = new OtherExchangeRingAdapter(mContext,
                freeOrderQueryUnfinishedList, true, false);
        customGridView4.setAdapter(mAdapter4);
        
        mAdapter5 = new OtherExchangeRingAdapter(mContext,
                freeOrderQueryFinishList, true, true);
        customGridView5.setAdapter(mAdapter5);
        
        // The saved cities are read only for a signed-in session, which is tested by a non-empty
        // cookie. Otherwise both IDs stay 0, and the first query sends no city filter.
        if (!TextUtils.isEmpty(application.getCookie())) {
            applicationModel = application.getApplicationModel();
            Logger.d("ExchangeRingFragment-applicationModel->" + applicationModel);
            if (applicationModel != null) {
                // IDs are copied even when the matching name is null, so an ID can be non-zero
                // while its name stays the empty string.
                sCity = applicationModel.getsCityId();
                if (applicationModel.getsCityName() != null) {
                    sCityName = applicationModel.getsCityName();
                }
                
                pCity = applicationModel.getpCityId();
                if (applicationModel.getpCityName() != null) {
                    pCityName = applicationModel.getpCityName();
                }
            }
            
            // The destination labels and the other-companions title are set only when a name
            // exists; with an empty name, the layout's own text stays.
            if (pCityName != null && !pCityName.equals("")) {
                destinationCityNameTextView.setText(pCityName);
                returnCityTextView.setText(pCityName);
                
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        getString(R.string.other_swap_tour, pCityName));
                
                // The highlight starts at index 3 and spans the name's length. For example, a
                // 4-character name colors indices 3 to 6 (end index 7). It lines up with the name
                // only when the formatted string places the name after exactly three leading
                // characters.
                builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),
                        3, pCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                otherCityTextView.setText(builder);
            }
            
            if (sCityName != null && !sCityName.equals("")) {
                departureCityNameTextView.setText(sCityName);
                startCityTextView.setText(sCityName);
                
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        mResources.getString(R.string.swap_tour_plan, sCityName));
                
                // Uses the same fixed offset of 3 as the other title, here over the departure name
                // inside the plan title.
                builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),
                        3, sCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                planCityTextView.setText(builder);
            }
        }

        rootView.setTextContainerVisibility();
        // Only pull-down does anything. The pull-up callback is empty, and the query always asks
        // for page 1.
        rootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestExchangetravMemberQuery();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });

        // The first load runs as soon as the view is built, using whatever city IDs were restored
        // above, or 0 for both.
        requestExchangetravMemberQuery();

        // The label and the name view of each city open the same picker; only the type extra set
        // in onClickListener tells the two cities apart.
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

        // Grids 4 and 5 get no item listener. The shared listener casts each item to
        // SingleFreeUserInfoModel, which is the element type of the first three lists only.
        customGridView1.setOnItemClickListener(onItemClickListener);
        customGridView2.setOnItemClickListener(onItemClickListener);
        customGridView3.setOnItemClickListener(onItemClickListener);
        return rootView;
    }

    // 请求失败监听
    protected Response.ErrorListener errorListener() {
        // Builds a new Volley error listener for each request. It stops the refresh spinner, then
        // picks the toast text from the error message. A message containing "hostname" maps to the
        // not-connected text; any other message, or a null one, maps to the network-busy text.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called before the toast so the pull-to-refresh spinner closes whatever the error
                // was.
                onRefreshComplete();

                String message = error.getMessage();
                if (message != null) {
                    // lastIndexOf serves only as a contains test: any index other than -1,
                    // including 0, means the word appears.
                    int no = message.lastIndexOf("hostname");
                    if (no != -1) {
                        message = getString(R.string.the_network_not_connected);
                    } else {
                        message = getString(R.string.network_busy);
                    }
                } else {
                    message = getString(R.string.network_busy);
                }

                Util.toastMessage(mActivity, message, Toast.LENGTH_SHORT);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("ExchangeRingFragment-->onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ExchangeRingFragment-->onResume");
        // Page tracking is paired: onPageStart here and onPageEnd with the same page name in
        // onPause.
        MobclickAgent.onPageStart("ExchangeRingFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExchangeRingFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("ExchangeRingFragment-->onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("ExchangeRingFragment-->onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("ExchangeRingFragment-->onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("ExchangeRingFragment-->onStop");
        // Cancels the requests registered under this fragment, the same tag that
        // requestExchangetravMemberQuery passes to addRequest.
        RequestManager.cancelAll(this);
    }
    
    /**
     * 会员自由搭伴界面数据查询接口(自由用户预订信息查询)
     */
    private void requestExchangetravMemberQuery() {
        // Sends a POST whose form fields come from getParams. Volley calls getParams when it
        // builds the request body, so the city IDs are read at that point, not when this object is
        // created.
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, "https://www.tour-swap.example/api/exchangetrav/exchangememberquery",
                responseListenerExchangetravMemberQuery(), errorListener(), mActivity) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // A zero ID is left out rather than sent. For example, sCity 12 and pCity 0 give
                // the parameters {Scity=12, Page=1}, and both IDs at 0 give just {Page=1}.
                if (sCity != 0) {
                    params.put("Scity", String.valueOf(sCity));
                }
                
                if (pCity != 0) {
                    params.put("Pcity", String.valueOf(pCity));
                }
                
                // The page is always 1; this screen never asks for later pages.
                params.put("Page", String.valueOf(1));
                
                Logger.d("ExchangeRingFragment-params->" + params);
                return params;
            }
        };

        // Tagged with this fragment so that onStop can cancel it.
        RequestManager.addRequest(request, this);
    }
    
    private Response.Listener<String> responseListenerExchangetravMemberQuery() {
        // Handles the response by the status field of the JSON reply. Status 0 replaces all five
        // lists from the data object and calls updateView. Status 1 shows the server's error
        // message. Status 2 shows the not-logged-in text. Any other status does nothing. A parse
        // error after the clears leaves the lists emptied or partly filled, and updateView does
        // not run.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the refresh spinner first, whichever status follows.
                onRefreshComplete();
                try {
                    final JSONObject jobj = new JSONObject(response);
                    final int status = jobj.getInt("status");
                    switch (status) {
                        case 0:
                            // All five lists are cleared before any field is read, so each
                            // successful response fully replaces the earlier data rather than
                            // adding to it.
                            freeOrderQueryFinishList.clear();
                            freeOrderQueryUnfinishedList.clear();
                            memberMateCompleteList.clear();
                            memberMatePurposeList.clear();
                            memberMateStartList.clear();
                            
                            JSONObject dataj = jobj.getJSONObject("data");
                            
                            Logger.d("ExchangeRingFragment-data->" + dataj);

                            // org.json's getString returns a JSON null value as the text "null",
                            // which the parsing below checks for. A missing key throws
                            // JSONException instead.
                            String dataFreeOrderQueryFinish = dataj.getString("FreeOrderQueryFinish");
                            
                            String dataFreeOrderQueryUnfinished = dataj.getString("FreeOrderQueryUnfinished");
                            
                            String dataMemberMateComplete = "";
                            // The first list's key depends on the city filter. With both IDs at 0,
                            // the MemberMateAll array fills memberMateCompleteList; otherwise
                            // MemberMateComplete does. updateView sets mAdapter1.type to the
                            // matching name.
                            if (sCity == 0 && pCity == 0) {
                                dataMemberMateComplete = dataj.getString("MemberMateAll");
                            } else {
                                dataMemberMateComplete = dataj.getString("MemberMateComplete");
                            }

                            String dataMemberMatePurpose = dataj.getString("MemberMatePurpose");
                            
                            String dataMemberMateStart = dataj.getString("MemberMateStart");

                            // One Jackson mapper turns each array string into model objects. Text
                            // that is not valid JSON, or does not fit the model, throws one of the
                            // exceptions caught below.
                            ObjectMapper mapper = new ObjectMapper();
                            /** 解析各列表数据 */
                            if (!dataFreeOrderQueryFinish.equals("null")) {
                                // Elements are added one by one to the existing list, so the
                                // adapter's list object stays the same; an empty array adds
                                // nothing.
                                FreeUserInfoModel[] dynamics = mapper.readValue(dataFreeOrderQueryFinish, FreeUserInfoModel[].class);
                                if (dynamics != null && dynamics.length > 0) {
                                    int len = dynamics.length;
                                    for (int i = 0; i < len; i++) {
                                        freeOrderQueryFinishList.add(dynamics[i]);
                                    }
                                }
                            }
                            
                            if (!dataFreeOrderQueryUnfinished.equals("null")) {
                                FreeUserInfoModel[] dynamics = mapper.readValue(dataFreeOrderQueryUnfinished, FreeUserInfoModel[].class);
                                if (dynamics != null && dynamics.length > 0) {
                                    int len = dynamics.length;
                                    for (int i = 0; i < len; i++) {
                                        freeOrderQueryUnfinishedList.add(dynamics[i]);
                                    }
                                }
                            }
                            
                            // This string holds either MemberMateAll or MemberMateComplete, chosen
                            // above.
                            if (!dataMemberMateComplete.equals("null")) {
                                SingleFreeUserInfoModel[] dynamics = mapper.readValue(dataMemberMateComplete, SingleFreeUserInfoModel[].class);
                                if (dynamics != null && dynamics.length > 0) {
                                    int len = dynamics.length;
                                    for (int i = 0; i < len; i++) {
                                        memberMateCompleteList.add(dynamics[i]);
                                    }
                                }
                            }
                            
                            if (!dataMemberMatePurpose.equals("null")) {
                                SingleFreeUserInfoModel[] dynamics = mapper.readValue(dataMemberMatePurpose, SingleFreeUserInfoModel[].class);
                                if (dynamics != null && dynamics.length > 0) {
                                    int len = dynamics.length;
                                    for (int i = 0; i < len; i++) {
                                        memberMatePurposeList.add(dynamics[i]);
                                    }
                                }
                            }
                            
                            if (!dataMemberMateStart.equals("null")) {
                                SingleFreeUserInfoModel[] dynamics = mapper.readValue(dataMemberMateStart, SingleFreeUserInfoModel[].class);
                                if (dynamics != null && dynamics.length > 0) {
                                    int len = dynamics.length;
                                    for (int i = 0; i < len; i++) {
                                        memberMateStartList.add(dynamics[i]);
                                    }
                                }
                            }
                            
                            Logger.d("ExchangeRingFragment-freeOrderQueryFinish->" + String.valueOf(freeOrderQueryFinishList));
                            Logger.d("ExchangeRingFragment-freeOrderQueryUnfinished->" + String.valueOf(freeOrderQueryUnfinishedList));
                            Logger.d("ExchangeRingFragment-memberMateComplete->" + String.valueOf(memberMateCompleteList));
                            Logger.d("ExchangeRingFragment-memberMatePurpose->" + String.valueOf(memberMatePurposeList));
                            Logger.d("ExchangeRingFragment-memberMateStart->" + String.valueOf(memberMateStartList));
                            
                            // Runs only on status 0, after all five lists are filled.
                            updateView();
                            break;
                        case 1:
                            // Status 1 expects an error object with a msg string. If either is
                            // missing, the JSONException is caught and nothing is shown.
                            final JSONObject errorj = jobj.getJSONObject("error");
                            final String errorMsg = errorj.getString("msg");

                            Util.toastMessage(mActivity, errorMsg,
                                    Toast.LENGTH_SHORT);
                            break;
                        // Status 2 shows the not-logged-in text only; the lists keep their earlier
                        // content.
                        case 2:
                            Util.toastMessage(mActivity,
                                    getString(R.string.not_logged),
                                    Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        return listener;
    }
    
    /**
     * Redraws from the current lists and city IDs. Each of the first three sections is visible
     * only when its list has data and its city condition holds. The adapters then get their type
     * and city names, and all five are notified. The visibility of grids 4 and 5 is never changed
     * here.
     */
    private void updateView(){
        SpannableStringBuilder builder;
        if (memberMateCompleteList.size() > 0) {//交换旅伴
            // The case table is: (0,0) shows the default section, and both IDs non-zero shows the
            // exchange section. When exactly one ID is non-zero, for example sCity 5 and pCity 0,
            // the first grid is hidden even if it has data.
            if (sCity == 0 && pCity == 0) {//(0，0)  默认旅伴
                exchangeLayout.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);
                customGridView1.setVisibility(View.VISIBLE);
            } else if (sCity != 0 && pCity != 0) {//(!0,!0)  出发 目的
                startCityTextView.setText(pCityName);
                returnCityTextView.setText(sCityName);
                exchangeLayout.setVisibility(View.VISIBLE);
                defaultLayout.setVisibility(View.GONE);
                customGridView1.setVisibility(View.VISIBLE);
            } else {
                defaultLayout.setVisibility(View.GONE);
                exchangeLayout.setVisibility(View.GONE);
                customGridView1.setVisibility(View.GONE);
            }
        }else{//默认旅伴,
            defaultLayout.setVisibility(View.GONE);
            exchangeLayout.setVisibility(View.GONE);
            customGridView1.setVisibility(View.GONE);
        }
        
        // The other-companions section needs a destination ID. Its title is rebuilt here so it
        // follows the latest pCityName, with the same offset-3 highlight.
        if (memberMatePurposeList.size() > 0 && pCity != 0) {//其他交换旅伴
            builder = new SpannableStringBuilder(
                    getString(R.string.other_swap_tour, pCityName));
            
            builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),
                    3, pCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            otherCityTextView.setText(builder);
            customGridView2.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.VISIBLE);
        } else {
            customGridView2.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
        }
        
        // The plan section needs a departure ID and mirrors the block above, using sCityName.
        if (memberMateStartList.size() > 0 && sCity != 0) {//计划旅伴
            builder = new SpannableStringBuilder(
                    mResources.getString(R.string.swap_tour_plan, sCityName));
            
            builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)),
                    3, sCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            planCityTextView.setText(builder);
            
            customGridView3.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.VISIBLE);
        } else {
            customGridView3.setVisibility(View.GONE);
            planLayout.setVisibility(View.GONE);
        }
        
        /** 交换旅伴数据显示规则*/
        if (sCity == 0 && pCity == 0) {//(0，0)  默认旅伴
            // Kept in step with the key read in the response listener: MemberMateAll when no city
            // is chosen, MemberMateComplete otherwise.
            mAdapter1.type = "MemberMateAll";
        } else {
            mAdapter1.type = "MemberMateComplete";
        }
        
        /** 其他旅伴Adapter数据显示规则：甲选择的目的地 */
        mAdapter2.type = "MemberMatePurpose";
        /** 计划旅伴Adapter数据显示规则：甲选择的出发地点 */
        mAdapter3.type = "MemberMateStart";
        
        /** 向用户显示实时页面状态 */
        mAdapter1.departure = sCityName;
        // The adapters were built with empty strings, so the current city names are passed to them
        // again on every redraw.
        mAdapter1.destination = pCityName;
        
        mAdapter2.departure = sCityName;
        mAdapter2.destination = pCityName;
        
        mAdapter3.departure = sCityName;
        mAdapter3.destination = pCityName;
        
        // Adapters 4 and 5 are notified too, because the response listener refilled their lists.
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        mAdapter3.notifyDataSetChanged();
        mAdapter4.notifyDataSetChanged();
        mAdapter5.notifyDataSetChanged();
    }
    
    /**
     * Dispatches by view ID. Both city views open SelectCityActivity for a result, with type
     * departure or destination. Each "more" arrow opens MoreExchangeTourActivity with a type
     * string plus the city IDs and names that section uses. Unlisted IDs do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent;
            switch (v.getId()) {

                case R.id.exchange_ring_departure_textview:// 出发城市
                case R.id.exchange_ring_departure_name_textview:// 出发城市名称
                    intent = new Intent(mContext, SelectCityActivity.class);
                    intent.putExtra("type", "departure");
                    // Both pickers use request code 292, which onActivityResult matches. The
                    // result must carry back the type extra so departure and destination can be
                    // told apart.
                    startActivityForResult(intent, 292);
                    break;

                case R.id.exchange_ring_destination_textview:// 目的城市
                case R.id.exchange_ring_destination_name_textview:// 目的城市名称
                    intent = new Intent(mContext, SelectCityActivity.class);
                    intent.putExtra("type", "destination");
                    startActivityForResult(intent, 292);
                    break;
                case R.id.exchange_ring_default_more_imageview:// 点击更多默认交换旅伴
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    intent.putExtra("type", "default");
                    // The default list uses no city filter, so no IDs or names are passed.
                    startActivity(intent);
                    break;
                case R.id.exchange_ring_exchange_more_imageview:// 点击更多交换旅伴
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    // The exchange list is the only one given both IDs and both names.
                    intent.putExtra("type", "exchange");
                    intent.putExtra("sCityName",sCityName);
                    intent.putExtra("pCityName",pCityName);
                    intent.putExtra("sCity", sCity);
                    intent.putExtra("pCity", pCity);
                    startActivity(intent);
                    break;
                case R.id.exchange_ring_other_more_imageview:// 点击更多其他交换旅伴
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    intent.putExtra("type", "other");
                    intent.putExtra("sCity", sCity);
                    intent.putExtra("pCity", pCity);
                    intent.putExtra("pCityName",pCityName);
                    startActivity(intent);
                    break;
                case R.id.exchange_ring_plan_more_imageview:// 点击更多
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    intent.putExtra("type", "plan");
                    intent.putExtra("sCity", sCity);
                    intent.putExtra("pCity", pCity);
                    intent.putExtra("sCityName",sCityName);
                    startActivity(intent);
                    
                    break;
                case R.id.exchange_ring_progress_more_imageview:// 点击更多
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    intent.putExtra("type", "progress");
                    intent.putExtra("sCity", sCity);
                    intent.putExtra("pCity", pCity);
                    startActivity(intent);
                    break;
                case R.id.exchange_ring_end_more_imageview:// 点击更多
                    intent = new Intent(mContext,MoreExchangeTourActivity.class);
                    intent.putExtra("type", "completed");
                    intent.putExtra("sCity", sCity);
                    intent.putExtra("pCity", pCity);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };
    
    /**
     * Opens the reservation page for the tapped companion, passing only its uid.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.d("ExchangeRingFragment-position->" + position);
            // The item comes from the adapter and is cast to SingleFreeUserInfoModel, the element
            // type of the three lists behind the grids this listener is attached to.
            SingleFreeUserInfoModel infoModel = (SingleFreeUserInfoModel) adapterView.getItemAtPosition(position);
            Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
            intent.putExtra("uid", infoModel.getUid());
            startActivity(intent);
        }
    };
    
    /**
     * Applies a city picked in SelectCityActivity. Only request code 292 with RESULT_OK is
     * handled. The new ID and name update the fields and labels, are copied into the stored model
     * when signed in, and are saved; then the query reruns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("ExchangeRingFragment-requestCode->" + requestCode);
        Logger.d("ExchangeRingFragment-resultCode->" + resultCode);
        switch (requestCode) {
            case 292:
                if (resultCode == Activity.RESULT_OK) {
                    Logger.d("ExchangeRingFragment-RESULT_OK->");

                    String type = data.getStringExtra("type");

                    // A missing cityId extra reads as 0, which the query treats as no filter for
                    // that side.
                    int cityId = data.getIntExtra("cityId", 0);
                    String cityName = data.getStringExtra("cityName");
                    Logger.d("ExchangeRingFragment-->" + type + "/" + cityId + "/" + cityName);

                    // The model is read again here rather than reusing the field, because the
                    // field is set in onCreateView only when a cookie existed then.
                    applicationModel = application.getApplicationModel();

                    // On the first pick, when no city is set yet, the chosen city fills both
                    // departure and destination whatever the type. For example, choosing city 7 as
                    // departure gives sCity 7 and pCity 7, so the next query sends both Scity and
                    // Pcity as 7.
                    if ((sCity == 0 && pCity == 0)) {//第一次进页面

                        pCity = cityId;
                        sCity = cityId;
                        pCityName = cityName;
                        sCityName = cityName;
                        departureCityNameTextView.setText(sCityName);
                        destinationCityNameTextView.setText(sCityName);
                        
                        // The stored model is changed only while signed in and when it exists;
                        // otherwise the choice lives only in this fragment's fields.
                        if (!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {

                            applicationModel.setsCityId(sCity);
                            applicationModel.setsCityName(sCityName);

                            applicationModel.setpCityId(pCity);
                            applicationModel.setpCityName(pCityName);
                        }

                    } else if (type.equals("departure")) {//选择了出发地点
                        /**(!0,!0),(!0,0),(0,!0))*/
                        sCity = cityId;
                        // After the first pick, only the side named by type changes; the other
                        // side keeps its ID and name.
                        sCityName = cityName;
                        departureCityNameTextView.setText(sCityName);
                        if (!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {

                            applicationModel.setsCityId(sCity);
                            applicationModel.setsCityName(sCityName);
                        }
                    }else if(type.equals("destination")){//选择了目的地点
                        pCity = cityId;
                        pCityName = cityName;
                        // Only the destination name label changes here; the titles are rebuilt in
                        // updateView once the query returns.
                        destinationCityNameTextView.setText(pCityName);
                        if (!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {

                            applicationModel.setpCityId(pCity);
                            applicationModel.setpCityName(pCityName);
                        }
                    }
                    
                    // Saves the whole model under FileHelper.APPLICATION_MODEL for every accepted
                    // result while signed in.
                    if (!TextUtils.isEmpty(application.getCookie()) && applicationModel != null) {
                        FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                    }
                    
                    // Reloads with the new IDs. getParams reads the fields when the request is
                    // sent, so it sees the values set above.
                    requestExchangetravMemberQuery();
                }
                break;
        }
    }
    
    /**
     * Ends the pull-to-refresh state half a second after a response or error. The Runnable is
     * posted on a Handler bound to the calling thread's looper, and Volley delivers its callbacks
     * on the main thread.
     */
    private void onRefreshComplete() {

        // Call Refresh Complete
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rootView.onRefreshComplete();
            }

        }, 500); // 500ms

    }
    
}
