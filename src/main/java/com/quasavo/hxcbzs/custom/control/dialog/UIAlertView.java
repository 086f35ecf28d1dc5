package com.quasavo.hxcbzs.custom.control.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert with a cancel button (index 0) and an ok button (index 1). A null title leaves that
 * button out; a null listener lets the button only close the alert.
 */
public class UIAlertView {
	public interface AlertViewInterface {
		void buttonWithIndex(int index);
	}

	private AlertDialog.Builder mBuilder;

	public UIAlertView(Context context, int theme) {
		mBuilder = new AlertDialog.Builder(context, theme);
		mBuilder.setCancelable(false);
	}

	public void setTitleWithMessage(String title, String message,
			String cancelTitle, String okTitle,
			final AlertViewInterface listener) {
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
		if (cancelTitle != null) {
			mBuilder.setNegativeButton(cancelTitle, newClickListener(0, listener));
		}
		if (okTitle != null) {
			mBuilder.setPositiveButton(okTitle, newClickListener(1, listener));
		}
	}

	private DialogInterface.OnClickListener newClickListener(final int index,
			final AlertViewInterface listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.buttonWithIndex(index);
				}
			}
		};
	}

	public void show() {
		mBuilder.show();
	}
}
