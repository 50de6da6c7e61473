package com.dalroro.sec.example;

import com.dalroro.sec.invoke.Interceptor;
import com.dalroro.sec.invoke.SecurityRequest;
import com.dalroro.sec.invoke.SecurityResponse;

/**
 * Lets a request through only when its Referer is a page of this app.
 */
public class RefererInterceptor implements Interceptor {

	/**
	 * Marks the request unsafe unless its Referer starts with the app's URL: a request under
	 * /api/ is answered with JSON, any other is redirected to the context root.
	 */
	public void invoke(SecurityRequest request, SecurityResponse response) {
		String appUrl = request.getServerUrl() + request.getAppCtxUrl();
		String sourceUrl = request.getSourceUrl();
		if (sourceUrl != null && sourceUrl.startsWith(appUrl)) {
			return;
		}
		response.setIsSecurity(false);
		if (request.getAccessUrl().startsWith(request.getAppCtxUrl() + "/api/")) {
			response.setResultType(1);
			response.setResultData("{\"success\":false,\"message\":\"request not from this app\"}");
		} else {
			response.setResultData(request.getAppCtxUrl() + "/");
		}
	}

}
