/*
 * Covers a payee record saved under KEY and picked up later. GJTMainViewController reads the
 * record when it is built and offers to finish or reverse it. CBGJTPayeeWriteCardFail retries the
 * reversal until it succeeds. record writes a record straight into the preferences, appear builds
 * a fresh main screen, and host and available call the request layer directly so balances can be
 * checked around each step.
 */
package com.quasavo.hxcbzgjt;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject.CBGJTPayeeRecoverAction;
import com.quasavo.hxcbzsgjt.GJTMainViewController;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWriteCardFail;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWriteCardOK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

/** Jobs 8 and 9: a payee record taken up on the main screen, and the failure screen's reversal. */
public class RecoveryTest extends AppTest {
	private static final String KEY = CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN;
	private final CBTransRequest req = CBTransRequest.getInstance();

	/**
	 * Turns a callback request into a blocking call. It waits until the listener has been given an
	 * error object, so it relies on every reply carrying one, even on success. Then it returns the
	 * reply object.
	 */
	private Object host(Consumer<CBTransRequest.TransListenerNew> call) {
		Object[] out = new Object[2];
		call.accept((status, object, error, extras) -> {
			out[0] = object;
			out[1] = error;
		});
		waitUntil(() -> out[1] != null);
		return out[0];
	}

	private CBGJTPayeeObject record(CBGJTPayeeRecoverAction action, boolean real) {
		CBGJTPayeeObject tran = new CBGJTPayeeObject();
		tran.cardType = 2;
		tran.pan = IC_CARD;
		tran.holderName = "张三";
		tran.panSeqNo = "001";
		tran.payeeAmount = "1000";
		// With real set, the host opens a 1000-yuan transaction, so the record has a tranKey the
		// host knows. realFee comes back in cents, for example 300, and is stored in yuan as 3.0.
		// Without it the record has no tranKey.
		if (real) {
			CBGJTPayeeObject info = (CBGJTPayeeObject) host(l -> req.reqTransGJTGetPayeeInfo("U0001", IC_CARD, 100000, 10, l));
			tran.payeeCardNo = info.payeeCardNo;
			tran.payeeHolderName = info.payeeHolderName.trim();
			tran.tranKey = info.tranKey;
			tran.payeeDay = info.payeeDay;
			tran.realFee = info.realFee / 100.0d;
		}
		tran.recoverAction = action;
		terminal.prefsSetData(KEY, CBGlobal.objectToString(tran).getBytes());
		return tran;
	}

	private Activity appear() {
		return Robolectric.buildActivity(GJTMainViewController.class).setup().get();
	}

	/**
	 * Keys the right PIN, builds a 6-digit pin block through the request layer and returns the
	 * card's available balance as text.
	 */
	private String available() {
		terminal.keyPin("123456");
		String pinBlock = (String) host(l -> req.reqPinpadInputPinblock(1, 1, 0, 0, -1, IC_CARD, 6, 20, l));
		return CBMoney.convertFromDouble(((CBGJTBalanceObject) host(l -> req.reqTransGJTBalance("U0001", 1, IC_CARD,
				"001", null, null, null, pinBlock, l))).accountAvailableBalance);
	}

	@Test
	public void reversalUndoesTransferOrOpensFailure() throws Exception {
		logon();
		CBGJTPayeeObject tran = record(CBGJTPayeeRecoverAction.CBGJTRecoverAction_Reverse, true);
		// The transfer is made directly, so 4800.00 minus 1003.00 leaves 3797.00 before the main
		// screen offers the reversal.
		host(l -> req.reqTransGJTPayee("U0001", tran.tranKey, null, 23, l));
		assertEquals("3797.00", available());
		appear();
		press(BUTTON_POSITIVE);
		assertEquals("取消交易完成", alertMessage());
		assertNull(terminal.prefsGetData(KEY));
		assertEquals("4800.00", available());

		// A record with no tranKey cannot be reversed, so confirming opens the failure screen and
		// the record is kept.
		record(CBGJTPayeeRecoverAction.CBGJTRecoverAction_Reverse, false);
		Activity home = appear();
		press(BUTTON_POSITIVE);
		assertTrue(next(home) instanceof CBGJTPayeeWriteCardFail);
		assertNotNull(terminal.prefsGetData(KEY));
	}

	private CBGJTPayeeObject saved() {
		return (CBGJTPayeeObject) CBGlobal.stringToObject(new String(terminal.prefsGetData(KEY)));
	}

	@Test
	public void cutOffTransferIsFinishedWhenMainScreenAppears() throws Exception {
		// The host is down when the PIN is entered. The record is saved as PayeeInAccount with its
		// pin block, so the transfer can be resent later without a new PIN.
		Activity pinpad = payeePinpad(IC_CARD, "88.80");
		terminal.keyPin("123456");
		terminal.setHostReachable(false);
		box(pinpad, "请按此处输入密码").performClick();
		assertEquals("无法连接服务端，请检查网络", alertMessage());
		assertEquals("重试", alert().getButton(BUTTON_POSITIVE).getText());
		assertEquals(CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount, saved().recoverAction);
		assertFalse(saved().pinBlock.isEmpty());
		alert().dismiss();

		// With the session cleared, the main screen asks for a logon first. The record survives
		// the trip to the login screen.
		CBBusinessUtil.setUserSession(null, null);
		Activity home = appear();
		assertEquals("有未完成的交易,需要用户登陆 ?", alertMessage());
		press(BUTTON_POSITIVE);
		assertEquals(CBLoginViewController.class.getName(), nextIntent(home).getComponent().getClassName());
		assertNotNull(terminal.prefsGetData(KEY));
		logon();

		// The transfer goes through; the host is cut off before the IC detail that follows it. While
		// the test holds the terminal, the transfer waits on the worker, with a print queued behind it.
		terminal.setHostReachable(true);
		appear();
		synchronized (terminal) {
			press(BUTTON_POSITIVE);
			req.reqPinpadPrint(null, "", null);
		}
		// The empty text is the queued print. Once it appears, the transfer ahead of it has run on
		// the worker.
		while (!terminal.printed().contains("")) {
			Thread.sleep(5);
		}
		// Only the IC detail after the transfer meets the dead host, so the record moves on to
		// IcDetail.
		terminal.setHostReachable(false);
		assertEquals("无法连接服务端，请检查网络", alertMessage());
		assertEquals(CBGJTPayeeRecoverAction.CBGJTRecoverAction_IcDetail, saved().recoverAction);

		terminal.setHostReachable(true);
		home = appear();
		press(BUTTON_POSITIVE);
		assertTrue(next(home) instanceof CBGJTPayeeWriteCardOK);
		assertNull(terminal.prefsGetData(KEY));
		// The three prints are the two receipts and the empty marker. The 88.80 transfer costs the
		// 200-cent minimum fee, so 90.80 leaves 4909.20 and 4709.20.
		waitUntil(() -> terminal.printed().size() == 3);
		Activity account = next(queryBalance(IC_CARD, "123456"));
		assertTrue(texts(account).contains("账户余额\n4909.20\n元\n可用余额\n4709.20\n元"));
	}

	@Test
	public void transferWhoseCardScriptRanNeedsNoIcDetail() throws Exception {
		logon();
		CBGJTPayeeObject tran = record(CBGJTPayeeRecoverAction.CBGJTRecoverAction_PayeeInAccount, true);
		// record() already saved the record before icScript was set, so it is saved again.
		// Resuming then transfers without writing the card or sending the IC detail.
		tran.icScript = true;
		terminal.prefsSetData(KEY, CBGlobal.objectToString(tran).getBytes());
		Activity home = appear();
		press(BUTTON_POSITIVE);
		assertTrue(next(home) instanceof CBGJTPayeeWriteCardOK);
		assertNull(terminal.prefsGetData(KEY));
		waitUntil(() -> terminal.printed().size() == 2);
		assertEquals("3797.00", available());
	}

	@Test
	public void staleRecordIsDropped() throws Exception {
		// A record whose action is Nothing is removed on sight, with no alert and no logon needed.
		record(CBGJTPayeeRecoverAction.CBGJTRecoverAction_Nothing, false);
		appear();
		assertNull(terminal.prefsGetData(KEY));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failureScreenLeavesOnlyAfterReversal() throws Exception {
		logon();
		CBGJTPayeeObject tran = record(CBGJTPayeeRecoverAction.CBGJTRecoverAction_Reverse, true);
		terminal.setHostReachable(false);
		// The failure screen tries the reversal as soon as it opens. The host is down, so the
		// record stays and the screen refuses to close.
		Activity fail = open(CBGJTPayeeWriteCardFail.class, CBGlobal.objectToString(tran), "支付失败");
		assertEquals("无法连接服务端，请检查网络", alertMessage());
		press(BUTTON_NEGATIVE);
		tap(fail, "确认");
		assertEquals("交易取消还未完成，请再重试一次。", alertMessage());
		assertNull(shadowOf(fail).peekNextStartedActivity());
		assertNotNull(terminal.prefsGetData(KEY));

		terminal.setHostReachable(true);
		// The positive button on the "not finished" alert retries the reversal, which now succeeds
		// and removes the record.
		press(BUTTON_POSITIVE);
		assertEquals("收款交易取消", alertMessage());
		assertNull(terminal.prefsGetData(KEY));
		press(BUTTON_POSITIVE);
		tap(fail, "确认");
		assertWentHome(fail);
	}
}
