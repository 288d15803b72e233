/*
 * Checks the app's web clients against a local HttpServer or HttpsServer that records each request
 * body by path, and against the StandIn server. ProxyWebMethods calls report through the callback
 * that Callback() stores in answer and Await() waits for. Tests repoint Constants.WebServiceUrl at
 * the local server, and tearDown restores the address setUp saved. The asserts cover the JSON
 * bodies sent, and how success, server codes, HTTP errors, lost connections and unparsable replies
 * map to callback values. They also check that WebService, SSLWebService and SyncWebCall read
 * chunked replies and fail on bad ones.
 */
package com.ixrono.webclient;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvetix.iranmobileinsurance.StandIn;
import com.alvetix.iranmobileinsurance.model.GeneralInfo;
import com.alvetix.iranmobileinsurance.model.IICCarRateRequest;
import com.alvetix.iranmobileinsurance.model.ServiceResult;
import com.alvetix.iranmobileinsurance.model.VersionInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class NewWebServiceTest {
	/**
	 * Fetched at construction, so each test instance gets the application of its own Robolectric
	 * environment.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	String serviceUrl;
	/** What the last call handed to its callback: isSuccess, data, resultCode, resultMessage. */
	Object[] answer;

	@Before
	public void setUp() {
		StandIn.Start();
		// Saved after StandIn.Start has set it, so tearDown puts back the StandIn address and not
		// the app's default.
		serviceUrl = Constants.WebServiceUrl;
	}

	@After
	public void tearDown() {
		Constants.WebServiceUrl = serviceUrl;
	}

	ProxyWebMethods.OnServiceCallCompleted Callback() {
		answer = null;
		// answer is cleared while the call's arguments are built, before the call starts, so Await
		// cannot see the previous call's answer. The list argument is not kept.
		return (ok, data, list, code, msg) -> answer = new Object[]{ok, data, code, msg};
	}

	void Await() {
		// Pumps the main looper for up to 20 seconds, and a timeout fails the test.
		assertTrue(StandIn.WaitFor(() -> answer != null, 20000));
	}

	/**
	 * A local server, HTTPS with the stand-in's certificate or plain, that keeps each body as sent;
	 * it answers "oops" under /bad/ and a chunked reply under /chunked/.
	 */
	HttpServer Serve(final Map<String, String> bodies, boolean secure) throws Exception {
		// One password opens the keystore file and also unlocks its keys.
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/standin/server.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers are given, since the server only has to present its own key.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which the tests read back through
		// getAddress().getPort().
		HttpServer server = secure ? HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0) : HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		if (secure)
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// A later request to the same path overwrites the earlier body.
			bodies.put(path, new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] out = (path.startsWith("/bad/") ? "oops" : "{\"resultCode\":1,\"resultMessage\":\"\"}").getBytes();
			// A length of 0 makes the server send the reply chunked; every other path gets a fixed
			// Content-Length.
			ex.sendResponseHeaders(200, path.startsWith("/chunked/") ? 0 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void RequestBodyTypes() throws Exception {
		final Map<String, String> bodies = new HashMap<String, String>();
		HttpServer server = Serve(bodies, true);
		try {
			// The method name is appended to this base, giving paths such as
			// /svc/AddPaymentRequest.
			Constants.WebServiceUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/svc";
			Methods.SetTicket(ctx, "T1");
			ProxyWebMethods.AddPaymentRequest(ctx, null, 35.7, 51.4, Callback());
			Await();
			// The ints and the final boolean are expected to arrive as JSON numbers and a JSON
			// boolean, not as strings.
			ProxyWebMethods.GetHcpRecords(ctx, 2, 20, "1", "2", "name", "3", "4", "5", true, Callback());
			Await();
		} finally {
			server.stop(0);
		}
		JSONObject pay = new JSONObject(bodies.get("/svc/AddPaymentRequest"));
		assertEquals("T1", pay.get("userTicket"));
		// The doubles come back unrounded, hence a delta of 0.
		assertEquals(35.7, (Double) pay.get("lat"), 0);
		assertEquals(51.4, (Double) pay.get("lng"), 0);
		// an empty string is sent, a null one dropped
		assertEquals("", pay.get("userNCode"));
		assertFalse(pay.has("userInsuranceCode"));
		JSONObject hcp = new JSONObject(bodies.get("/svc/GetHcpRecords"));
		assertEquals(Boolean.TRUE, hcp.get("IILFlag"));
		assertEquals(2, hcp.get("pageIndex"));
		assertEquals(20, hcp.get("pageCount"));
		assertEquals("3", hcp.get("appVersion"));
	}

	@Test
	public void ResultHandling() {
		// 200 with resultCode 1: success with the data
		ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
		Await();
		// answer holds {ok, data, code, msg}.
		assertEquals(true, answer[0]);
		assertEquals(1, answer[2]);
		// With the package's version code left unchanged, the server reports no newer version.
		assertFalse(((VersionInfo) answer[1]).isNewer);
		// 200 with another code: failure with the server's code and message
		ProxyWebMethods.ActivateUser(ctx, "no-such-ticket", "12345", Callback());
		Await();
		assertEquals(false, answer[0]);
		assertNull(answer[1]);
		// The test expects resultCode 3 and a non-empty message for an unknown ticket.
		assertEquals(3, answer[2]);
		assertFalse(((String) answer[3]).isEmpty());
		// not 200 (the stand-in's 404), then no connection: -1 and no message
		Constants.WebServiceUrl = serviceUrl.replace("PublicServices.svc", "nowhere");
		ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
		Await();
		// An HTTP error and a failed connection give the same answer: false, no data, -1 and an
		// empty message.
		assertArrayEquals(new Object[]{false, null, -1, ""}, answer);
		// Nothing listens on port 1, so the connection itself fails.
		Constants.WebServiceUrl = "https://127.0.0.1:1/PublicServices.svc";
		ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
		Await();
		assertArrayEquals(new Object[]{false, null, -1, ""}, answer);
	}

	@Test
	public void TextAndReplies() throws Exception {
		final Map<String, String> bodies = new HashMap<String, String>();
		HttpServer server = Serve(bodies, true);
		String base = "https://127.0.0.1:" + server.getAddress().getPort();
		// the Apache clients take plain http here: android-all's own SSLSocketFactory clashes with httpclient's
		HttpServer plain = Serve(bodies, false);
		String http = "http://127.0.0.1:" + plain.getAddress().getPort();
		// The reply type the raw clients deserialise into; the local server's JSON fills
		// resultCode with 1.
		Type type = new TypeToken<ServiceResult<GeneralInfo>>(){}.getType();
		final List<Object> got = new ArrayList<Object>();
		SyncWebCall.SyncWebCallResult sync;
		try {
			// Persian text is sent as UTF-8, from key/value pairs and from objects
			Constants.WebServiceUrl = base + "/svc";
			Methods.SetTicket(ctx, "T1");
			ProxyWebMethods.GetHcpRecords(ctx, 0, 20, "1", "2", "علی", "3", "4", "5", true, Callback());
			Await();
			IICCarRateRequest rate = new IICCarRateRequest();
			rate.productionDate = "۱۳۹۵/۰۲/۰۱";
			ProxyWebMethods.GetRate(ctx, rate, Callback());
			Await();
			assertEquals("علی", new JSONObject(bodies.get("/svc/GetHcpRecords")).get("hcpName"));
			// GetRate posts to GetPrice and nests the request object under a "request" key.
			assertEquals("۱۳۹۵/۰۲/۰۱", new JSONObject(bodies.get("/svc/GetPrice")).getJSONObject("request").get("productionDate"));
			// a reply that does not parse ends the call as failed
			Constants.WebServiceUrl = base + "/bad";
			ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
			Await();
			// A 200 reply that is not JSON gives the same failure answer as an HTTP error.
			assertArrayEquals(new Object[]{false, null, -1, ""}, answer);
			// the other clients: chunked replies are read, bad ones still end the call
			new WebService(http + "/chunked", "W", type, (ok, r) -> got.add(r)).execute(new JSONObject().put("name", "علی"));
			new SSLWebService(http + "/chunked", "S", type, (ok, r) -> got.add(r)).execute();
			new WebService(http + "/bad", "M", type, (ok, r) -> got.add(ok)).execute();
			new SSLWebService(http + "/bad", "M", type, (ok, r) -> got.add(ok)).execute();
			// Waits until all four callbacks have added their entry.
			assertTrue(StandIn.WaitFor(() -> got.size() == 4, 20000));
			// SyncWebCall returns its result directly, with no callback and no looper pumping.
			sync = new SyncWebCall(base + "/bad", "M", type).execute();
		} finally {
			// Stopped in finally so a failed assert does not leave the ports bound.
			server.stop(0);
			plain.stop(0);
		}
		// The JSONObject sent through WebService arrives with its Persian value intact.
		assertEquals("علی", new JSONObject(bodies.get("/chunked/W")).get("name"));
		assertEquals(1, ((ServiceResult<?>) got.get(0)).resultCode);
		assertEquals(1, ((ServiceResult<?>) got.get(1)).resultCode);
		assertEquals(Arrays.asList(false, false), got.subList(2, 4));
		assertFalse(sync.isSucceed);
	}
}
