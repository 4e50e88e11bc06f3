/*
 * Drives the HTTP, encryption and upload plugins through exec against local com.sun.net.httpserver
 * servers, then reads the callback script the page was sent. Each serve call starts a server whose
 * handler writes the request's method, query and body into shared fields, so a test can check both
 * what the plugin sent and how it answered the page. Every exec is followed by result, which
 * checks that the last script is a success or an error for callback 'cb' and returns its message.
 * tearDown stops every server in servers, including the fixed port 443 ones.
 */
package com.ralviria.zhjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.zendetro.mobile.post.DataDirection;
import com.zendetro.mobile.post.LawlessDataDirectionException;
import com.zendetro.mobile.post.SimpleDes;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpCryptoTest extends AppTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every server started by serve, kept so tearDown can stop them all; the Eyun test removes the
	 * first entry early to free port 443 for a second server.
	 */
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/**
	 * Written by the handler of whichever server was hit last; tests set method or body to null
	 * before a call so that an assertion proves whether that call's request arrived.
	 */
	private String method, query, body;

	@Before
	public void setUp() {
		start();
	}

	@After
	public void tearDown() {
		// stop(0) closes each server without waiting for open exchanges, so the fixed port 443 is
		// free again for the next test.
		for (HttpServer s : servers) s.stop(0);
	}

	/** Serves status and answer at every path on 127.0.0.1:port (HTTPS on 443); returns the base URL. */
	private String serve(int port, int status, String answer) throws Exception {
		// Port 443 gets an HTTPS server from TlsServer; any other port gets plain HTTP, and port 0
		// lets the system pick a free port.
		HttpServer s = port == 443 ? TlsServer.create(port) : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", x -> {
			method = x.getRequestMethod();
			query = x.getRequestURI().getQuery();
			// The fields are set before the response is sent, so they already hold this request by
			// the time the plugin gets its answer and calls back.
			body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			byte[] b = answer.getBytes("UTF-8");
			// The length is the UTF-8 byte count; for an empty answer it is 0, which this API
			// treats as a chunked body that then ends with no bytes.
			x.sendResponseHeaders(status, b.length);
			try (OutputStream o = x.getResponseBody()) { o.write(b); }
		});
		s.start();
		servers.add(s);
		// The URL always says http and uses the port actually bound; for 443 the callers ignore
		// it.
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
	}

	/** The message of the last callback, which must be a success (or an error). */
	private Object result(boolean success) throws Exception {
		String js = lastScript();
		// Passing js as the message makes a failed check print the whole script.
		assertTrue(js, js.startsWith(success ? "cordova.callbackSuccess('cb'" : "cordova.callbackError('cb'"));
		// Takes the text from the first '{' to the last '}' as the callback's JSON argument, for
		// example {status:1,message:"x",keepCallback:false}; org.json accepts the unquoted keys,
		// and message may be a string or another JSON value.
		Object m = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).get("message");
		// Loading about:blank puts a load between this callback and the next one the page
		// receives.
		activity.appView.loadUrl("about:blank");
		return m;
	}

	@Test
	public void postSendsParaAndUnwrapsTheJsonpAnswer() throws Exception {
		// The answer CB({"a":(1)}) comes back as {"a":(1)}: only the text between the first '('
		// and the last ')' is kept, so the inner (1) survives.
		exec("HttpUtilPlugin", "post", serve(0, 200, "CB({\"a\":(1)})"), "x=1&y", "5000", false, false);
		assertEquals("{\"a\":(1)}", result(true));
		assertEquals("POST", method);
		// The para value is form-encoded: = becomes %3D and & becomes %26.
		assertEquals("para=x%3D1%26y", body);
	}

	@Test
	public void postEncryptsBothWaysWithTheKeyFromLocalProperties() throws Exception {
		// The answer is encrypted under one key and then the field is set to another, which checks
		// that the plugin supplies its own key instead of whatever the field holds when it is
		// called.
		SimpleDes.strDefaultKey = "zhjs2013";
		String url = serve(0, 200, "(" + SimpleDes.encrypt("答复", DataDirection.TO_MOBILE) + ")");
		SimpleDes.strDefaultKey = "other";
		exec("HttpUtilPlugin", "post", url, "问题", "5000", true, true);
		assertEquals("答复", result(true));
		// substring(5) drops the leading para= before the value is URL-decoded.
		String para = URLDecoder.decode(body.substring(5), "UTF-8");
		assertFalse(para.contains("问题"));
		assertEquals("问题", SimpleDes.decrypt(para, DataDirection.FROM_MOBILE));
	}

	@Test
	public void postFailsOnStatusWrongKeyAndBadTimeout() throws Exception {
		// Three failures in turn: a 500 status, an encrypted answer with no parentheses under a
		// key the plugin does not use, and a timeout that is not a number.
		exec("HttpUtilPlugin", "post", serve(0, 500, "(x)"), "p", "5000", false, false);
		result(false);
		SimpleDes.strDefaultKey = "wrongkey";
		exec("HttpUtilPlugin", "post", serve(0, 200, SimpleDes.encrypt("x", DataDirection.TO_MOBILE)),
				"p", "5000", false, true);
		result(false);
		// method is cleared so that assertNull shows the non-numeric timeout fails before any
		// request reaches the new server.
		method = null;
		exec("HttpUtilPlugin", "post", serve(0, 200, "(x)"), "p", "soon", false, false);
		result(false);
		assertNull(method);
	}

	@Test
	public void simpleDesKeepsToTheDataDirections() throws Exception {
		// Encryption is allowed only toward the server or the mobile, and decryption only from
		// them; a wrong direction throws LawlessDataDirectionException, and fail() catches a call
		// that returns normally.
		String c = SimpleDes.encrypt("a", DataDirection.TO_SERVER);
		assertEquals("a", SimpleDes.decrypt(c, DataDirection.FROM_SERVER));
		for (DataDirection d : Arrays.asList(DataDirection.FROM_SERVER, DataDirection.FROM_MOBILE)) {
			try { SimpleDes.encrypt("a", d); fail(); } catch (LawlessDataDirectionException e) { }
		}
		for (DataDirection d : Arrays.asList(DataDirection.TO_SERVER, DataDirection.TO_MOBILE)) {
			try { SimpleDes.decrypt(c, d); fail(); } catch (LawlessDataDirectionException e) { }
		}
	}

	@Test
	public void threeDesRoundTripsAndRefusesNull() throws Exception {
		exec("ThreeDesPlugin", "desEncode", "secret", "文本 text");
		String c = (String) result(true);
		assertFalse(c.contains("text"));
		// android.util.Base64.decode throws on invalid input, so this checks that the ciphertext
		// is Base64.
		android.util.Base64.decode(c, android.util.Base64.DEFAULT);
		exec("ThreeDesPlugin", "desDecode", "secret", c);
		assertEquals("文本 text", result(true));
		// Decoding with a different key must end in an error callback, and so must the string
		// "null" as the key.
		exec("ThreeDesPlugin", "desDecode", "other", c);
		result(false);
		exec("ThreeDesPlugin", "desEncode", "null", "a");
		result(false);
	}

	@Test
	public void httpPutSendsTheFileFromFileAndContentUrls() throws Exception {
		File f = tmp.newFile("up.jpg");
		Files.write(f.toPath(), "picture".getBytes());
		// A 200 response with an empty body is reported to the page as OK.
		String url = serve(0, 200, "");
		exec("HttpPutPlugin", "put", url, "file://" + f.getPath());
		assertEquals("OK", result(true));
		assertEquals("PUT", method);
		assertEquals("picture", body);

		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The _data column gives the file path for the inserted row; the test creates its
		// directory and writes the bytes there so the plugin has a file to read.
		Cursor c = activity.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
		c.moveToFirst();
		File shot = new File(c.getString(0));
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), "shot".getBytes());
		// body is cleared so the assertion below proves this PUT's request.
		body = null;
		exec("HttpPutPlugin", "put", url, uri.toString());
		result(true);
		assertEquals("shot", body);

		// A path whose file does not exist ends in an error callback.
		exec("HttpPutPlugin", "put", url, f.getPath() + ".missing");
		result(false);
		exec("HttpPutPlugin", "put", serve(0, 403, ""), f.getPath());
		result(false);
	}

	@Test
	public void eyunGetsTheUserIdAndCreatesAFolder() throws Exception {
		// The token goes to the server over HTTPS only.
		serve(443, 200, "{\"id\":\"42:cloud\"}");
		// getUserId takes only the token, which arrives as the _auth query value; from the answer
		// {"id":"42:cloud"} the page gets 42, the part before the colon.
		exec("EyunPlugin", "getUserId", "tok");
		assertEquals("42", result(true));
		assertEquals("GET", method);
		assertEquals("_auth=tok", query);

		// createFolder takes the URL and the folder name; the form body is URL-decoded before it
		// is compared.
		exec("EyunPlugin", "createFolder", "https://www.189eyun.com/api/v1/folders", "我的文档");
		result(true);
		assertEquals("POST", method);
		assertEquals("action=Create&name=我的文档", URLDecoder.decode(body, "UTF-8"));

		// A 404 from a plain HTTP server fails createFolder even though the body holds an id.
		String bad = serve(0, 404, "{\"id\":\"1:x\"}");
		exec("EyunPlugin", "createFolder", bad, "docs");
		result(false);
		// Stops and removes the 443 server from the start of this test so that a server answering
		// 401 can bind the same port.
		servers.remove(0).stop(0);
		serve(443, 401, "{\"id\":\"1:x\"}");
		exec("EyunPlugin", "getUserId", "tok");
		result(false);
	}
}
