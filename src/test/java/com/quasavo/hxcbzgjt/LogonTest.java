/*
 * Checks the logon screen that a job opens when it has no session, and the password change reached
 * from settings. logonPage checks the prompt on the alert, accepts it, and builds the logon screen
 * from the intent started for result. It keeps that intent in request so a test can pass the
 * result back by hand. Tests type into boxes found by their hints and read error notes from the
 * texts on screen.
 */
package com.quasavo.hxcbzgjt;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzsgjt.payee.CBGJTPayeeReadInfoVC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 2 and 7: logon when a job needs a session, and changing the logon password. */
public class LogonTest extends AppTest {
	private IntentForResult request;

	private Activity logonPage(Activity from, String prompt, String button) {
		assertEquals(prompt, alertMessage());
		assertEquals(button, alert().getButton(BUTTON_POSITIVE).getText());
		assertEquals("退出", alert().getButton(BUTTON_NEGATIVE).getText());
		press(BUTTON_POSITIVE);
		request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CBLoginViewController.class.getName(), nextIntent(from).getComponent().getClassName());
		// Request code 1000 is asserted so that a change in how logon is requested shows up here.
		assertEquals(1000, request.requestCode);
		return Robolectric.buildActivity(CBLoginViewController.class, request.intent).setup().get();
	}

	private void logOn(Activity login, String mobile, String password) {
		type(login, "请输入手机号码", mobile);
		type(login, "请输入登录密码", password);
		tap(login, "登录");
	}

	private Activity waitCard() throws Exception {
		tapTile(0, 0);
		Activity wait = next(main);
		tap(wait, "下一步");
		return wait;
	}

	@Test
	public void logonLetsTheWaitingScreenReadTheCard() throws Exception {
		Activity wait = waitCard();
		Activity login = logonPage(wait, "你还没有登录，是否需要继续操作？", "登录");
		// The card goes in before logon, so it is already present when the waiting screen gets the
		// result and reads it.
		terminal.insertCard(IC_CARD);
		logOn(login, "13800138000", "abc123");
		waitUntil(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		// Result code 1 is delivered by hand, since the test built the logon screen itself and not
		// through the waiting screen.
		shadowOf(wait).receiveResult(request.intent, 1, null);
		assertTrue(next(wait) instanceof CBGJTPayeeReadInfoVC);
	}

	@Test
	public void logonPageRefusesWrongInput() throws Exception {
		Activity login = logonPage(waitCard(), "你还没有登录，是否需要继续操作？", "登录");
		tap(login, "登录");
		assertTrue(texts(login).contains("请输入11位手机号码\n"));
		assertTrue(texts(login).contains("请输入登录密码\n"));
		// A 10-digit number fails the local check, so no request is sent and no progress dialog
		// appears; the filled password clears its own note.
		logOn(login, "1380013800", "abc123");
		assertTrue(texts(login).contains("请输入11位手机号码\n"));
		assertFalse(texts(login).contains("请输入登录密码\n"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// A 5-character password passes the local checks, but the host refuses it and the logon
		// screen stays open.
		logOn(login, "13800138000", "abc12");
		assertEquals("密码无效", alertMessage());
		assertFalse(texts(login).contains("请输入11位手机号码\n"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void changedPasswordLogsOnAfterSessionTimesOut() throws Exception {
		logon();
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Activity settings = next(main);
		tap(settings, "修改用户密码");
		Activity change = next(settings);
		assertTrue(change instanceof CBChangePasswordVC);
		tap(change, "确认修改");
		assertTrue(texts(change).contains("请输入原密码\n"));
		assertTrue(texts(change).contains("请输入新密码\n"));
		type(change, "请输入原密码", "abc123");
		type(change, "请输入新密码", "n1");
		type(change, "请再次输入新密码", "n2");
		tap(change, "确认修改");
		assertTrue(texts(change).contains("两次输入的新密码不一致\n"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		type(change, "请输入原密码", "bad");
		// Retyping the confirmation as n1 makes the new passwords match, which leaves only the
		// wrong old password for the host to refuse.
		type(change, "请再次输入新密码", "n1");
		tap(change, "确认修改");
		assertEquals("密码无效", alertMessage());
		press(BUTTON_POSITIVE);
		type(change, "请输入原密码", "abc123");
		tap(change, "确认修改");
		assertEquals("密码修改成功", alertMessage());
		press(BUTTON_POSITIVE);
		assertTrue(change.isFinishing());

		// Advancing the main looper 31 minutes lets the session time out, so the next change asks
		// for logon again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		tap(settings, "修改用户密码");
		Activity login = logonPage(settings, "会话超时，是否需要继续操作？", "重新登录");
		logOn(login, "13800138000", "abc123");
		// The old password is refused now, which shows the change took effect.
		assertEquals("密码无效", alertMessage());
		press(BUTTON_POSITIVE);
		logOn(login, "13800138000", "n1");
		waitUntil(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		// The version check now starts a market intent for the app's own package.
		tap(settings, "检测新版本");
		assertEquals("market://details?id=" + settings.getPackageName(), nextIntent(settings).getDataString());
	}
}
