/*
 * Shows a one-to-one chat with one friend, whose uid, avatar and URL-encoded nickname come from
 * the launching intent. History is fetched page by page over HTTP with the session cookie and
 * parsed with Jackson. Pages collect in a buffer list, and the list view shows that buffer
 * reversed; sent messages and EventBus pushes are added to both lists. A pull-down fetches the
 * next page from the id cursor left by the previous page, while scroll callbacks record where to
 * put the list back afterwards. The input bar switches between the soft keyboard and an emoji
 * pager, and a long press on a bubble opens a popup that copies its text.
 */
package com.briveno.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.LoadingStringRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnTouchBlankPositionListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kyleduo.icomet.message.Message;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.adapters.EmojiFragmentAdapter;
import com.briveno.android.adapters.ViewHolder;
import com.briveno.android.emojicon.EmojiFragment;
import com.briveno.android.emojicon.EmojiFragment.OnEmojiconClickedListener;
import com.briveno.android.emojicon.Emojicon;
import com.briveno.android.events.CustomEvent;
import com.briveno.android.layout.CustomLinLayout;
import com.briveno.android.model.ApplicationModel;
import com.briveno.android.model.ChatMessageModel;
import com.briveno.android.model.ChatPushMessageModel;
import com.briveno.android.utils.Logger;
import com.briveno.android.utils.Util;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Implements the emoji click callback so that chosen emojicons are typed into contentEditText or
 * act as a delete key.
 */
public class ChatActivity extends BaseActivity implements OnEmojiconClickedListener
{
    @InjectView(R.id.chat_rootview)
    private CustomLinLayout rootView;

    @InjectView(R.id.chat_title_textview)
    private TextView titleTextView;

    @InjectView(R.id.chat_back_imageview)
    private ImageView backImageView;

    @InjectView(R.id.chat_message_pull_refresh_listview)
    private PullToRefreshListView mPullToRefreshListView;

    @InjectView(R.id.chat_content_expression_imageview)
    private ImageView expressionImageView;

    @InjectView(R.id.chat_send_textview)
    private TextView sendTextView;

    @InjectView(R.id.chat_content_edittext)
    private EditText contentEditText;

    @InjectView(R.id.chat_pager_container_lin)
    private LinearLayout expressionContainer;

    @InjectView(R.id.chat_viewpager)
    private ViewPager viewPager;

    @InjectView(R.id.chat_iconpageindicator)
    private CirclePageIndicator indicator;

    /**
     * Holds messages in the order pages arrived, with sent and pushed messages inserted at index
     * 0. It is never cleared, so every loaded page is kept and the display list can be rebuilt
     * from it.
     */
    private List<ChatMessageModel> mTempChatMessageModelList;

    /**
     * Backs the adapter and is kept as the exact reverse of mTempChatMessageModelList: rebuilt by
     * reversal after each page, and appended at the end whenever the temp list gets an insert at
     * index 0.
     */
    private List<ChatMessageModel> mChatMessageModelList;

    private ListView mListView;

    /**
     * ChatMessageAdapter
     */
    private ChatMessageAdapter mAdapter;

    /**
     * 好友的UID
     */
    private String uid;

    /**
     * 最新消息的id
     */
    private String max_msg_id = "";

    /**
     * 自己的UID
     */
    private String myUid = "";

    /**
     * 自己的头像
     */
    private String myAvatar = "http://www.avatar-host.example:8781/img/uUfhof.300.jpg";

    /**
     * 朋友的头像
     */
    private String avatar;

    /**
     * 朋友的昵称
     */
    private String nickName;

    /**
     * True while input is in keyboard mode; expression() flips it and switches the emoji container
     * and the toggle icon to match.
     */
    private boolean chatStatus = true;


    /**
     * List position restored after a page loads while the user is away from the bottom; set when
     * scrolling settles at the bottom and never less than offsetPosition.
     */
    private int stop_position = 0;

    /**
     * Set by onScroll whenever the last row is visible and cleared once the idle handler has taken
     * stop_position; updateView restores stop_position only when this is false.
     */
    private boolean isLastRow = true;

    /**
     * 滑动到底部时可见的条目数
     */
    private int offsetPosition = 0;

    /**
     * Screen coordinates of the latest ACTION_DOWN, taken in dispatchTouchEvent before any child
     * sees the touch; the long-click handler shifts them in place to place the copy popup.
     */
    private float pointX;

    private float pointY;

    /**
     * 复制内容的复制框
     */
    private PopupWindow operatePopupWindow;

    /**
     * 需要复制的文本内容
     */
    private String copyContent;

    /**
     * 剪贴板
     */
    private ClipboardManager clipboardManager;

    /**
     * 消息列表是否有更新,以便外部Activity相应的更新
     */
    private boolean updateMessageList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.d("ChatActivity-onCreate->");
        // Registers for onEventMainThread pushes; the matching unregister is in onDestroy, so
        // pushed messages can reach updateView for the whole life of the activity.
        EventBus.getDefault().register(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        avatar = intent.getStringExtra("avatar");
        nickName = intent.getStringExtra("nickName");
        // Without an application model, myUid stays empty and myAvatar keeps its default, so only
        // a message with an empty sender counts as one's own.
        ApplicationModel applicationModel = application.getApplicationModel();
        if (applicationModel != null)
        {
            myUid = String.valueOf(applicationModel.getUid());
            myAvatar = applicationModel.getAvatar();
        }
        // The @InjectView fields are filled when the content view is set, so none of them can be
        // used before this call.
        setContentView(R.layout.chat_view_lin);
        try
        {
            // The nickname arrives URL-encoded and is decoded as UTF-8 before it is formatted into
            // the title string; the catch only covers an unsupported charset name.
            titleTextView.setText(getString(R.string.and_who_chat, URLDecoder.decode(nickName, "UTF-8")));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        mTempChatMessageModelList = new ArrayList<ChatMessageModel>();
        mChatMessageModelList = new ArrayList<ChatMessageModel>();
        mAdapter = new ChatMessageAdapter();
        // mListView is the inner ListView, used later for post() and setSelection(); the adapter
        // itself is set on the pull-to-refresh wrapper.
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setAdapter(mAdapter);
        /**
         * 下拉加载更多
         */
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-down requests the page after the current max_msg_id cursor; the header is
                // reset later through onRefreshComplete.
                requestChatMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            }
        });
        // A tap on empty list space closes both the emoji panel and the keyboard and consumes the
        // touch.
        mPullToRefreshListView.setOnTouchBlankPositionListener(new OnTouchBlankPositionListener()
        {
            @Override
            public boolean onTouchBlankPosition()
            {
                hideExpression();
                hideKeyboard();
                return true;
            }
        });
        /**
         * 列表滚到最底部
         */
        mPullToRefreshListView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                // When scrolling stops at the bottom, the first visible row is kept as the
                // position to return to. Example: 20 rows with rows 12 to 19 visible gives
                // offsetPosition 8 and stop_position 12; with 5 rows all visible from 0, the floor
                // raises stop_position to 5.
                case OnScrollListener.SCROLL_STATE_IDLE:
                    if (isLastRow)
                    {
                        stop_position = view.getFirstVisiblePosition();
                        if (stop_position < offsetPosition)
                        {
                            stop_position = offsetPosition;
                        }
                        // Cleared so that later page loads restore stop_position, until onScroll
                        // sees the bottom again.
                        isLastRow = false;
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The bottom row is visible when the first visible index plus the visible count
                // reaches the total, e.g. 12 + 8 >= 20.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                {
                    offsetPosition = visibleItemCount;
                    isLastRow = true;
                }
            }
        });
        // A tap in the input field only closes the emoji panel; the keyboard is left to the
        // EditText itself.
        contentEditText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideExpression();
            }
        });
        // The indicator is bound to the pager so that its dots follow the pager adapter's pages.
        EmojiFragmentAdapter adapter = new EmojiFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // First history request, sent with an empty max_msg_id.
        requestChatMessages();
        backImageView.setOnClickListener(onClickListener);
        expressionImageView.setOnClickListener(onClickListener);
        sendTextView.setOnClickListener(onClickListener);
    }

    /**
     * Every touch on the window passes through here first; only the down coordinates are kept, and
     * the event is always forwarded unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            pointX = ev.getX();
            pointY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Switches between emoji and keyboard input. In keyboard mode it hides the keyboard and, if
     * the panel is gone, resets the pager to page 0 and shows the panel with the write icon.
     * Otherwise it hides the panel, restores the expression icon and refocuses the field with the
     * keyboard. If the panel was already visible in keyboard mode, only the flag flips.
     */
    protected void expression()
    {
        if (chatStatus)
        {
            chatStatus = false;
            hideKeyboard();
            if (expressionContainer.getVisibility() == View.GONE)
            {
                viewPager.setCurrentItem(0);
                indicator.notifyDataSetChanged();
                expressionContainer.setVisibility(View.VISIBLE);
                expressionImageView.setImageResource(R.drawable.icon_chat_write);
            }
        }
        else
        {
            chatStatus = true;
            expressionContainer.setVisibility(View.GONE);
            expressionImageView.setImageResource(R.drawable.icon_chat_expression);
            contentEditText.requestFocus();
            inputMethodManager.showSoftInput(contentEditText, 0);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Logger.d("ChatActivity-->onStop");
        cancelAll(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.d("ChatActivity-->onDestroy");
        // The copy popup is created lazily on the first long press, so it exists here only if one
        // happened; it is dismissed and dropped.
        if (operatePopupWindow != null)
        {
            operatePopupWindow.dismiss();
            operatePopupWindow = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求和好友之间的聊天记录
     */
    private void requestChatMessages()
    {
        // Query: with is the friend's uid and max_msg_id is the paging cursor, empty on the first
        // load; both are appended as they are. The application's cookie is sent as the only
        // header.
        LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Method.GET, "https://www.chat-service.example/api/im/messages"
                + "?with=" + uid + "&max_msg_id=" + max_msg_id, responseListenerChatMessages(), errorListener(), this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(loadingStringRequest);
    }

    /**
     * Builds the listener for a history page. errno 0 parses data into a ChatMessageModel array
     * and passes a non-empty result to updateView; 1 shows the server's errmsg; 2 shows the
     * not-logged-in string; any other code does nothing.
     */
    private Listener<String> responseListenerChatMessages()
    {
        return new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The refresh header is reset whatever the response contains, including
                // unparseable text.
                onRefreshComplete();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.getInt("errno");
                    // A missing errno or errmsg throws JSONException, which is only printed, so no
                    // toast appears.
                    String errmsg = jsonObject.getString("errmsg");
                    switch (errno)
                    {
                    case 0:
                        // 获取消息列表成功
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty data array changes nothing, max_msg_id included, so the next
                        // pull sends the same request.
                        if (null != jsonArray && jsonArray.length() > 0)
                        {
                            ObjectMapper objectMapper = new ObjectMapper();
                            try
                            {
                                // Jackson maps the array from its org.json text form; parse,
                                // mapping or IO failures are printed and leave both lists
                                // untouched.
                                ChatMessageModel[] result = objectMapper.readValue(jsonArray.toString(),
                                        ChatMessageModel[].class);
                                if (null != result && result.length > 0)
                                {
                                    updateView(result);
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
                        }
                        break;
                    case 1:
                        // 获取消息列表出错
                        Util.toastMessage(ChatActivity.this, errmsg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        // 未登录
                        Util.toastMessage(ChatActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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
     * Merges a page into the lists. Each message is appended to the temp list, and max_msg_id
     * becomes the id of the page's last element; the display list is then rebuilt as the temp list
     * reversed. Example: page [f, e, d] then page [c, b, a] gives temp [f, e, d, c, b, a], display
     * [a, b, c, d, e, f], and a's id as max_msg_id.
     */
    private void updateView(final ChatMessageModel[] result)
    {
        int len = result.length;
        for (int i = 0; i < len; i++)
        {
            if (i == len - 1)
            {
                max_msg_id = result[i].getId();
            }
            mTempChatMessageModelList.add(result[i]);
        }
        len = mTempChatMessageModelList.size();
        mChatMessageModelList.clear();
        for (int i = len - 1; i >= 0; i--)
        {
            ChatMessageModel chatMessageModel = mTempChatMessageModelList.get(i);
            mChatMessageModelList.add(chatMessageModel);
        }
        mAdapter.notifyDataSetChanged();
        // When the user is not at the bottom, the selection is posted so that it runs after the
        // adapter change and jumps to stop_position; at the bottom the list stays where the data
        // change leaves it.
        if (!isLastRow)
        {
            mListView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.d("stop_position-1111->" + stop_position);
                    mListView.setSelection(stop_position);
                }
            });
        }
    }

    /**
     * Adds one sent or pushed message only if it came from the friend's uid or from myUid;
     * anything else is ignored. It goes to index 0 of the temp list and to the end of the display
     * list, which keeps one the reverse of the other. max_msg_id is not moved.
     */
    private void updateView(ChatMessageModel chatMessageModel)
    {
        if (chatMessageModel.getFrom().equals(uid) || chatMessageModel.getFrom().equals(myUid))
        {
            mTempChatMessageModelList.add(0, chatMessageModel);
            mChatMessageModelList.add(chatMessageModel);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击发送按钮
     */
    private void sendMessage()
    {
        // Empty input gets a toast and no request; whitespace-only text is not empty by this check
        // and is sent.
        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content))
        {
            Util.toastMessage(this, getString(R.string.cannot_be_empty, getString(R.string.send)), Toast.LENGTH_SHORT);
            return;
        }
        requestSend(content);
    }

    /**
     * 发送消息
     * @param content 消息内容
     */
    private void requestSend(final String content)
    {
        // Posts the friend's uid as uid2 and the raw text as form parameters, with the same cookie
        // header as the history request.
        LoadingStringRequest loadingStringRequest = new LoadingStringRequest(Method.POST, "https://www.chat-service.example/api/im/send",
                responseListenerSend(), errorListener(), this)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid2", uid);
                params.put("text", content);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", application.getCookie());
                return headers;
            }
        };
        executeRequest(loadingStringRequest);
    }

    /**
     * Builds the listener for a send. errno 1 and 2 show toasts as for history, and the input
     * keeps its text in every case except a successful parse.
     */
    private Listener<String> responseListenerSend()
    {
        return new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int errno = jsonObject.getInt("errno");
                    String errmsg = jsonObject.getString("errmsg");
                    switch (errno)
                    {
                    // Success first sets updateMessageList, before parsing, so the caller is told
                    // the list changed even if the returned data cannot be mapped. The parsed
                    // message then goes through updateView and the input is cleared.
                    case 0:
                        // 发送成功
                        updateMessageList = true;
                        JSONObject resultJSONObject = jsonObject.getJSONObject("data");
                        if (null != resultJSONObject)
                        {
                            try
                            {
                                ObjectMapper objectMapper = new ObjectMapper();
                                ChatMessageModel chatMessageModel = objectMapper.readValue(
                                        resultJSONObject.toString(), ChatMessageModel.class);
                                if (null != chatMessageModel)
                                {
                                    updateView(chatMessageModel);
                                    contentEditText.setText("");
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
                        }
                        break;
                    case 1:
                        // 发送失败
                        Util.toastMessage(ChatActivity.this, errmsg, Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        // 未登录
                        Util.toastMessage(ChatActivity.this, getString(R.string.not_logged), Toast.LENGTH_SHORT);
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
     * Renders mChatMessageModelList. A row whose sender equals myUid gets the self bubble with the
     * avatar on the right; every other row gets the friend's bubble and avatar on the left.
     */
    private class ChatMessageAdapter extends BaseAdapter
    {
        /**
         * Two sets of params are built once and shared by every row. Set 1 pins a 60dp avatar to
         * the right below the time with the text to its left; set 2 puts the avatar on the left
         * with a 10dp margin and the text to its right.
         */
        private LayoutParams avatarLayoutParams1 = new LayoutParams(Util.dip2px(mContext, 60),
                Util.dip2px(mContext, 60));

        private LayoutParams contentLayoutParams1;

        private LayoutParams avatarLayoutParams2;

        private LayoutParams contentLayoutParams2;

        public ChatMessageAdapter()
        {
            super();
            avatarLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            avatarLayoutParams1.addRule(RelativeLayout.BELOW, R.id.chat_send_message_item_time_textview);
            avatarLayoutParams1.rightMargin = Util.dip2px(mContext, 5);
            contentLayoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_send_message_item_avatar_imageview);
            contentLayoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.chat_send_message_item_avatar_imageview);
            contentLayoutParams1.rightMargin = Util.dip2px(mContext, 5);
            contentLayoutParams1.topMargin = Util.dip2px(mContext, 6);

            avatarLayoutParams2 = new LayoutParams(Util.dip2px(mContext, 60), Util.dip2px(mContext, 60));
            avatarLayoutParams2.addRule(RelativeLayout.BELOW, R.id.chat_send_message_item_time_textview);
            avatarLayoutParams2.leftMargin = Util.dip2px(mContext, 10);
            contentLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParams2.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_send_message_item_avatar_imageview);
            contentLayoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.chat_send_message_item_avatar_imageview);
            contentLayoutParams2.leftMargin = Util.dip2px(mContext, 5);
            contentLayoutParams2.topMargin = Util.dip2px(mContext, 6);
        }

        @Override
        public int getCount()
        {
            // The null check returns 0 rows before the list is created in onCreate.
            return mChatMessageModelList != null ? mChatMessageModelList.size() : 0;
        }

        @Override
        public ChatMessageModel getItem(int position)
        {
            return mChatMessageModelList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Rows are recycled, so every row property (layout params, background, avatar, text,
         * listeners) is set again on each call, whatever the view showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_listview_item_rel, parent,
                        false);
            }
            String avatar = null;
            CircleImageView avatarImageView = ViewHolder.get(convertView, R.id.chat_send_message_item_avatar_imageview);
            final TextView contentTextView = ViewHolder.get(convertView, R.id.chat_send_message_item_content_textview);
            TextView timeTextView = ViewHolder.get(convertView, R.id.chat_send_message_item_time_textview);
            ChatMessageModel chatMessageModel = mChatMessageModelList.get(position);
            if (chatMessageModel.getFrom().equals(myUid))
            {
                avatar = myAvatar;
                avatarImageView.setLayoutParams(avatarLayoutParams1);
                contentTextView.setBackgroundResource(R.drawable.chat_self_message_bg);
                contentTextView.setLayoutParams(contentLayoutParams1);
            }
            else
            {
                avatar = ChatActivity.this.avatar;
                avatarImageView.setLayoutParams(avatarLayoutParams2);
                contentTextView.setBackgroundResource(R.drawable.chat_other_message_bg);
                contentTextView.setLayoutParams(contentLayoutParams2);
            }
            // The avatar is myAvatar or the friend's, loaded through the shared ImageLoader with
            // the application's avatar options.
            ImageLoader.getInstance()
                    .displayImage(avatar, avatarImageView, MainApplication.avatarOptions);
            contentTextView.setText(chatMessageModel.getText());
            timeTextView.setText(Util.timeTransform(chatMessageModel.getTime()));
            // A tap on a row closes the emoji panel and keyboard, as a tap on empty list space
            // does.
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideExpression();
                    hideKeyboard();
                }
            });
            /**
             * 长按复制文本内容
             */
            contentTextView.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // The popup is inflated on the first long press and reused afterwards.
                    if (null == operatePopupWindow)
                    {
                        initPopupWindowView();
                    }
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    float tempX = location[0];
                    float tempY = location[1];
                    // pointX is the last touch-down. Left of the bubble's centre it moves 10 to
                    // the right; right of centre it moves back by half the width minus 10.
                    // Example: bubble at x 100, width 400, centre 300: a touch at 250 gives 260, a
                    // touch at 350 gives 160, and exactly at the centre it stays.
                    if (pointX < tempX + (v.getWidth() / 2))
                    {
                        pointX += 10;
                    }
                    else if (pointX > tempX + (v.getWidth() / 2))
                    {
                        pointX = pointX - (v.getWidth() / 2) + 10;
                    }
                    // A touch within 30 px of the bubble top lifts the popup by 35, any other
                    // touch by 60; e.g. top 500 and touch 520 gives 485. These changes overwrite
                    // the stored point, so a second long press without a new touch-down shifts it
                    // again.
                    if (pointY - tempY < 30)
                    {
                        pointY -= 35;
                    }
                    else
                    {
                        pointY -= 60;
                    }
                    operatePopupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, (int) pointX, (int) pointY);
                    // The text to copy is taken from this row now; the copy button reads it later.
                    copyContent = contentTextView.getText().toString();
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * An emoji whose first code point is 126976 acts as delete: a synthetic soft-keyboard
     * KEYCODE_DEL down event is dispatched to the input field. Any other emoji is inserted through
     * EmojiFragment.input.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon)
    {
        if (Character.codePointAt(emojicon.getEmoji(), 0) == 126976)
        {
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            contentEditText.dispatchKeyEvent(event);
        }
        else
        {
            EmojiFragment.input(contentEditText, emojicon);
        }
    }

    /**
     * 停止刷新头部
     */
    private void onRefreshComplete()
    {
        // The Handler is created on the calling thread, the main thread for these callbacks, and
        // resets the pull header 500 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * Each call schedules onRefreshComplete when the listener is built, i.e. when a request object
     * is constructed, and then returns the base class listener.
     */
    @Override
    protected ErrorListener errorListener()
    {
        onRefreshComplete();
        return super.errorListener();
    }

    /**
     * Acts only when the panel is visible, then restores the expression icon; chatStatus is left
     * as it is.
     */
    private void hideExpression()
    {
        if (expressionContainer.getVisibility() == View.VISIBLE)
        {
            expressionContainer.setVisibility(View.GONE);
            expressionImageView.setImageResource(R.drawable.icon_chat_expression);
        }
    }

    private void hideKeyboard()
    {
        inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
    }

    private OnClickListener onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            // Back closes the keyboard, resets the cursor and issues a first-page request. It then
            // returns updateMessageList to the caller with RESULT_OK and finishes.
            case R.id.chat_back_imageview:
                inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                max_msg_id = "";
                requestChatMessages();
                Intent intent = new Intent();
                intent.putExtra("updateMessageList", updateMessageList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.chat_content_expression_imageview:
                expression();
                break;
            case R.id.chat_send_textview:
                sendMessage();
                break;
            }
        }
    };

    /**
     * 渲染复制框
     */
    protected void initPopupWindowView()
    {
        // Inflates the copy popup at wrap-content size. Any touch on its content dismisses it but
        // returns false, so the copy button still gets its click.
        View customView = LayoutInflater.from(this).inflate(R.layout.chat_operate_popupwindow_lin, null, false);
        operatePopupWindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        operatePopupWindow.setOutsideTouchable(true);
        customView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (operatePopupWindow != null)
                {
                    operatePopupWindow.dismiss();
                }
                return false;
            }
        });
        TextView copyTextView = (TextView) customView.findViewById(R.id.chat_operate_popupwindow_copy_textview);
        copyTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes the text taken at the last long press to the clipboard, then closes the
                // popup.
                clipboardManager.setText(copyContent);
                if (operatePopupWindow != null)
                {
                    operatePopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted CustomEvent while the activity is
     * registered. Only type message_receiver is handled: its content object becomes a
     * ChatPushMessageModel and, when the protocol is im, goes to updateView, which still filters
     * by sender.
     */
    public void onEventMainThread(CustomEvent customEvent) throws JSONException
    {
        // 收到私信后,更新列表
        Logger.d("ChatActivity-CustomEvent->" + customEvent.type);
        Logger.d("ChatActivity-CustomEvent->" + customEvent.jsonObject);
        if (customEvent.type.equals("message_receiver"))
        {
            Logger.d("ChatActivity-->MESSAGE_RECEIVER");
            Message.Content content = (Message.Content) customEvent.jsonObject.get("content");
            Logger.d("ChatActivity-content->" + content);
            ChatPushMessageModel chatPushMessageModel = new ChatPushMessageModel(content);
            if (chatPushMessageModel.getProtocol().equals("im"))
            {
                updateView(chatPushMessageModel);
            }
        }
    }
}
