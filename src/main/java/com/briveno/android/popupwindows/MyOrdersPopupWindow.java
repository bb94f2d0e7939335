/*
 * Shows a full-screen popup with two order-category buttons and a cancel button, and reports the
 * pick to one registered callback. The Context constructor inflates the layout and makes each
 * category button dismiss the window and then notify the callback if one is set. A touch released
 * above the button panel also closes the window. The other constructors only pass arguments to
 * PopupWindow, with none of this setup.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briveno.android.R;

public class MyOrdersPopupWindow extends PopupWindow{
    /**
     * May stay null; both category handlers check it, so without it those buttons just close the
     * window.
     */
    private IMyOrdersCallBack mCallBack;
    public void setCallBack(IMyOrdersCallBack callBack){
        mCallBack=callBack;
    }
    public interface IMyOrdersCallBack{
        void journeyOrder();//行程中的订单
        void receptionOrder();//接待中的订单
    }
    public MyOrdersPopupWindow(Context context){
        super(context);
        // Cast to LinearLayout, so the layout's root element has to be one or construction throws
        // a ClassCastException.
        final LinearLayout contentView= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_order_popupwindow_lin,null);
        final Button mJourneyOrderBtn = (Button) contentView.findViewById(R.id.my_orders_pop_journey_order_btn);
        final Button mReceptionBtn = (Button) contentView.findViewById(R.id.my_orders_pop_reception_order_btn);
        final Button mCancelBtn = (Button) contentView.findViewById(R.id.my_orders_pop_cancel_btn);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setContentView(contentView);
        // A focusable popup receives key events, such as the back key, while it is showing.
        this.setFocusable(true);//获取焦点
        ColorDrawable dw = new ColorDrawable(0x55000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimBottom);

        mJourneyOrderBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing comes first, so the callback runs after dismiss has already been
                // requested.
                dismiss();
                if(mCallBack!=null){
                    mCallBack.journeyOrder();
                }
            }
        });
        mReceptionBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(mCallBack!=null){
                    mCallBack.receptionOrder();
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //点击阴影区域时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // The top edge of my_orders_layout in contentView coordinates separates the shaded
                // area from the panel. With that top at 1300, a release at y 400 closes the window
                // and one at 1350 does not.
                int height = contentView.findViewById(R.id.my_orders_layout).getTop();
                int y = (int) e.getY();
                if(e.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        dismiss();
                    }
                }
                // Consuming ACTION_DOWN is needed for ACTION_UP to reach this listener; taps that
                // a button handles never get here.
                return true;
            }
        });
    }

    /**
     * Leaves the window without content or listeners, so the caller supplies everything it shows.
     */
    public MyOrdersPopupWindow(View contentView) {
        super(contentView);
    }

    public MyOrdersPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyOrdersPopupWindow(int width, int height) {
        super(width, height);
    }

    public MyOrdersPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyOrdersPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public MyOrdersPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyOrdersPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
