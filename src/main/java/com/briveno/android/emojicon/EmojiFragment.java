/*
 * Shows a list of emojis as a grid and hands the tapped Emojicon to the host activity, which must
 * implement OnEmojiconClickedListener. newInstance stores a copy of the list in the fragment
 * arguments, and onCreateView reads that same list back for both the adapter and the click
 * handler, so grid positions and list indexes match. A cell whose first code point is the delete
 * placeholder is drawn as the delete image instead of text. The static input helper writes an
 * emoji into an EditText and needs no fragment instance.
 */
package com.briveno.android.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.briveno.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji keyboard; a tap goes to the activity's OnEmojiconClickedListener.
 */
public class EmojiFragment extends Fragment {

	/** The placeholder that stands for the delete key. */
	private static final int DELETE_CODE_POINT = 0x1f000;
	private static final String ARG_EMOJICONS = "emojicons";

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private OnEmojiconClickedListener mOnEmojiconClickedListener;

	public static EmojiFragment newInstance(List<Emojicon> emojicons) {
		EmojiFragment fragment = new EmojiFragment();
		Bundle args = new Bundle();
		// The list is copied into an ArrayList because putSerializable needs a Serializable value,
		// so later changes to the caller's list do not reach the fragment.
		args.putSerializable(ARG_EMOJICONS, new ArrayList<Emojicon>(emojicons));
		fragment.setArguments(args);
		return fragment;
	}

	/** Puts the emoji in place of the selection, or at the cursor. */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		Editable text = editText.getText();
		// A negative start means the EditText has no selection, so the emoji is appended at the
		// end.
		if (start < 0) {
			text.append(emojicon.getEmoji());
		} else {
			// min and max order the range because a backward selection has its end before its
			// start; start 7 with end 3 replaces characters 3 to 7.
			text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement the
		// listener.
		mOnEmojiconClickedListener = (OnEmojiconClickedListener) activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoji_gridview, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);
		// The click listener below indexes this same list, so a tap at position n returns the nth
		// Emojicon.
		final List<Emojicon> emojicons = (List<Emojicon>) getArguments().getSerializable(ARG_EMOJICONS);
		gridView.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, emojicons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused when the grid offers one; otherwise a new cell is
				// inflated.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
				}
				TextView iconView = (TextView) convertView.findViewById(R.id.emojicon_icon);
				String emoji = getItem(position).getEmoji();
				// Only the first code point is compared, so any emoji text that begins with
				// 0x1f000 is drawn as the delete key.
				if (Character.codePointAt(emoji, 0) == DELETE_CODE_POINT) {
					SpannableString delete = new SpannableString(" ");
					// The ImageSpan covers the single space (range 0 to 1), so the TextView shows
					// the delete drawable in place of the text.
					delete.setSpan(new ImageSpan(getContext(), R.drawable.emoji_delete), 0, 1, 0);
					iconView.setText(delete);
				} else {
					iconView.setText(emoji);
				}
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The delete placeholder is passed on like any other Emojicon, and the listener
				// decides what to do with it.
				mOnEmojiconClickedListener.onEmojiconClicked(emojicons.get(position));
			}
		});
		return view;
	}
}
