package com.dalroro.sec.invoke;

/**
 * 安全拦截异常: an interceptor refuses a request with a reason that the filter logs.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the reason the request is refused
	 */
	public SecurityException(String message) {
		super(message);
	}

}
