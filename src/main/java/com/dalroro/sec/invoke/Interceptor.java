package com.dalroro.sec.invoke;

/**
 * 请求拦截处理器
 */
public interface Interceptor {

	/**
	 * 拦截处理
	 * 
	 * @throws SecurityException
	 */
	public void invoke(SecurityRequest request, SecurityResponse response)
			throws SecurityException;
}
