/*
 * Shows a paged, pull-to-refresh grid of exchange-tour members or free exchange orders, with the
 * category chosen by the "type" extra of the launching intent. onCreate reads the extras, picks
 * one of two adapters and a styled title for that type, then requests the first page. Pulling down
 * resets to page one and replaces the shown items, while pulling up asks for the next page and
 * appends to them. Each POST reply is read through type-specific keys into one of two backing
 * lists, and the shared adapter is then notified. The refresh indicator is closed through a
 * delayed post.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.briveno.android.adapters.ExchangeRingAdapter;
import com.briveno.android.adapters.OtherExchangeRingAdapter;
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

/**
 * Only one of the two model lists is used for a given type, and the other stays empty for the life
 * of the screen.
 */
public class MoreExchangeTourActivity extends BaseActivity {

    /*
     * MemberMateAll 全球免费换游友
     * MemberMateComplete 漂旅完成的免费换游友
     * MemberMatePurpose 想要去某地的免费换游友
     * MemberMateStart 某地出发的免费换游友
     * FreeOrderQueryUnfinished 免费漂旅进行中（换旅行）
     * FreeOrderQueryFinish 免费漂旅完成（换旅行）
     */
    @InjectView(R.id.more_exchange_tour_listview) private PullToRefreshGridView mPullToRefreshGridView;
    @InjectView(R.id.more_exchange_tour_back_imageview) private ImageView backImageView;
    @InjectView(R.id.more_exchange_tour_title_textview) private TextView titleTextView;
    /**
     * Inner grid taken from the pull-to-refresh wrapper in onCreate; the adapter, column count and
     * item clicks are set on it rather than on the wrapper.
     */
    private GridView mGridView;

    /**
     * Holds an ExchangeRingAdapter over mSingleFreeUserInfoModelList for the four member types, or
     * an OtherExchangeRingAdapter over mFreeUserInfoModelList for progress and completed.
     */
    private BaseAdapter mAdapter;
    private List<SingleFreeUserInfoModel> mSingleFreeUserInfoModelList;
    private List<FreeUserInfoModel> mFreeUserInfoModelList;

    /**
     * Page to request next. It is sent as Page, raised by a pull-up, reset to 1 by a pull-down,
     * and overwritten with the server's currentpage after each status-0 reply.
     */
    private int currentpage = 1;
    /**
     * Last page number, taken from the type's pagecount key. It starts at 1, so a pull-up before
     * the first reply computes page 2, finds 2 > 1 and only shows the no-more-data toast.
     */
    private int pagecount = 1;

    private String type;
    /**
     * A missing extra leaves 0 here, and getParams then leaves that city out of the request.
     */
    private int sCity;
    private int pCity;
    /**
     * When true, the next successful reply clears the list before adding items; when false, items
     * are appended.
     */
    private boolean refreshOrLoading = true; // 数据加载/更新 标示
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        // The intent must carry a type extra, because equals is called on it directly here and in
        // both listeners.
        type = intent.getStringExtra("type");
        sCity = intent.getIntExtra("sCity", 0);
        pCity = intent.getIntExtra("pCity", 0);
        
        Logger.d("MoreExchangeTourActivity-->" + type);
        Logger.d("MoreExchangeTourActivity-->" + sCity);
        Logger.d("MoreExchangeTourActivity-->" + pCity);
        setContentView(R.layout.more_exchange_tour_view_lin);
        
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // 下拉刷新
                refreshOrLoading = true;
                // The list itself is not cleared now; refreshOrLoading = true makes the reply to
                // this page-1 request replace it.
                currentpage = 1;
                requestExchangetravMemberQuery(sCity, pCity);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // 上拉加载

                refreshOrLoading = false;
                // Raised before the check, so reaching the end leaves currentpage one past
                // pagecount. For example, with pagecount 3 and currentpage 3 it becomes 4, 4 > 3
                // shows the toast, and a further pull-up tries 5.
                currentpage = currentpage + 1;

                if (currentpage > pagecount) {

                    Util.toastMessage(MoreExchangeTourActivity.this,
                            getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                    // No request is sent on this path, so the indicator has to be closed here.
                    onRefreshComplete();

                } else {

                    requestExchangetravMemberQuery(sCity, pCity);

                }
            }
            
        });
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Logger.d("MoreExchangeTourActivity-position->" + position);
                // Only the member types open the reservation screen, because only their adapter
                // holds SingleFreeUserInfoModel items for this cast; taps in progress and
                // completed do nothing.
                if (type.equals("default") || type.equals("exchange") || type.equals("other") || type.equals("plan")) {
                    SingleFreeUserInfoModel model = (SingleFreeUserInfoModel) parent
                            .getItemAtPosition(position);
                    Intent intent = new Intent(mContext, SwapReservationActivityNew.class);
                    intent.putExtra("uid", model.getUid());
                    startActivity(intent);
                }
            }

        });
        
        mSingleFreeUserInfoModelList = new ArrayList<SingleFreeUserInfoModel>();
        mFreeUserInfoModelList = new ArrayList<FreeUserInfoModel>();
        
        if (type.equals("default")) {
            
            mAdapter = new ExchangeRingAdapter(mContext, mSingleFreeUserInfoModelList, false, "MemberMateAll", "", "");
            mGridView.setNumColumns(3);
            titleTextView.setText(getString(R.string.free_exchange_friends_everywhere));
            
        } else if (type.equals("exchange")) {
            String sCityName = intent.getStringExtra("sCityName");
            String pCityName = intent.getStringExtra("pCityName");
            
            mAdapter = new ExchangeRingAdapter(mContext, mSingleFreeUserInfoModelList, false, "MemberMateComplete", sCityName, pCityName);
            mGridView.setNumColumns(3);
            
            final SpannableStringBuilder style;
            // When both cities are the same, a one-city title is used, so the name is highlighted
            // only once.
            if (sCityName.equals(pCityName)) {
                style = new SpannableStringBuilder(getString(R.string.come_and_go_exchange_tour1, sCityName));
                // Colors from index 2 to 2 plus the name length, so the string resource must start
                // the city name at index 2; for "Paris" the span covers 2..7.
                style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 2, sCityName.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                style = new SpannableStringBuilder(getString(R.string.come_and_go_exchange_tour, sCityName, pCityName));
                style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 2, sCityName.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Starts one character after the first span ends. For "Paris" and "Rome" the spans
                // are 2..7 and 8..12, so the resource must put exactly one character between the
                // two names.
                style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), sCityName.length() + 3, sCityName.length() + 3 + pCityName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleTextView.setText(style);
            
        } else if (type.equals("other")) {
            String pCityName = intent.getStringExtra("pCityName");
            
            mAdapter = new ExchangeRingAdapter(mContext, mSingleFreeUserInfoModelList, false, "MemberMatePurpose", "", pCityName);
            mGridView.setNumColumns(3);
            
            final SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.other_swap_tour, pCityName));
            // This title puts the name at index 3, so for "Rome" the span is 3..7.
            style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 3, pCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleTextView.setText(style);
            
        } else if (type.equals("plan")) {
            String sCityName = intent.getStringExtra("sCityName");
            mAdapter = new ExchangeRingAdapter(mContext, mSingleFreeUserInfoModelList, false, "MemberMateStart", sCityName, "");
            mGridView.setNumColumns(3);
            
            // Same offset-3 rule as the "other" title, here applied to the start city.
            SpannableStringBuilder style = new SpannableStringBuilder(mResources.getString(R.string.swap_tour_plan, sCityName));
            style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 3, sCityName.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleTextView.setText(style);
            
        } else if (type.equals("progress")) {
            
            // The two order types use this adapter with a two-column grid and differ only in the
            // last flag, false for progress and true for completed.
            mAdapter = new OtherExchangeRingAdapter(mContext, 
                    mFreeUserInfoModelList, false, false);
            mGridView.setNumColumns(2);
            titleTextView.setText(getString(R.string.free_exchange_progress));
            
        } else if (type.equals("completed")) {
            
            mAdapter = new OtherExchangeRingAdapter(mContext, 
                    mFreeUserInfoModelList, false, true);
            mGridView.setNumColumns(2);
            titleTextView.setText(getString(R.string.end_free_exchange_travel));
            
        }
       
        mGridView.setAdapter(mAdapter);
        // First load. refreshOrLoading starts true, so this reply fills the empty list.
        requestExchangetravMemberQuery(sCity, pCity);

        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
            
        });
        
    }
    
    /**
     * Builds a POST for the current page, passing a city only when it is non-zero. Replies go to
     * the shared response listener, which routes them by type.
     */
    private void requestExchangetravMemberQuery(final int sCity, final int pCity) {
        final String url = "https://www.exchange-host.example/api/exchangetrav/exchangememberquery";
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, url, responseListenerExchangetravMemberQuery(), errorListener(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Zero means no filter, so with both cities at 0 the body carries only Page.
                if (sCity != 0) params.put("Scity", String.valueOf(sCity));
                if (pCity != 0) params.put("Pcity", String.valueOf(pCity));
                // Reads the field when Volley builds the body, so it uses the value set by the
                // refresh listener that triggered this call.
                params.put("Page", String.valueOf(currentpage));
                
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The session cookie kept by the application is sent with every query.
                headers.put("Cookie", application.getCookie());
                return headers;
            }
            
        };
        
        executeRequest(request);
    }
    
    private Response.Listener<String> responseListenerExchangetravMemberQuery() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Runs for any status and before parsing, so the indicator closes even when the
                // reply cannot be read.
                onRefreshComplete();
                
                try {
                    
                    JSONObject jsonObject = new JSONObject(response);
                   
                    // Status 0 carries data, 1 carries an error message to toast, and 2 means not
                    // logged in; any other value is ignored without feedback.
                    int status = jsonObject.getInt("status");
                    
                    switch (status) {
                    
                        case 0:
                            
                            JSONObject data = jsonObject.getJSONObject("data");
                            
                            // The server's page number replaces the local one, so later pull-ups
                            // count from what it reports.
                            currentpage = data.getInt("currentpage");
                            // Stays empty if type matches no branch, and then nothing is parsed.
                            String jsonString = "";
                            if (type.equals("default")) {
                                pagecount = data.getInt("pagecountA");
                                jsonString = data.getString("MemberMateAll");
                            } else if (type.equals("exchange")) {
                                pagecount = data.getInt("pagecountC");
                                jsonString = data.getString("MemberMateComplete");
                            } else if (type.equals("other")) {
                                pagecount = data.getInt("pagecountP");
                                jsonString = data.getString("MemberMatePurpose");
                            } else if (type.equals("plan")) {
                                pagecount = data.getInt("pagecountS");
                                jsonString = data.getString("MemberMateStart");
                            } else if (type.equals("progress")) {
                                pagecount = data.getInt("pagecountU");
                                jsonString = data.getString("FreeOrderQueryUnfinished");
                            } else if (type.equals("completed")) {
                                pagecount = data.getInt("pagecountF");
                                jsonString = data.getString("FreeOrderQueryFinish");
                            }
                            Logger.d("currentpage/pagecount-->" + currentpage + "/" + pagecount);
                            ObjectMapper mapper = new ObjectMapper();
                            
                            // org.json's getString yields the text "null" for a JSON null. That
                            // case and an empty string skip parsing and leave the list as it was.
                            if (!jsonString.equals("null") && !jsonString.equals("")) {
                                // The order types decode into FreeUserInfoModel, and every other
                                // type decodes into SingleFreeUserInfoModel, matching the adapters
                                // chosen in onCreate.
                                if (type.equals("progress") || type.equals("completed")) {
                                    FreeUserInfoModel[] freeUserInfoModels = mapper.readValue(jsonString, FreeUserInfoModel[].class);
                                    // An empty array skips the clear, so even a pull-down refresh
                                    // keeps the old items when the page comes back empty.
                                    if (freeUserInfoModels != null && freeUserInfoModels.length > 0) {
                                        if (refreshOrLoading) mFreeUserInfoModelList.clear();
                                        int len = freeUserInfoModels.length;
                                        for (int i = 0; i < len; i++) {
                                            mFreeUserInfoModelList.add(freeUserInfoModels[i]);
                                        }
                                    }
                                } else {
                                    SingleFreeUserInfoModel[] singleFreeUserInfoModels = mapper.readValue(jsonString, SingleFreeUserInfoModel[].class);
                                    if (singleFreeUserInfoModels != null && singleFreeUserInfoModels.length > 0) {
                                        // The clear happens only after a non-empty page arrives,
                                        // so a failed or empty refresh never leaves the grid
                                        // blank.
                                        if (refreshOrLoading) mSingleFreeUserInfoModelList.clear();
                                        int len = singleFreeUserInfoModels.length;
                                        for (int i = 0; i < len; i++) {
                                            mSingleFreeUserInfoModelList.add(singleFreeUserInfoModels[i]);
                                        }
                                    }
                                }
                            }
                            
                            Logger.d("MoreExchangeTourActivity-mSingleFreeUserInfoModelList->" + String.valueOf(mSingleFreeUserInfoModelList));
                            Logger.d("MoreExchangeTourActivity-mFreeUserInfoModelList->" + String.valueOf(mFreeUserInfoModelList));
                            // Called on every status-0 reply, including when the lists did not
                            // change.
                            mAdapter.notifyDataSetChanged();
                            
                            break;
                    
                        case 1:
                            
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(MoreExchangeTourActivity.this, msg, Toast.LENGTH_SHORT);
                            
                            break;
                            
                        case 2:
                            
                            Util.toastMessage(MoreExchangeTourActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            
                            break;
                    
                    }
                    
                } catch (JsonParseException e) {
                    // Parse failures are only printed: no toast is shown and the lists keep their
                    // previous contents.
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
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelAll(this);
    }

    @Override
    protected Response.ErrorListener errorListener() {
        // Schedules the indicator to close and then returns the base class's listener unchanged.
        onRefreshComplete();
        return super.errorListener();
    }
    
    private void onRefreshComplete() {
        // The no-argument Handler binds to the calling thread's looper, and the 500 ms delay lets
        // the pull animation settle before the indicator is closed.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mPullToRefreshGridView.onRefreshComplete();
            }
        }, 500);
    }
    
}
