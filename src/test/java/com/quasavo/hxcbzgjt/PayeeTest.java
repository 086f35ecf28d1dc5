/*
 * Drives a payment from the main screen through to the printed receipts. An IC card is read, the
 * amount is checked, the payer keys a PIN on the pinpad, and the success screen prints. The shared
 * terminal keeps balances and printouts, so later steps can check them.
 */
package com.quasavo.hxcbzgjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWriteCardOK;

import org.junit.Test;

/** Job 3: 收款 from the main screen's tile to the printed receipt. */
public class PayeeTest extends AppTest {
	@Test
	public void takesPaymentAndPrintsReceipt() throws Exception {
		logon();
		terminal.insertCard(IC_CARD);
		Activity read = readPayeeCard();
		assertTrue(texts(read).contains(IC_CARD + "\n"));
		assertTrue(texts(read).contains("张三"));
		assertTrue(texts(read).contains("100.00"));

		// Confirming with no amount, and then with 0, keeps the prompt and starts no screen.
		tap(read, "确认");
		assertTrue(texts(read).contains("请输入金额\n"));
		type(read, "请输入金额", "0");
		tap(read, "确认");
		assertTrue(texts(read).contains("请输入金额\n"));
		assertNull(shadowOf(read).peekNextStartedActivity());

		type(read, "请输入金额", "1000");
		tap(read, "确认");
		// The fee is 0.3% rounded, at least 200 cents: (100000*3+500)/1000 = 300 cents, so 3.00,
		// and the order total is 1003.00.
		Activity pinpad = next(read);
		String shown = texts(pinpad);
		assertTrue(shown.contains("6214830000009999"));
		assertTrue(shown.contains("广州测试商户有限公司"));
		assertTrue(shown.contains("1000\n元"));
		assertTrue(shown.contains("手续费\n3.00"));
		assertTrue(shown.contains("订单金额\n1003.00"));

		tap(pinpad, "确认");
		assertTrue(texts(pinpad).contains("请输入密码\n"));
		terminal.keyPin("123456");
		box(pinpad, "请按此处输入密码").performClick();
		Activity ok = next(pinpad);
		assertTrue(ok instanceof CBGJTPayeeWriteCardOK);
		assertTrue(texts(ok).contains("收款成功"));

		// Printing runs off the test thread. The cardholder's copy comes first and ends with the
		// signature line and the stub banner.
		waitUntil(() -> terminal.printed().size() == 1);
		String receipt = terminal.printed().get(0);
		assertTrue(receipt.matches("(?s)[^\n]+\n商户名:广州测试商户有限\n公司\n商户编号:123456789012345\n终端编号:10000001\n"
				+ "日期时间:\n20\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n.*交易流水号:\\d{6}\n.*"));
		assertTrue(receipt.contains("交易金额:￥1000.0\n交易手续费:￥3.00\n"));
		assertTrue(receipt.contains("收款户名:*********司\n"));
		assertTrue(receipt.contains("付款卡号:\n621483******0001\n"));
		assertTrue(receipt.endsWith("持卡人签名 _____________\n\n** 商  户  存  根 **\n"));
		waitUntil(() -> terminal.printed().size() == 2);
		// The second copy is the first one cut just before the signature line.
		assertEquals(receipt.substring(0, receipt.indexOf("持卡人签名")), terminal.printed().get(1));

		tap(ok, "重新打印");
		// A reprint prints both copies again, so there are four in all.
		waitUntil(() -> terminal.printed().size() == 4);
		tap(ok, "确认");
		assertWentHome(ok);
		Activity account = next(queryBalance(IC_CARD, "123456"));
		// The 5000.00 balance and 4800.00 available each lose the 1003.00 total.
		assertTrue(texts(account).contains("账户余额\n3997.00\n元\n可用余额\n3797.00\n元"));
	}

	@Test
	public void amountOverBalanceIsRefused() throws Exception {
		logon();
		terminal.insertCard(STRIPE_CARD);
		Activity read = readPayeeCard();
		type(read, "请输入金额", "2000");
		tap(read, "确认");
		// 2000 plus its fee exceeds what this card may spend. Nothing is transferred, so no
		// recovery record is saved.
		assertEquals("账户可用余额不足", alertMessage());
		assertEquals("确认", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertNull(shadowOf(read).peekNextStartedActivity());
		assertNull(terminal.prefsGetData(CBGlobal.PREF_GJTPAYEE_RECOVER_TRAN));
	}

	@Test
	public void noCardIsReported() throws Exception {
		logon();
		tapTile(0, 0);
		Activity wait = next(main);
		tap(wait, "下一步");
		assertEquals("未插卡", alertMessage());
	}

	@Test
	public void failedPinEntryOffersRetryOrHome() throws Exception {
		logon();
		terminal.insertCard(STRIPE_CARD);
		Activity read = readPayeeCard();
		assertFalse(texts(read).contains("姓名"));
		type(read, "请输入金额", "50.5");
		tap(read, "确认");
		Activity pinpad = next(read);
		// No PIN was keyed, so the pinpad entry comes back invalid. The alert's negative button
		// returns home.
		box(pinpad, "请按此处输入密码").performClick();
		assertEquals("密码输入无效", alertMessage());
		assertEquals("重输密码", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertWentHome(pinpad);
	}
}
