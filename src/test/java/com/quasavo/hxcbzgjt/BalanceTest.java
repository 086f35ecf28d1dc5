/*
 * Runs the balance query end to end through queryBalance and checks each host answer: a correct
 * PIN leads to the account screen, a wrong one offers re-entry, a third wrong one locks the card,
 * and a credit card is refused.
 */
package com.quasavo.hxcbzgjt;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quasavo.hxcbzsgjt.pboc.CBGJTBananceReadAccountVC;

import org.junit.Test;

/** Job 4: 余额查询 from the main screen's tile, the PIN keyed on the M36. */
public class BalanceTest extends AppTest {
	private void assertAccount(Activity read) throws Exception {
		Activity account = next(read);
		assertTrue(account instanceof CBGJTBananceReadAccountVC);
		// texts puts each shown text on its own line, so the title, value and unit rows must
		// appear in exactly this order.
		assertTrue(texts(account).contains("账户余额\n5000.00\n元\n可用余额\n4800.00\n元"));
		tap(account, "返回");
		assertWentHome(account);
	}

	private void assertOnlyCancel(Activity read, String message) {
		assertEquals(message, alertMessage());
		assertEquals("取消交易", alert().getButton(BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, alert().getButton(BUTTON_NEGATIVE).getVisibility());
		press(BUTTON_POSITIVE);
		assertWentHome(read);
	}

	@Test
	public void queriesBalanceWithPinKeyedOnM36() throws Exception {
		Activity read = queryBalance(IC_CARD, "123456");
		String shown = texts(read);
		assertTrue(shown.contains("主账号\n" + IC_CARD));
		assertTrue(shown.contains("姓名\n张三"));
		assertTrue(shown.contains("电子现金余额\n100.00"));
		assertAccount(read);
	}

	@Test
	public void wrongPinOffersReentry() throws Exception {
		Activity read = queryBalance(IC_CARD, "111111");
		assertEquals("密码错误", alertMessage());
		assertEquals("重输密码", alert().getButton(BUTTON_POSITIVE).getText());
		assertEquals("取消交易", alert().getButton(BUTTON_NEGATIVE).getText());
		// The right PIN is keyed before re-entry is pressed, so the retry reads it.
		terminal.keyPin("123456");
		press(BUTTON_POSITIVE);
		assertAccount(read);
	}

	@Test
	public void threeWrongPinsLockTheCard() throws Exception {
		Activity read = queryBalance(IC_CARD, "111111");
		// Both retries reuse the wrong PIN still keyed, so the third failed entry brings the lock
		// message.
		for (int i = 0; i < 2; i++) {
			assertEquals("密码错误", alertMessage());
			press(BUTTON_POSITIVE);
		}
		assertOnlyCancel(read, "密码错误次数超限锁卡，请与银行联系");
	}

	@Test
	public void creditCardIsRefused() throws Exception {
		assertOnlyCancel(queryBalance(CREDIT_CARD, "888888"), "不支持该卡，请与银行联系");
	}
}
