/*
 * Points the static Define.BASEURL at local servers to check how BaseDataService's HTTP calls
 * behave. A refused connection, a status 500 and a non-JSON body must each surface as
 * NetConnectionException. A capturing server shows that password changes are POSTed with the
 * password in the form body. The last test uses the default base URL and round-trips a remark full
 * of reserved characters.
 */
package com.valnenix.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.valnenix.AppTest;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The data layer's HTTP calls (HttpClientUtils), as BaseDataService makes them. */
public class HttpClientUtilsTest extends AppTest {

	/**
	 * Read when the test instance is built, before any test changes the static URL; restoreBaseUrl
	 * puts it back so later tests reach the default server.
	 */
	private final String baseUrl = Define.BASEURL;

	@After
	public void restoreBaseUrl() {
		Define.BASEURL = baseUrl;
	}

	/**
	 * Any call would do; getVersionInfo is the probe. Success fails the test,
	 * NetConnectionException passes, and any other exception is rethrown as an assertion error
	 * with its cause.
	 */
	private static void assertNetFault(String what) {
		try {
			BaseDataService.getVersionInfo(1.0);
			fail(what + " should fail as a network fault");
		} catch (NetConnectionException expected) {
		} catch (Exception e) {
			throw new AssertionError(what + " failed with " + e, e);
		}
	}

	@Test
	public void serverDownAndBadAnswersAreNetworkFaults() throws Exception {
		// Port 0 takes a free port; closing the socket leaves an address nothing listens on, so
		// the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		Define.BASEURL = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		assertNetFault("a server that is down");

		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// One-element arrays let the handler lambda see the status and body the test changes
		// between calls.
		final int[] status = { 500 };
		final String[] body = { "{\"code\":100}" };
		bad.createContext("/", ex -> {
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			// The length is in UTF-8 bytes, not characters: "维护中" is 3 characters but 9 bytes.
			ex.sendResponseHeaders(status[0], bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		bad.start();
		try {
			Define.BASEURL = "http://127.0.0.1:" + bad.getAddress().getPort();
			assertNetFault("an answer with status 500");
			// A status of 200 alone is not enough: a body that is not JSON is also a network
			// fault.
			status[0] = 200;
			body[0] = "<html>维护中</html>";
			assertNetFault("an answer that is no JSON");
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			bad.stop(0);
		}
	}

	@Test
	public void newPasswordsTravelInTheBodyAndNotInTheUrl() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer capture = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		capture.createContext("/", ex -> {
			// Records method, path with any query string, and body, so a password in the URL would
			// show up in the expected strings.
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] bytes = "{\"code\":100}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		capture.start();
		try {
			Define.BASEURL = "http://127.0.0.1:" + capture.getAddress().getPort();
			BaseDataService.resetPassWord("1001", "secret1");
			BaseDataService.forgetPassWord(PARENT, "secret2");
			BaseDataService.findPassWord(PARENT, "secret3");
		} finally {
			capture.stop(0);
		}
		// The entries are in call order, one per request.
		assertEquals(Arrays.asList("POST /eduMgr/member/resetPassWord.do userId=1001&newPwd=secret1",
				"POST /eduMgr/member/forgetPassWord.do phone=" + PARENT + "&newPassWord=secret2",
				"POST /LogisticalMgr/member/findPassWord.do mobile=" + PARENT + "&newPassWord=secret3"), seen);
	}

	@Test
	public void chineseTextAndReservedCharactersReachTheServerIntact() throws Exception {
		// "&", "=", "+" and "%" would split or change form fields if sent unencoded, and the
		// Chinese text must arrive as UTF-8.
		String remark = "小明妈妈 & 爸爸=好+1%";
		assertEquals(100, BaseDataService.addRemark("2001", "1001", remark).getInt("code"));
		JSONArray contacts = BaseDataService.getContactsTeacher("2001").getJSONArray("results");
		// Returns on the first match; reaching fail means parent 1001 is not in the list.
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			if ("1001".equals(contact.getString("userId"))) {
				assertEquals(remark, contact.getString("remarks"));
				return;
			}
		}
		fail("parent 1001 is not among the teacher's contacts");
	}
}
