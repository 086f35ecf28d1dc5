/*
 * Drives the home screen of this variant. onCreate sets the native transaction mode through
 * HXCBCommonJNI, registers a local receiver for the ICRConnect and ICRPrintConnect actions, and
 * calls reqTransICRWaitConnect. The menu is two pages of maps keyed "text" and "icon", and taps
 * are routed by page and position to the payee or balance screens. An unfinished payee transaction
 * is kept in native preferences under PREF_GJTPAYEE_RECOVER_TRAN as a serialized CBGJTPayeeObject.
 * recoverTran reads it and, after a session check and a prompt, resumes at the step named by its
 * recoverAction; each step saves its action before sending its request, and success removes the
 * record.
 */
package com.quasavo.hxcbzsgjt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMainViewController;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject.CBGJTPayeeRecoverAction;
import com.quasavo.hxcbzs.trans.model.CBMainLogo;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWaitCardVC;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWriteCardFail;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWriteCardOK;
import com.quasavo.hxcbzsgjt.pboc.CBGJTBalanceWaitCardVC;
import com.quasavo.hxcbzsgjt.settings.CBSettingsViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GJTMainViewController extends CBMainViewController {
	public static String ICRConnect = "ICRConnect";
	public static String ICRPrintConnect = "ICRPrintConnect";
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver ICRDeviceConnectReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleText("管家通");
		// 设置为管家通
		HXCBCommonJNI.share().transUserType(3);
		HXCBCommonJNI.share().transPinPadMode(2);
		HXCBCommonJNI.share().transConnectDevice(2);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ICRConnect);
		intentFilter.addAction(ICRPrintConnect);
		ICRDeviceConnectReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		localBroadcastManager.registerReceiver(ICRDeviceConnectReceiver,
				intentFilter);
		this.waitConnect();
	}

	private void waitConnect() {
		CBTransRequest.getInstance().reqTransICRWaitConnect(0,
				new CBTransRequest.TransListener() {

					@Override
					public void transReqResult(boolean success, Object data,
							HXCBCommonError error) {
					}
				});
	}

	@Override
	protected void backBarButtonClicked() {
		// On this screen the back button opens the settings screen instead of popping.
		this.push(CBSettingsViewController.class);
	}

	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		// Pairs with the registerReceiver call in onCreate on the same local broadcast manager.
		localBroadcastManager.unregisterReceiver(ICRDeviceConnectReceiver);
	};

	@Override
	protected List<Integer> getAdvsData() {
		return new ArrayList<Integer>(Arrays.asList(R.drawable.ad_01,
				R.drawable.ad_02, R.drawable.ad_03));
	}

	@Override
	protected List<List<Map<String, Object>>> getListData() {
		// Each inner list becomes one page. With the data here the result is [[{text: 收款, icon:
		// payee}], [{text: 余额查询, icon: pboc_query}]], which is two pages, matching the two titles
		// from getViewPagerTitle.
		List<List<CBMainLogo>> listData_cb = new ArrayList<List<CBMainLogo>>();
		List<CBMainLogo> item1 = new ArrayList<CBMainLogo>(
				Arrays.asList(new CBMainLogo("收款", com.quasavo.hxcbzgjt.R.drawable.payee)));
		listData_cb.add(item1);
		List<CBMainLogo> item2 = new ArrayList<CBMainLogo>(
				Arrays.asList(new CBMainLogo("余额查询", R.drawable.pboc_query)));
		listData_cb.add(item2);
		List<List<Map<String, Object>>> listData = new ArrayList<List<Map<String, Object>>>();
		for (List<CBMainLogo> listcb : listData_cb) {
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
			for (CBMainLogo mainLogo : listcb) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", mainLogo.getName());
				map.put("icon", mainLogo.getImageId());
				listMap.add(map);
			}
			listData.add(listMap);
		}
		return listData;
	}

	@Override
	protected List<String> getViewPagerTitle() {
		return new ArrayList<String>(Arrays.asList("生活服务", "其它"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Parent ids 0 and 1 are treated as the first and second page. Position 0 is the only item
		// each page holds, and other positions call uncompleted(); any other parent id does
		// nothing.
		switch (parent.getId()) {
		case 0:
			switch (position) {
			case 0:
				this.push(CBGJTPayeeWaitCardVC.class);
				break;
			default:
				uncompleted();
				break;
			}
			break;
		case 1:
			switch (position) {
			case 0:
				this.push(CBGJTBalanceWaitCardVC.class);
				break;
			default:
				uncompleted();
				break;
			}
			break;
		}
	}

	private Object getTranData(String pref_tag) {
		byte[] data = HXCBCommonJNI.share().prefsGetData(pref_tag);
		// A missing key gives null. The stored bytes are decoded with the default charset, which
		// matches getBytes() in saveTranData.
		return data == null ? null : CBGlobal.stringToObject(new String(data));
	}

	private void saveTranData(String pref_tag, Object obj) {
		HXCBCommonJNI.share().prefsSetData(pref_tag,
				CBGlobal.objectToString(obj).getBytes());
	}

	private void deleteTranData(String pref_tag) {
		HXCBCommonJNI.share().prefsRemove(pref_tag);
	}

	@Override
	protected void recoverTran() {
		Object obj = this.getTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
		// Only a payee object is handled, and anything else stored under this key is left in
		// place. A record whose action is Nothing has no step left, so it is deleted.
		if (obj != null && obj instanceof CBGJTPayeeObject) {
			CBGJTPayeeObject payeeObj = (CBGJTPayeeObject) obj;
			if (payeeObj.recoverAction != CBGJTPayeeRecoverAction.CBGJTRecoverAction_Nothing) {
				recoverPayeeTran(payeeObj);
			} else {
				this.deleteTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
			}
		}
	}

	private void recoverPayeeTran(final CBGJTPayeeObject payeeObj) {
		// When the session is invalid, the record stays stored and the user is offered login;
		// nothing is resumed now.
		if (this.sessionIsValid("有未完成的交易,需要用户登陆 ?") == false) {
			return;
		}
		this.showAlertWithMessage("有未完成的收款交易，请按继续键将交易做完。", null, "继续", null,
				new UIAlertView.AlertViewInterface() {

					@Override
					public void buttonWithIndex(int index) {
						// Any button resumes. Reverse and WriteConfirm both lead to a reversal,
						// and an action with no case here leaves the record untouched.
						switch (payeeObj.recoverAction) {
						case CBGJTRecoverAction_Reverse:
						case CBGJTRecoverAction_WriteConfirm:
							payeeReverse(payeeObj);
							break;
						case CBGJTRecoverAction_PayeeInAccount:
							payeeInAccount(payeeObj);
							break;
						case CBGJTRecoverAction_IcDetail:
							icDetail(payeeObj);
							break;
						default:
							break;
						}
					}
				});
	}

	private void payeeReverse(final CBGJTPayeeObject tran) {
		// Saved before the request so that an interruption resumes with the reversal, even when
		// the record arrived with WriteConfirm.
		tran.recoverAction = CBGJTPayeeRecoverAction.CBGJTRecoverAction_Reverse;
		this.saveTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN, tran);
		this.startIndicatorWithMessage("交易失败,取消交易");
		mCBTrans.reqTransGJTPayReverse(CBBusinessUtil.getUserSessionUserId(),
				tran.getPayeeCardType(), tran.pan, 1, tran.panSeqNo,
				tran.track2, tran.track3, tran.pinBlock, tran.field55,
				tran.tranKey, tran.tranInfo, new CBTransRequest.TransListenerNew() {
					@Override
					public void transReqResult(int error_type, Object data,
							HXCBCommonError error, ArrayList<Object> extras) {
						GJTMainViewController.this.stopIndicator();
						// Error type -109 is treated exactly like 0, here and in the other two
						// callbacks.
						if (error_type == 0
								|| error_type == -109) {
							GJTMainViewController.this
									.deleteTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
							GJTMainViewController.this.showAlertWithMessage("取消交易完成");
						} else {

							// On failure the record is kept with the Reverse action, and the fail
							// screen receives the serialized transaction.
							GJTMainViewController.this.push(
									CBGJTPayeeWriteCardFail.class,
									CBGlobal.objectToString(tran), "支付失败");
						}
					}
				});
	}

	private void payeeInAccount(final CBGJTPayeeObject tran) {
		// The stored record is rewritten only when the action changes, so a retry of this step
		// does not save again.
		if (tran.recoverAction != CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount) {
			tran.recoverAction = CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount;
			this.saveTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN, tran);
		}
		this.startIndicatorWithMessage("交易中");
		mCBTrans.reqTransGJTPayee(CBBusinessUtil.getUserSessionUserId(),
				tran.tranKey, tran.tranInfo, 23, new CBTransRequest.TransListenerNew() {
					@Override
					public void transReqResult(int error_type, Object data,
							HXCBCommonError error, ArrayList<Object> extras) {
						if (error_type == 0
								|| error_type == -109) {
							// For card type 1 without icScript, the IC detail step follows and the
							// indicator stays up for it. Other card types, and a script that ran,
							// finish here.
							if (tran.getPayeeCardType() == 1 && !tran.icScript) {
								icDetail(tran);
							} else {
								GJTMainViewController.this.stopIndicator();
								GJTMainViewController.this
										.deleteTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
								GJTMainViewController.this.push(
										CBGJTPayeeWriteCardOK.class,
										CBGlobal.objectToString(tran));
							}
						} else {
							GJTMainViewController.this.stopIndicator();
							// On failure, error must be non-null. The retry button calls this
							// method again with the same transaction, which keeps its stored
							// action.
							GJTMainViewController.this.showAlertWithMessage(
									error.localizedErrorMessage(), null, "重试",
									null, new UIAlertView.AlertViewInterface() {

										@Override
										public void buttonWithIndex(int index) {
											payeeInAccount(tran);
										}
									});
						}
					}
				});
	}

	private void icDetail(final CBGJTPayeeObject tran) {
		if (tran.recoverAction != CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail) {
			tran.recoverAction = CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail;
			this.saveTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN, tran);
		}
		this.startIndicatorWithMessage("交易中");
		// Sends cardOutField55, not the field55 that the reversal uses.
		mCBTrans.reqTransICDetail(CBBusinessUtil.getUserSessionUserId(),
				tran.pan, 1, tran.panSeqNo, tran.cardOutField55, tran.tranKey,
				new CBTransRequest.TransListenerNew() {
					@Override
					public void transReqResult(int error_type, Object data,
							HXCBCommonError error, ArrayList<Object> extras) {
						GJTMainViewController.this.stopIndicator();
						if (error_type == 0
								|| error_type == -109) {
							// Success ends recovery: the record is deleted before the success
							// screen opens.
							GJTMainViewController.this
									.deleteTranData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN);
							GJTMainViewController.this.push(
									CBGJTPayeeWriteCardOK.class,
									CBGlobal.objectToString(tran));
						} else {
							// Failures loop back into icDetail through the retry button, and the
							// stored action stays IcDetail.
							GJTMainViewController.this.showAlertWithMessage(
									error.localizedErrorMessage(), null, "重试",
									null, new UIAlertView.AlertViewInterface() {

										@Override
										public void buttonWithIndex(int index) {
											icDetail(tran);
										}
									});
						}
					}
				});
	}
}
