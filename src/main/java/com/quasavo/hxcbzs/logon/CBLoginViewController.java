/*
 * Boxes 11 and 12 feed mobile and password through valueChangedWithTag. next checks both and only
 * then calls reqTransLogon. On success the session is built from the typed number and the returned
 * user id.
 */
package com.quasavo.hxcbzs.logon;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

/**
 * Logon with the mobile number and password. On success the session is set, the host's latest
 * app version is stored for settings, and the screen closes with result 1.
 */
public class CBLoginViewController extends CBTransBaseActivity {
	private String mobile = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		createCardWithTitle("用户登录", 1);
		createEditBoxWithTitle("手机号码", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Phone, 1, "请输入手机号码", null, null);
		createEditBoxWithTitle("登录密码", 12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Password, 1, "请输入登录密码", null, null);
		createButtonWithTitle("登录", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		setCardTitleWidthWithTag(1, dpToPx(90));

		setTitleText("登录");
		// Removes the home control from this screen; Navigation's onCreateOptionsMenu reads this
		// flag when it builds the menu.
		canGoHome = false;
		refreshPage();
	}

	private void next() {
		stopEditing();
		if (checkValidation()) {
			startIndicatorWithMessage("正在登录");
			mCBTrans.reqTransLogon(mobile, password, new CBTransRequest.TransListenerNew() {
				public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {
					stopIndicator();
					if (status == 0) {
						CBBusinessUtil.setUserSession(mobile, (String) object);
						// extras.get(0) is the single entry reqTransLogon adds after a successful
						// library call, and it is "" when the host sent no version.
						HXCBCommonJNI.share().prefsSetString(CBGlobal.PREF_LATEST_VERSION, (String) extras.get(0));
						// Result 1 tells the screen that opened this one with presentView that
						// logon succeeded.
						setResult(1);
						pop();
					} else {
						handleError(error);
					}
				}
			});
		}
	}

	/**
	 * Both fields are checked even when the first fails, so each box's note is updated in one
	 * pass.
	 */
	private boolean checkValidation() {
		boolean result = true;
		// The whole string must match: a 1 followed by exactly ten digits. So "12345678901"
		// passes, while a ten-digit "2345678901" or text with spaces fails.
		if (!mobile.matches("1\\d{10}")) {
			setEditBoxWithTag(11, "请输入11位手机号码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			result = false;
		} else {
			setEditBoxWithTag(11, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		if (password.length() == 0) {
			setEditBoxWithTag(12, "请输入登录密码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			result = false;
		} else {
			setEditBoxWithTag(12, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		return result;
	}

	@Override
	protected void valueChangedWithTag(int tag, String value) {
		if (tag == 11) {
			mobile = value;
		} else if (tag == 12) {
			password = value;
		}
	}
}
