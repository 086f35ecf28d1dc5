package com.quasavo.hxcb.common;

/**
 * A text the terminal library fills in (an out parameter).
 */
public class HXCBCommonString {
	public String value;
}
