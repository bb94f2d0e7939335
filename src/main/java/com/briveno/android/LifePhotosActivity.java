/*
 * Shows one user's life photos in a pull-to-refresh staggered grid that is filled page by page
 * from a server, and lets the owner add and delete photos. The user id comes from the launching
 * intent. The first load, a pull-to-refresh and a successful upload each ask for page 1 and
 * replace the list; load-more asks for the page after the one the server last reported and appends
 * to it. Both the list request and the delete request send the application cookie and read a JSON
 * status of 0 for success, 1 for an error message or 2 for not logged in. mLifePhotoModels backs
 * the adapter, and selectedPhotoId carries a long-pressed photo through to its delete request and
 * response.
 */
package com.briveno.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.LoadingStringRequest;
import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView.OnItemLongClickListener;
import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView.OnLoadmoreListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.briveno.android.adapters.LifePhotoAdapter;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.LifePhotoModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 生活照view
 */
public class LifePhotosActivity extends BaseActivity {

    @InjectView(R.id.life_photos_add_imageview)
    private ImageView addImageView;
    @InjectView(R.id.life_photos_back_imageview)
    private ImageView backImageView;
    @InjectView(R.id.life_photos_empty_textview)
    private TextView emptyTextView;
    @InjectView(R.id.life_photos_listview)
    private PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView;

    /**
     * Built once in onCreate over mLifePhotoModels, so changes to that list appear only after
     * notifyDataSetChanged.
     */
    private LifePhotoAdapter mAdapter;

    /**
     * The one list the adapter shows. It is cleared or appended to in updateView, and an item is
     * removed from it after a successful delete.
     */
    private List<LifePhotoModel> mLifePhotoModels;

    /**
     * Page numbers come from the server's last successful list response. For example, with
     * currentpage 2 and pagecount 3 a load-more asks for page 3; with currentpage 3 it shows the
     * no-more-data toast instead.
     */
    private int currentpage = 1;
    private int pagecount = 1;

    /**
     * True means the next non-empty page replaces the list; false means it is appended. It starts
     * true, so the first load fills the list.
     */
    private boolean refreshOrLoading = true;

    /**
     * Whose photos are listed. It is compared with the logged-in uid to decide whether the add and
     * delete controls apply.
     */
    private int uid;

    /**
     * Set on long-press and read both when building the delete path and when finding the item to
     * remove after a successful delete. It stays -1 until a photo is pressed.
     */
    private int selectedPhotoId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "userId" extra gives 0, and that value is then sent as the uid parameter.
        uid = getIntent().getIntExtra("userId", 0);

        setContentView(R.layout.life_photos_view_lin);

        mLifePhotoModels = new ArrayList<LifePhotoModel>();

        mAdapter = new LifePhotoAdapter(mLifePhotoModels, this, application);
        mPullToRefreshStaggeredGridView.setAdapter(mAdapter);
        // Only pulling from the start is enabled; older pages come through the separate load-more
        // callback.
        mPullToRefreshStaggeredGridView.setMode(Mode.PULL_FROM_START);
        mPullToRefreshStaggeredGridView
                .setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                        refreshOrLoading = true;
                        // A refresh always asks for page 1. The response's currentpage then resets
                        // the counter that load-more counts from.
                        requestLifephotos(1);

                    }
                });
        mPullToRefreshStaggeredGridView.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                refreshOrLoading = false;
                // Only the response moves currentpage, so a request that fails is asked again by
                // the next load-more.
                int nextpage = currentpage + 1;
                if (nextpage > pagecount) {
                    Util.toastMessage(LifePhotosActivity.this,
                            LifePhotosActivity.this.getString(R.string.no_more_data),
                            Toast.LENGTH_SHORT);
                    // Ends the loading indicator even though no request is made here.
                    onRefreshComplete();
                } else {
                    requestLifephotos(nextpage);
                }
            }
        });

        // When there is no application model, neither branch runs, so the add button stays visible
        // and long-press delete is not wired.
        ApplicationModel applicationModel = application.getApplicationModel();

        if (applicationModel != null) {
            // Another user's photos: the add button is hidden and no long-press handler is set.
            // Viewing your own photos enables long-press delete instead.
            if (uid != applicationModel.getUid()) {
                addImageView.setVisibility(View.GONE);
            } else {
                mPullToRefreshStaggeredGridView.getRefreshableView().setOnItemLongClickListener(
                        new OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(StaggeredGridView parent, View view,
                                    final int position, long id) {

                                Logger.d("position-->" + mLifePhotoModels.get(position));

                                // The id is saved now because the dialog's confirm button runs
                                // later, and the delete path and the removal step both read it
                                // from this field.
                                selectedPhotoId = mLifePhotoModels.get(position).getId();

                                CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(
                                        LifePhotosActivity.this);
                                customBuilder
                                        .setTitle(LifePhotosActivity.this
                                                .getString(R.string.reminder))
                                        .setMessage(
                                                LifePhotosActivity.this.getString(
                                                        R.string.whether_to_delete_current_travels,
                                                        LifePhotosActivity.this
                                                                .getString(R.string.life_photo)))
                                        .setNegativeButton(
                                                LifePhotosActivity.this
                                                        .getString(R.string.yht_cancel),
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton(
                                                LifePhotosActivity.this
                                                        .getString(R.string.confirm),
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();

                                                        // The delete request is sent only after the user
                                                        // confirms; cancel just closes the dialog.
                                                        requestLifephoto();
                                                    }
                                                }).create().show();

                                return false;
                            }
                        });

            }
        }

        // Runs after the listeners are set. currentpage is still 1 and refreshOrLoading is true,
        // so the first page fills an empty list.
        requestLifephotos(currentpage);

        backImageView.setOnClickListener(onClickListener);
        addImageView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Posts the uid and the given page number as form parameters. responseListenerLifephotos
     * handles the reply: it updates the page counters and changes the list according to
     * refreshOrLoading.
     */
    private void requestLifephotos(final int value) {

        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST,
                "https://www.photoshare.example/api/profile/lifephotos", responseListenerLifephotos(),
                errorListener(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(uid));
                params.put("page", String.valueOf(value));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Cookie", application.getCookie());
                return params;
            };
        };

        executeRequest(request);
    }

    private Response.Listener<String> responseListenerLifephotos() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Runs before parsing, so the refresh indicator ends whatever the status is and
                // even if the JSON fails to parse.
                onRefreshComplete();

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Any status other than 0, 1 or 2 is ignored without a message.
                    switch (status) {

                        case 1: {
                            JSONObject innerErrorJsonObject = jsonObject.getJSONObject("error");
                            String msg = innerErrorJsonObject.getString("msg");
                            Util.toastMessage(LifePhotosActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                            break;
                        case 0: {

                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            // The counters are taken from the server, not from the requested page.
                            // A refresh that returns currentpage 1 therefore restarts load-more
                            // counting from 2.
                            currentpage = dataJsonObject.getInt("currentpage");
                            pagecount = dataJsonObject.getInt("pagecount");

                            JSONArray lifephotos = dataJsonObject.getJSONArray("lifephotos");

                            // An empty page goes to updateView as an empty array, which leaves the
                            // current list and views as they are.
                            if (lifephotos != null && lifephotos.length() == 0) {
                                // 暂无数据
                                updateView(new LifePhotoModel[0]);

                            } else {

                                try {

                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // Jackson maps the JSON array text to model objects. If it
                                    // fails, the error is only printed and the list does not
                                    // change.
                                    LifePhotoModel[] us = objectMapper.readValue(lifephotos
                                            .toString(), LifePhotoModel[].class);

                                    if (us != null && us.length > 0) {

                                        updateView(us);
                                    }

                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                } catch (JsonMappingException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                            break;

                        case 2:
                            Util.toastMessage(LifePhotosActivity.this,
                                    LifePhotosActivity.this.getString(R.string.not_logged),
                                    Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sends a DELETE with selectedPhotoId appended to the path and no body parameters;
     * responseListenerLifephoto updates the list afterwards.
     */
    private void requestLifephoto() {
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.DELETE,
                "https://www.photoshare.example/api/profile/lifephoto/" + selectedPhotoId,
                responseListenerLifephoto(), errorListener(), this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Cookie", application.getCookie());
                return params;
            };
        };

        executeRequest(request);
    }

    private Response.Listener<String> responseListenerLifephoto() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {

                        case 1: {

                            JSONObject innerErrorJsonObject = jsonObject.getJSONObject("error");
                            String msg = innerErrorJsonObject.getString("msg");
                            Util.toastMessage(LifePhotosActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                            break;
                        case 0: {

                            // The list is searched from the end and the loop stops at the first
                            // match, so at most one item is removed. For example, ids [5, 9, 5]
                            // with selectedPhotoId 5 remove only the item at index 2.
                            int len = mLifePhotoModels.size();

                            for (int i = len - 1; i >= 0; i--) {

                                if (mLifePhotoModels.get(i).getId() == selectedPhotoId) {
                                    mLifePhotoModels.remove(i);
                                    break;
                                }

                            }

                            // The adapter is refreshed even when no item matched, and the success
                            // toast still shows.
                            mAdapter.notifyDataSetChanged();

                            Util.toastMessage(LifePhotosActivity.this,
                                    LifePhotosActivity.this.getString(R.string.delete_success),
                                    Toast.LENGTH_SHORT);

                        }
                            break;

                        case 2:
                            Util.toastMessage(LifePhotosActivity.this,
                                    LifePhotosActivity.this.getString(R.string.not_logged),
                                    Toast.LENGTH_SHORT);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Changes nothing when the array is empty. Otherwise it hides the empty text, shows the grid,
     * clears the list if this is a refresh, and appends the page.
     */
    private void updateView(LifePhotoModel[] us) {

        int len = us.length;
        if (len > 0) {

            if (emptyTextView.getVisibility() == View.VISIBLE) {
                emptyTextView.setVisibility(View.GONE);
            }

            if (mPullToRefreshStaggeredGridView.getVisibility() == View.GONE) {
                mPullToRefreshStaggeredGridView.setVisibility(View.VISIBLE);
            }

            if (refreshOrLoading) {
                mLifePhotoModels.clear();
            }

            // Items are added in the reverse of the order the server sent. For example, a page [A,
            // B, C] is appended as C, B, A after whatever is already in the list.
            for (int i = len - 1; i >= 0; i--) {
                mLifePhotoModels.add(us[i]);
            }

            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hands this activity to cancelAll when it stops, the same object each request is built
        // with.
        cancelAll(this);
    }

    /**
     * Shared by the back and add buttons; it chooses the action by the clicked view's id.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.life_photos_back_imageview:
                    finish();
                    break;
                case R.id.life_photos_add_imageview:

                    Intent intent = new Intent(LifePhotosActivity.this,
                            UploadLifePhotoActivity.class);
                    // Request code 265 is matched in onActivityResult to reload the list after an
                    // upload.
                    startActivityForResult(intent, 265);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Ends the pull-to-refresh state after a 500 ms delay on the thread that calls it. Both list
     * responses and the no-more-pages case call it.
     */
    private void onRefreshComplete() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshStaggeredGridView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("LifePhotosActivity-requestCode->" + requestCode);
        Logger.d("LifePhotosActivity-resultCode->" + resultCode);

        switch (requestCode) {
            case 265:
                // Only a RESULT_OK upload triggers a reload. That reload asks for page 1 with
                // replace mode, so the new photo is picked up and the list and page counter start
                // over.
                if (resultCode == Activity.RESULT_OK) {
                    refreshOrLoading = true;
                    requestLifephotos(1);
                }
                break;

            default:
                break;
        }
    }

}
