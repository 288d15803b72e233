package com.ixrono.webclient;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvetix.iranmobileinsurance.StandIn;
import com.alvetix.iranmobileinsurance.model.VersionInfo;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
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
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class NewWebServiceTest {
	Context ctx = RuntimeEnvironment.getApplication();
	String serviceUrl;
	/** What the last call handed to its callback: isSuccess, data, resultCode, resultMessage. */
	Object[] answer;

	@Before
	public void setUp() {
		StandIn.Start();
		serviceUrl = Constants.WebServiceUrl;
	}

	@After
	public void tearDown() {
		Constants.WebServiceUrl = serviceUrl;
	}

	ProxyWebMethods.OnServiceCallCompleted Callback() {
		answer = null;
		return (ok, data, list, code, msg) -> answer = new Object[]{ok, data, code, msg};
	}

	void Await() {
		assertTrue(StandIn.WaitFor(() -> answer != null, 20000));
	}

	@Test
	public void RequestBodyTypes() throws Exception {
		// A local HTTPS server with the stand-in's certificate keeps each body as sent
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/standin/server.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final Map<String, String> bodies = new HashMap<String, String>();
		server.createContext("/", ex -> {
			bodies.put(ex.getRequestURI().getPath(), new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			byte[] out = "{\"resultCode\":1,\"resultMessage\":\"\"}".getBytes();
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			Constants.WebServiceUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/svc";
			Methods.SetTicket(ctx, "T1");
			ProxyWebMethods.AddPaymentRequest(ctx, null, 35.7, 51.4, Callback());
			Await();
			ProxyWebMethods.GetHcpRecords(ctx, 2, 20, "1", "2", "name", "3", "4", "5", true, Callback());
			Await();
		} finally {
			server.stop(0);
		}
		JSONObject pay = new JSONObject(bodies.get("/svc/AddPaymentRequest"));
		assertEquals("T1", pay.get("userTicket"));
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
		assertEquals(true, answer[0]);
		assertEquals(1, answer[2]);
		assertFalse(((VersionInfo) answer[1]).isNewer);
		// 200 with another code: failure with the server's code and message
		ProxyWebMethods.ActivateUser(ctx, "no-such-ticket", "12345", Callback());
		Await();
		assertEquals(false, answer[0]);
		assertNull(answer[1]);
		assertEquals(3, answer[2]);
		assertFalse(((String) answer[3]).isEmpty());
		// not 200 (the stand-in's 404), then no connection: -1 and no message
		Constants.WebServiceUrl = serviceUrl.replace("PublicServices.svc", "nowhere");
		ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
		Await();
		assertArrayEquals(new Object[]{false, null, -1, ""}, answer);
		Constants.WebServiceUrl = "https://127.0.0.1:1/PublicServices.svc";
		ProxyWebMethods.GetLatestVersionInfo(ctx, Callback());
		Await();
		assertArrayEquals(new Object[]{false, null, -1, ""}, answer);
	}
}
