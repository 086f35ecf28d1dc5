/*
 * Shows one progress dialog that cannot be cancelled. It is built on first use and reused after
 * that, so later calls only change its message, and dismiss does nothing until it has been shown.
 */
package com.quasavo.hxcbzs.custom.control.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wait indicator: one dialog whose message changes while it is shown.
 */
public class MBProgressHUD {
	private Context mContext;
	private ProgressDialog mDialog;

	public MBProgressHUD(Context context) {
		mContext = context;
	}

	public void showWaitDialog(String message) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			// The back key cannot close the dialog; only dismiss can.
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(message);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
