/*
 * Shows a full-screen calendar popup and hands the clicked day to a callback as a year-month-day
 * string. The Context constructor inflates the layout and attaches a day-click handler to the
 * ExtendedCalendarView that formats the date, calls back and closes. A touch released above the
 * calendar panel also closes the window. The no-argument and other constructors only build a bare
 * PopupWindow without that layout or those listeners.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.briveno.android.R;
import com.briveno.android.calendars.Day;
import com.briveno.android.calendars.ExtendedCalendarView;

public class DateSelectionPopupWindow extends PopupWindow {

    public DateSelectionPopupWindow() {
    }

    /**
     * setCallBack has to be called before a day can be picked, since the day handler invokes this
     * directly.
     */
    private IOnSelectedDateCallBack mCallBack;

    public void setCallBack(IOnSelectedDateCallBack callBack) {
        mCallBack = callBack;
    }

    public interface IOnSelectedDateCallBack {
        void onSelectedDate(String date);
    }
    public DateSelectionPopupWindow(Context context){
        super(context);
        final RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.date_selection_popupwindow_lin,null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置PopupWindow的可用大小
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setContentView(rootView);
        this.setFocusable(true);//获取焦点
        ColorDrawable dw = new ColorDrawable(0x55000000);//设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimBottom);//设置弹出窗体显示时的动画，从底部向上弹出

        ExtendedCalendarView calendarView = (ExtendedCalendarView) rootView.findViewById(R.id.calendar);
        calendarView.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
            @Override
            public void onDayClicked(AdapterView<?> adapter, View view, int position, long id,
                                     Day day) {
                String monthString;
                String dayString;
                // Adds one to getMonth, which the code treats as zero-based, so the string shows
                // months starting at 01.
                int month = day.getMonth()+1;
                int time = day.getDay();
                // Both parts are zero-padded to two digits: a month index of 2 becomes 03 and day
                // 7 becomes 07, while 11 and 15 stay as they are.
                if (month < 10) {
                    monthString = "0" + month;
                } else {
                    monthString = "" + month;
                }
                if (time < 10) {
                    dayString = "0" + time;
                } else {
                    dayString = "" + time;
                }
               // The leading empty string makes the year int concatenate as text; the result has
               // the form year-MM-dd.
               final String dateString = "" +day.getYear() + "-"+monthString+"-"+ dayString ;
                // The callback runs before dismiss, so the window is still showing while the
                // caller handles the date.
                mCallBack.onSelectedDate(dateString);
                dismiss();
            }
        });


        //点击阴影区域时关闭弹窗
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Top edge of the calendar panel within rootView; the touch y is measured from the
                // same origin because this listener is on rootView.
                int height = rootView.findViewById(R.id.date_selection_pop_layout).getTop();
                int y = (int) e.getY();
                if(e.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        dismiss();
                    }
                }
                // Consuming every event, ACTION_DOWN included, lets the ACTION_UP reach this
                // listener; releases at or below the panel top land here too but leave the window
                // open.
                return true;
            }
        });


    }

    public DateSelectionPopupWindow(View contentView) {
        super(contentView);
    }

    public DateSelectionPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateSelectionPopupWindow(int width, int height) {
        super(width, height);
    }

    public DateSelectionPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DateSelectionPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public DateSelectionPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DateSelectionPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

}
