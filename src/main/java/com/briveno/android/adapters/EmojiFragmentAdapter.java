/*
 * Splits the emoji from Expressions.DATA into pages of 28 for a view pager, each page built as an
 * EmojiFragment with one circle indicator icon per page. The constructor copies the emoji into
 * allEmojicons, inserts a placeholder into the last slot of every page, and recomputes the page
 * count from the grown list. getItem then slices that list by page index.
 */
package com.briveno.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briveno.android.R;
import com.briveno.android.emojicon.EmojiFragment;
import com.briveno.android.emojicon.Emojicon;
import com.briveno.android.emojicon.Expressions;
import com.briveno.android.utils.Util;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<Emojicon> allEmojicons;
	private List<Emojicon> emojicons;
	
	private int mCount = 28;
	private List<Integer> icons = new ArrayList<Integer>();
	private int mPager;
	private int len;
	private boolean bool = true;
	
	public EmojiFragmentAdapter(FragmentManager fm) {
		super(fm);
		
		allEmojicons = new ArrayList<Emojicon>();
		Collections.addAll(allEmojicons, Expressions.DATA);
		len = Expressions.DATA.length;
		mPager = (int)Math.ceil(Util.div(len, mCount, 2));
		len = len + mPager;
		
		// insert a placeholder into the last slot of each page
		for(int i = 0; i < len; i++) {
			
			// Placeholders land at indices 27, 55, 83 and so on, shifting later emoji forward so
			// each full page ends on one.
			if(i % mCount == mCount-1) {
				allEmojicons.add(i, Emojicon.fromCodePoint(0x1f000));
			}
		}
		len = allEmojicons.size();
		mPager = (int)Math.ceil(Util.div(len, mCount, 2));
		
		
		for(int i = 0; i < mPager; i++) {
			icons.add(R.drawable.circle_indicator);
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		
		emojicons = new ArrayList<Emojicon>();
		for(int j = 0; j < mCount; j++) {
			// Page 2, for example, takes indices 56 through 83; a short final page gets one
			// placeholder appended, but only while bool is still true, so no later call adds it
			// again.
			if((mCount * position + j) >= len) {
				if(bool) {
					bool = false;
					emojicons.add(Emojicon.fromCodePoint(0x1f000));
				}
			} else {
				emojicons.add(allEmojicons.get(mCount * position + j));
			}
		}
		
		return EmojiFragment.newInstance(emojicons);
	}

	@Override
	public int getCount() {
		return mPager;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getIconResId(int index) {
		return icons.get(index % icons.size());
	}
}
