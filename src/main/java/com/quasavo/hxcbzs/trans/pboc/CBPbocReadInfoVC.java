/*
 * Shows the bank card read from the reader with its electronic cash balance and asks for a
 * six-digit card password, then queries the account balance online. Typed text reaches
 * valueChangedWithTag, which keeps it in password; next checks its length, takes the pin block
 * from the edit box item and sends it with the card's track and chip data. On success the account
 * and available balances are copied into tran and the object is pushed, serialized, to
 * CBPbocReadAccountVC; on failure the pin-pad edit box is set up again and the error is handled.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

// Pboc 查询余额
public class CBPbocReadInfoVC extends CBTransBaseActivity {

	private CBPbocTranObject tran = null;

	private String password = "";
	private String pinBlock = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		tran = getPbocTranObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		createCardWithTitle("银行卡信息", 1);
		createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
		createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);
		createLabelFieldWithTitle("证件号码", 3, 1, tran.idNo, null, null);

		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("电子现金余额", 5, 2, CBMoney
				.convertFromDouble(tran.balance), "元", null);
		setEmphasisedWithTag(5, true);

		createCardWithTitle(null, 3);
		createEditBoxWithTitle("卡密码:", 11,
				CBUICardItem.CBUIEditBoxType.CBUIEditBox_DigitPassword, 3, "请输入卡密码", null, null);
		// Gives edit box 11 the pin key and key-div values from HXCBCommonJNI and the card's pan,
		// the same values set again after a failed query.
		setEditBoxWithTag(11, HXCBCommonJNI.share().getPinKey(),
				HXCBCommonJNI.share().getKeyDiv(), tran.pan);
		setCardTitleWidthWithTag(1, dpToPx(110));
		setCardTitleWidthWithTag(2, dpToPx(150));
		setCardUnitWidthWithTag(2, dpToPx(30));
		setCardTitleWidthWithTag(3, dpToPx(110));

		createButtonWithTitle("查询账户余额", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
					public void onClick(View v) {
						next();
					}
				});
		
		setTitleText("银行卡查询");
		refreshPage();
	}

	private void next() {
		if (checkValidation()) {

			CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(11);
			pinBlock = item.pinpadPinblock;

			// Without a pin block no request is sent and the page stays as it is.
			if (pinBlock != null) {
				startIndicatorWithMessage("查询账户余额");
				mCBTrans.reqTransPbocBalance(CBBusinessUtil
						.getUserSessionUserId(), tran.pan, tran.panSeqNo,
						tran.track2, tran.field55, pinBlock, new CBTransRequest.TransListener() {

							public void transReqResult(boolean isSuccess,
									Object param, HXCBCommonError error) {
								stopIndicator();

								if (isSuccess) {
									if (param instanceof CBPbocTranObject) {
										CBPbocTranObject pbocObj = (CBPbocTranObject) param;
										// The query result's balance field becomes the account
										// balance shown on the next page.
										tran.accountBalance = pbocObj.balance;
										tran.accountAvailableBalance = pbocObj.accountAvailableBalance;

										push(CBPbocReadAccountVC.class,
												new String[] { CBGlobal
														.objectToString(tran) });
									}
								} else {
									// 密码不成功,重新设密码控件
									setEditBoxWithTag(11, HXCBCommonJNI.share().getPinKey(),
											HXCBCommonJNI.share().getKeyDiv(), tran.pan);

									handleError(error);
								}
							}
						});
			}
		}
	}

	private boolean checkValidation() {
		boolean result = true;

		// The length comes from the last value seen in valueChangedWithTag; for example five typed
		// digits show the alert note and stop next, while six clear the note.
		if (password.length() != 6) {
			setEditBoxWithTag(11, "请输入6位卡密码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			result = false;
		} else {
			setEditBoxWithTag(11, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		return result;
	}

	@Override
	protected void valueChangedWithTag(int tag, final String value) {

		if (tag == 11) {
			password = value;
		}
	}
}
