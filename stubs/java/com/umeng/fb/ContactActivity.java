// Replacement for Umeng feedback's contact screen; the contact details are kept on the device.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;

/** Lets the user leave a QQ number, e-mail or phone for the feedback team. */
public class ContactActivity extends Activity {

	private static final String KEY = "contact";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences(Conversation.PREFS, MODE_PRIVATE);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("联系方式");
		root.addView(title);
		final EditText contact = new EditText(this);
		contact.setHint("请留下QQ、邮箱或电话，以便我们回复您");
		contact.setText(prefs.getString(KEY, ""));
		root.addView(contact);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putString(KEY, contact.getText().toString().trim()).apply();
				finish();
			}
		});
		root.addView(save);
		setContentView(root);
	}
}
