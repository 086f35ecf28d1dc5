/*
 * Base class for screens built on Navigation. onCreate gets the shared CBTransRequest and builds a
 * progress HUD, and the other helpers depend on both. All three showAlertWithMessage overloads
 * build their UIAlertView through the five-argument form, and both session checks use that form to
 * offer the login screen. The typed getters read the string array extra "Values" from the
 * launching intent and turn one entry back into an object with CBGlobal.stringToObject. When the
 * entry is missing or of another type, they return a fresh empty object.
 */
package com.quasavo.hxcbzs.uilayer;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.MBProgressHUD;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.common.DLog;
import com.quasavo.hxcbzs.trans.common.Navigation;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBMLSTranObject;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;

public class CBBaseActivity extends Navigation {
	protected CBTransRequest mCBTrans = null;
	private MBProgressHUD mHud = null;
	/**
	 * This is static, so every instance shares it. homeBarButtonClicked pops back to it, and while
	 * it is null the home button does nothing.
	 */
	protected static Class<?> rootClass;
	protected static int INTENT_CODE_LOGON = 1000;
	protected static int INTENT_CODE_REGISTER = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCBTrans = CBTransRequest.getInstance();
		// The HUD exists only after onCreate. Before that, the indicator methods find it null and
		// do nothing.
		mHud = new MBProgressHUD(this);
	}

	@Override
	public void setContentView(View view) {
		DLog.d("CBBaseActivity", "setContentView");
		// The given view must be a LinearLayout whose first child is also a LinearLayout. Any
		// other layout throws ClassCastException here, and a root with no children gives null and
		// then a NullPointerException on the next line.
		LinearLayout all_layout = (LinearLayout) ((LinearLayout) view)
				.getChildAt(0);
		all_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopEditing();
				DLog.d("CBBaseActivity", "stopEditing");
				// Returning false leaves the touch unconsumed, so the view still gets the event
				// after the keyboard is hidden.
				return false;
			}
		});
		super.setContentView(view);
	}

	protected void backBarButtonClicked() {
		this.pop();
	}

	protected void homeBarButtonClicked() {
		if (rootClass != null)
			this.pop(rootClass);
	}

	public final void startIndicatorWithMessage(String message) {
		if (mHud != null) {
			mHud.showWaitDialog(message);
		}
	}

	public final void cancelIndicator() {
		if (mHud != null) {
			mHud.dismiss();
		}
	}

	public final void stopIndicator() {
		if (mHud != null) {
			mHud.dismiss();
		}
	}

	/**
	 * 显示信息提示窗
	 */
	public final void showAlertWithMessage(final String message) {
		// A null or empty message shows no alert at all; the five-argument form has no such check.
		if (message == null || message.length() <= 0) {
			return;
		}
		showAlertWithMessage(message, null, "确认", null, null);
	}

	/**
	 * 显示信息提示窗
	 */
	public final void showAlertWithMessage(final String message,
			final String title) {
		if (message == null || message.length() <= 0) {
			return;
		}
		showAlertWithMessage(message, title, "确认", null, null);
	}

	/**
	 * 显示信息提示窗
	 */
	public final void showAlertWithMessage(String message, String title,
			String ok_title, String cancel_title,
			UIAlertView.AlertViewInterface listener) {
		UIAlertView alert = new UIAlertView(this, R.style.loading_dialog);
		// Button titles are passed cancel first, then ok. The single-button calls in this document
		// pass a null cancel_title.
		alert.setTitleWithMessage(title, message, cancel_title, ok_title,
				listener);
		alert.show();
	}

	/**
	 * The error must be non-null. Every value of ret reaches the default branch, so the alert is
	 * the only effect.
	 */
	public final void handleError(HXCBCommonError error) {
		this.showAlertWithMessage(error.localizedErrorMessage());
		switch (error.ret) {
		default:
			return;
		}
	}

	/**
	 * 收起键盘
	 */
	public final void stopEditing() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and some view holds focus,
		// because the window token comes from the focused view.
		if (imm.isActive()) {
			if (this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void viewAppear() {
		super.viewAppear();
	}

	protected boolean sessionIsValid() {
		// getUserSessionMobile must not return null, since length() is called on it. An empty
		// value means no one has logged in.
		if (CBBusinessUtil.getUserSessionMobile().length() == 0) {// 会话没有数据
			this.showAlertWithMessage("你还没有登录，是否需要继续操作？", "提示", "登录",
					"退出", new UIAlertView.AlertViewInterface() {

						@Override
						public void buttonWithIndex(int index) {
							// Only the button at index 1 opens the login screen; any other index
							// just closes the dialog.
							if (index == 1) {
								presentView(CBLoginViewController.class,
										INTENT_CODE_LOGON);
							}

						}
					});
			// Returns false at once, without waiting for the user's choice. The login screen, if
			// chosen, opens later from the callback.
			return false;
		} else if (CBBusinessUtil.userSessionExpired()) {
			this.showAlertWithMessage("会话超时，是否需要继续操作？", "提示", "重新登录",
					"退出", new UIAlertView.AlertViewInterface() {

						@Override
						public void buttonWithIndex(int index) {
							if (index == 1) {
								presentView(CBLoginViewController.class,
										INTENT_CODE_LOGON);
							}

						}
					});
			return false;
		}
		return true;
	}

	/**
	 * Runs the same two checks, but shows the caller's message with a single button, and pressing
	 * it opens the login screen.
	 */
	protected boolean sessionIsValid(String message) {
		if (CBBusinessUtil.getUserSessionMobile().length() == 0) {// 会话没有数据
			this.showAlertWithMessage(message, null, "登录", null,
					new UIAlertView.AlertViewInterface() {

						@Override
						public void buttonWithIndex(int index) {
							presentView(CBLoginViewController.class,
									INTENT_CODE_LOGON);
						}
					});
			return false;
		} else if (CBBusinessUtil.userSessionExpired()) {
			this.showAlertWithMessage(message, null, "重新登录", null,
					new UIAlertView.AlertViewInterface() {

						@Override
						public void buttonWithIndex(int index) {
							presentView(CBLoginViewController.class,
									INTENT_CODE_LOGON);
						}
					});
			return false;
		}
		return true;
	}

	protected final CBGHGasObject getGHGasObject(int index) {
		String[] values = this.getIntent().getStringArrayExtra("Values");
		// With two stored values, index 1 deserializes the second entry, while index 2 falls
		// through to a new empty object. A negative index throws ArrayIndexOutOfBoundsException.
		if (values != null && values.length > index) {
			Object obj = CBGlobal.stringToObject(values[index]);
			if (obj instanceof CBGHGasObject) {
				return (CBGHGasObject) obj;
			}
		}
		return new CBGHGasObject();
	}

	protected final CBZSTTranObject getZSTTranObject(int index) {
		String[] values = this.getIntent().getStringArrayExtra("Values");
		if (values != null && values.length > index) {
			Object obj = CBGlobal.stringToObject(values[index]);
			if (obj instanceof CBZSTTranObject) {
				return (CBZSTTranObject) obj;
			}
		}
		return new CBZSTTranObject();
	}

	protected final CBPbocTranObject getPbocTranObject(int index) {
		String[] values = this.getIntent().getStringArrayExtra("Values");
		if (values != null && values.length > index) {
			Object obj = CBGlobal.stringToObject(values[index]);
			if (obj instanceof CBPbocTranObject) {
				return (CBPbocTranObject) obj;
			}
		}
		return new CBPbocTranObject();
	}

	protected final CBMLSTranObject getCBMLSTranObject(int index) {
		String[] values = this.getIntent().getStringArrayExtra("Values");
		if (values != null && values.length > index) {
			Object obj = CBGlobal.stringToObject(values[index]);
			if (obj instanceof CBMLSTranObject) {
				return (CBMLSTranObject) obj;
			}
		}
		return new CBMLSTranObject();
	}

	/**
	 * Unlike the typed getters, this returns null rather than a new object when the entry is
	 * missing or stringToObject yields null.
	 */
	protected final Object getTranObject(int index) {
		String[] values = this.getIntent().getStringArrayExtra("Values");
		if (values != null && values.length > index) {
			Object obj = CBGlobal.stringToObject(values[index]);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}
}
