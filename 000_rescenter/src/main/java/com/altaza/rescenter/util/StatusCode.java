/*
 * Maps status codes to their description texts in a fixed table filled once at class load;
 * getErrorText returns null for a code that is not in the table.
 */
package com.altaza.rescenter.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态码及其说明
 */
public class StatusCode {

	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();
	static {
		TEXTS.put(1000, "成功");
		TEXTS.put(1102, "缺少资源id");
		TEXTS.put(1103, "资源不存在");
		TEXTS.put(1104, "资源已过期");
		TEXTS.put(1105, "资源文件内容为空");
		TEXTS.put(1106, "资源超过大小限制");
		TEXTS.put(1107, "资源id已存在");
	}

	public static String getErrorText(int statusCode) {
		return TEXTS.get(statusCode);
	}
}
