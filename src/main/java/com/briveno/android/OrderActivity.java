/*
 * Shows a paged list of the user's orders and lets the user open, refresh, page through or delete
 * them. The orders come by POST from one of two server endpoints, and a radio group switches
 * between them. Each page request sends the page number and the session cookie.
 * responseListenerOrders unwraps the JSON envelope and passes the decoded models to updateData,
 * which either replaces or extends the shared mTravelOrderModels list. The pull listeners set
 * refreshOrLoading and currentpage before calling requestOrders, and the response and error
 * handlers read them back. mPosition holds the row last tapped or chosen for delete, and both the
 * delete response and the detail-screen result use it as the list index.
 */
package com.briveno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.handmark.pulltorefresh.library.PullToRefreshSlideListView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.alertdialog.CustomAlertDialog;
import com.briveno.android.model.OrderStatusModel;
import com.briveno.android.model.TravelOrderModel;
import com.briveno.android.utils.DateUtil;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.briveno.android.views.DeleteSlideListView;
import com.briveno.android.views.ListViewonSingleTapUpListenner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class OrderActivity extends BaseActivity
{
    /**
     * Path segment appended to the order URL, either "travels" or "receptions". getView,
     * updateOrderState and the empty-page toast also read it to choose whose avatar and name to
     * show and which status wording to use.
     */
    private String apiName = "travels";
    @InjectView(R.id.order_listview)
    private DeleteSlideListView mListView;
    private OrderAdapter mAdapter;
    private List<TravelOrderModel> mTravelOrderModels;
    /**
     * 1-based page number last sent or reported by the server. The footer listener increments it
     * before loading more, the error listener rolls it back after a failed append, and each
     * successful response overwrites it.
     */
    private int currentpage = 1;
    /**
     * Total page count reported by the server. It starts at 1, so a footer pull before any
     * response takes currentpage from 1 to 2, which exceeds 1, and no request is sent.
     */
    private int pagecount = 1;
    @InjectView(R.id.order_pull_refresh_listview)
    private PullToRefreshSlideListView mPullToRefreshSlideView;
    /**
     * True when the next result should replace the list (header pull, tab switch, first load) and
     * false when it should be appended (footer pull). onRefreshComplete also reads it to decide
     * which pull indicator to close.
     */
    private boolean refreshOrLoading = true;
    @InjectView(R.id.order_radiogroup)
    private RadioGroup radioGroup;
    @InjectView(R.id.order_travel_order_radiobutton)
    private RadioButton travelOrderButton;
    @InjectView(R.id.order_reception_order_radiobutton)
    private RadioButton receptionOrderButton;
    @InjectView(R.id.order_category_container_lin)
    private LinearLayout categoryLayout;
    @InjectView(R.id.order_personal_type_textview)
    private TextView personalTypeView;
    @InjectView(R.id.order_back_imageview)
    private ImageView backImageView;
    /**
     * Adapter index of the row last tapped or chosen for deletion, -1 until one is chosen. The
     * delete response and onActivityResult both index mTravelOrderModels with it, so it must be
     * set before either request starts.
     */
    private int mPosition=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_view_lin);
        // The list and adapter are created before setAdapter, so getCount has a list to read as
        // soon as the view asks.
        mTravelOrderModels = new ArrayList<TravelOrderModel>();
        mAdapter = new OrderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setSingleTapUpListenner(new ListViewonSingleTapUpListenner()
        {
            @Override
            public void onSingleTapUp()
            {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The tapped index is kept so that the result from the detail screen can replace
                // this same entry and redraw its row.
                mPosition=position;
                TravelOrderModel travelOrderModel = (TravelOrderModel) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
                intent.putExtra("type", "normal");
                intent.putExtra("orderId", travelOrderModel.getId());
                // The request code 276 is the one onActivityResult matches to apply an updated
                // order.
                startActivityForResult(intent, 276);
            }
        });
        mPullToRefreshSlideView.setOnHeaderRefreshListener(new PullToRefreshSlideListView.OnHeaderRefreshListener()
        {
            @Override
            public void onHeaderRefresh(PullToRefreshSlideListView view)
            {
                // Builds an abbreviated date-and-time label for the header's last-updated text.
                String label = DateUtils.formatDateTime(OrderActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullToRefreshSlideView.setLastUpdated(label);
                // A header pull always reloads page 1 in replace mode, whatever page has been
                // loaded so far.
                refreshOrLoading = true;
                requestOrders(1);
            }
        });
        mPullToRefreshSlideView.setOnFooterRefreshListener(new PullToRefreshSlideListView.OnFooterRefreshListener()
        {
            @Override
            public void onFooterRefresh(PullToRefreshSlideListView view)
            {
                // A footer pull appends. The counter is advanced before the check, so with
                // currentpage 3 and pagecount 3 it becomes 4, 4 > 3 shows the no-more-data toast,
                // and the footer is closed without any request.
                refreshOrLoading = false;

                currentpage++;

                if (currentpage > pagecount)
                {
                    Util.toastMessage(OrderActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                    onRefreshComplete();
                }
                else
                {
                    requestOrders(currentpage);
                }
            }
        });
        // The first load runs before the tab listener is registered and uses the default "travels"
        // endpoint with replace mode.
        requestOrders(1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i)
            {
                // A tab change swaps the endpoint and the column label, then reloads page 1 in
                // replace mode. currentpage is not reset here; the server's response sets it.
                switch (i)
                {
                    case R.id.order_travel_order_radiobutton:
                        apiName = "travels";
                        personalTypeView.setText(getString(R.string.reception_personnel));
                        break;
                    case R.id.order_reception_order_radiobutton:
                        apiName = "receptions";
                        personalTypeView.setText(getString(R.string.guest));
                        break;
                }
                refreshOrLoading = true;
                requestOrders(1);
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                OrderActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void requestOrders(final int page)
    {
        // The endpoint is chosen by apiName at call time, so a tab switch affects only requests
        // built after it.
        String url = "https://www.tripshop.example/api/order/" + apiName + "/";
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.POST, url, responseListenerOrders(),
                errorListenerOrders(), this)
        {
            // The page is captured as a final parameter, so the form value sent is the one passed
            // in, even if currentpage changes before the request runs.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", String.valueOf(page));
                return params;
            }

            // Every request carries the session cookie held by the application object. The delete
            // request sends it the same way.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        // The activity is passed into the request's constructor, and onStop hands the same
        // activity to cancelAll.
        executeRequest(request);
    }

    /**
     * Closes the pull indicator first, whatever the outcome. It then branches on the envelope's
     * "status": 0 carries paged data, 1 carries a server message shown as a toast, 2 means not
     * logged in. Any other status, or malformed JSON, only prints a stack trace.
     */
    private Response.Listener<String> responseListenerOrders()
    {

        return new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                onRefreshComplete();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status)
                    {
                        case 0:
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The server's page numbers overwrite the local counters, so after a
                            // header refresh currentpage returns to 1 here.
                            currentpage = data.getInt("currentpage");
                            pagecount = data.getInt("pagecount");
                            JSONArray travelOrders = data.getJSONArray("Orders");
                            // On an empty page the toast text depends on the tab. Passing an empty
                            // array to updateData clears the list in replace mode and leaves it
                            // unchanged in append mode. The break skips the Jackson parse.
                            if (travelOrders != null && travelOrders.length() == 0)
                            {
                                String tipContent = "";
                                if (apiName.equals("receptions"))
                                {
                                    tipContent = getString(R.string.you_have_receptions_orders_oh_wood);
                                }
                                else
                                {
                                    tipContent = getString(R.string.you_have_travel_orders_wood);
                                }
                                Util.toastMessage(OrderActivity.this, tipContent, Toast.LENGTH_SHORT);
                                updateData(new TravelOrderModel[]{});
                                break;
                            }
                            try
                            {
                                // Jackson maps the JSON array's text into a model array. If
                                // parsing or mapping fails, the exception is only printed and the
                                // list keeps its previous contents.
                                ObjectMapper mapper = new ObjectMapper();
                                TravelOrderModel[] travelOrderModels;
                                travelOrderModels = (TravelOrderModel[]) mapper.readValue(travelOrders.toString(),
                                        TravelOrderModel[].class);
                                if (travelOrderModels != null && travelOrders.length() > 0)
                                {
                                    updateData(travelOrderModels);
                                }
                            }
                            catch (JsonParseException e)
                            {
                                e.printStackTrace();
                            }
                            catch (JsonMappingException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(OrderActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(OrderActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Stopping the activity passes it to cancelAll, the same object handed to every request built
     * here.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        cancelAll(this);
    }


    /**
     * Asks for confirmation before deleting. Cancel only dismisses the dialog; confirm dismisses
     * it and then sends the DELETE for this id.
     */
    public void deleteOrder(final int id)
    {
        final CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(this);
        customBuilder.setTitle(getString(R.string.reminder))
                .setMessage(getString(R.string.whether_to_delete_current_travels, getString(R.string.order)))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        requestOrder(id);
                    }
                }).create().show();
    }

    private void requestOrder(final int id)
    {
        // The order id goes in the URL path. Unlike the list request, this DELETE sends no form
        // parameters, only the cookie header.
        String url = "https://www.tripshop.example/api/order/" + id;
        LoadingStringRequest request = new LoadingStringRequest(Request.Method.DELETE, url, responseListenerOrder(),
                errorListener(), this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * Handles the delete reply. Only status 0 changes the list: the slide row is closed, the entry
     * at mPosition is removed, and the adapter redraws. Statuses 1 and 2 show a toast and keep the
     * entry.
     */
    private Response.Listener<String> responseListenerOrder()
    {
        return new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status)
                    {
                        case 0:
                            // mPosition was set by the delete button's click before the dialog
                            // opened, so it names the row the user confirmed.
                            mListView.deleteItem();
                            mTravelOrderModels.remove(mPosition);
                            mAdapter.notifyDataSetChanged();
                            Util.toastMessage(OrderActivity.this, getString(R.string.order_delete_success), Toast.LENGTH_SHORT);
                            break;
                        case 1:
                            JSONObject error = jsonObject.getJSONObject("error");
                            String msg = error.getString("msg");
                            Util.toastMessage(OrderActivity.this, msg, Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            Util.toastMessage(OrderActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * When an append fails, the error handler decrements currentpage to undo the footer's
     * increment, so the next pull asks for the same page again. For example, 2 becomes 3 for the
     * request and returns to 2 on failure. A header refresh needs no rollback because it always
     * asks for page 1.
     */
    private Response.ErrorListener errorListenerOrders()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                onRefreshComplete();
                if (!refreshOrLoading)
                {
                    currentpage--;
                }
                String msg;
                // A message containing "hostname" is shown as not connected. Any other message, or
                // none at all, is shown as network busy.
                msg = volleyError.getMessage();
                if (msg != null)
                {

                    if (msg.lastIndexOf("hostname") != -1)
                    {
                        msg = getString(R.string.the_network_not_connected);
                    }
                    else
                    {
                        msg = getString(R.string.network_busy);
                    }
                }
                else
                {
                    msg = getString(R.string.network_busy);
                }
                Util.toastMessage(OrderActivity.this, msg, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Closes the pull indicator 500 ms after being called. refreshOrLoading is read when the
     * runnable runs, not when it is posted, so a flag change within that window closes the other
     * indicator.
     */
    private void onRefreshComplete()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (refreshOrLoading)
                {
                    mPullToRefreshSlideView.onHeaderRefreshComplete();
                }
                else
                {
                    mPullToRefreshSlideView.onFooterRefreshComplete();
                }
            }
        }, 500);
    }


    /**
     * In replace mode the list is cleared before copying. In append mode the new page is added
     * after the existing rows, so with 10 rows shown and a 10-item page the list holds 20.
     */
    protected void updateData(TravelOrderModel[] travelOrderModels)
    {

        if (refreshOrLoading)
        {
            mTravelOrderModels.clear();
        }
        int len = travelOrderModels.length;
        for (int i = 0; i < len; i++)
        {
            mTravelOrderModels.add(travelOrderModels[i]);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 276 with RESULT_OK and a true "updateOrderState" extra changes anything.
        // Then the returned model replaces the entry at mPosition, and its visible row is patched.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("OrderActivity-requestCode->" + requestCode);
        Logger.d("OrderActivity-resultCode->" + resultCode);
        switch (requestCode)
        {
            case 276:
                if (resultCode == RESULT_OK){
                    boolean updateOrderState=data.getBooleanExtra("updateOrderState",false);
                    Logger.d("OrderActivity-updateMessageList->" + updateOrderState);
                    Logger.d("OrderActivity-mPosition->" + mPosition);
                    if(updateOrderState){
                        TravelOrderModel travelOrderModel=(TravelOrderModel) data.getSerializableExtra("travelOrderModel");
                        mTravelOrderModels.set(mPosition, travelOrderModel);
                        updateOrderState(travelOrderModel);
                    }
                }
                break;
        }
    }

    /**
     * Updates the row in place instead of redrawing the whole list. The child index is the adapter
     * position minus the first visible position; for example, mPosition 12 with row 9 at the top
     * gives child 3. A row scrolled off screen gives null, and only the model, already replaced,
     * changes. A status name outside the ones tested leaves the old label.
     */
    private void updateOrderState(TravelOrderModel travelOrderModel)
    {
        View view=mListView.getChildAt(mPosition - mListView.getFirstVisiblePosition());
        if(view!=null){
            Logger.d("OrderActivity-view->" + view);
            TextView priceTextView=(TextView)view.findViewById(R.id.order_listview_item_price_textview);
            TextView dateTextView=(TextView)view.findViewById(R.id.order_listview_item_date_textview);
            TextView stateTextView=(TextView)view.findViewById(R.id.order_listview_item_state_textview);
            Logger.d("OrderActivity-stateTextView->" + stateTextView.getText().toString());
            priceTextView.setText("￥"+travelOrderModel.getDiscount());
            dateTextView.setText(DateUtil.dateTransform(travelOrderModel.getOrderTime()));
            String state=travelOrderModel.getOrderStatus().getName();
            if (state.equals("created"))
            {
                stateTextView.setText(getString(R.string.master_untreated));
            }
            else if (state.equals("confirmed") || state.equals("manualpay"))
            {
                if (apiName.equals("receptions"))
                {
                    stateTextView.setText(getString(R.string.guest_unpay));
                }
                else
                {
                    stateTextView.setText(getString(R.string.unpay));
                }
            }
            else if (state.equals("paymented"))
            {
                stateTextView.setText(getString(R.string.payed_wait_finish));
            }
            else if (state.equals("finished"))
            {
                stateTextView.setText(getString(R.string.deal));
            }
            else if(state.equals("rejected")){
                stateTextView.setText(getString(R.string.master_rejected));
            }
        }

    }

    private int calculateTotalPrice(TravelOrderModel travelOrderModel){
        int totalPrice=0;
        String startTime=Util.getDateValue(0, "-");
        String endTime=Util.getDateValue(0, "-");
        if(travelOrderModel.isEscortWholeDay()){
            if(travelOrderModel.getEscortWholeDayStart()!=0){
                startTime = Util.getDateValue(travelOrderModel.getEscortWholeDayStart(), "-");
            }
            if(travelOrderModel.getEscortWholeDayEnd()!=0){
                endTime=Util.getDateValue(travelOrderModel.getEscortWholeDayEnd(),"-");
            }
            int day=Util.getDay(startTime,endTime);
            int price = travelOrderModel.getEscortWholeDayPrice();
            totalPrice+=day*price;
        }

        startTime=Util.getDateValue(0, "-");
        endTime=Util.getDateValue(0, "-");
        if(travelOrderModel.isEscortWorkTime()){
            if(travelOrderModel.getEscortWorkTimeStart()!=0){
                startTime = Util.getDateValue(travelOrderModel.getEscortWorkTimeStart(), "-");
            }
            if(travelOrderModel.getEscortWorkTimeEnd()!=0){
                endTime=Util.getDateValue(travelOrderModel.getEscortWorkTimeEnd(),"-");
            }
            int day=Util.getDay(startTime,endTime);
            int price = travelOrderModel.getEscortWorkTimePrice();
            totalPrice+=day*price;
        }

        startTime=Util.getDateValue(0, "-");
        endTime=Util.getDateValue(0, "-");
        if(travelOrderModel.isEscortAdviser()){
            if(travelOrderModel.getEscortAdviserStart()!=0){
                startTime = Util.getDateValue(travelOrderModel.getEscortAdviserStart(), "-");
            }
            if(travelOrderModel.getEscortAdviserEnd()!=0){
                endTime=Util.getDateValue(travelOrderModel.getEscortAdviserEnd(),"-");
            }
            int day=Util.getDay(startTime,endTime);
            int price = travelOrderModel.getEscortAdviserPrice();
            totalPrice+=day*price;
        }
        return  totalPrice;
    }

    /**
     * Backs the list with mTravelOrderModels. An item's id is simply its position.
     */
    private class OrderAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mTravelOrderModels != null ? mTravelOrderModels.size() : 0;
        }

        @Override
        public TravelOrderModel getItem(int i)
        {
            return mTravelOrderModels.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            // A view is inflated only when there is no recycled one to reuse. A reused view keeps
            // its old texts until they are set again below.
            if (view == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(R.layout.order_listview_item_lin, viewGroup, false);
            }
            RoundedImageView avatarImageView=ViewHolder.get(view,R.id.order_listview_item_avatar_imageview);
            TextView nickNameTextView = ViewHolder.get(view, R.id.order_listview_item_nickname_textview);
            TextView priceTextView = ViewHolder.get(view, R.id.order_listview_item_price_textview);
            TextView dateTextView = ViewHolder.get(view, R.id.order_listview_item_date_textview);
            TextView stateTextView = ViewHolder.get(view, R.id.order_listview_item_state_textview);
            RelativeLayout deleteContainer=ViewHolder.get(view,R.id.order_listview_item_right_container_rel);
            TextView deleteTextView = ViewHolder.get(view, R.id.order_listview_item_delete_textview);
            final TravelOrderModel travelOrderModel = mTravelOrderModels.get(position);
            final int id=travelOrderModel.getId();
            final OrderStatusModel orderStatusModel=travelOrderModel.getOrderStatus();
            if(travelOrderModel!=null){
                String avatarUrl="";
                // On the receptions tab each row shows the client user's avatar and nickname. On
                // the travels tab it shows the host user's.
                if(apiName.equals("receptions")){
                    avatarUrl=travelOrderModel.getClientUser().getAvatar();
                }
                else{
                    avatarUrl=travelOrderModel.getHostUser().getAvatar();
                }
                ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView, MainApplication.avatarOptions);
                String nickName="";
                if(apiName.equals("receptions")){
                    nickName=travelOrderModel.getClientUser().getNickName();
                }
                else{
                    nickName=travelOrderModel.getHostUser().getNickName();
                }
                nickNameTextView.setText(nickName);
                priceTextView.setText("￥"+travelOrderModel.getDiscount());
                dateTextView.setText(DateUtil.dateTransform(travelOrderModel.getOrderTime()));
                String state=travelOrderModel.getOrderStatus().getName();
                // Maps the status name to a label. On the travels tab, a confirmed or manualpay
                // order whose discount is 0 shows the paid-and-waiting label instead of unpaid. An
                // unrecognized status leaves the text from the recycled view.
                if (state.equals("created"))
                {
                    stateTextView.setText(getString(R.string.master_untreated));
                }
                else if (state.equals("confirmed") || state.equals("manualpay"))
                {
                    if (apiName.equals("receptions"))
                    {
                        stateTextView.setText(getString(R.string.guest_unpay));
                    }
                    else
                    {
                        if(travelOrderModel.getDiscount()==0){
                            stateTextView.setText(getString(R.string.payed_wait_finish));
                        }
                        else{
                            stateTextView.setText(getString(R.string.unpay));
                        }
                    }
                }
                else if (state.equals("paymented"))
                {
                    stateTextView.setText(getString(R.string.payed_wait_finish));
                }
                else if (state.equals("finished"))
                {
                    stateTextView.setText(getString(R.string.deal));
                }
                else if(state.equals("rejected")){
                    stateTextView.setText(getString(R.string.master_rejected));
                }
            }

            // The status and id are captured per row, so the listener acts on the order drawn at
            // this position when the view was bound.
            deleteContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // only orders that are still untreated may be deleted
                    if(orderStatusModel.getName().equals("created")){
                        // The position is stored before the dialog opens because the delete
                        // response removes by mPosition, not by id.
                        mPosition=position;
                        deleteOrder(id);
                    }
                    else{
                        // For an order that can't be deleted, the slide row is closed and a toast
                        // explains why. No request is sent.
                        mListView.deleteItem();
                        Util.toastMessage(OrderActivity.this, getString(R.string.this_order_cannot_be_deleted), Toast.LENGTH_SHORT);
                    }
                }
            });
            return view;
        }
    }
}
