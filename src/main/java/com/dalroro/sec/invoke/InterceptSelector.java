/*
 * Decides for one request which configured interceptors run, in list order, and records the
 * verdict on the shared response. An intercept runs only if it is enabled, its path occurs in the
 * access URL, and its URL list and mode select it. The walk stops at the first interceptor that
 * sets the response to false. If no verdict was set, the response ends up true.
 */
package com.dalroro.sec.invoke;

import com.dalroro.sec.initialize.SecurityIntercept;
import com.dalroro.sec.initialize.SecurityXmlConfig;

import java.util.List;

/**
 * 拦截器筛选器
 */
public class InterceptSelector {

	/**
	 * 按配置顺序依次调用匹配的拦截器
	 */
	public void invoke(SecurityRequest request, SecurityResponse response)
			throws SecurityException {
		Boolean intercepted = response.getIsSecurity();
		// A response already set to false skips the loop entirely; null or true lets the loop run.
		intercepted = intercepted == null ? false : !intercepted;
		String accessUrl = request.getAccessUrl();
		List<SecurityIntercept> intercepts = SecurityXmlConfig.getIntercepts();
		for (int i = 0; !intercepted && intercepts != null
				&& i < intercepts.size(); i++) {
			SecurityIntercept intercept = intercepts.get(i);
			// 如果请求路径包含拦截器挂载路径则进行URL匹配
			if (intercept.getState() && accessUrl.contains(intercept.getPath())) {
				List<String> urls = intercept.getUrls();
				// 对本次URL进行拦截反向匹配
				Boolean flag = "reverse".equals(intercept.getMode());
				for (int j = 0; urls != null && j < urls.size(); j++) {
					if (accessUrl.contains(urls.get(j))) {
						// 命中URL时取反
						flag = !flag;
						break;
					}
				}
				// 需要拦截时进入拦截器
				if (flag) {
					intercept.getInterceptor().invoke(request, response);
					// 请求被判定为不安全时中断拦截链
					if (response.getIsSecurity() != null
							&& !response.getIsSecurity()) {
						break;
					}
				}
			}
		}
		// 如果拦截器中没有修改拦截标识则设定为[true]不需要拦截
		if (response.getIsSecurity() == null) {
			response.setIsSecurity(true);
		}
	}

}
