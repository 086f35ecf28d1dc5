/*
 * Passes debug messages unchanged to android.util.Log.d under the given tag.
 */
package com.quasavo.hxcbzs.trans.common;

import android.util.Log;

public class DLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
