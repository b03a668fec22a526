/*
 * String helpers for emptiness tests, extracting a URL's host and formatting money amounts.
 */
package cn.uc.gamesdk.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * null、空串或只有空白字符
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 取url的主机名
	 */
	public static String getHost(String url) throws MalformedURLException {
		// Throws MalformedURLException for text with no known protocol, so callers must handle it.
		return new URL(url).getHost();
	}

	/**
	 * 金额显示：最多两位小数
	 */
	public static String formatAmount(float amount) {
		// Trailing zeros are dropped and at most two decimals are kept: 12.5f prints 12.5, 3.0f
		// prints 3, and 1.234f prints 1.23.
		return new DecimalFormat("0.##").format(amount);
	}
}
