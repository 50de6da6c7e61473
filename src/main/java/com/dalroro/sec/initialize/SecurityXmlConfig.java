/*
 * Holds the intercept list in a static field that the parser writes and the selector reads for
 * every request. makesPriority sorts that list in place by SecurityIntercept's natural ordering,
 * so the order of the list after sorting decides the order in which interceptors are called.
 */
package com.dalroro.sec.initialize;

import java.util.Collections;
import java.util.List;

/**
 * 安全中心配置
 */
public class SecurityXmlConfig {

	/* 安全请求拦截组件 */
	public static List<SecurityIntercept> intercepts;

	/**
	 * @return the intercepts
	 */
	public static List<SecurityIntercept> getIntercepts() {
		return intercepts;
	}

	/**
	 * @param intercepts
	 *            the intercepts to set
	 */
	public static void setIntercepts(List<SecurityIntercept> intercepts) {
		SecurityXmlConfig.intercepts = intercepts;
	}

	public static void makesPriority() {
		if (getIntercepts() != null) {
			Collections.sort(getIntercepts());
		}
	}
}
