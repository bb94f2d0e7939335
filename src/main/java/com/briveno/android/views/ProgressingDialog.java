/*
 * Dialog in the ProgressingDialog style that shows the progressing_dialog layout, optionally with
 * a text resource.
 */
package com.briveno.android.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briveno.android.R;

public class ProgressingDialog extends Dialog {

    /**
     * Resource id of the text to show. 0, the default from the one-argument constructor, leaves
     * the text view as the layout defines it.
     */
    private int progressingTextRes;

    public ProgressingDialog(Context context) {
        super(context, R.style.ProgressingDialog);
    }

    public ProgressingDialog(Context context, final int progressingTextRes) {
        this(context);
        this.progressingTextRes = progressingTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progressing_dialog);
        if (progressingTextRes != 0) {
            TextView progressingText = (TextView) findViewById(R.id.progressing_text);
            progressingText.setVisibility(View.VISIBLE);
            progressingText.setText(progressingTextRes);
        }
    }
}
