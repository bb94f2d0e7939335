/*
 * Drop-down list popup that shows strings in a ListView and reports the tapped row to a listener
 * supplied by the caller. Only the Context constructor inflates the layout and builds the adapter;
 * the other constructors just pass their arguments to PopupWindow. refreshData swaps in a new list
 * and notifies the inner adapter, which reads the shared datas field on every call. Tapping a row
 * first dismisses the popup, then forwards the click.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.R;
import com.briveno.android.adapters.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述: 自定义spinner下拉列表.
 */
public class SpinnerPopupWindow extends PopupWindow implements OnItemClickListener {

	/**
	 * Starts empty, so the adapter reports zero rows until refreshData supplies a list.
	 */
	private List<String> datas = new ArrayList<String>();
	private ListView mListView;
	private CustomAdapter mAdapter;
    /**
     * Set only by the Context constructor; used for inflating views and for the offset in
     * showAsPullUp.
     */
    private Context mContext;
    
	public SpinnerPopupWindow(int width, int height) {
		super(width, height);
	}

	public SpinnerPopupWindow(Context context) {
		super(context);
		mContext=context;
		init();
	}

	public SpinnerPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SpinnerPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SpinnerPopupWindow(View contentView) {
		super(contentView);
	}

	public SpinnerPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public SpinnerPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	private void init() {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.custom_spinner_popupwindow_lin, null);
		this.setContentView(view);

		// 设置宽高，这里设为自适应
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		// Fully transparent background, so only the inflated list layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000); // 透明背景
		this.setBackgroundDrawable(dw);

		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new CustomAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private IOnItemSelectListener mItemSelectListener;

	/**
	 * 
	 * @描述: 响应listview点击，item点击接口.
	 * @方法名: setItemListener
	 * @param listener
	 */
	public void setItemListener(IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 
	 * @描述: item选择监听接口.
	 */
	public interface IOnItemSelectListener {
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id);
	}

	/**
	 * 
	 * @描述: 刷新.
	 * @方法名: refreshData
	 * @param list
	 * @返回 void
	 */
	public void refreshData(List<String> list) {
		// A null list is ignored and the previous rows stay. The list is kept by reference, so
		// later changes by the caller appear after the next notify.
		if (list != null) {
			datas = list;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @描述: 显示btn上方.
	 * @方法名: showAsPullUp
	 * @param btn
	 * @param xoff
	 * @param yoff
	 * @返回 void
	 */
	public void showAsPullUp(View btn, int xoff, int yoff) {
		int[] xy = new int[2];
		int[] point = new int[2];
		btn.getLocationOnScreen(xy);
		point[0] = xy[0] + btn.getWidth() / 2;
		point[1] = xy[1];
		// Places the popup's top-left at the button's screen x plus xoff, and at the button's top
		// minus dimen95 pixels plus yoff. For example, a button at (100, 800) with dimen95 = 190px
		// and zero offsets opens at (100, 610).
		showAtLocation(btn, Gravity.TOP | Gravity.LEFT, xy[0] + xoff, xy[1] - (int)mContext.getResources().getDimensionPixelSize(R.dimen.dimen95) + yoff);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Dismisses before notifying, and the listener is optional.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(parent, v, pos, id);
		}
	}

	class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public String getItem(int pos) {
			return datas.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row position doubles as the item id.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in, then sets its text from the
			// current datas.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_spinner_item_layout, parent, false);
			}
			TextView mTextView = ViewHolder.get(convertView, R.id.textView);
			final String item = getItem(pos);
			mTextView.setText(item);
			return convertView;
		}
	}
}
