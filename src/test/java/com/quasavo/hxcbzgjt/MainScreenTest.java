/*
 * Checks the main screen's layout and tiles, the settings screen, and which screens let back or
 * the menu leave. Screens are reached by tapping tiles or the home menu item, or are opened
 * directly with a serialized model through open.
 */
package com.quasavo.hxcbzgjt;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeWaitCardVC;
import com.quasavo.hxcbzsgjt.pboc.CBGJTBalanceWaitCardVC;
import com.quasavo.hxcbzsgjt.pboc.CBGJTBananceReadAccountVC;
import com.quasavo.hxcbzsgjt.settings.CBSettingsContactUsVC;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 1, 6 and 10: the main screen, settings, and home and back. */
public class MainScreenTest extends AppTest {
	@Test
	public void mainScreenShowsAdvertsAndTiles() {
		assertEquals("管家通", main.getTitle());
		// The advert strip comes first in the page, ahead of the tile grids.
		ViewGroup adverts = (ViewGroup) ((ViewGroup) main.findViewById(R.id.page)).getChildAt(0);
		assertEquals(3, adverts.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(adverts.getChildAt(i) instanceof ImageView);
		}
		// Section titles and tile names alternate, so grid 0 holds 收款 and grid 1 holds 余额查询, the
		// tiles tapped below.
		assertTrue(texts(main).startsWith("生活服务\n收款\n其它\n余额查询\n"));
		tapTile(0, 0);
		assertEquals(CBGJTPayeeWaitCardVC.class.getName(), nextIntent(main).getComponent().getClassName());
		tapTile(1, 0);
		assertEquals(CBGJTBalanceWaitCardVC.class.getName(), nextIntent(main).getComponent().getClassName());
	}

	@Test
	public void settingsShowVersionAndContact() throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Activity settings = next(main);
		assertTrue(texts(settings).contains("版本号\n1.0.0\n"));
		tap(settings, "检测新版本");
		assertEquals("当前版本已经是最新版本了。", alertMessage());
		press(BUTTON_POSITIVE);
		tap(settings, "修改用户密码");
		assertEquals("你还没有登录，是否需要继续操作？", alertMessage());
		// Declining the logon prompt must start no screen.
		press(BUTTON_NEGATIVE);
		assertNull(shadowOf(settings).peekNextStartedActivity());
		tap(settings, "联系我们");
		Activity contact = next(settings);
		assertTrue(contact instanceof CBSettingsContactUsVC);
		assertTrue(texts(contact).contains("亲爱的广州测试商户有限公司您好"));
		// The greeting uses the business name stored under BusinessName in the terminal's
		// preferences.
		assertEquals("广州测试商户有限公司", terminal.prefsGetString("BusinessName", ""));
	}

	@Test
	public void homeLeavesAndBackOnlyWhereAllowed() throws Exception {
		tapTile(1, 0);
		Activity wait = next(main);
		wait.onBackPressed();
		assertTrue(wait.isFinishing());
		// The account screen is opened directly with an empty balance object serialized by
		// CBGlobal, with no card read.
		Activity account = open(CBGJTBananceReadAccountVC.class, CBGlobal.objectToString(new CBGJTBalanceObject()));
		account.onBackPressed();
		assertFalse(account.isFinishing());
		// Back is ignored there, so menu item 1 is the way home, and it uses
		// FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(account).clickMenuItem(1);
		assertWentHome(account);
	}
}
