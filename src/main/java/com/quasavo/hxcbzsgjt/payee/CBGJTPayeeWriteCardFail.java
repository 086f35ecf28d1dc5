/*
 * Shows the details of a failed payee transaction and keeps trying to reverse it until the
 * reversal succeeds. The transaction object comes from getTranObject(0), and the failure reason
 * comes from index 1 of the "Values" string extra. A reversal starts automatically each time the
 * view appears, and the reversalOK flag decides whether the confirm button and the home bar button
 * may leave or must offer a retry instead. A reversal result of 0 or -109 sets the flag and
 * deletes the stored recovery entry for the transaction.
 */
package com.quasavo.hxcbzsgjt.payee;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

public class CBGJTPayeeWriteCardFail extends CBTransBaseActivity {
	public CBGJTPayeeObject tran;

	/**
	 * When null, the progress text shows only the generic cancelling message.
	 */
	private String failedReason = null;
	/**
	 * Stays false until a reversal returns 0 or -109, and blocks leaving the screen until then.
	 */
	private boolean reversalOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		tran = (CBGJTPayeeObject) getTranObject(0);
		if (tran != null) {
			// Index 1 of the "Values" array holds the reason that is prefixed to the progress
			// text.
			failedReason = getIntent().getStringArrayExtra("Values")[1];

			createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

			createErrorWithTitle("交易失败", 1, "请在下⼀个⼯作日查询银⾏卡交易或余额，如果已经扣账，请与银⾏联系。");
			createCardWithTitle("付款信息", 2);
			createLabelFieldWithTitle("付款账号", 21, 2, tran.pan, null, null);
			createLabelFieldWithTitle("付款金额", 22, 2, tran.payeeAmount, "元", null);
			createLabelFieldWithTitle("手续费", 23, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
			createCardWithTitle("收款信息", 3);
			createLabelFieldWithTitle("收款账号", 31, 3, tran.payeeCardNo, null, null);
			createLabelFieldWithTitle("收款账户名", 32, 3, tran.payeeHolderName, null, null);
			createButtonWithTitle("确认", 41, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
				public void onClick(View v) {
					next();
				}
			});

			canGoBack = false;
			setCardTitleWidthWithTag(1, dpToPx(90));
			setCardTitleWidthWithTag(2, dpToPx(90));
			setCardTitleWidthWithTag(3, dpToPx(90));

			setTitleText("收款");
			refreshPage();
			// Reset here so that the first viewAppear starts a reversal.
			reversalOK = false;
		}
	}

	private void next() {
		if (reversalOK) {
			super.homeBarButtonClicked();
		} else {
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface() {
				public void buttonWithIndex(int index) {
					// Only index 1 starts another reversal; any other index closes the alert and
					// leaves the screen blocked.
					if (index == 1) {
						reversal();
					}
				}
			});
		}
	}

	@Override
	protected void viewAppear() {
		super.viewAppear();
		// viewAppear runs each time the screen is shown, so an unfinished reversal is retried
		// automatically when the user returns.
		if (!reversalOK) {
			reversal();
		}
	}

	@Override
	protected void homeBarButtonClicked() {
		if (reversalOK) {
			super.homeBarButtonClicked();
		} else {
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface() {
				public void buttonWithIndex(int index) {
					if (index == 1) {
						reversal();
					}
				}
			});
		}
	}

	private void reversal() {
		if (failedReason != null) {
			startIndicatorWithMessage(failedReason + ", 正在取消交易");
		} else {
			startIndicatorWithMessage("正在取消交易");
		}

		// Reuses the card data, PIN block, tranKey and tranInfo captured earlier in the flow to
		// identify the transaction being reversed.
		mCBTrans.reqTransGJTPayReverse(CBBusinessUtil.getUserSessionUserId(), tran.getPayeeCardType(), tran.pan, 1, tran.panSeqNo, tran.track2, tran.track3, tran.pinBlock, tran.field55, tran.tranKey,
				tran.tranInfo, new CBTransRequest.TransListenerNew() {
					public void transReqResult(int ret, Object object, HXCBCommonError error, ArrayList<Object> array) {
						stopIndicator();
						// Return code -109 is handled exactly like 0.
						if (ret == 0 || ret == -109) {
							reversalOK = true;
							// Removing this preference means the transaction is not offered for
							// recovery again once it has been reversed.
							HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
							showAlertWithMessage("收款交易取消");
						} else {
							// On failure the screen stays blocked, and the alert offers the same
							// retry path as the buttons.
							showAlertWithMessage(error.localizedErrorMessage(), null, "重试", "取消", new UIAlertView.AlertViewInterface() {
								public void buttonWithIndex(int index) {
                                    if (index == 1){
                                        reversal();
                                    }
								}
							});
						}
					}
				});
	}
}
