package com.dalroro.jse.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * @return true when every argument is non-null and holds something other than whitespace
	 */
	public static boolean isNotBlank(String... strs) {
		for (String str : strs) {
			if (str == null || str.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

}
