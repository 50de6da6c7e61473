package com.dalroro.sec.initialize;

import com.dalroro.sec.invoke.Interceptor;

import java.util.List;

/**
 * 安全请求拦截组件: one &lt;intercept&gt; entry of security.xml
 */
public class SecurityIntercept implements Comparable<SecurityIntercept> {

	/**
	 * The part of the request path that the entry is mounted on.
	 */
	private String path;
	/**
	 * "reverse" runs the interceptor on all but the urls; any other value only on the urls.
	 */
	private String mode;
	/**
	 * False disables the entry.
	 */
	private Boolean state;
	private Interceptor interceptor;
	/**
	 * Entries are tried in ascending priority.
	 */
	private int priority;
	/**
	 * The url list of the entry, or null when it has none.
	 */
	private List<String> urls;

	/**
	 * Orders entries by ascending priority.
	 */
	public int compareTo(SecurityIntercept other) {
		return Integer.compare(priority, other.priority);
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the state
	 */
	public Boolean getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(Boolean state) {
		this.state = state;
	}

	/**
	 * @return the interceptor
	 */
	public Interceptor getInterceptor() {
		return interceptor;
	}

	/**
	 * @param interceptor
	 *            the interceptor to set
	 */
	public void setInterceptor(Interceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the urls
	 */
	public List<String> getUrls() {
		return urls;
	}

	/**
	 * @param urls
	 *            the urls to set
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

}
