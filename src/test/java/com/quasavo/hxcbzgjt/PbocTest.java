/*
 * Checks a card balance query over the iCR, with the card password typed on the phone. readCard
 * logs on, inserts the IC card and steps past the wait screen. query types a password into the
 * read screen and taps the query button. The tests check the card data shown, the need for a
 * session, the six-digit rule and a wrong password.
 */
package com.quasavo.hxcbzgjt;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quasavo.hxcbzs.trans.pboc.CBPbocReadAccountVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocWaitCardVC;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: 银行卡查询 over the iCR, the card password typed on the phone. */
public class PbocTest extends AppTest {
	private Activity readCard() throws Exception {
		logon();
		terminal.insertCard(IC_CARD);
		Activity wait = open(CBPbocWaitCardVC.class);
		tap(wait, "下一步");
		return next(wait);
	}

	/**
	 * Returns the same read screen so callers can either check its texts or chain next() to the
	 * account screen.
	 */
	private Activity query(Activity read, String password) {
		type(read, "请输入卡密码", password);
		tap(read, "查询账户余额");
		return read;
	}

	@Test
	public void showsAccountBalance() throws Exception {
		Activity read = readCard();
		String shown = texts(read);
		assertTrue(shown.contains("主账号\n" + IC_CARD));
		assertTrue(shown.contains("姓名\n张三"));
		assertTrue(shown.contains("证件号码\n440101199001011234"));
		assertTrue(shown.contains("电子现金余额\n100.00"));
		Activity account = next(query(read, "123456"));
		assertTrue(account instanceof CBPbocReadAccountVC);
		// The account is untouched here, so it still shows its starting 5000.00 and 4800.00.
		assertTrue(texts(account).contains("账户余额\n5000.00\n元\n可用余额\n4800.00\n元"));
		tap(account, "返回");
		assertWentHome(account);
	}

	@Test
	public void needsSession() throws Exception {
		// No logon happened, so the screen asks about a session and starts nothing.
		Activity wait = open(CBPbocWaitCardVC.class);
		tap(wait, "下一步");
		assertEquals("你还没有登录，是否需要继续操作？", alertMessage());
		assertNull(shadowOf(wait).peekNextStartedActivity());
	}

	@Test
	public void passwordNeedsSixDigits() throws Exception {
		Activity read = readCard();
		// Empty, 5-digit and 7-digit passwords are each stopped on the screen, with no alert and
		// no host request.
		for (String password : new String[] { "", "12345", "1234567" }) {
			query(read, password);
			assertTrue(texts(read).contains("请输入6位卡密码\n"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void wrongPasswordClearsTheBox() throws Exception {
		// A wrong password is host code 34 under -109. It counts one wrong try, below the limit of
		// three, so the correct password still succeeds afterwards.
		Activity read = query(readCard(), "111111");
		assertEquals("密码错误", alertMessage());
		assertEquals("", box(read, "请输入卡密码").getText().toString());
		press(BUTTON_POSITIVE);
		assertTrue(next(query(read, "123456")) instanceof CBPbocReadAccountVC);
	}
}
