package com.quasavo.hxcbzgjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzsgjt.GJTMainViewController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test shares: a fresh stand-in terminal, the app started at its main screen, and the
 * person's taps on the screens, with the main looper let run while the requests answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String IC_CARD = "6214830000000001";
	protected static final String STRIPE_CARD = "6214830000000002";
	protected static final String CREDIT_CARD = "6225880000000003";
	protected HXCBCommonJNI terminal;
	protected GJTMainViewController main;

	@Before
	public void startApp() throws Exception {
		Field instance = HXCBCommonJNI.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		terminal = HXCBCommonJNI.share();
		CBBusinessUtil.setUserSession(null, null);
		main = Robolectric.buildActivity(GJTMainViewController.class).setup().get();
	}

	protected void logon() {
		CBBusinessUtil.setUserSession("13800138000", "U0001");
	}

	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The intent of the next screen that the screen opened. */
	protected Intent nextIntent(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the next screen as Android would. */
	protected Activity next(Activity from) throws Exception {
		Intent intent = nextIntent(from);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	protected Activity open(Class<? extends Activity> cls, String... values) {
		Intent intent = new Intent(main, cls).putExtra("Values", values);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected void assertWentHome(Activity from) {
		Intent intent = nextIntent(from);
		assertEquals(GJTMainViewController.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** 收款 from the main screen up to the screen that shows the card read. */
	protected Activity readPayeeCard() throws Exception {
		tapTile(0, 0);
		Activity wait = next(main);
		tap(wait, "下一步");
		return next(wait);
	}

	/** 收款 of the amount by the card, logged on, up to the screen that takes the PIN. */
	protected Activity payeePinpad(String card, String amount) throws Exception {
		logon();
		terminal.insertCard(card);
		Activity read = readPayeeCard();
		type(read, "请输入金额", amount);
		tap(read, "确认");
		return next(read);
	}

	/** 余额查询 from the main screen up to the PIN keyed for the card. */
	protected Activity queryBalance(String card, String pin) throws Exception {
		logon();
		terminal.insertCard(card);
		terminal.keyPin(pin);
		tapTile(1, 0);
		Activity wait = next(main);
		tap(wait, "下一步");
		Activity read = next(wait);
		box(read, "请按此处输入密码").performClick();
		return read;
	}

	protected void tapTile(int page, int position) {
		GridView grid = (GridView) main.findViewById(page);
		grid.performItemClick(null, position, position);
	}

	/** The alert shown now (not the wait indicator), once there is one. */
	protected AlertDialog alert() {
		waitUntil(() -> shownAlert() != null);
		return shownAlert();
	}

	private AlertDialog shownAlert() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	protected String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	/** Presses an alert's button: DialogInterface.BUTTON_POSITIVE (ok) or BUTTON_NEGATIVE (cancel). */
	protected void press(int button) {
		alert().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown on the screen, one a line. */
	protected String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private void collect(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown()) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private View find(View view, String text, boolean hint) {
		if (view instanceof TextView && view.isShown()
				&& text.equals(String.valueOf(hint ? ((TextView) view).getHint() : ((TextView) view).getText()))) {
			return view;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the button or row that shows the text. */
	protected void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text, false);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The edit box that shows the hint. */
	protected EditText box(Activity activity, String hint) {
		return (EditText) find(activity.getWindow().getDecorView(), hint, true);
	}

	protected void type(Activity activity, String hint, String text) {
		box(activity, hint).setText(text);
	}
}
