package com.quasavo.hxcbzs.main;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Preference keys and helpers shared by every screen.
 */
public class CBGlobal {
	/** 未完成的收款交易 (恢复用) */
	public static final String PREF_GJTPAYEE_RECOVER_TRAN = "GJTPayeeRecoverTran";
	/** 主机告知的最新版本号 */
	public static final String PREF_LATEST_VERSION = "LatestVersion";

	/** 演示版: false 时设置中显示 "修改用户密码" */
	public static boolean isAppDemo = false;

	/**
	 * Java serialisation in Base64 without line breaks, so the text is plain ASCII and survives
	 * getBytes()/new String(bytes) in any charset. An object that cannot be serialised gives "".
	 */
	public static String objectToString(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The reverse of objectToString. Null text, or text that is not such an object, gives null;
	 * it never throws.
	 */
	public static Object stringToObject(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Card number for the receipt: the first 6 and last 4 digits kept, the rest '*'. A number of
	 * 10 characters or fewer keeps only its last 4; null gives "".
	 */
	public static String getEncCardNo(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		int length = cardNo.length();
		int head = length > 10 ? 6 : 0;
		int tail = Math.min(4, length);
		StringBuilder result = new StringBuilder(cardNo.substring(0, head));
		for (int i = head; i < length - tail; i++) {
			result.append('*');
		}
		result.append(cardNo.substring(length - tail));
		return result.toString();
	}

	/**
	 * Payee name for the receipt: every character but the last becomes '*'. Null gives "".
	 */
	public static String getEncPayeeName(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		int last = name.offsetByCodePoints(name.length(), -1);
		StringBuilder result = new StringBuilder();
		for (int i = name.codePointCount(0, last); i > 0; i--) {
			result.append('*');
		}
		result.append(name.substring(last));
		return result.toString();
	}
}
