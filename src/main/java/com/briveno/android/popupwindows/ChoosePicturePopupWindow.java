/*
 * Builds a full-screen popup that offers two picture sources and a cancel button, and reports the
 * chosen source to one registered callback. The Context constructor inflates the layout and wires
 * each source button to dismiss the window first and then notify the callback. A tap released on
 * the shaded area above the button panel also closes the window. The other constructors only pass
 * their arguments to PopupWindow and attach none of this layout or these listeners.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.briveno.android.R;

public class ChoosePicturePopupWindow extends PopupWindow{
    /**
     * Optional receiver of the choice; each source handler checks it for null, so a tap before
     * setCallBack only closes the window.
     */
    private IChoosePictureCallBack mCallBack;
    public void setCallBack(IChoosePictureCallBack callBack){
        mCallBack=callBack;
    }
    /**
     * One of these methods runs per source-button tap, after the window has been dismissed; cancel
     * and taps on the shaded area call neither.
     */
    public interface IChoosePictureCallBack{
        void photograph();//拍照
        void selectPicture();//相册选择
    }
    public ChoosePicturePopupWindow(Context context){
        super(context);
        // Inflated with a null parent, so the root's own layout_ attributes are ignored and the
        // window size set below decides the extent.
        final RelativeLayout contentView= (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.choose_picture_popupwindow_rel,null);
        final Button photoGraph=(Button) contentView.findViewById(R.id.choose_picture_pop_take_photo_btn);
        final Button selectPicture=(Button) contentView.findViewById(R.id.choose_picture_pop_confidential_btn);
        final Button cancel=(Button) contentView.findViewById(R.id.choose_picture_pop_cancel_btn);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置PopupWindow的可用大小
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setContentView(contentView);
        this.setFocusable(true);//获取焦点
        ColorDrawable dw = new ColorDrawable(0x55000000);//设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimBottom);//设置弹出窗体显示时的动画，从底部向上弹出

        photoGraph.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the popup is already closing when the caller's handler
                // runs.
                dismiss();
                if(mCallBack!=null){
                    mCallBack.photograph();
                }
            }
        });
        selectPicture.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(mCallBack!=null){
                    mCallBack.selectPicture();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //添加监听
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Top edge of the button panel in contentView coordinates; e.getY() uses the same
                // origin because the listener sits on contentView. Example: panel top at 1400 and
                // finger lifted at y 600 gives 600 < 1400, so the window closes; lifted at 1500 it
                // stays open.
                int height = contentView.findViewById(R.id.take_pop_layout).getTop();
                int y = (int) e.getY();
                if(e.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, including
                // ACTION_DOWN, which is what lets the later ACTION_UP arrive here.
                return true;
            }
        });
    }

    public ChoosePicturePopupWindow(View contentView) {
        super(contentView);
    }

    public ChoosePicturePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoosePicturePopupWindow(int width, int height) {
        super(width, height);
    }

    public ChoosePicturePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChoosePicturePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public ChoosePicturePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChoosePicturePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
