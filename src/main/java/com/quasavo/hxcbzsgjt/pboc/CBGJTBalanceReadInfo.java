/*
 * Collects the card PIN for a balance inquiry and sends the inquiry. The card data arrives as
 * transaction object 0, and the page shows it with a pinpad edit box tagged 51. Tapping the edit
 * box runs devicePinpad, which asks the device pinpad for a PIN block, stores it on the edit box
 * item, fills the field with a six-dot mask and then calls next itself. next checks that both the
 * mask and the PIN block are present and sends the inquiry. It then copies the two returned
 * balances into the shared tran object and pushes the account-balance screen with it.
 */
package com.quasavo.hxcbzsgjt.pboc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzgjt.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.util.ArrayList;

public class CBGJTBalanceReadInfo extends CBTransBaseActivity {
	/**
	 * Card data read on the previous screen; next adds the account balances to it before passing
	 * it on.
	 */
	private CBGJTBalanceObject tran;
	/**
	 * Holds the six-dot mask written after a pinpad success, not the digits; checkValidation only
	 * tests its length.
	 */
	private String pin = "";
	/**
	 * PIN block copied from the edit box item at the start of next; an empty value means no PIN
	 * was entered.
	 */
	private String pinBlock = "";
	/**
	 * Last view passed to devicePinpad, kept so the retry buttons in the alerts can reopen the
	 * pinpad on the same field.
	 */
	private View currentPinPadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		tran = (CBGJTBalanceObject) getTranObject(0);
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);

		// Card type 1 shows only the account number; any other type also shows the holder name and
		// the electronic cash balance from the card.
		if (tran.cardType == 1) {
			this.createCardWithTitle("磁条卡信息", 1);
			this.createLabelFieldWithTitle("主账号", 1,
					1, tran.pan, null, null);
		} else {
			this.createCardWithTitle("IC卡信息", 1);
			this.createLabelFieldWithTitle("主账号", 1,
					1, tran.pan, null, null);
			this.createLabelFieldWithTitle("姓名", 2,
					1, tran.holderName, null, null);
			this.createCardWithTitle(null, 2);
			this.createLabelFieldWithTitle("电子现金余额",
					5, 2,
					CBMoney.convertFromDouble(tran.balance), "元",
					null);
			this.setEmphasisedWithTag(5, true);
		}
		this.createCardWithTitle(null, 3);
		this.createEditBoxWithTitle("卡密码", 51,
				CBUICardItem.CBUIEditBoxType.CBUIEditBox_DigitPassword_Pinpad,
				3, "请按此处输入密码", null, null);

		this.setEditBoxWithTag(11, HXCBCommonJNI.share()
				.getPinKey(), HXCBCommonJNI.share().getKeyDiv(), tran.pan);

		this.createButtonWithTitle("查询账户余额", 21,
				CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next();
					}
				});
		// Tags 1 to 3 refer to the cards created above; card 2 gets a wider title column and a
		// unit column for the amount.
		this.setCardTitleWidthWithTag(1, dpToPx(90));
		this.setCardTitleWidthWithTag(2, dpToPx(150));
		this.setCardUnitWidthWithTag(2, dpToPx(30));
		this.setCardTitleWidthWithTag(3, dpToPx(90));
		this.setTitleText("余额查询");
		this.refreshPage();
	}

	private void next() {
		// Ends editing first so the edit box item is in its final state before its PIN block is
		// read.
		this.stopEditing();
		CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(51);
		pinBlock = item.pinpadPinblock;

		// Nothing is sent when validation fails, because checkValidation has already put the alert
		// note on the edit box.
		if (this.checkValidation()) {
			this.startIndicatorWithMessage("查询账户余额");
			mCBTrans.reqTransGJTBalance(CBBusinessUtil.getUserSessionUserId(),
					tran.getPayeeCardType(), tran.pan, tran.panSeqNo,
					tran.track2, tran.track3, tran.field55, pinBlock,
					new CBTransRequest.TransListenerNew() {
						@Override
						public void transReqResult(int error, Object object,
								HXCBCommonError hxcbError,
								ArrayList<Object> otherObjects) {
							CBGJTBalanceReadInfo.this.stopIndicator();
							if (error == 0) { // 交易成功
								if (object instanceof CBGJTBalanceObject) {
									CBGJTBalanceObject pboc = (CBGJTBalanceObject) object;
									// Only the two account balances are taken from the reply; the
									// card data already in tran is kept as it was read.
									tran.accountBalance = pboc.accountBalance;
									tran.accountAvailableBalance = pboc.accountAvailableBalance;
									// tran goes to the next screen as a string made by
									// CBGlobal.objectToString, the first push argument.
									push(CBGJTBananceReadAccountVC.class,
											new String[] { CBGlobal
													.objectToString(tran) });
								}
							} else {
								// Error code 34 offers a PIN retry, codes 43 and 44 only let the
								// user cancel, and every other code goes to handleError.
								switch (hxcbError.errorCode) {
								case 34: {
									CBGJTBalanceReadInfo.this
											.stopIndicator();
									CBGJTBalanceReadInfo.this
											.showAlertWithMessage(
													hxcbError
															.localizedErrorMessage(),
													null, "重输密码", "取消交易",
													new UIAlertView.AlertViewInterface() {
														@Override
														public void buttonWithIndex(
																int buttonIndex) {
															// Index 0 leaves the transaction through
															// homeBarButtonClicked; index 1 reopens the pinpad
															// on the saved view, which restarts the PIN and
															// inquiry cycle because a pinpad success calls next.
															if (buttonIndex == 0) {
																homeBarButtonClicked();
															} else if (buttonIndex == 1) {
																devicePinpad(currentPinPadView);
															}
														}
													});
									break;
								}
								case 43:
								case 44: {
									CBGJTBalanceReadInfo.this
											.stopIndicator();
									CBGJTBalanceReadInfo.this
											.showAlertWithMessage(
													hxcbError
															.localizedErrorMessage(),
													null, "取消交易", null,
													new UIAlertView.AlertViewInterface() {
														@Override
														public void buttonWithIndex(
																int buttonIndex) {
															homeBarButtonClicked();
														}
													});
									break;
								}
								default: {
									CBGJTBalanceReadInfo.this
											.handleError(hxcbError);
									break;
								}
								}
							}
						}
					});
		}
	}

	/*
	 * 检查输入是否正确
	 */
	private boolean checkValidation() {
		boolean ret = true;

		// Both checks must pass. First the field must hold six characters, which after a pinpad
		// success is the six-dot mask. Then the PIN block must be non-empty. Each failure sets the
		// same prompt note, and passing a check clears it.
		if (pin.length() != 6) {
			ret = false;
			this.setEditBoxWithTag(51, "请输入密码",
					CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
		} else {
			this.setEditBoxWithTag(51, null,
					CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);

			if (pinBlock.length() == 0) {
				ret = false;
				this.setEditBoxWithTag(51, "请输入密码",
						CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			} else {
				this.setEditBoxWithTag(51, null,
						CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			}
		}
		return ret;
	}

	@Override
	protected void devicePinpad(final View view) {
		currentPinPadView = view;
		final CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(51);
		// Clearing pin here means that if this pinpad request fails, a later next fails the length
		// check instead of reusing the old mask.
		if (view instanceof EditText) {
			((EditText) view).setText("");
			pin = "";
			item.value = "";
		}

		startIndicatorWithMessage("输入密码");
		// The indicator stays up until the pinpad callback stops it.
		mCBTrans.reqPinpadInputPinblock(1, 1, 0, 0, -1,
				tran.pan, 6, 20, new CBTransRequest.TransListenerNew() {
					@Override
					public void transReqResult(int error, Object object,
							HXCBCommonError hxcbError,
							ArrayList<Object> otherObjects) {
						CBGJTBalanceReadInfo.this.stopIndicator();
						if (error == 0) { // 交易成功
							// The PIN block is stored on the item, where next reads it back.
							item.pinpadPinblock = (String) object;
							String mask = "";
							// Builds six dots, so the length-6 check in checkValidation passes.
							for (int i = 0; i < 6; i++) {
								mask += "•";
							}
							((EditText) view).setText(mask);
							pin = mask;
							item.value = mask;
							// Submits the inquiry at once, so a successful PIN entry needs no
							// extra button press.
							next();
						} else {
							// Any pinpad error shows a retry-or-cancel alert with the same button
							// handling as error 34 in next.
							CBGJTBalanceReadInfo.this.showAlertWithMessage(
									"密码输入无效", null, "重输密码", "取消交易",
									new UIAlertView.AlertViewInterface() {
										@Override
										public void buttonWithIndex(
												int buttonIndex) {
											if (buttonIndex == 0) {
												homeBarButtonClicked();
											} else if (buttonIndex == 1) {
												devicePinpad(currentPinPadView);
											}
										}
									});
						}
					}
				});
	}
}
