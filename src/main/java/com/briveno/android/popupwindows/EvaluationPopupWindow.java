/*
 * Shows a full-screen rating popup with five star checkboxes, a text field and confirm and cancel
 * actions, then reports the chosen rating to a callback. All checkboxes and both actions share one
 * click listener. Each star tap sets four fields (star count, a derived grade, a type string and
 * preset comment text) and resets the checkbox row to match. Confirm passes those fields to the
 * callback, with any typed text taking the place of the preset comment, and then dismisses. Only
 * the Context constructor stores the context and calls initView; the other constructors build a
 * bare PopupWindow.
 */
package com.briveno.android.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveno.android.R;

/**
 * 评价弹窗
 */
public class EvaluationPopupWindow extends PopupWindow {

    /**
     * mContext is assigned before initView because initView inflates and reads strings through it.
     */
    public EvaluationPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public EvaluationPopupWindow(int width, int height) {
        super(width, height);
    }

    public EvaluationPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluationPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EvaluationPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EvaluationPopupWindow(View contentView) {
        super(contentView);
    }

    public EvaluationPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public EvaluationPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Needs to be set before confirm is tapped, since the confirm branch calls it directly.
     */
    public void setCallBack(IEvaluationCallBack callBack)
    {
        this.callBack = callBack;
    }
    /**
     * 评论类型-好成绩
     */
    public static String GOOD="good";
    /**
     * 评论类型-中成绩
     */
    public static String MEDIUM="medium";
    /**
     * 评论类型-差成绩
     */
    public static String BAD="bad";

    /**
     * 一分
     */
    public static final int ONE=1;
    /**
     * 二分
     */
    public static final int TWO=2;
    /**
     * 三分
     */
    public static final int THREE=3;
    /**
     * 四分
     */
    public static final int FOUR=4;
    /**
     * 五分
     */
    public static final int FIVE=5;


    public interface IEvaluationCallBack {
        /**
         * @desc 确定处理监听回调
         * @param level
         * @param grades
         * @param hostEstimateType
         * @param evaluationContent
         */
        void onPositiveHandler(int level, int grades, String hostEstimateType, String evaluationContent);
    }
    private Context mContext;
    /**
     * The defaults 5, GOOD and 2 equal what tapping the fifth checkbox sets, so confirming without
     * touching a star reports a five-star rating.
     */
    private int level = 5;//默认5星好评   多少星
    private String hostEstimateType = GOOD;//默认选择好评
    private int grades = 2;  //成绩
    /**
     * Replaced in initView by the very_good string, the same preset the fourth and fifth
     * checkboxes set.
     */
    private String evaluationContent = ""; //评论内容
    private IEvaluationCallBack callBack;
    private CheckBox gradeOneView;
    private CheckBox gradeTwoView;
    private CheckBox gradeThreeView;
    private CheckBox gradeFourView;
    private CheckBox gradeFiveView;
    private EditText contentEditText;

    /**
     * A CheckBox toggles itself before this runs. Each star case then sets all five boxes
     * explicitly, so the row always ends with boxes one through n checked and the rest unchecked,
     * even when the tapped box was already checked. mContext is only read at click time, after the
     * constructor has set it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.evaluation_popupwindow_good_grade_one_checkbox:

                    level = ONE;
                    // grades follows the tier, not the star count: one and two stars give 0, three
                    // stars give 1, four and five stars give 2.
                    grades = ONE - 1;
                    // One and two stars map to BAD with the bad_good preset, three to MEDIUM, and
                    // four and five to GOOD.
                    hostEstimateType = BAD;

                    // A star tap overwrites any earlier preset, and the field's hint changes with
                    // it; text the user has already typed is left in place.
                    evaluationContent = mContext.getString(R.string.bad_good);
                    contentEditText.setHint(R.string.input_bad_good);

                    gradeOneView.setChecked(true);
                    gradeTwoView.setChecked(false);
                    gradeThreeView.setChecked(false);
                    gradeFourView.setChecked(false);
                    gradeFiveView.setChecked(false);
                    break;
                case R.id.evaluation_popupwindow_good_grade_two_checkbox:
                    level = TWO;
                    grades = ONE - 1;
                    hostEstimateType = BAD;
                    evaluationContent = mContext.getString(R.string.bad_good);
                    contentEditText.setHint(R.string.input_bad_good);

                    gradeOneView.setChecked(true);
                    gradeTwoView.setChecked(true);
                    gradeThreeView.setChecked(false);
                    gradeFourView.setChecked(false);
                    gradeFiveView.setChecked(false);
                    break;
                case R.id.evaluation_popupwindow_good_grade_three_checkbox:
                    level = THREE;
                    grades = TWO - 1;
                    hostEstimateType = MEDIUM;
                    evaluationContent = mContext.getString(R.string.generally_good);
                    contentEditText.setHint(R.string.input_generally_good);

                    gradeOneView.setChecked(true);
                    gradeTwoView.setChecked(true);
                    gradeThreeView.setChecked(true);
                    gradeFourView.setChecked(false);
                    gradeFiveView.setChecked(false);
                    break;
                case R.id.evaluation_popupwindow_good_grade_four_checkbox:

                    level = FOUR;
                    grades = THREE - 1;
                    hostEstimateType = GOOD;
                    evaluationContent = mContext.getString(R.string.very_good);
                    contentEditText.setHint(R.string.input_very_good);

                    gradeOneView.setChecked(true);
                    gradeTwoView.setChecked(true);
                    gradeThreeView.setChecked(true);
                    gradeFourView.setChecked(true);
                    gradeFiveView.setChecked(false);
                    break;
                case R.id.evaluation_popupwindow_good_grade_five_checkbox:

                    level = FIVE;
                    grades = THREE - 1;
                    hostEstimateType = GOOD;
                    evaluationContent = mContext.getString(R.string.very_good);
                    contentEditText.setHint(R.string.input_very_good);

                    gradeOneView.setChecked(true);
                    gradeTwoView.setChecked(true);
                    gradeThreeView.setChecked(true);
                    gradeFourView.setChecked(true);
                    gradeFiveView.setChecked(true);
                    break;
                case R.id.evaluation_alert_dialog_negative_textview:
                    dismiss();//取消
                    break;
                case R.id.evaluation_alert_dialog_positive_textview://确定
                    // Non-empty typed text wins over the preset; whitespace-only text is not empty
                    // for TextUtils.isEmpty and is sent as typed. Example: three stars and an
                    // empty field send (3, 1, MEDIUM, the generally_good text).
                    String content = contentEditText.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        evaluationContent = content;
                    }
                    callBack.onPositiveHandler(level, grades, hostEstimateType, evaluationContent);
                    // The window closes only after the callback returns; the cancel branch closes
                    // it without calling anything.
                    dismiss();
                    break;
            }
        }
    };

    private void initView() {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.evaluation_popupwindow_fl, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置PopupWindow的可用大小
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootView);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.c55000000));
        setBackgroundDrawable(dw);
        //set subviews
        gradeOneView = (CheckBox) rootView.findViewById(R.id.evaluation_popupwindow_good_grade_one_checkbox);
        gradeTwoView = (CheckBox) rootView.findViewById(R.id.evaluation_popupwindow_good_grade_two_checkbox);
        gradeThreeView = (CheckBox) rootView.findViewById(R.id.evaluation_popupwindow_good_grade_three_checkbox);
        gradeFourView = (CheckBox) rootView.findViewById(R.id.evaluation_popupwindow_good_grade_four_checkbox);
        gradeFiveView = (CheckBox) rootView.findViewById(R.id.evaluation_popupwindow_good_grade_five_checkbox);
        contentEditText = (EditText) rootView.findViewById(R.id.evaluation_popupwindow_content_edittext);
        TextView positiveTextView = (TextView) rootView.findViewById(R.id.evaluation_alert_dialog_positive_textview);
        TextView negativeTextView = (TextView) rootView.findViewById(R.id.evaluation_alert_dialog_negative_textview);
        //init
        evaluationContent = mContext.getString(R.string.very_good);
        //set listeners
        gradeOneView.setOnClickListener(listener);
        gradeTwoView.setOnClickListener(listener);
        gradeThreeView.setOnClickListener(listener);
        gradeFourView.setOnClickListener(listener);
        gradeFiveView.setOnClickListener(listener);
        positiveTextView.setOnClickListener(listener);
        negativeTextView.setOnClickListener(listener);

    }

}
