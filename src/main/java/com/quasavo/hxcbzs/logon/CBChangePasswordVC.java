/*
 * Collects the old password, the new password and its confirmation from three password boxes. Tags
 * 11 to 13 route their text into the fields through valueChangedWithTag. The button runs next,
 * which checks the fields and then sends the session user id with the old and new passwords
 * through CBTransRequest. On success an alert appears whose one button closes the screen; a
 * failure goes to handleError.
 */
package com.quasavo.hxcbzs.logon;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

/**
 * Changes the logon password: the host checks the old one and stores the new one.
 */
public class CBChangePasswordVC extends CBTransBaseActivity {
	/**
	 * These fields are updated only by valueChangedWithTag and start as "", so the length checks
	 * below never see null.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	private String newPasswordAgain = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);
		createCardWithTitle(null, 1);
		createEditBoxWithTitle("原密码", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Password, 1, "请输入原密码", null, null);
		createEditBoxWithTitle("新密码", 12, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Password, 1, "请输入新密码", null, null);
		createEditBoxWithTitle("确认新密码", 13, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Password, 1, "请再次输入新密码", null, null);
		createButtonWithTitle("确认修改", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		setCardTitleWidthWithTag(1, dpToPx(100));

		setTitleText("修改用户密码");
		refreshPage();
	}

	private void next() {
		stopEditing();
		if (checkValidation()) {
			startIndicatorWithMessage("正在修改密码");
			// Only the old and new passwords are sent; the confirmation is checked on this screen
			// and goes no further.
			mCBTrans.reqTransChangePassword(CBBusinessUtil.getUserSessionUserId(), oldPassword, newPassword, new CBTransRequest.TransListenerNew() {
				public void transReqResult(int status, Object object, HXCBCommonError error, ArrayList<Object> extras) {
					stopIndicator();
					if (status == 0) {
						showAlertWithMessage("密码修改成功", null, "确认", null, new UIAlertView.AlertViewInterface() {
							public void buttonWithIndex(int index) {
								pop();
							}
						});
					} else {
						handleError(error);
					}
				}
			});
		}
	}

	private boolean checkValidation() {
		boolean result = true;
		// Using &= rather than && runs every check, so each box's note is set or cleared in one
		// pass. With all three boxes empty, boxes 11 and 12 both get their prompt while box 13 is
		// cleared, since "" equals "".
		result &= checkEmpty(11, oldPassword, "请输入原密码");
		result &= checkEmpty(12, newPassword, "请输入新密码");
		if (!newPasswordAgain.equals(newPassword)) {
			setEditBoxWithTag(13, "两次输入的新密码不一致", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			result = false;
		} else {
			setEditBoxWithTag(13, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		return result;
	}

	private boolean checkEmpty(int tag, String value, String note) {
		// The text is not trimmed, so a password made only of spaces counts as filled.
		setEditBoxWithTag(tag, value.length() == 0 ? note : "", value.length() == 0 ? CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert
				: CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		return value.length() > 0;
	}

	@Override
	protected void valueChangedWithTag(int tag, String value) {
		if (tag == 11) {
			oldPassword = value;
		} else if (tag == 12) {
			newPassword = value;
		} else if (tag == 13) {
			newPasswordAgain = value;
		}
	}
}
