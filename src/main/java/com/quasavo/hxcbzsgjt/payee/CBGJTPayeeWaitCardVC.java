/*
 * Prompts the user to get a card reader ready, then on the next button runs three chained
 * asynchronous requests: online preparation, waiting for the reader to connect, and reading the
 * card. Each request starts only from the success callback of the one before it, and each failure
 * path stops the indicator and passes the error to handleError. A successful read copies the card
 * fields into a payee object, which is serialized and pushed to the read-info screen. A logon
 * result of 1 calls next again.
 */
package com.quasavo.hxcbzsgjt.payee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

public class CBGJTPayeeWaitCardVC extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		createImageWithImage(R.drawable.m36, 0);

		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});

		createNoteWithTitle("注意事项", 2, "1、请将⼿机蓝⽛打开,并与M36配对 。\n" + "2、请在M36上刷磁条卡或插入IC卡，如果刷磁条卡，磁条面应朝显示屏方向。如果是插IC卡，IC芯片面应朝上。\n"
				+ "3、准备好后请按继续按钮。");

		setTitleText("收款");
		refreshPage();
	}

	private void next() {
		// When the session check fails, nothing below runs; a later logon result reaching
		// onActivityResult calls next again.
		if (sessionIsValid()) {
			// The indicator stays up through all three requests, and every exit path below stops
			// it exactly once.
			startIndicatorWithMessage("等待刷/插卡");
			mCBTrans.reqTransOnlinePre(new CBTransRequest.TransListener() {
				public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
					if (isSuccess) {
						mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
							public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
								if (isSuccess) {//等待刷卡或者插卡
									mCBTrans.reqTransReadCardInfo(255, 30, new CBTransRequest.TransListenerNew() {
										public void transReqResult(int ret, Object object, HXCBCommonError error, ArrayList<Object> array) {
											// Stopped before ret is checked, so the indicator
											// clears whether or not the read succeeded.
											stopIndicator();
											if (ret == 0) {//读卡信息成功
												// If ret is 0 but the object is of another type, no
												// screen is pushed and no error is shown.
												if (object instanceof HXCBGJTCardObject) {
													HXCBGJTCardObject card = (HXCBGJTCardObject) object;
													CBGJTPayeeObject payeeObject = new CBGJTPayeeObject();
													payeeObject.cardType = card.cardType;
													payeeObject.pan = card.pan;
													// Only the holder name is trimmed; every other field
													// is copied unchanged.
													payeeObject.holderName = card.holderName.trim();
													payeeObject.idType = card.idType;
													payeeObject.idNo = card.idNo;
													payeeObject.panSeqNo = card.panSeqNo;
													payeeObject.track2 = card.track2;
													payeeObject.track3 = card.track3;
													payeeObject.field55 = card.field55;
													payeeObject.balance = card.balance;

													// The whole payee object travels to the next screen
													// as one serialized string in a one-element array.
													push(CBGJTPayeeReadInfoVC.class, new String[] { CBGlobal.objectToString(payeeObject) });
												}
											} else {
												handleError(error);
											}
										}
									});
								} else {//等待连接失败
									stopIndicator();
									handleError(error);
								}
							}
						});
					} else {//在线前准备失败
						stopIndicator();
						handleError(error);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the logon request code with result 1 restarts the flow; every result is still
		// passed on to super.
		if (requestCode == INTENT_CODE_LOGON && resultCode == 1) {
			next();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
