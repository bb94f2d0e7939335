/*
 * Feeds a contacts list with two row kinds: plain message entries with an icon, name and unread
 * badge, and chat entries with an avatar, nickname and unread badge. getItemViewType picks the
 * kind from each ContactsModel's message type. getView inflates the matching layout once, stores a
 * holder of its child views in the row's tag, and reuses that tag on later binds.
 * updateMessageCount and setMessageCountViewVisibility work on rows already built by getView,
 * reading the same tagged holders to change a badge without a full refresh, and avatar taps go to
 * the ICallBack set through setmCallBack.
 */
package com.briveno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briveno.android.MainApplication;
import com.briveno.android.R;
import com.briveno.android.model.ContactsModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 联系人适配器
 * 
 *
 */
public class ContactsAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference; getCount treats null as empty, but getItem, getItemViewType
	 * and getView index it directly.
	 */
	private List<ContactsModel> mContactsModelList;

	/**
	 * 消息
	 */
	public static final int TYPE_MESSAGE = 0;

	/**
	 * 聊天消息
	 */
	public static final int TYPE_CHAT_MESSAGE = 1;

	/**
	 * 回调接口
	 * 
	 *
	 */
	public interface ICallBack {
		/**
		 * Receives the tapped contact's uid, converted through Integer.valueOf.
		 */
		void onAvatarClickHandler(int uid);
	}
	

	/**
	 * 聊天消息ViewHolder
	 * 
	 *
	 */
	static class ChatMessageViewHolder {

		RoundedImageView avatarImageView;

		TextView nickNameTextView;

		TextView countTextView;

		TextView contentTextView;

		TextView timeTextView;
	}

	/**
	 * 消息ViewHolder
	 * 
	 *
	 */
	static class MessageViewHolder {

		ImageView iconImageView;

		TextView messageNameView;

		TextView messageCountView;
	}

	/**
	 * 最大类型
	 */
	private static final int TYPE_MAX_COUNT = TYPE_CHAT_MESSAGE + 1;

	private Context mContext = null;

	/**
	 * Stays null until setmCallBack is called; avatar clicks do nothing while it is null.
	 */
	private ICallBack mCallBack = null;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param contactsModelList
	 */
	public ContactsAdapter(Context context,
			List<ContactsModel> contactsModelList) {
		mContext = context;
		mContactsModelList = contactsModelList;
	}

	@Override
	public int getCount() {
		return mContactsModelList == null ? 0 : mContactsModelList.size();
	}

	@Override
	public ContactsModel getItem(int position) {
		return mContactsModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A message type of 0 selects the plain message row; every other value, negative ones
		// included, selects the chat row.
		return mContactsModelList.get(position).getMessageType() == 0 ? TYPE_MESSAGE
				: TYPE_CHAT_MESSAGE;
	}

	@Override
	public int getViewTypeCount() {
		// Returns 2, one per row kind, so the list only hands getView a recycled row built for the
		// same type, which keeps the tag casts below valid.
		return TYPE_MAX_COUNT;
	}
	
	public void setmCallBack(ICallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		ChatMessageViewHolder chatMessageViewHolder = null;
		MessageViewHolder messageViewHolder = null;
		// A new row gets its holder built and attached as the tag; a recycled row already carries
		// the holder made for its type, so only the matching holder variable is non-null
		// afterwards.
		if (convertView == null) {
			switch (type) {
			case TYPE_MESSAGE:
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.message_contacts_listview_item_other_rel,
								parent, false);

				messageViewHolder = new MessageViewHolder();
				messageViewHolder.iconImageView = (ImageView) convertView
						.findViewById(R.id.messages_comment_mine_imageview);
				messageViewHolder.messageNameView = (TextView) convertView
						.findViewById(R.id.messages_comment_mine_textview);
				messageViewHolder.messageCountView = (TextView) convertView
						.findViewById(R.id.message_comment_mine_count_textview);
				convertView.setTag(messageViewHolder);
				break;
			case TYPE_CHAT_MESSAGE:
				convertView = LayoutInflater
						.from(mContext)
						.inflate(R.layout.message_contacts_listview_item_rel,
								parent, false);
				chatMessageViewHolder = new ChatMessageViewHolder();
				chatMessageViewHolder.avatarImageView = (RoundedImageView) convertView
						.findViewById(R.id.message_contacts_listview_item_avatar_imageview);
				chatMessageViewHolder.countTextView = (TextView) convertView
						.findViewById(R.id.message_contacts_listview_item_count_textview);
				chatMessageViewHolder.nickNameTextView = (TextView) convertView
						.findViewById(R.id.message_contacts_listview_item_nickname_textview);
				chatMessageViewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.message_contacts_listview_item_content_textview);
				chatMessageViewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.message_contacts_listview_item_time_textview);

				convertView.setTag(chatMessageViewHolder);
				break;
			}

		} else {
			switch (type) {
			case TYPE_MESSAGE:
				messageViewHolder = (MessageViewHolder) convertView.getTag();
				break;
			case TYPE_CHAT_MESSAGE:
				chatMessageViewHolder = (ChatMessageViewHolder) convertView
						.getTag();
				break;
			}
		}

		ContactsModel contactsModel = mContactsModelList.get(position);
		if (contactsModel != null) {
			String avatar = null;
			int count = 0;
			switch (type) {
			case TYPE_MESSAGE:
				messageViewHolder.iconImageView.setImageDrawable(contactsModel
						.getIconDrawable());
				// Names are URL-decoded as UTF-8; if decoding throws, the row keeps whatever text
				// the recycled view already had.
				try {
					messageViewHolder.messageNameView.setText(URLDecoder
							.decode(contactsModel.getMessageName(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				count = contactsModel.getMessageCount();
				// A zero count hides the badge; counts of 100 or more show "99+", so 7 shows "7"
				// and 150 shows "99+".
				if (count == 0) {
					messageViewHolder.messageCountView
							.setVisibility(View.GONE);
				} else {
					messageViewHolder.messageCountView
							.setVisibility(View.VISIBLE);

					if (count >= 100) {
						messageViewHolder.messageCountView.setText("99+");
					} else {
						messageViewHolder.messageCountView.setText(String
								.valueOf(count));
					}
				}
				break;
			case TYPE_CHAT_MESSAGE:
				avatar = contactsModel.getAvatar();
				count = contactsModel.getUnread();
				// Universal Image Loader fetches the avatar URL in the background, using the
				// shared avatarOptions from MainApplication.
				ImageLoader.getInstance().displayImage(avatar,
						chatMessageViewHolder.avatarImageView,
						MainApplication.avatarOptions);
				if (count == 0) {
					chatMessageViewHolder.countTextView.setVisibility(View.GONE);
				} else {
					chatMessageViewHolder.countTextView
							.setVisibility(View.VISIBLE);
					if (count >= 100) {
						chatMessageViewHolder.countTextView.setText("99+");
					} else {
						chatMessageViewHolder.countTextView.setText(String.valueOf(count));
					}
				}
				try {
					chatMessageViewHolder.nickNameTextView.setText(URLDecoder.decode(contactsModel.getName(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Content and time are blanked on every bind, so recycled chat rows never show
				// another contact's text there.
				chatMessageViewHolder.contentTextView.setText("");
				chatMessageViewHolder.timeTextView.setText("");
				
				// A new listener replaces the avatar's previous one on each bind; it looks up the
				// item at click time, so it sees the list's contents at that moment rather than at
				// bind.
				chatMessageViewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mCallBack != null) {
							ContactsModel contactsModel = mContactsModelList.get(position);
							mCallBack.onAvatarClickHandler(Integer.valueOf(contactsModel.getUid()));
						}
					}
				});
				break;
			}
		}
		return convertView;
	}

	/**
	 * 更新信息未读数量
	 * 
	 * @param view
	 * @param count
	 */
	public void updateMessageCount(View view, int count) {
		// The view must be a plain message row built by getView, since its tag is cast to
		// MessageViewHolder. The badge is made visible for any count, 0 included, and uses the
		// same 99+ cap as getView.
		MessageViewHolder holder = (MessageViewHolder) view.getTag();
		holder.messageCountView.setVisibility(View.VISIBLE);
		if (count >= 100) {
			holder.messageCountView.setText("99+");
		} else {
			holder.messageCountView.setText(String.valueOf(count));
		}
	}

	/**
	 * 将消息条目未读信息隐藏
	 * 
	 * @param view
	 * @param type
	 */
	public void setMessageCountViewVisibility(View view, int type) {

		// The caller's type must match the row's kind, since it decides which holder class the tag
		// is cast to; a null view or an unknown type does nothing.
		switch (type) {
		case TYPE_MESSAGE:
			if (view != null) {
				MessageViewHolder holder = (MessageViewHolder) view.getTag();
				holder.messageCountView.setVisibility(View.GONE);
			}
			break;
		case TYPE_CHAT_MESSAGE:
			if (view != null) {
				ChatMessageViewHolder holder = (ChatMessageViewHolder) view
						.getTag();
				holder.countTextView.setVisibility(View.GONE);
			}
			break;
		}
	}
}
