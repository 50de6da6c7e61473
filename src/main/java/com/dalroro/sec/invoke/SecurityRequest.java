package com.dalroro.sec.invoke;

import javax.servlet.http.HttpServletRequest;

/**
 * 安全中心请求结构
 */
public class SecurityRequest {

	private String serverUrl;
	/**
	 * The servlet context path, for example "/app".
	 */
	private String appCtxUrl;
	/**
	 * The decoded request path the container serves, which includes the context path but not the
	 * path parameters or the query string.
	 */
	private String accessUrl;
	/**
	 * The Referer header, or null when the client sent none.
	 */
	private String sourceUrl;
	/**
	 * SecurityFilter never sets this; it stays null unless an interceptor sets it.
	 */
	private Object chainData;
	private HttpServletRequest httpRequest;

	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * @param serverUrl
	 *            the serverUrl to set
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/**
	 * @return the appCtxUrl
	 */
	public String getAppCtxUrl() {
		return appCtxUrl;
	}

	/**
	 * @param appCtxUrl
	 *            the appCtxUrl to set
	 */
	public void setAppCtxUrl(String appCtxUrl) {
		this.appCtxUrl = appCtxUrl;
	}

	/**
	 * @return the accessUrl
	 */
	public String getAccessUrl() {
		return accessUrl;
	}

	/**
	 * @param accessUrl
	 *            the accessUrl to set
	 */
	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * @param sourceUrl
	 *            the sourceUrl to set
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	/**
	 * @return the chainData
	 */
	public Object getChainData() {
		return chainData;
	}

	/**
	 * @param chainData
	 *            the chainData to set
	 */
	public void setChainData(Object chainData) {
		this.chainData = chainData;
	}

	/**
	 * @return the httpRequest
	 */
	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	/**
	 * @param httpRequest
	 *            the httpRequest to set
	 */
	public void setHttpServletRequest(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

}
