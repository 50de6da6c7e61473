/*
 * Runs SecurityFilter as a web app would: each test sends a mock GET through the filter and checks
 * two things, whether the chain was reached and what the response holds. The filter is built and
 * initialised once per class, so every test shares the intercept list it loaded. The two
 * interceptors report their runs through the shared RAN list, which is cleared before each test.
 * Each test that replaces the static config or parser state puts the saved values back in a
 * finally block, so later tests still see the XML entries.
 */
package com.dalroro.sec.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalroro.sec.initialize.SecurityIntercept;
import com.dalroro.sec.initialize.SecurityXmlConfig;
import com.dalroro.sec.initialize.SecurityXmlParser;
import com.dalroro.sec.invoke.InterceptSelector;
import com.dalroro.sec.invoke.Interceptor;
import com.dalroro.sec.invoke.SecurityException;
import com.dalroro.sec.invoke.SecurityRequest;
import com.dalroro.sec.invoke.SecurityResponse;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Runs SecurityFilter with src/test/resources/security.xml as a web app joins it.
 */
public class SecurityFilterTest {

	/** The interceptors that ran, in order. */
	static final List<String> RAN = new ArrayList<String>();

	/** Records its run; its request parameter (first=json|redirect|throw) decides the answer. */
	public static class First implements Interceptor {
		public void invoke(SecurityRequest request, SecurityResponse response)
				throws SecurityException {
			// The lower-cased class name serves as both the name recorded in RAN and the request
			// parameter read, so the subclass Second records "second" and reads "second" without
			// overriding anything.
			String name = getClass().getSimpleName().toLowerCase();
			RAN.add(name);
			String answer = request.getHttpRequest().getParameter(name);
			if ("throw".equals(answer)) {
				throw new SecurityException("refused");
			}
			// With no parameter the response is left untouched, which the filter treats as safe;
			// any value other than json or throw becomes a redirect to /app/.
			if (answer != null) {
				response.setIsSecurity(false);
				response.setResultType("json".equals(answer) ? 1 : 2);
				response.setResultData("json".equals(answer) ? "{\"success\":false}" : "/app/");
			}
		}
	}

	/** The same, with the parameter second. */
	public static class Second extends First {
	}

	private static final SecurityFilter filter = new SecurityFilter();
	private MockHttpServletResponse response;

	@BeforeClass
	public static void init() throws Exception {
		filter.init(new MockFilterConfig());
	}

	@Before
	public void clear() {
		RAN.clear();
	}

	/**
	 * Filters a GET of the raw uri in the context /app, whose servlet path is resolved as a
	 * container does; returns whether the chain was called.
	 */
	private boolean filter(String uri, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setContextPath("/app");
		// The normalised path minus the context is what a container serves:
		// "/app/open;/../page.html" becomes "/page.html", "/app" becomes "" and "/app/" becomes
		// "/".
		request.setServletPath(URI.create(uri).normalize().getPath().substring("/app".length()));
		// Parameters come as name/value pairs, so an odd count would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// MockFilterChain records a request only when doFilter is called on it, so a non-null
		// request means the filter let the request through.
		return chain.getRequest() != null;
	}

	@Test
	public void loadsSecurityXmlInPriorityOrder() {
		List<String> entries = new ArrayList<String>();
		for (SecurityIntercept cell : SecurityXmlConfig.getIntercepts()) {
			entries.add(cell.getPath() + " " + cell.getMode() + " " + cell.getState() + " "
					+ cell.getInterceptor().getClass().getSimpleName() + " " + cell.getUrls());
		}
		// The entry with a blank path is skipped.
		assertEquals(Arrays.asList("/app reverse true First [/open]",
				"/app normal true Second [/app/api/]", "/other reverse true First null",
				"/app reverse false First null"), entries);
	}

	@Test
	public void safeRequestGoesDownTheChain() throws Exception {
		assertTrue(filter("/app/page.html"));
		assertEquals(Arrays.asList("first"), RAN);
	}

	@Test
	public void unsafeRequestIsAnsweredWithJsonOrRedirect() throws Exception {
		assertFalse(filter("/app/page.html", "first", "json"));
		assertEquals("{\"success\":false}", response.getContentAsString());
		assertEquals("application/json;charset=UTF-8", response.getContentType());

		assertFalse(filter("/app/page.html", "first", "redirect"));
		assertEquals("/app/", response.getRedirectedUrl());
	}

	@Test
	public void interceptsSetInCodeAreInvoked() throws Exception {
		List<SecurityIntercept> fromXml = SecurityXmlConfig.getIntercepts();
		SecurityIntercept cell = new SecurityIntercept();
		cell.setPath("/shop");
		cell.setMode("normal");
		cell.setState(true);
		cell.setInterceptor(new Second());
		cell.setUrls(Arrays.asList("/shop/pay"));
		try {
			// A single-entry list stands in for the XML entries, and InterceptSelector is called
			// directly with no filter, so the entry matches on accessUrl "/shop/pay" in normal
			// mode.
			SecurityXmlConfig.setIntercepts(Collections.singletonList(cell));
			MockHttpServletRequest http = new MockHttpServletRequest("GET", "/shop/pay");
			http.addParameter("second", "json");
			SecurityRequest request = new SecurityRequest();
			request.setAccessUrl("/shop/pay");
			request.setHttpServletRequest(http);
			SecurityResponse answer = new SecurityResponse();
			new InterceptSelector().invoke(request, answer);
			assertEquals(Arrays.asList("second"), RAN);
			assertEquals(false, answer.getIsSecurity());
		} finally {
			SecurityXmlConfig.setIntercepts(fromXml);
		}
	}

	@Test
	public void securityExceptionIsAnsweredWithAnError() throws Exception {
		assertFalse(filter("/app/page.html", "first", "throw"));
		// A thrown SecurityException gives status 500, not the JSON or redirect answer.
		assertEquals(500, response.getStatus());
		assertNull(response.getRedirectedUrl());
	}

	@Test
	public void unknownPlaceholderStopsTheStart() throws Exception {
		// Both fields are private statics of the parser, reached through reflection.
		Field parsed = SecurityXmlParser.class.getDeclaredField("hasParsed");
		Field loader = SecurityXmlParser.class.getDeclaredField("loader");
		parsed.setAccessible(true);
		loader.setAccessible(true);
		ClassLoader classes = (ClassLoader) loader.get(null);
		List<SecurityIntercept> fromXml = SecurityXmlConfig.getIntercepts();
		// The wrapping loader serves unknown-key.xml whenever security.xml is asked for, and
		// delegates every other resource to the saved loader.
		loader.set(null, new ClassLoader(classes) {
			public InputStream getResourceAsStream(String name) {
				return super.getResourceAsStream(name.replace("security.xml", "unknown-key.xml"));
			}
		});
		// Clearing hasParsed and the intercept list makes the new filter's init parse again
		// instead of reusing the loaded config.
		parsed.set(null, false);
		SecurityXmlConfig.setIntercepts(null);
		try {
			new SecurityFilter().init(new MockFilterConfig());
			fail("started with an unknown key");
		} catch (ExceptionInInitializerError expected) {
		} finally {
			loader.set(null, classes);
			parsed.set(null, true);
			SecurityXmlConfig.setIntercepts(fromXml);
		}
	}

	@Test
	public void contextRootAlwaysPasses() throws Exception {
		// First still runs and marks the request unsafe (both runs appear in RAN), yet the chain
		// is reached for the context root with or without the trailing slash.
		assertTrue(filter("/app", "first", "json"));
		assertTrue(filter("/app/", "first", "json"));
		assertEquals(Arrays.asList("first", "first"), RAN);
	}

	@Test
	public void modePathAndStateChooseTheInterceptors() throws Exception {
		// normal runs Second only on its url, reverse runs First on all but its url; the
		// /other and disabled entries never run.
		filter("/app/api/data.json");
		// First runs because "/api/data.json" is not its url /open, then Second runs because the
		// path is under /app/api/.
		assertEquals(Arrays.asList("first", "second"), RAN);
		RAN.clear();
		filter("/app/api/open");
		// First's url /open matches here, so reverse mode skips it and only Second runs.
		assertEquals(Arrays.asList("second"), RAN);
		// The url is matched on the path served, not on the raw URI.
		RAN.clear();
		filter("/app/open;/../page.html");
		assertEquals(Arrays.asList("first"), RAN);
	}

	@Test
	public void firstUnsafeAnswerStopsTheRest() throws Exception {
		// First answers json, so Second's redirect parameter is never read.
		filter("/app/api/data.json", "first", "json", "second", "redirect");
		assertEquals(Arrays.asList("first"), RAN);
	}
}
