/*
 * Shows a list of service models handed in by the caller and lets the user edit entries or toggle
 * their status, in one of three view types. In RESERVE mode only models with siFlag 0 are kept,
 * and the confirm button returns the adapter's list to the caller. Adapter callbacks start the
 * edit screen or post a status update. The row index and flag are kept in fields until the
 * asynchronous response arrives, which then updates the row view and model. A successful edit
 * reloads the list for the returned city. Any successful change sets updateSign, so the back
 * button returns the current city.
 */
package com.briveno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briveno.android.adapters.ServiceListAdapter;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.FeatureServeModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 服务列表页
 * ServiceListActivity
 */
public class ServiceListActivity extends BaseActivity {
    /**
     * 查看状态
     */
    public static final int NORMAL = 0;
    /**
     * 编辑状态
     */
    public static final int EDIT = 1;
    /**
     * 预约订单服务人员选择服务列表状态
     */
    public static final int RESERVE = 2;

    /**
     * 根视图
     */
    @InjectView(R.id.service_list_rootview_rel)
    private RelativeLayout rootView;

    /**
     * 服务栏位ListView
     */
    @InjectView(R.id.service_list_listview)
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Inner ListView taken from the pull-to-refresh wrapper in onCreate; used to map adapter
     * positions to on-screen child views.
     */
    private ListView mListView;

    /**
     * 预约订单服务列表返回按钮
     */
    @InjectView(R.id.service_list_back_imageview)
    private ImageView backImageView;

    /**
     * 预约订单服务列表确认按钮
     */
    @InjectView(R.id.service_list_confirm_textview)
    private TextView confirmTextView;

    private ServiceListAdapter mAdapter;
    /**
     * With pagecount at 1, the first pull-up makes currentpage 2, which is past the count, so the
     * no-more-data toast shows.
     */
    private int currentpage = 1;
    private int pagecount = 1;
    /**
     * is refresh data or load more data events
     */
    private boolean refreshOrLoading = true;

    /**
     * ListView显示类型
     */
    private int viewType = NORMAL;

    /**
     * Row index and flag of the latest status toggle, kept so the update response can find the row
     * and model to change; -1 until the first toggle.
     */
    private int selectedPosition = -1;
    private int serviceStatus = -1;
    /**
     * 是否更新服务列表
     */
    private boolean updateSign = false;

    /**
     * Sent as cityid when reloading and returned to the caller when updateSign is set; first read
     * from the first model, then replaced by the edit screen's result.
     */
    private String cityId = "";
    private String cityName = "";
    /**
     * The same list object is given to the adapter, so reload results are copied into it in place
     * rather than assigning a new list.
     */
    private List<FeatureServeModel> mFeatureServeModels;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.service_list_back_imageview:
                    // A result is only set after a successful status change or edit; otherwise
                    // Android reports the activity as canceled to the caller.
                    if (updateSign) {
                        Intent data = new Intent();
                        data.putExtra("cityId", cityId);
                        data.putExtra("cityName", cityName);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                    break;
                case R.id.service_list_confirm_textview:
                    // Reads the models back from the adapter and returns them with the view type
                    // before closing.
                    mFeatureServeModels = mAdapter.getFeatureServeModels();
                    setResultHandler();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("ServiceListActivity-->onCreate");
        setContentView(R.layout.service_list_view_rel);

        mFeatureServeModels = new ArrayList<>();

        Intent intent = getIntent();
        viewType = intent.getIntExtra("viewType", NORMAL);
        // The caller must pass a serializable list with at least one model under featureServes,
        // because the city is read from its first entry.
        mFeatureServeModels = (List<FeatureServeModel>) intent.getSerializableExtra("featureServes");
        cityId = String.valueOf(mFeatureServeModels.get(0).getServiceCity().getCityId());
        cityName = mFeatureServeModels.get(0).getServiceCity().getCityName();

        if (viewType == RESERVE) {
            confirmTextView.setVisibility(View.VISIBLE);

            // Walks backwards so that removing an entry does not shift the indexes still to be
            // checked; e.g. flags [0,1,0] leave the first and third models.
            for (int i = mFeatureServeModels.size() - 1; i >= 0; i--) {
                if (mFeatureServeModels.get(i).getSiFlag() != 0) {
                    mFeatureServeModels.remove(i);
                }
            }
        }

        mAdapter = new ServiceListAdapter(this, mFeatureServeModels, viewType);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);

        // DISABLED turns off both pull directions, so the refresh listener only fires if a pull
        // mode is enabled.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time with date and time abbreviated, shown as the
                // last-updated label on the pull-down header.
                String label = DateUtils.formatDateTime(ServiceListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                refreshOrLoading = true;
                // Pull-down reloads no data; it only closes the indicator after the delay.
                onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshOrLoading = false;
                currentpage += 1;
                // Past the last page there is nothing to load, so the user is told and the footer
                // is closed; otherwise no request is sent here.
                if (currentpage > pagecount) {
                    Util.toastMessage(ServiceListActivity.this,
                            getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                    onRefreshComplete();
                }
            }
        });
        mAdapter.setOnCallBack(new ServiceListAdapter.IServiceListAdapterCallBack() {
            @Override
            public void onEditHandler(int position) {
                // Request code 278 is the one onActivityResult matches to reload the list after an
                // edit.
                Intent intent = new Intent(mContext,CreateServiceActivity.class);
                intent.putExtra("featureServeModel",(Serializable) mFeatureServeModels.get(position));
                startActivityForResult(intent,278);
            }

            @Override
            public void onUpdateServiceStatus(int position, int flag) {
                // Stored before the request because the response handler reads them to update the
                // right row and model.
                selectedPosition = position;
                serviceStatus = flag;
                Logger.d("ServiceListActivity-selectedPosition->" + selectedPosition);
                Logger.d("ServiceListActivity-flag->" + serviceStatus);
                requestFeatureUpdateIsflag(mFeatureServeModels.get(selectedPosition).getId(),serviceStatus);
            }
        });

        backImageView.setOnClickListener(mClickListener);
        confirmTextView.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ServiceListActivity-->onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("ServiceListActivity-->onRestart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("ServiceListActivity-->onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onRefreshComplete() {
        // Closes the refresh indicator 500 ms later, on the thread that created the Handler, which
        // is the UI thread when called from the callbacks here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 500);
    }

    private void requestFeatureConditionsServeList(final int uid, final String serviceType) {
        // Volley's Request.Method defines 1 as POST, so the parameters below go in the request
        // body.
        int method = 1;
        String url = "http://www.service-host.example/api/feature/ConditionsServeList/";
        Response.Listener<String> serviceListListener = responseFeatureConditionsServeList();
        Response.ErrorListener errorListener = errorListener();
        LoadingStringRequest serviceListRequest = new LoadingStringRequest(method, url, serviceListListener, errorListener, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when the request is sent, so cityid carries the cityId value at
                // that moment, just set by onActivityResult.
                Map<String, String> map = new HashMap<>();
                map.put("uid", String.valueOf(uid));
                map.put("cityid", cityId);
                map.put("servicetypeid", serviceType);
                return map;
            }
        };
        executeRequest(serviceListRequest);
    }

    private Response.Listener<String> responseFeatureConditionsServeList() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    // Status 0 carries data, 1 carries an error message to show, and 2 means the
                    // user is not logged in; other values are ignored.
                    switch (status) {
                        case 0:
                            JSONObject data = json.getJSONObject("data");
                            String featureServes = data.getString("FeatureServes");
                            // getString turns a JSON null into the text null, so only a real array
                            // is parsed.
                            if (!featureServes.equals("null")) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                FeatureServeModel[] featureServeModels = null;
                                try {
                                    featureServeModels = objectMapper.readValue(featureServes, FeatureServeModel[].class);
                                    // An empty array, or one that fails to parse, keeps the
                                    // current list; otherwise its contents are replaced and the
                                    // adapter is told to redraw.
                                    if (featureServeModels != null && featureServeModels.length > 0) {
                                        mFeatureServeModels.clear();

                                        for (int i = 0;i < featureServeModels.length;i++){
                                            mFeatureServeModels.add(featureServeModels[i]);
                                        }

                                        mAdapter.notifyDataSetChanged();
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
                            JSONObject error = json.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(ServiceListActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(ServiceListActivity.this,
                                    getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void requestFeatureUpdateIsflag(final int fsid, final int flag) {
        int method = 1;
        String url = "https://www.service-host.example/api/feature/UpdateIsflag";
        Response.Listener<String> featureUpdateIsflagListener = responseFeatureUpdateIsflag();
        Response.ErrorListener errorListener = errorListener();
        LoadingStringRequest serviceListRequest = new LoadingStringRequest(method, url, featureUpdateIsflagListener, errorListener, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // fsid identifies the service and Isflag is the new status chosen in the adapter.
                map.put("fsid",String.valueOf(fsid));
                map.put("Isflag", String.valueOf(flag));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Sends the session cookie held by the application, which the status update needs;
                // the list reload sends none.
                map.put("Cookie", application.getCookie());
                return map;
            }
        };
        executeRequest(serviceListRequest);
    }

    private Response.Listener<String> responseFeatureUpdateIsflag() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes any refresh indicator whatever the response status is.
                onRefreshComplete();
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // the list header occupies child 0, hence the +1
                            View view = mListView.getChildAt(selectedPosition + 1 - mListView.getFirstVisiblePosition());
                            mAdapter.updateServiceStatus(view);
                            // Keeps the model in step with the row, so later edits and the confirm
                            // result carry the new status; updateSign makes the back button return
                            // the city.
                            mFeatureServeModels.get(selectedPosition).setSiFlag(serviceStatus);
                            updateSign = true;
                            break;
                        case 1:
                            JSONObject error = json.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(ServiceListActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(ServiceListActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the edit screen's result is handled; other request codes are ignored.
            case 278:
                Logger.d("ServiceListActivity-->request_code_create_service_activity");
                if (resultCode == RESULT_OK) {
                    updateSign = true;
                    // The edit screen's city replaces the current one, so both the reload below
                    // and the back result use it.
                    cityId = data.getStringExtra("cityId");
                    cityName = data.getStringExtra("cityName");
                    final String serviceType = data.getStringExtra("serviceType");
                    Logger.d("cityId/serviceType/cityName-->" + cityId + "/" + serviceType + "/" + cityName);
                    final ApplicationModel applicationModel = application.getApplicationModel();
                    // The reload needs the user's uid, so it is skipped when no application model
                    // is held.
                    if (applicationModel != null) {
                        requestFeatureConditionsServeList(applicationModel.getUid(), serviceType);
                    }
                }
                break;
        }
    }

    private void setResultHandler() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("viewType",viewType);
        // The list is passed as a Serializable extra, so the caller receives a serialized copy of
        // the models with their current flags.
        resultIntent.putExtra("featureServes",(Serializable) mFeatureServeModels);
        setResult(RESULT_OK,resultIntent);
    }

}
