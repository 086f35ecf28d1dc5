package com.quasavo.hxcbzs.trans.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Screen stack of the app. The action bar carries the title, the back control (the up arrow) and
 * the home control (首页), which call backBarButtonClicked and homeBarButtonClicked.
 */
public class Navigation extends Activity {
	protected static final int MENU_HOME = 1;
	/**
	 * Set before refreshPage. False hides the back control and makes the device back key do
	 * nothing.
	 */
	protected boolean canGoBack = true;
	/**
	 * Set before refreshPage. False hides the home control.
	 */
	protected boolean canGoHome = true;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(canGoBack);
		}
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewAppear();
	}

	/**
	 * Called each time the screen appears.
	 */
	protected void viewAppear() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (canGoHome) {
			menu.add(Menu.NONE, MENU_HOME, Menu.NONE, "首页").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && canGoBack) {
			backBarButtonClicked();
			return true;
		} else if (item.getItemId() == MENU_HOME && canGoHome) {
			homeBarButtonClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (canGoBack) {
			super.onBackPressed();
		}
	}

	protected void backBarButtonClicked() {
	}

	protected void homeBarButtonClicked() {
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	/**
	 * Opens the screen, handing the values on as the String[] extra "Values".
	 */
	public void push(Class<?> cls, String... values) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("Values", values);
		startActivity(intent);
	}

	public void pop() {
		finish();
	}

	/**
	 * Returns to the screen of that class, closing the screens above it.
	 */
	public void pop(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		if (!cls.isInstance(this)) {
			finish();
		}
	}

	public void presentView(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}
}
