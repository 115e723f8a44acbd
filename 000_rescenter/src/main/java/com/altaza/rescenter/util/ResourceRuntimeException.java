/*
 * Unchecked exception carrying a numeric status code and its text; the text is also the message,
 * and it is null when StatusCode has no text for the code.
 */
package com.altaza.rescenter.util;

/**
 * 资源异常，带状态码和状态说明
 */
public class ResourceRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String errorText;

	public ResourceRuntimeException(int errorCode, String errorText) {
		super(errorText);
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}
}
