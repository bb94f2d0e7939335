/*
 * Lays out children left to right in rows, wrapping to a new row when the next child would pass
 * the width given by the parent. onMeasure measures every child unconstrained, counts the rows and
 * stores that width in maxWidth. onLayout then reads maxWidth and repeats the same position
 * arithmetic to place each child. The two methods must keep identical wrap rules, or the measured
 * height will not match the rows drawn.
 */
package com.briveno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * CustomViewGroup将子View按顺序横向排列，一行放不下时换到下一行。
 */
public class CustomViewGroup extends ViewGroup {
    private int maxWidth;
    /**
     * Pixel gap added after every child, both when counting rows and when placing children.
     */
    private final int marginRight = 16;

    public CustomViewGroup(Context context) {
        super(context);
    }

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int row = 1;
        int childRight = 0;
        int padding = getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);// 获取子View的引用
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // The left padding is added again for each child. With padding 10, widths 100 and 50
            // and a 300-wide row, the first child spans 10 to 126 and the second spans 136 to 202.
            int childLeft = padding + childRight;
            childRight = childLeft + childWidth + marginRight;// 偏移横
            // Row n starts at n times the padding plus n-1 child heights.
            int childTop = padding * row + (row - 1) * childHeight;// 偏移纵
            int childBottom = childTop + childHeight;
            if (childRight > maxWidth) {// 如果这个子view无法横向放在一行，则换行
                row += 1;
                childRight = 0;// 换行，横向重置
                childLeft = padding + childRight;
                childRight = childLeft + childWidth + marginRight;
                childTop = padding * row + (row - 1) * childHeight;
                childBottom = childTop + childHeight;
            }
            child.layout(childLeft, childTop, childRight, childBottom);// 布局子view
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int row = 1;
        int lineOfWidth = 0;// 当前行占用的宽度
        int padding = getPaddingLeft();
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children are measured before their width is read, so every pass reads current sizes.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int childWidth = child.getMeasuredWidth();
            // 所有子view高度一样，取其中一个view的高度即可
            maxHeight = child.getMeasuredHeight();
            lineOfWidth = padding + lineOfWidth + childWidth + marginRight;
            if (lineOfWidth > maxWidth) {
                row += 1;// 横向放不下时换行，重置到下一行
                lineOfWidth = 0;
                lineOfWidth = padding + lineOfWidth + childWidth + marginRight;
            }
        }
        // Height is the last child's height plus the padding, once per row. With no children it is
        // just the padding, since row starts at 1.
        setMeasuredDimension(maxWidth, (maxHeight + padding) * row);
    }
}
