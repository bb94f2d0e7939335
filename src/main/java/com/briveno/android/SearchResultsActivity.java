/*
 * Shows the people found for a city named in the launching intent. onCreate binds an empty list to
 * the pull-to-refresh view and posts a request, and the same request runs again on each pull. The
 * response handler rebuilds that shared list in up to four sections. Each section is led by a
 * header row with id -1 and, when it holds more than maxCount entries, closed by a more row with
 * id -2. The item click listener reads those ids to choose between doing nothing, opening the full
 * list for a section, or opening one person's page.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.SearchResultAdapter;
import com.briveno.android.model.FreeRecommendModel;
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
 * Function   :: 搜索结果
 * Project    :: com.briveno.android
 * Package    :: com.briveno.android
 */
public class SearchResultsActivity extends BaseActivity {

    @InjectView(R.id.search_results_title_textview)
    private TextView titleTextView;

    @InjectView(R.id.search_results_back_imageview)
    private ImageView backImageView;

    @InjectView(R.id.search_results_listview)
    private PullToRefreshListView mListView;

    private SearchResultAdapter mAdapter;

    private String cityName;

    /**
     * Rows shown by mAdapter; this same object is given to the adapter, and the response handler
     * clears and fills it in place and then notifies the adapter.
     */
    private List<FreeRecommendModel> freeRecommendModelList;

    /**
     * A section with more than this many entries gets a trailing more row, but no entries are cut:
     * for example, 6 entries give a header, 6 rows and a more row, 8 rows in all.
     */
    private final int maxCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("SearchResultsActivity-->onCreate");

        // May be null if the extra is absent; it is used as the title, as the Cityname parameter
        // of every request and as the nickname of each header row.
        cityName = getIntent().getStringExtra("cityName");
        Logger.d("cityName-->" + cityName);
        setContentView(R.layout.search_results_view_lin);
        titleTextView.setText(cityName);
        freeRecommendModelList = new ArrayList<FreeRecommendModel>();
        mAdapter = new SearchResultAdapter(this, freeRecommendModelList);
        mListView.setAdapter(mAdapter);

        // First load; the list stays empty until the response arrives.
        requestExchangetravFreeUserList();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reposts the same first-page request, and the rows change only when its
                // response is handled.
                requestExchangetravFreeUserList();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FreeRecommendModel mFreeRecommendModel = (FreeRecommendModel) parent.getItemAtPosition(position);
                // Id -1 marks a section header, so clicking it does nothing.
                if (mFreeRecommendModel.getId() != -1) {
                    Intent intent;
                    // Id -2 marks a more row; its introduction holds the section key (destination,
                    // departure, location or nickName), which is sent as searchType together with
                    // the city.
                    if (mFreeRecommendModel.getId() == -2) {
                        intent = new Intent(SearchResultsActivity.this, RecommendReceiverActivity.class);
                        intent.putExtra("searchType", mFreeRecommendModel.getIntroduction());
                        intent.putExtra("content", cityName);
                    } else {
                        intent = new Intent(SearchResultsActivity.this, SwapReservationActivityNew.class);
                        // A memberflag of 1 opens the page as free_exchange; any other value opens
                        // it as local_service.
                        if (mFreeRecommendModel.getMemberflag() == 1) {
                            intent.putExtra("type", "free_exchange");
                        } else {
                            intent.putExtra("type", "local_service");
                        }
                        intent.putExtra("uid", mFreeRecommendModel.getId());
                    }
                    startActivity(intent);
                }
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("SearchResultsActivity-->onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("SearchResultsActivity-->onStop");
        // cancelAll is handed this activity on every stop; the request is built with this activity
        // as its last argument.
        cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("SearchResultsActivity-->onDestroy");
    }

    /**
     * Builds a POST whose form fields come from getParams and queues it through the base class;
     * successful responses go to the listener below and failures go to errorListener.
     */
    private void requestExchangetravFreeUserList() {
        LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Request.Method.POST, "http://www.swaptrip.example/api/exchangetrav/freeuserlist", responseListenerExchangetravFreeUserList(), errorListener(), this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The page is always 1, so a refresh reloads the first page rather than appending
                // a further page.
                params.put("page", "1");
                params.put("Cityname", cityName);
                Logger.d("SearchResultsActivity-params->" + params);
                return params;
            }
        };
        executeRequest(loadingStringRequest);
    }

    private Response.Listener<String> responseListenerExchangetravFreeUserList() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The refresh spinner is stopped before parsing, so it ends even if the body fails
                // to parse or carries an error status.
                onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObjectERROR;
                    // Status 0 carries data, 1 carries an error message to show, and 2 means not
                    // logged in; any other value is ignored and the list is left as it was.
                    int status = jsonObject.getInt("status");
                    ObjectMapper mapper;
                    FreeRecommendModel fmodel;
                    FreeRecommendModel[] freeRecommendModels;
                    switch (status) {
                        case 0:
                            JSONObject jsonObjectDATA = jsonObject.getJSONObject("data");
                            Logger.d("SearchResultsActivity-data->" + jsonObjectDATA);
                            // Each of the four fields holds a JSON array as text, in the order
                            // destination, departure, location, nickname; the checks below treat
                            // the text null, and for parsing also an empty string, as no data.
                            String dataFreeRecommendPurposeadr = jsonObjectDATA.getString("FreeRecommendPurposeadr");
                            String dataFreeRecommendStartadr = jsonObjectDATA.getString("FreeRecommendStartadr");
                            String dataFreeRecommendUseradr = jsonObjectDATA.getString("FreeRecommendUseradr");
                            String dataFreeRecommendUsername = jsonObjectDATA.getString("FreeRecommendUsername");
                            // Old rows are cleared unless all four sections are the text null. If
                            // all four are null, the previous results stay on screen; one null and
                            // three empty strings still clear the list and leave it empty.
                            if (!(dataFreeRecommendPurposeadr.equals("null") && dataFreeRecommendStartadr.equals("null") && dataFreeRecommendUseradr.equals("null") && dataFreeRecommendUsername.equals("null"))) {
                                freeRecommendModelList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            mapper = new ObjectMapper();
                            // Destination section: parse the array and, if it has any entries, add
                            // a header carrying the city name, then every entry, then a more row
                            // when there are over maxCount.
                            if (!dataFreeRecommendPurposeadr.equals("null") && !dataFreeRecommendPurposeadr.equals("")) {
                                freeRecommendModels = mapper.readValue(dataFreeRecommendPurposeadr, FreeRecommendModel[].class);
                                if (freeRecommendModels != null && freeRecommendModels.length > 0) {
                                    fmodel = new FreeRecommendModel();
                                    fmodel.setId(-1);
                                    fmodel.setNickName(cityName);
                                    fmodel.setIntroduction("destination");
                                    freeRecommendModelList.add(fmodel);
                                    int paL = freeRecommendModels.length;
                                    for (int i = 0; i < paL; i++) {
                                        freeRecommendModelList.add(freeRecommendModels[i]);
                                    }
                                    if (paL > maxCount) {
                                        fmodel = new FreeRecommendModel();
                                        fmodel.setId(-2);
                                        fmodel.setIntroduction("destination");
                                        freeRecommendModelList.add(fmodel);
                                    }
                                }
                            }
                            // Departure section, built the same way and appended after the
                            // destination rows.
                            if (!dataFreeRecommendStartadr.equals("null") && !dataFreeRecommendStartadr.equals("")) {
                                freeRecommendModels = mapper.readValue(dataFreeRecommendStartadr, FreeRecommendModel[].class);
                                if (freeRecommendModels != null && freeRecommendModels.length > 0) {
                                    fmodel = new FreeRecommendModel();
                                    fmodel.setId(-1);
                                    fmodel.setNickName(cityName);
                                    fmodel.setIntroduction("departure");
                                    freeRecommendModelList.add(fmodel);
                                    int paL = freeRecommendModels.length;
                                    for (int i = 0; i < paL; i++) {
                                        freeRecommendModelList.add(freeRecommendModels[i]);
                                    }
                                    if (paL > maxCount) {
                                        fmodel = new FreeRecommendModel();
                                        fmodel.setId(-2);
                                        fmodel.setIntroduction("departure");
                                        freeRecommendModelList.add(fmodel);
                                    }
                                }
                            }
                            // Location section, built the same way and appended after departure.
                            if (!dataFreeRecommendUseradr.equals("null") && !dataFreeRecommendUseradr.equals("")) {
                                freeRecommendModels = mapper.readValue(dataFreeRecommendUseradr, FreeRecommendModel[].class);
                                if (freeRecommendModels != null && freeRecommendModels.length > 0) {
                                    fmodel = new FreeRecommendModel();
                                    fmodel.setId(-1);
                                    fmodel.setNickName(cityName);
                                    fmodel.setIntroduction("location");
                                    freeRecommendModelList.add(fmodel);
                                    int paL = freeRecommendModels.length;
                                    for (int i = 0; i < paL; i++) {
                                        freeRecommendModelList.add(freeRecommendModels[i]);
                                    }
                                    if (paL > maxCount) {
                                        fmodel = new FreeRecommendModel();
                                        fmodel.setId(-2);
                                        fmodel.setIntroduction("location");
                                        freeRecommendModelList.add(fmodel);
                                    }
                                }
                            }
                            // Nickname section, built the same way and appended last.
                            if (!dataFreeRecommendUsername.equals("null") && !dataFreeRecommendUsername.equals("")) {
                                freeRecommendModels = mapper.readValue(dataFreeRecommendUsername, FreeRecommendModel[].class);
                                if (freeRecommendModels != null && freeRecommendModels.length > 0) {
                                    fmodel = new FreeRecommendModel();
                                    fmodel.setId(-1);
                                    fmodel.setNickName(cityName);
                                    fmodel.setIntroduction("nickName");
                                    freeRecommendModelList.add(fmodel);
                                    int paL = freeRecommendModels.length;
                                    for (int i = 0; i < paL; i++) {
                                        freeRecommendModelList.add(freeRecommendModels[i]);
                                    }
                                    if (paL > maxCount) {
                                        fmodel = new FreeRecommendModel();
                                        fmodel.setId(-2);
                                        fmodel.setIntroduction("nickName");
                                        freeRecommendModelList.add(fmodel);
                                    }
                                }
                            }
                            // The clear above has told the view already; this tells it of the rows added.
                            if (freeRecommendModelList.size() > 0) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 1:
                            // The error object's msg text is shown as a short toast.
                            jsonObjectERROR = jsonObject.getJSONObject("error");
                            String msg = jsonObjectERROR.getString("msg");
                            Util.toastMessage(SearchResultsActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            // Status 2 shows the not_logged string as a short toast.
                            Util.toastMessage(SearchResultsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only printed, and rows appended before
                    // the failure remain in the list.
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts mListView.onRefreshComplete half a second later; new Handler() binds to the calling
     * thread's looper, and both callers here run on the UI thread.
     */
    private void onRefreshComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 500L);
    }

    /**
     * Runs onRefreshComplete whenever the error listener is fetched, which happens each time a
     * request is built, and then returns the base class listener unchanged.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        onRefreshComplete();
        return super.errorListener();
    }
}
