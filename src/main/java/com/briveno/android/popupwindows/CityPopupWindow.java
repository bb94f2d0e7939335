/*
 * Shows a list of CityModel entries in a wrap-content popup and forwards the tapped row to a
 * listener after closing. Only the Context constructor runs init, which inflates the layout and
 * creates the ListView and its CityAdapter; refreshData and the item click path depend on those
 * objects. The adapter reads the outer cityModelList on every call, so refreshData swaps that
 * reference and then notifies the adapter to redraw. showAsPullUp places the window at absolute
 * screen coordinates computed from an anchor view.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 城市列表数据浮层
 *
 */
public class CityPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
    /**
     * Set only by the Context constructor; init, the adapter's row inflation and showAsPullUp all
     * read it.
     */
    private Context mContext;

    private ListView mListView;
    private CityAdapter mAdapter;
    /**
     * Starts empty so the adapter reports zero rows until refreshData supplies a list.
     */
    private List<CityModel> cityModelList=new ArrayList<>();
    //回调引用
    private IOnItemSelectListener mItemSelectListener;
    public CityPopupWindow(int width, int height) {
        super(width, height);
    }

    public CityPopupWindow(Context context){
        super(context);
        mContext=context;
        init();
    }

    public CityPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CityPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CityPopupWindow(View contentView) {
        super(contentView);
    }

    public CityPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public CityPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Has to run after mContext is assigned, since inflation goes through it.
     */
    private void init(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.custom_spinner_popupwindow_lin, null);
        //导入自定义布局
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        mListView=(ListView)view.findViewById(R.id.listview);
        mAdapter=new CityAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
    public void setItemListener(IOnItemSelectListener listener){
        mItemSelectListener=listener;
    }
    /**
     * A null list is ignored and the previous rows stay. Otherwise the caller's list itself
     * becomes the backing data, so later changes the caller makes to it appear whenever the
     * adapter next reads it.
     */
    public void refreshData(List<CityModel> list){
        if(list!=null){
            cityModelList=list;
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The window closes before the listener runs; position is the row index into cityModelList
        // at the time of the tap.
        dismiss();
        if(mItemSelectListener!=null){
            mItemSelectListener.onItemClick(adapterView,view,position,l);
        }
    }
    /**
     * 回调接口
     */
    public interface IOnItemSelectListener{
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l);
    }
    //在控件上方显示列表，并加上偏移量
    public void showAsPullUp(View parent, int xOffset, int yOffset) {
        final int[]location=new int[2];
        final int[]loc=new int[2];
        parent.getLocationOnScreen(location);
        loc[0]=location[0]+parent.getWidth()/2;
        loc[1]=location[1];
        // Gravity LEFT|TOP makes x and y absolute offsets from the screen's top-left corner. y is
        // the anchor's top minus the pixel size of R.dimen.dimen95 plus yOffset, which places the
        // window above the anchor. Example: anchor at (40, 900), that dimension resolving to 100
        // px and zero offsets gives (40, 800).
        super.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0] + xOffset, location[1] -mContext.getResources().getDimensionPixelSize(R.dimen.dimen95) + yOffset);
    }
    class CityAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return cityModelList.size();
        }
        @Override
        public CityModel getItem(int position) {
            return cityModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView passes one and inflates only otherwise;
            // inflating against parent with attachToRoot false keeps the row's layout params.
            if(convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.custom_spinner_item_layout,parent,false);
            }
            TextView mTextView=ViewHolder.get(convertView, R.id.textView);
            CityModel item=getItem(position);
            mTextView.setText(item.getCityName());
            return convertView;
        }
    }
}
