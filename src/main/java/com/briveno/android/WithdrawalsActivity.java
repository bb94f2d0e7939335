/*
 * A withdrawal and refund screen whose layout, checks and server call all depend on the "type"
 * string passed in the starting intent: integrity_deposit, cash_award, account_balance,
 * integral_reward or service_revenue. onCreate reads the intent extras and the cached user and
 * Alipay account, then shows or hides views for that type. The confirm button runs confirm(),
 * which checks the amount and the payout choice and picks one of four POST requests. All four
 * requests share one response listener, which either finishes with RESULT_OK or shows a reminder
 * dialog first. Alipay account state (mQueryPayAccountModel, isAlipay) is shared by onCreate, the
 * bind dialog, the account picker result and the server responses, and updateAlipay redraws the
 * account panel from it.
 */
package com.briveno.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briveno.android.helper.FileHelper;
import com.briveno.android.layout.CustomRelLayout;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.QIntegralChangeRulesModel;
import com.briveno.android.model.QueryPayAccountModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 提现界面.<br>
 */
public class WithdrawalsActivity extends BaseActivity implements CustomRelLayout.OnKeyBoardStateListener {

	/**
	 * Reports soft keyboard show and hide events to onKeyBoardStateChange once onCreate registers
	 * this activity as its listener.
	 */
	@InjectView(R.id.withdrawals_rootview_rel)
    private CustomRelLayout rootView;
	@InjectView(R.id.withdrawals_content_container_rel)
    private RelativeLayout containerLayout;
	@InjectView(R.id.withdrawals_back_imageview)
    private ImageView backImageView;
	@InjectView(R.id.withdrawals_title_textview)
    private TextView titleTextView;
	@InjectView(R.id.withdrawals_tip_content_textview)
    private TextView tipContentTextView;
	@InjectView(R.id.withdrawals_tip_content_textview1)
    private TextView tipContentTextView1;
	@InjectView(R.id.withdrawals_tip_content_textview2)
    private TextView tipContentTextView2;
	@InjectView(R.id.withdrawals_tip_content_textview3)
    private TextView tipContentTextView3;
	@InjectView(R.id.withdrawals_tip_content_textview4)
    private TextView tipContentTextView4;
	@InjectView(R.id.withdrawals_exchange_amount_textview)
    private TextView exchangeAmountTextView;
	@InjectView(R.id.withdrawals_raised_textview)
    private TextView raisedTextView;
	@InjectView(R.id.withdrawals_withdrawal_amount_textview)
    private TextView inputTipTextView;
	@InjectView(R.id.withdrawals_amount_edittext)
    private EditText amountEditText;
	@InjectView(R.id.withdrawals_amount_imageview)
    private ImageView amountImageView;
	@InjectView(R.id.withdrawals_separate_strip_view)
    private View separateStripView;
	@InjectView(R.id.withdrawals_present_way_textview)
    private TextView presentWayTextView;
	@InjectView(R.id.withdrawals_checkbox)
    private CheckBox checkBox;
	@InjectView(R.id.withdrawals_bind_tip_textview)
    private TextView bindTipTextView;
	@InjectView(R.id.withdrawals_bind_immediately_textview)
    private TextView bindTextView;
	@InjectView(R.id.withdrawals_pay_container_lin)
    private LinearLayout payLayout;
	@InjectView(R.id.withdrawals_paypal_accounty_textview)
    private TextView paypalAccountyTextView;
	@InjectView(R.id.withdrawals_line_view1)
    private View lineView1;
	@InjectView(R.id.withdrawals_line_view2)
    private View lineView2;
	@InjectView(R.id.withdrawals_reminder_textview)
    private TextView reminderTextView;
	/**
	 * depositCheckBox and mentionCheckBox act as a pair: each one's listener unchecks the other,
	 * so at most one payout method is checked when a request is built.
	 */
	@InjectView(R.id.withdrawals_deposit_checkbox)
    private CheckBox depositCheckBox;
	@InjectView(R.id.withdrawals_deposit_checkbox_textview)
    private TextView depositTextView;
	@InjectView(R.id.withdrawals_mention_checkbox)
    private CheckBox mentionCheckBox;
	@InjectView(R.id.withdrawals_mention_checkbox_textview)
    private TextView mentionTextView;
	/**
	 * Confirm button: hidden while the soft keyboard is up, enabled and recoloured by checkBox,
	 * and re-enabled by errorListenerOther after a failed request.
	 */
	@InjectView(R.id.withdrawals_confirm_withdrawals_textview)
    private TextView confirmTextView;

    /**
     * Layout params of separateStripView. They are changed only for integrity_deposit, where the
     * strip is moved below the amount row.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Cached user model from the application. It supplies uid, and its member flag is cleared and
     * saved after a successful integrity_deposit refund.
     */
    private ApplicationModel applicationModel;

    // 用户id
    private int uid = 0;

    // 类型
    private String type;

    // 兑换积分
    private String exchangeIntegral;

    /**
     * Read from the "willintegral" extra in onCreate and only written to the log.
     */
    private String willintegral;

    // 订单编号
    private String orderNo;

    // 传入的金额
    private String withdrawAmounts;

    // 小数点格式
    private DecimalFormat df;

    // 兑换积分(int)
    private int integral = 0;

    // 可兑现金(double)
    private double amounts = 0;

    /**
     * Reused builder for the coloured amount lines. onCreate and updateView each replace it with a
     * new builder before setting it on a TextView.
     */
    private SpannableStringBuilder style = null;

    // 当前选择的支付宝账号
    private QueryPayAccountModel mQueryPayAccountModel;

    // 积分兑换规则
    private QIntegralChangeRulesModel qIntegralChangeRulesModel;

    // 判断用户是否绑定过支付宝
    private boolean isAlipay = false;

    /**
     * 初始化控件、获取数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The view fields are used only after setContentView, so every setup step below comes
		// after that call.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_view_rel);

        // These "0" defaults hold only until the getStringExtra calls below. A missing extra
        // overwrites them with null, not "0".
        exchangeIntegral = "0";
        willintegral = "0";
        orderNo = "0";
        withdrawAmounts = "0";
        Intent intent = getIntent();
        // Precondition: the intent must carry "type", because every branch below calls
        // type.equals(...) and a null would throw.
        type = intent.getStringExtra("type");
        willintegral = intent.getStringExtra("willintegral");
        withdrawAmounts = intent.getStringExtra("amounts");
        // Formats with at least two decimals and a '.' separator whatever the device locale, so
        // the formatted text can be parsed back with Double.valueOf.
        df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // Rounds the passed amount to two decimals. Example: "7.5" formats as "7.50" and parses
        // back to 7.5, and "0" formats as ".00", which still parses to 0.0. The "amounts" extra
        // must be a numeric string.
        amounts = Double.valueOf(df.format(Double.valueOf(withdrawAmounts)));
        Logger.d("WithdrawalsActivity-type->" + type);
        Logger.d("WithdrawalsActivity-withdrawAmounts->" + withdrawAmounts);
        Logger.d("WithdrawalsActivity-amounts->" + amounts);
        Logger.d("WithdrawalsActivity-willintegral->" + willintegral);
        Logger.d("WithdrawalsActivity-exchangeIntegral->" + exchangeIntegral);

        // If there is no cached user model, uid stays 0 and is still sent as "0" in every request.
        applicationModel = application.getApplicationModel();
        if (applicationModel != null) {
            uid = applicationModel.getUid();
        }
        // A cached account counts as bound only when its uid is non-zero. isAlipay then switches
        // updateAlipay from the bind prompt to the account row.
        mQueryPayAccountModel = application.getAlipayModel();
        if ((mQueryPayAccountModel != null) && (mQueryPayAccountModel.getUid() != 0)) {
            isAlipay = true;
            paypalAccountyTextView.setText(mQueryPayAccountModel.getAccount());
        }
        Logger.d("WithdrawalsActivity-mQueryPayAccountModel->" + mQueryPayAccountModel);

        // The cast assumes the strip sits in a RelativeLayout. The params are edited in place, so
        // the rule added below takes effect when the view is laid out.
        layoutParams = (RelativeLayout.LayoutParams) separateStripView.getLayoutParams();
        // Deposit refund: the amount is fixed to the passed value and cannot be edited, the "can
        // raise" line is hidden, and the strip moves below the amount container with a top margin.
        if (type.equals("integrity_deposit")) {
            orderNo = intent.getStringExtra("orderNo");
            tipContentTextView.setVisibility(View.GONE);
            raisedTextView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.withdrawals_withdrawal_amount_container_lin);
            layoutParams.topMargin = mResources.getDimensionPixelSize(R.dimen.dimen10);
            amountEditText.setText(withdrawAmounts);
            amountEditText.setEnabled(false);
            amountEditText.setFocusable(false);
            amountEditText.setFocusableInTouchMode(false);
        }
        // Points payout: swaps titles and hints to points wording and hides the payout method
        // choice. The "can raise" line stays hidden until updateView fills it from the exchange
        // rule.
        if (type.equals("integral_reward")) {
            titleTextView.setText(R.string.using_integral);
            tipContentTextView.setText(R.string.withdrawal_continue_reward_points_balance6);
            inputTipTextView.setText(R.string.withdrawal_amount1);
            amountEditText.setHint(R.string.withdrawal_amount2);
            raisedTextView.setVisibility(View.GONE);
            separateStripView.setVisibility(View.GONE);
            presentWayTextView.setVisibility(View.GONE);
            depositCheckBox.setVisibility(View.GONE);
            mentionCheckBox.setVisibility(View.GONE);
            depositTextView.setVisibility(View.GONE);
            mentionTextView.setVisibility(View.GONE);

            exchangeIntegral = intent.getStringExtra("exchangeIntegral");
            // The "exchangeIntegral" extra must be a whole-number string. Its value becomes the
            // points ceiling that confirm checks the entry against.
            integral = Integer.valueOf(exchangeIntegral);
            Logger.d("WithdrawalsActivity-exchangeIntegral->" + exchangeIntegral);
            Logger.d("WithdrawalsActivity-integral->" + integral);

            // Colours the characters from index 5 up to the length of the inserted points text.
            // Example: a 3-digit value such as "500" colours indexes 5 to 7.
            style = new SpannableStringBuilder(getString(R.string.can_exchange_amount_yuan, exchangeIntegral));
            style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 5, 5 + exchangeIntegral.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            exchangeAmountTextView.setText(style);
            exchangeAmountTextView.setVisibility(View.VISIBLE);

            // 可用积分兑换金额接口
            requestExchangetravIntegralChangeQuery1();
        }
        // Only integrity_deposit leaves the four extra tip lines visible; every other known type
        // hides them.
        if ((type.equals("cash_award")) || (type.equals("account_balance")) || (type.equals("integral_reward")) || (type.equals("service_revenue"))) {
            tipContentTextView1.setVisibility(View.GONE);
            tipContentTextView2.setVisibility(View.GONE);
            tipContentTextView3.setVisibility(View.GONE);
            tipContentTextView4.setVisibility(View.GONE);
        }
        // These three types never show the bind prompt from here. Their Alipay panel appears only
        // through updateAlipay when the mention box is checked.
        if ((type.equals("account_balance")) || (type.equals("integral_reward")) || (type.equals("service_revenue"))) {
            bindTipTextView.setVisibility(View.GONE);
            bindTextView.setVisibility(View.GONE);
            // integral_reward keeps the payout method views hidden after the block above hid them,
            // while the other two types show the deposit and mention choices.
            if (!type.equals("integral_reward")) {
                presentWayTextView.setVisibility(View.VISIBLE);
                depositCheckBox.setVisibility(View.VISIBLE);
                mentionCheckBox.setVisibility(View.VISIBLE);
                depositTextView.setVisibility(View.VISIBLE);
                mentionTextView.setVisibility(View.VISIBLE);
            }
        }
        // Service revenue is paid out in full: the field shows the passed amount and is locked.
        // The request sends withdrawAmounts, not the field text.
        if (type.equals("service_revenue")) {
            amountEditText.setText(withdrawAmounts);
            amountEditText.setEnabled(false);
            amountEditText.setFocusable(false);
            amountEditText.setFocusableInTouchMode(false);
        }

        // String.valueOf of the rounded double drops trailing zeros. Example: 7.5 shows as "7.5",
        // not "7.50". The colour span covers exactly that many characters from index 5.
        String chars = String.valueOf(amounts);
        style = new SpannableStringBuilder(getString(R.string.at_present_can_raised_yuan, chars));
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 5, 5 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        raisedTextView.setText(style);

        // The confirm button is enabled and coloured only while checkBox is checked, and greyed
        // and disabled otherwise.
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmTextView.setEnabled(true);
                    confirmTextView.setBackgroundColor(mResources.getColor(R.color.top_container_background_color));
                } else {
                    confirmTextView.setEnabled(false);
                    confirmTextView.setBackgroundColor(mResources.getColor(R.color.cE5E5E5));
                }
            }
        });

        // Checking deposit unchecks mention, which fires the mention listener with false and hides
        // the Alipay panel. The updateAlipay(false) call here hides it again. Unchecking deposit
        // does nothing.
        depositCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mentionCheckBox.setChecked(false);
                    updateAlipay(false);
                }

            }
        });

        // Checking mention unchecks deposit (whose listener ignores false) and shows the Alipay
        // panel or the bind prompt. Unchecking mention hides the panel.
        mentionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    depositCheckBox.setChecked(false);
                    updateAlipay(true);
                } else {
                    updateAlipay(false);
                }
            }
        });

        // These two types always pay out to Alipay and have no method choice, so the account panel
        // or the bind prompt is shown at once.
        if ((type.equals("integrity_deposit")) || (type.equals("cash_award"))) {
            updateAlipay(true);
        }

        // The container click hides the keyboard, and the keyboard listener hides the confirm
        // button while typing.
        rootView.setOnKeyBoardStateListener(this);
        containerLayout.setOnClickListener(onClickListener);
        backImageView.setOnClickListener(onClickListener);
        payLayout.setOnClickListener(onClickListener);
        bindTextView.setOnClickListener(onClickListener);
        confirmTextView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes this activity, the same object given as the last constructor argument of each
        // request here, so that pending requests are cancelled once the screen stops.
        cancelAll(this);
    }

    /**
     * 软键盘隐藏、弹出
     */
    @Override
    public void onKeyBoardStateChange(int state, int oldKeyBoardHeight) {
        // State 0 means the keyboard was hidden and state 1 that it was shown, as the log lines
        // say. Any other state leaves the button unchanged.
        switch (state) {
        case 0:
            Logger.d("WithdrawalsActivity-->软键盘隐藏");
            confirmTextView.setVisibility(View.VISIBLE);
            break;
        case 1:
            Logger.d("WithdrawalsActivity-->软键盘弹出");
            confirmTextView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Tapping empty space removes the keyboard from whichever view has focus. With no
            // focused view, nothing happens.
            case R.id.withdrawals_content_container_rel:
                // 隐藏软键盘
                View focusView = WithdrawalsActivity.this.getCurrentFocus();
                if (focusView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.withdrawals_back_imageview:
                finish();
                break;
            case R.id.withdrawals_bind_immediately_textview:
                showAddAlertDialog();
                break;
            // Opens the account list in "choose" mode. Request code 309 must match the case in
            // onActivityResult, which reads the picked account.
            case R.id.withdrawals_pay_container_lin:
                Intent intent = new Intent(WithdrawalsActivity.this, AlipayListActivity.class);
                intent.putExtra("type", "choose");
                startActivityForResult(intent, 309);
                break;
            case R.id.withdrawals_confirm_withdrawals_textview:
                confirm();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast: an empty amount for editable
     * types, no payout method for account_balance and service_revenue, then no Alipay account
     * where one is needed. After that the amount is parsed, checked against the ceiling for the
     * type, and sent.
     */
    private void confirm() {
        // service_revenue and integrity_deposit are left out of this check because their amount
        // field is filled in and locked in onCreate.
        if (((type.equals("account_balance")) || (type.equals("cash_award")) || (type.equals("integral_reward"))) && (TextUtils.isEmpty(amountEditText.getText().toString()))) {
            Util.toastMessage(WithdrawalsActivity.this, getString(R.string.input_withdrawal_amount), Toast.LENGTH_SHORT);
        } else if (((type.equals("account_balance")) || (type.equals("service_revenue"))) && (!depositCheckBox.isChecked()) && (!mentionCheckBox.isChecked())) {
            // Reached only when neither payout box is checked for the two types that must pick
            // between a deposit transfer and an Alipay transfer.
            Util.toastMessage(WithdrawalsActivity.this, getString(R.string.choose_mention_present_way), Toast.LENGTH_SHORT);
        } else if (((type.equals("integrity_deposit")) || (type.equals("cash_award")) || (mentionCheckBox.isChecked())) && (mQueryPayAccountModel == null)) {
            // The toast reuses the bind prompt's text. This check catches deposit refunds, cash
            // awards and Alipay transfers with no selected account, which also keeps the request
            // param builders from reading a null account.
            Util.toastMessage(WithdrawalsActivity.this, bindTipTextView.getText().toString(), Toast.LENGTH_SHORT);
        } else {
            // 其他情况
            // 保证金
            if (type.equals("integrity_deposit")) {

            }
            // 代金券
            if (type.equals("cash_award")) {

            }
            // 提现
            if ((type.equals("account_balance")) || (type.equals("integral_reward")) || (type.equals("service_revenue"))) {

            }
            // Text that is not a number, such as "." or "1,5", throws NumberFormatException and
            // gets the same "enter an amount" toast as an empty field.
            double temp;
            try {
                temp = Double.valueOf(amountEditText.getText().toString());
            } catch (NumberFormatException e) {
                Util.toastMessage(WithdrawalsActivity.this, getString(R.string.input_withdrawal_amount), Toast.LENGTH_SHORT);
                return;
            }
            // For points, the entry is a number of points checked against integral, the points
            // held. Example: with integral 500, entering 600 shows the maximum tip with 500 and
            // sends nothing.
            if (type.equals("integral_reward")) {
                // A zero entry is refused. The message is formatted with the money amount, not the
                // points ceiling.
                if (temp == 0) {
                    Util.toastMessage(WithdrawalsActivity.this, getString(R.string.the_amount_can_not1, amounts), Toast.LENGTH_SHORT);
                } else if (temp > integral) {
                    // Only when 0 < entry <= integral is a request sent. Since type is
                    // integral_reward here, the dispatch below always reaches
                    // requestExchangetravIntegralChange.
                    Util.toastMessage(WithdrawalsActivity.this, getString(R.string.maximum_extraction_tip1, integral), Toast.LENGTH_SHORT);
                } else {
                    if (type.equals("account_balance")) {
                        // 账户余额提现
                        requestExchangetravRewardWithdrawCash();
                    } else if (type.equals("service_revenue")) {
                        // 服务收入提现
                        requestExchangetravServeMoneyWithdraw();
                    } else if (type.equals("integral_reward")) {
                        // 可用积分奖励提现
                        requestExchangetravIntegralChange();
                    } else {
                        // 提交提现申请
                        requestExchangetravRechargebackapply();
                    }
                }
            } else {
                // Money types check against amounts, the rounded value from the intent. Example:
                // with amounts 7.5, entering 8 shows the maximum tip with 7.5, and entering 7.5 is
                // sent.
                if (temp == 0) {
                    Util.toastMessage(WithdrawalsActivity.this, getString(R.string.the_amount_can_not, amounts), Toast.LENGTH_SHORT);
                } else if (temp > amounts) {
                    Util.toastMessage(WithdrawalsActivity.this, getString(R.string.maximum_extraction_tip, amounts), Toast.LENGTH_SHORT);
                } else {
                    // integrity_deposit and cash_award fall through to the refund application
                    // request.
                    if (type.equals("account_balance")) {
                        // 账户余额提现
                        requestExchangetravRewardWithdrawCash();
                    } else if (type.equals("service_revenue")) {
                        // 服务收入提现
                        requestExchangetravServeMoneyWithdraw();
                    } else if (type.equals("integral_reward")) {
                        // 可用积分奖励提现
                        requestExchangetravIntegralChange();
                    } else {
                        // 提交提现申请
                        requestExchangetravRechargebackapply();
                    }
                }
            }
        }
    }

    /**
     * 提交提现申请
     */
    private void requestExchangetravRechargebackapply() {
        // Refund application: Rtype and Backtype are both 1 for a deposit or both 2 for a cash
        // award. A deposit sends the intent amount and order number, and a cash award sends the
        // typed amount.
        String url = "https://www.service.example/api/exchangetrav/rechargebackapply";
        // Shares one response listener and the button-restoring error listener with the other
        // three payout requests.
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerExchangetravRechargebackapply(), errorListenerOther(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                if (type.equals("integrity_deposit")) {
                    params.put("Rtype", "1");
                    // 备注类型（1诚信保证金）
                    params.put("Backtype", "1");
                    params.put("ROrderNo", orderNo);
                    params.put("Money", withdrawAmounts);
                } else if (type.equals("cash_award")) {
                    params.put("Rtype", "2");
                    // 备注类型（2代金券）
                    params.put("Backtype", "2");
                    params.put("Money", amountEditText.getText().toString());
                }
                // Payee name and account come from the selected Alipay account, which confirm has
                // already required to be non-null for these two types.
                params.put("Cname", mQueryPayAccountModel.getUserName());
                params.put("Account", mQueryPayAccountModel.getAccount());
                Logger.d("WithdrawalsActivity-params->" + params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request here sends the session cookie held by the application as its only
                // header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 账户余额提现
     */
    private void requestExchangetravRewardWithdrawCash() {
        // Account balance payout: Type 1 moves the typed money into the deposit and Type 2 sends
        // it to the selected Alipay account, with the payee's name and account added.
        String url = "https://www.service.example/api/exchangetrav/RewardWithdrawCash";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerExchangetravRechargebackapply(), errorListenerOther(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                params.put("Money", amountEditText.getText().toString());
                // At most one of the two boxes is checked, because their listeners uncheck each
                // other, and confirm requires one of them for this type. So exactly one Type value
                // is sent.
                if (depositCheckBox.isChecked()) {
                    // 转账至保证金
                    params.put("Type", "1");
                }
                if (mentionCheckBox.isChecked()) {
                    // 转账至支付宝
                    params.put("Type", "2");
                    params.put("Cname", mQueryPayAccountModel.getUserName());
                    params.put("Account", mQueryPayAccountModel.getAccount());
                }
                Logger.d("WithdrawalsActivity-params->" + params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 可用积分奖励提现
     */
    private void requestExchangetravIntegralChange() {
        // Points payout: posts the number of points as Num, not a money amount. The server
        // converts it using its own exchange rule.
        String url = "https://www.service.example/api/exchangetrav/IntegralChange";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerExchangetravRechargebackapply(), errorListenerOther(), this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Logger.d("qIntegralChangeRulesModel-->" + qIntegralChangeRulesModel);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                params.put("Num", amountEditText.getText().toString());
                // Both payout boxes stay hidden for integral_reward, so Type is added here only if
                // a box was checked by some other path.
                if (depositCheckBox.isChecked()) {
                    // 转账至保证金
                    params.put("Type", "1");
                }
                if (mentionCheckBox.isChecked()) {
                    // 转账至支付宝
                    params.put("Type", "2");
                    params.put("Cname", mQueryPayAccountModel.getUserName());
                    params.put("Account", mQueryPayAccountModel.getAccount());
                }
                Logger.d("WithdrawalsActivity-params->" + params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 服务收入提现
     */
    private void requestExchangetravServeMoneyWithdraw() {
        // Service revenue payout sends the full amount from the intent, which matches the locked
        // field shown to the user.
        String url = "https://www.service.example/api/exchangetrav/ServeMoneyWithdraw";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerExchangetravRechargebackapply(), errorListenerOther(), this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                params.put("Money", withdrawAmounts);
                if (depositCheckBox.isChecked()) {
                    // 转账至保证金
                    params.put("Type", "1");
                }
                if (mentionCheckBox.isChecked()) {
                    // 转账至支付宝
                    params.put("Type", "2");
                    params.put("Cname", mQueryPayAccountModel.getUserName());
                    params.put("Account", mQueryPayAccountModel.getAccount());
                }
                Logger.d("WithdrawalsActivity-params->" + params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 处理提现返回结果
     */
    private Listener<String> responseListenerExchangetravRechargebackapply() {
        // Handles the result of all four payout requests. Status 0 is success, 1 carries a server
        // message to toast, 2 means not logged in, and other statuses are ignored.
        return new Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("status");
                    String msg = null;
                    switch (state) {
                    case 0:
                        // Requires a "data" object on success. If it is missing, a JSONException
                        // is thrown and caught below, and no dialog or finish follows.
                        JSONObject data = jsonObject.getJSONObject("data");
                        Logger.d("WithdrawalsActivity-data->" + data);
                        // A refunded deposit clears the member flag in the cached user model and
                        // saves it, so other screens reading the saved model see the change.
                        if ((type.equals("integrity_deposit")) && (applicationModel != null)) {
                            applicationModel.setMemberFlag(0);
                            FileHelper.saveMobilePhoneMemory(mContext, applicationModel, FileHelper.APPLICATION_MODEL);
                        }
                        // A transfer into the deposit closes the screen at once with RESULT_OK. An
                        // Alipay payout or a deposit or cash-award refund first shows the reminder
                        // dialog, whose button sets the same result.
                        if (((type.equals("account_balance")) || (type.equals("integral_reward")) || (type.equals("service_revenue"))) && (depositCheckBox.isChecked())) {
                            WithdrawalsActivity.this.setResult(Activity.RESULT_OK);
                            WithdrawalsActivity.this.finish();
                        } else {
                            showReminderAlertDialog();
                        }
                        break;
                    case 1:
                        // The server's error message is shown as it is. If "error" or "msg" is
                        // missing, the parse fails and only a stack trace is printed.
                        JSONObject error = jsonObject.getJSONObject("error");
                        msg = error.getString("msg");
                        Util.toastMessage(WithdrawalsActivity.this, msg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        Util.toastMessage(WithdrawalsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged only. The loading state is owned by
                    // LoadingStringRequest, and the confirm button is not re-enabled on this path.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 可用积分兑换金额接口
     */
    private void requestExchangetravIntegralChangeQuery1() {
        // Fetches the points-to-money exchange rules. Only the session cookie is sent, with no
        // parameters, and failures use the shared errorListener rather than errorListenerOther.
        String url = "https://www.service.example/api/exchangetrav/integralChangeQuery1";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerIntegralChangeQuery1(), errorListener(), this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 处理积分兑换规则返回结果
     */
    private Listener<String> responseListenerIntegralChangeQuery1() {
        // On success only the first rule in the returned array is kept, and updateView turns the
        // passed points into the amount that can be raised.
        return new Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("status");
                    String msg = null;
                    JSONObject error;
                    String qIntegralChangeRules;
                    ObjectMapper objectMapper;
                    switch (state) {
                    case 0:
                        // Reads the rules as a raw string and parses that again with Jackson. A
                        // JSON null comes back from getString as the text "null", which is checked
                        // next.
                        qIntegralChangeRules = jsonObject.getJSONObject("data").getString("QIntegralChangeRules");
                        Logger.d("WithdrawalsActivity-QIntegralChangeRules->" + qIntegralChangeRules);
                        if (!qIntegralChangeRules.equals("null")) {
                            try {
                                objectMapper = new ObjectMapper();
                                // Any Jackson parse or mapping error is printed and dropped.
                                // qIntegralChangeRulesModel then stays unset and the raised line
                                // stays hidden.
                                QIntegralChangeRulesModel[] qIntegralChangeRulesModels = objectMapper.readValue(qIntegralChangeRules, QIntegralChangeRulesModel[].class);
                                if ((qIntegralChangeRulesModels != null) && (qIntegralChangeRulesModels.length > 0)) {
                                    qIntegralChangeRulesModel = qIntegralChangeRulesModels[0];
                                    updateView();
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
                        error = jsonObject.getJSONObject("error");
                        msg = error.getString("msg");
                        Util.toastMessage(WithdrawalsActivity.this, msg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        Util.toastMessage(WithdrawalsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * With a rule of IntegralNum points per Cash money, amounts = points / IntegralNum * Cash,
     * rounded to two decimals. Example: 500 points at 100 points per 1 gives 5.0, shown as "5.0".
     * When exchangeIntegral is "0", the intent amount is shown unchanged.
     */
    private void updateView() {
        if (!exchangeIntegral.equals("0")) {
            amounts = Double.valueOf(exchangeIntegral) / qIntegralChangeRulesModel.getIntegralNum();
            amounts = amounts * qIntegralChangeRulesModel.getCash();
            amounts = Double.valueOf(df.format(amounts));
        }
        String chars = String.valueOf(amounts);
        style = new SpannableStringBuilder(getString(R.string.at_present_can_raised_yuan, chars));
        style.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.cF47A00)), 5, 5 + chars.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Shows the raised line that onCreate hid for integral_reward, now holding the converted
        // amount.
        raisedTextView.setText(style);
        raisedTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Success dialog that cannot be dismissed by tapping outside. Its only button closes the
     * dialog, sets RESULT_OK and finishes, so the caller learns of the payout.
     */
    private void showReminderAlertDialog() {
        // 提交成功后提示
        final Dialog dialog = new Dialog(WithdrawalsActivity.this, R.style.CustomInputDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.reminder_tip_dialog_lin);
        dialog.show();

        TextView contentTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_content_textview);
        TextView knowTextView = (TextView) dialog.findViewById(R.id.reminder_tip_dialog_know_textview);
        contentTextView.setText(getString(R.string.your_mention_been_successful_check_alipay_account));
        knowTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result must be set before finish so that it reaches the caller's
                // onActivityResult.
                dialog.cancel();
                WithdrawalsActivity.this.setResult(Activity.RESULT_OK);
                WithdrawalsActivity.this.finish();
            }
        });
    }

    /**
     * 错误返回监听
     */
    protected ErrorListener errorListenerOther() {
        // Error path for the payout requests: restores the confirm button's enabled state and
        // colour, then picks a toast from the error message text.
        return new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                confirmTextView.setEnabled(true);
                confirmTextView.setBackgroundColor(mResources.getColor(R.color.top_container_background_color));
                String msg = error.getMessage();
                if (msg != null) {
                    // A message that mentions "hostname" shows the no-network text. Any other
                    // message, or a null one, shows the busy text.
                    if (msg.lastIndexOf("hostname") != -1) {
                        msg = getString(R.string.the_network_not_connected);
                    } else {
                        msg = getString(R.string.network_busy);
                    }
                } else {
                    msg = getString(R.string.network_busy);
                }
                Util.toastMessage(WithdrawalsActivity.this, msg, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * 查询支付宝账号
     */
    private void requestPayAccountQuery() {
        // Posts the uid to fetch the user's Alipay accounts. The response picks the default
        // account and refreshes the panel.
        String url = "https://www.service.example/api/exchangetrav/payAccountQuery";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerPayAccountQuery(), errorListener(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 处理支付宝账号查询返回结果
     */
    private Listener<String> responseListenerPayAccountQuery() {
        // On success, the account flagged DefaultAccount == 1 becomes the selection. Without one,
        // an account already selected is kept, or else the first in the list is used.
        return new Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("status");
                    String msg = null;
                    JSONObject error;
                    String queryPayAccount;
                    ObjectMapper objectMapper;
                    switch (state) {
                    case 0:
                        // A JSON null arrives from getString as the text "null", so that case
                        // skips parsing and leaves the current selection as it is.
                        queryPayAccount = jsonObject.getJSONObject("data").getString("QueryPayAccount");
                        if (!queryPayAccount.equals("null")) {
                            try {
                                objectMapper = new ObjectMapper();
                                QueryPayAccountModel[] queryPayAccountModels = objectMapper.readValue(queryPayAccount.toString(), QueryPayAccountModel[].class);
                                if ((queryPayAccountModels != null) && (queryPayAccountModels.length > 0)) {
                                    // The loop stops at the first account with DefaultAccount 1.
                                    // Later accounts that also carry that flag are never picked.
                                    for (QueryPayAccountModel queryPayAccountModel : queryPayAccountModels) {
                                        if (queryPayAccountModel.getDefaultAccount() == 1) {
                                            mQueryPayAccountModel = queryPayAccountModel;
                                            break;
                                        }
                                    }
                                    // Any non-empty list marks the user as bound, even if no
                                    // account is flagged as default.
                                    isAlipay = true;
                                    // 默认第一个支付宝为选择项
                                    if (mQueryPayAccountModel == null) {
                                        // Falls back to the first account only when no default was
                                        // found and nothing was selected before, so a null
                                        // selection is never shown.
                                        mQueryPayAccountModel = queryPayAccountModels[0];
                                    }
                                    Logger.d("WithdrawalsActivity-queryPayAccountModel->" + mQueryPayAccountModel);
                                    paypalAccountyTextView.setText(mQueryPayAccountModel.getAccount());
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Redraws the panel for the two types that always pay to Alipay, so the
                        // account row replaces the bind prompt when a list came back.
                        if ((type.equals("integrity_deposit")) || (type.equals("cash_award"))) {
                            updateAlipay(true);
                        }
                        break;
                    case 1:
                        error = jsonObject.getJSONObject("error");
                        msg = error.getString("msg");
                        Util.toastMessage(WithdrawalsActivity.this, msg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        Util.toastMessage(WithdrawalsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * flag true 显示支付宝帐号（未绑定时显示绑定提示语、绑定按钮） false 全部隐藏
     */
    private void updateAlipay(boolean flag) {
        // true with a bound account shows the account row, its divider lines and the reminder, and
        // hides the bind prompt. true with no account shows the bind prompt except for
        // integral_reward. false hides the whole panel.
        if (flag) {
            if (isAlipay) {
                payLayout.setVisibility(View.VISIBLE);
                lineView1.setVisibility(View.VISIBLE);
                lineView2.setVisibility(View.VISIBLE);
                reminderTextView.setVisibility(View.VISIBLE);
                bindTipTextView.setVisibility(View.GONE);
                bindTextView.setVisibility(View.GONE);

                // For the two always-Alipay types, the first divider is anchored below the
                // separator strip so the account row sits directly under it.
                if ((type.equals("integrity_deposit")) || (type.equals("cash_award"))) {
                    RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) lineView1.getLayoutParams();
                    tempLayoutParams.addRule(RelativeLayout.BELOW, R.id.withdrawals_separate_strip_view);
                    lineView1.requestLayout();
                }
            } else {
                // Unbound case: the account row is hidden and the bind prompt takes its place.
                payLayout.setVisibility(View.GONE);
                lineView1.setVisibility(View.GONE);
                lineView2.setVisibility(View.GONE);
                reminderTextView.setVisibility(View.GONE);
                if (!type.equals("integral_reward")) {
                    bindTipTextView.setVisibility(View.VISIBLE);
                    bindTextView.setVisibility(View.VISIBLE);
                }

                // The same anchoring as above, applied to the bind prompt, which is the top item
                // of the panel when no account is bound.
                if ((type.equals("integrity_deposit")) || (type.equals("cash_award"))) {
                    RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) bindTipTextView.getLayoutParams();
                    tempLayoutParams.addRule(RelativeLayout.BELOW, R.id.withdrawals_separate_strip_view);
                    bindTipTextView.requestLayout();
                }
            }
        } else {
            // Used when the deposit transfer is chosen or the mention box is unchecked, where no
            // Alipay details are needed.
            payLayout.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
            reminderTextView.setVisibility(View.GONE);
            bindTipTextView.setVisibility(View.GONE);
            bindTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 添加支付宝
     */
    private void showAddAlertDialog() {
        // Dialog for binding a new Alipay account. Unlike the success dialog, a tap outside closes
        // it without sending anything.
        final Dialog dialog = new Dialog(this, R.style.CustomInputDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.bound_alipay_alert_dialog_view_lin);
        dialog.show();

        final EditText realNameEditText = (EditText) dialog.findViewById(R.id.bound_alipay_alert_dialog_real_name_edittext);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.bound_alipay_alert_dialog_alipay_email_edittext);
        TextView confirmTextView = (TextView) dialog.findViewById(R.id.bound_alipay_alert_dialog_confirm_textview);
        confirmTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. Otherwise the tap is ignored and the dialog stays
                // open, with no message shown.
                if (!TextUtils.isEmpty(realNameEditText.getText().toString()) && !TextUtils.isEmpty(emailEditText.getText().toString())) {
                    dialog.cancel();
                    // 添加支付宝账户
                    requestExchangetravPayAccountAdd(realNameEditText.getText().toString(), emailEditText.getText().toString());
                }
            }
        });
    }

    /**
     * 添加支付宝账户
     *
     * @param name 姓名
     * @param account 支付宝账号
     */
    private void requestExchangetravPayAccountAdd(final String name, final String account) {
        // Posts the new account with Type "0" and Default "0". The response becomes the selected
        // account for this screen.
        String url = "https://www.service.example/api/exchangetrav/payAccountAdd";
        LoadingStringRequest request = new LoadingStringRequest(Method.POST, url, responseListenerPayAccountAdd(), errorListener(), this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Uid", String.valueOf(uid));
                params.put("Type", "0");
                params.put("Account", account);
                params.put("UserName", name);
                params.put("Default", "0");
                Logger.d("WithdrawalsActivity-params->" + params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(request);
    }

    /**
     * 添加支付宝账户返回结果
     */
    private Listener<String> responseListenerPayAccountAdd() {
        // On success the panel switches to the new account. A status 1 error shows the server's
        // message, and the bind prompt stays.
        return new Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int state = jsonObject.getInt("status");
                    String msg = null;
                    JSONObject error;
                    JSONObject data;
                    switch (state) {
                    case 0:
                        data = jsonObject.getJSONObject("data");
                        JSONObject payAccount = data.getJSONObject("PayAccount");
                        // The account is rebuilt from the PayAccount fields of the response, plus uid, and
                        // stored under ALIPAY_MODEL. It becomes the selected account, isAlipay is
                        // set, and the panel switches from the bind prompt to the account row.
                        mQueryPayAccountModel = new QueryPayAccountModel();
                        mQueryPayAccountModel.setId(payAccount.getInt("Id"));
                        mQueryPayAccountModel.setType(payAccount.getInt("Type"));
                        mQueryPayAccountModel.setAccount(payAccount.getString("Account"));
                        mQueryPayAccountModel.setPhone(payAccount.getString("Phone"));
                        mQueryPayAccountModel.setUserName(payAccount.getString("UserName"));
                        mQueryPayAccountModel.setDefaultAccount(payAccount.getInt("DefaultAccount"));
                        // The uid is set locally because onCreate treats a held account as bound
                        // only when its uid is non-zero.
                        mQueryPayAccountModel.setUid(uid);
                        FileHelper.saveMobilePhoneMemory(mContext, mQueryPayAccountModel, FileHelper.ALIPAY_MODEL);
                        Logger.d("WithdrawalsActivity-model->" + mQueryPayAccountModel);
                        isAlipay = true;
                        paypalAccountyTextView.setText(mQueryPayAccountModel.getAccount());
                        // Shows the account row even for types whose panel was hidden by the
                        // payout choice, because the bind button is reachable only while the
                        // prompt is visible.
                        updateAlipay(true);
                        break;
                    case 1:
                        error = jsonObject.getJSONObject("error");
                        msg = error.getString("msg");
                        Util.toastMessage(WithdrawalsActivity.this, msg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        Util.toastMessage(WithdrawalsActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Receives the account picked in the Alipay list, started with request code 309 from the pay
     * row click.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 309:// 选择支付宝
            Logger.d("WithdrawalsActivity-->request_code_alipaylist_activity");
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the list must return a QueryPayAccountModel under "model". It
                // replaces the selection that later payout requests use for Cname and Account.
                mQueryPayAccountModel = (QueryPayAccountModel) data.getSerializableExtra("model");
                paypalAccountyTextView.setText(mQueryPayAccountModel.getAccount());
            }
            break;
        default:
            break;
        }
    }

}
