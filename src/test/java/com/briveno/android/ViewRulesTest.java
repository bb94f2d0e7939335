/*
 * Checks two pieces of the chat screen's view logic. The emoji keyboard adapter must split
 * Expressions.DATA, in order, into three pages of 27 entries, each page followed by one extra
 * cell. EmojiFragment.input must put an emoji at the cursor or over the selection.
 * JudgeDate.isDate is checked separately for strict calendar parsing.
 */
package com.briveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.briveno.android.adapters.EmojiFragmentAdapter;
import com.briveno.android.emojicon.EmojiFragment;
import com.briveno.android.emojicon.Emojicon;
import com.briveno.android.emojicon.Expressions;
import com.briveno.android.views.time.JudgeDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	/** The keyboard's pages as the chat screen builds them, then a tap typed into the text. */
	@Test
	@SuppressWarnings("unchecked")
	public void pagesEndInDeleteAndTapsReplaceTheSelection() {
		EmojiFragmentAdapter adapter = new EmojiFragmentAdapter(null);
		assertEquals(3, adapter.getCount());
		int emojis = 0;
		for (int page = 0; page < 3; page++) {
			// Each page's fragment carries its cells as a serializable list under the "emojicons"
			// argument. The cast is unchecked because the bundle returns a plain Serializable.
			List<Emojicon> cells = (List<Emojicon>) adapter.getItem(page).getArguments().getSerializable("emojicons");
			assertEquals(28, cells.size());
			// The 28th cell is not a DATA entry. It is the same marker on every page, with code
			// point 0x1f000.
			assertEquals(0x1f000, Character.codePointAt(cells.get(27).getEmoji(), 0));
			for (Emojicon cell : cells.subList(0, 27)) {
				// The running index ties page p, cell i to DATA[27 * p + i], so page 2 ends at
				// DATA[80].
				assertEquals(Expressions.DATA[emojis++].getEmoji(), cell.getEmoji());
			}
		}
		// 3 pages × 27 cells = 81, so the pages show the first 81 DATA entries once each, in
		// order.
		assertEquals(81, emojis);
		assertEquals("\uD83D\uDE00", Expressions.DATA[0].getEmoji());
		assertEquals("\u2764", Expressions.DATA[80].getEmoji());

		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setText("abc");
		editText.setSelection(1);
		EmojiFragment.input(editText, Expressions.DATA[0]);
		assertEquals("a\uD83D\uDE00bc", editText.getText().toString());
		// The emoji takes two chars, a surrogate pair, so after the first insert the text is 5
		// chars long. Range 3..5 selects "bc", which the second input replaces.
		editText.setSelection(3, 5);
		EmojiFragment.input(editText, Expressions.DATA[80]);
		assertEquals("a\uD83D\uDE00\u2764", editText.getText().toString());
	}

	/** The pickers only parse a field's text when it is a real yyyy-MM-dd date. */
	@Test
	public void judgeDateIsStrict() {
		// 2016 is a leap year, so Feb 29 parses. That day doesn't exist in 2015, and trailing time
		// text or an empty string also fail.
		assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("2015-06-01 10:00", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
	}
}
