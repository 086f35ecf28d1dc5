/*
 * Waits for a card on the paired reader and turns what it reads into the balance-inquiry object
 * for the PIN screen. next runs three device requests in a chain, each started only from the
 * success callback of the one before: an online preparation step, a wait for the reader
 * connection, and a card read. The busy indicator started in next stays up across the chain. It is
 * stopped on the first failure or when the card read returns. A successful read is copied into a
 * CBGJTBalanceObject and pushed to CBGJTBalanceReadInfo.
 */
package com.quasavo.hxcbzsgjt.pboc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

public class CBGJTBalanceWaitCardVC extends CBTransBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		this.createImageWithImage(R.drawable.m36, 0);

		this.createButtonWithTitle("下一步", 1,
				CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next();
					}
				});
		this.createNoteWithTitle("注意事项", 2,
				"1、请将\u2f3f机蓝\u2f5b打开,并与M36配对 。\n2、请在M36上刷磁条卡或插入IC卡，如果刷磁条卡，磁条面应朝显示屏方向。如果是插IC卡，IC芯片面应朝上。\n3、准备好后请按继续按钮。");
		this.setTitleText("余额查询");
		this.refreshPage();
	}

	private void next() {
		// Nothing starts without a valid session; onActivityResult calls next again when the logon
		// request returns result 1.
		if (this.sessionIsValid()) {
			this.startIndicatorWithMessage("等待刷/插卡");
			mCBTrans.reqTransOnlinePre(new CBTransRequest.TransListener() {
				@Override
				public void transReqResult(boolean success, Object object,
						HXCBCommonError error) {
					if (success) {
						mCBTrans.reqTransICRWaitConnect(10,
								new CBTransRequest.TransListener() {
									@Override
									public void transReqResult(boolean success,
											Object object, HXCBCommonError error) {
										if (success) {
											mCBTrans.reqTransReadCardInfo(255,
													30, new CBTransRequest.TransListenerNew() {
														@Override
														public void transReqResult(
																int error,
																Object object,
																HXCBCommonError hxcbError,
																ArrayList<Object> otherObjects) {
															CBGJTBalanceWaitCardVC.this
																	.stopIndicator();
															if (error == 0) { // 交易成功
																// A successful reply of any other type only stops
																// the indicator and leaves the screen as it is.
																if (object instanceof HXCBGJTCardObject) {
																	HXCBGJTCardObject card = (HXCBGJTCardObject) object;
																	CBGJTBalanceObject pbocObject = new CBGJTBalanceObject();
																	pbocObject.cardType = card.cardType;
																	pbocObject.pan = card.pan;
																	// The holder name is trimmed for display. The other
																	// fields, including the track data and field55, are
																	// copied unchanged for the later inquiry request.
																	pbocObject.holderName = card.holderName
																			.trim();
																	pbocObject.idType = card.idType;
																	pbocObject.idNo = card.idNo;

																	pbocObject.panSeqNo = card.panSeqNo;
																	pbocObject.track2 = card.track2;
																	pbocObject.track3 = card.track3;
																	pbocObject.field55 = card.field55;
																	pbocObject.balance = card.balance;

																	push(CBGJTBalanceReadInfo.class,
																			new String[] { CBGlobal
																					.objectToString(pbocObject) });
																}
															} else {
																CBGJTBalanceWaitCardVC.this
																		.handleError(hxcbError);
															}
														}
													});
										} else {
											CBGJTBalanceWaitCardVC.this
													.stopIndicator();
											CBGJTBalanceWaitCardVC.this
													.handleError(error);
										}
									}
								});
					} else {
						CBGJTBalanceWaitCardVC.this.stopIndicator();
						CBGJTBalanceWaitCardVC.this.handleError(error);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 from the logon request restarts the card wait, and every result is still
		// passed on to the base class afterwards.
		if (requestCode == INTENT_CODE_LOGON) {
			if (resultCode == 1) {
				next();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
