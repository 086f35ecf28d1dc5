package com.quasavo.hxcbzs.main;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money texts in yuan, converted through BigDecimal so no locale touches them.
 */
public class CBMoney {

	/**
	 * Two decimals, rounded half up: 1.005 gives "1.01". Null gives "0.00".
	 */
	public static String convertFromDouble(Double value) {
		if (value == null) {
			return "0.00";
		}
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Yuan text to a double. Null, empty or unparseable text gives 0.
	 */
	public static double convertFromString(String text) {
		BigDecimal value = parse(text);
		return value == null ? 0 : value.doubleValue();
	}

	/**
	 * The text times scale, rounded half up to a whole number: ("12.34", 100) gives 1234. Null,
	 * empty or unparseable text gives 0.
	 */
	public static long convertScaleFromString(String text, int scale) {
		BigDecimal value = parse(text);
		return value == null ? 0 : value.multiply(BigDecimal.valueOf(scale)).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	private static BigDecimal parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
