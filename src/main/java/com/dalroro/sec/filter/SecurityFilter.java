/*
 * Servlet filter that loads the intercept configuration from the parser once at init, then passes
 * every request through the configured interceptors before it may reach the rest of the chain. For
 * each request it builds a SecurityRequest from the server URL, context path, served path and
 * referer header, and gives it with a fresh SecurityResponse to an InterceptSelector. If the path
 * is the context root, or the selector leaves the response marked secure, the chain continues.
 * Otherwise the response's result data is written either as a JSON body or as a redirect target.
 */
package com.dalroro.sec.filter;

import com.dalroro.sec.initialize.SecurityXmlParser;
import com.dalroro.sec.invoke.InterceptSelector;
import com.dalroro.sec.invoke.SecurityRequest;
import com.dalroro.sec.invoke.SecurityResponse;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 安全过滤器
 */
public class SecurityFilter implements Filter {

	private static final Log log = LogFactory.getLog(SecurityFilter.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		// The parser keeps a static flag, so repeated init calls load the configuration only once.
		// A parse failure comes out of init as an ExceptionInInitializerError.
		SecurityXmlParser.parse();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		SecurityRequest sRequest = new SecurityRequest();

		int port = request.getServerPort();
		String serverUrl = request.getScheme() + "://"
				+ request.getServerName();
		serverUrl = port == 80 ? serverUrl : serverUrl + ":" + port;
		String appCtxUrl = request.getContextPath();
		// The decoded path the container serves, without path parameters or dot segments.
		String accessUrl = appCtxUrl + request.getServletPath()
				+ (request.getPathInfo() == null ? "" : request.getPathInfo());
		// This is null when the request has no referer header; interceptors reading the source URL
		// must allow for that.
		String sourceUrl = request.getHeader("referer");

		sRequest.setServerUrl(serverUrl);
		sRequest.setAppCtxUrl(appCtxUrl);
		sRequest.setAccessUrl(accessUrl);
		sRequest.setSourceUrl(sourceUrl);
		sRequest.setHttpServletRequest(request);

		SecurityResponse sResponse = new SecurityResponse();
		try {
			InterceptSelector selector = new InterceptSelector();
			selector.invoke(sRequest, sResponse);
			// The root check runs after the selector, so interceptors still run for root requests
			// but their verdict is ignored. With context "/app", both "/app" and "/app/" pass.
			Boolean isroot = accessUrl.equals(appCtxUrl);
			isroot = isroot || accessUrl.equals(appCtxUrl + "/");
			// The selector sets the flag to true whenever no interceptor set it, so unboxing here
			// does not meet null.
			if (isroot || sResponse.getIsSecurity()) {
				chain.doFilter(request, response);
			} else {
				// The same result data serves as the JSON body or as the redirect location,
				// depending on the result type.
				String backdata = sResponse.getResultData();
				// 结果类型 1 表示以 JSON 返回, 否则重定向
				if (sResponse.getResultType() == 1) {
					response.setCharacterEncoding("UTF-8");
					response.setContentType("application/json;charset=UTF-8");
					response.getWriter().print(backdata);
				} else {
					response.sendRedirect(backdata);
				}
			}
		} catch (com.dalroro.sec.invoke.SecurityException e) {
			// A SecurityException is logged and answered with status 500; the chain is not continued.
			log.error(e.getMessage(), e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
