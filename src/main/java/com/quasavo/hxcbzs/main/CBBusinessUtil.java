package com.quasavo.hxcbzs.main;

import android.os.SystemClock;

/**
 * The logon session, kept in memory for the life of the process.
 */
public class CBBusinessUtil {
	/** 会话有效时长: 登录后 30 分钟 */
	private static final long SESSION_SPAN_MS = 30L * 60L * 1000L;

	private static String sessionMobile = "";
	private static String sessionUserId = "";
	private static long sessionLogonTime = 0;

	/**
	 * Called by the logon screen on success. The logon time is SystemClock.elapsedRealtime(), so
	 * the session does not depend on the wall clock.
	 */
	public static synchronized void setUserSession(String mobile, String userId) {
		sessionMobile = mobile == null ? "" : mobile;
		sessionUserId = userId == null ? "" : userId;
		sessionLogonTime = SystemClock.elapsedRealtime();
	}

	/** "" when there is no session. */
	public static synchronized String getUserSessionMobile() {
		return sessionMobile;
	}

	/** "" when there is no session. */
	public static synchronized String getUserSessionUserId() {
		return sessionUserId;
	}

	/**
	 * True once SESSION_SPAN_MS has passed since logon, and when there is no session at all.
	 */
	public static synchronized boolean userSessionExpired() {
		if (sessionMobile.length() == 0) {
			return true;
		}
		return SystemClock.elapsedRealtime() - sessionLogonTime >= SESSION_SPAN_MS;
	}
}
