/*
 * Title-less, non-cancelable dialog that shows a message from progress_dialog_view over a
 * transparent window background.
 */
package com.vallelia.cms.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallelia.cms.R;

public class CustomProgressDialog extends Dialog {
	TextView tvMsg;

	public CustomProgressDialog(Context context) {

		super(context);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog_view);
		View v = this.getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);
		tvMsg = (TextView) v.findViewById(R.id.tvMsg);
		setCancelable(false);

	}

	public void quitDialog() {
		dismiss();

	}

	/**
	 * Replaces Dialog's title handling by writing the text into the message view, because this
	 * dialog has no title bar.
	 */
	public void setTitle(String title) {
		tvMsg.setText("");
		tvMsg.setText(title);
	}
}
