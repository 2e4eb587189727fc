/*
 * Base for the Robolectric tests. Before each class it starts an ApiServer on a free port and
 * routes the app's HTTP traffic to it through the JVM proxy properties. offline() and answer()
 * change that route, and reconnect() restores it after every test. waitUntil drives the main
 * looper while requests run on other threads, and post reaches the server directly to check or
 * seed its data.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.apistub.ApiServer;
import com.example.activity.LoginActivity;
import com.example.activity.TabTest;
import com.example.qhfnayc.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the API stand-in and points the app's fixed host names at it through the proxy setting. */
public abstract class AppTestBase {
	/**
	 * Shared by every test of a subclass and kept running between them, so data one test posts is
	 * still there for the next.
	 */
	protected static ApiServer api;
	private static HttpServer broken;

	@BeforeClass
	public static void startApi() throws Exception {
		api = ApiServer.start(0);
		// Connections that follow the standard JDK proxy properties go to this port, whatever host
		// they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		// An empty list removes the default exemption of local addresses, so no host bypasses the
		// proxy.
		System.setProperty("http.nonProxyHosts", "");
		// Set once per class, so a position that one test sets stays for the next test unless that
		// test sets its own.
		System.setProperty("location.latitude", "22.5431");
		System.setProperty("location.longitude", "114.0579");
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "深圳市");
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	/** Points the app's host names at a port where nothing listens, so its requests fail as with no network. */
	protected static void offline() throws IOException {
		// Binding port 0 takes a free port, and leaving the try block closes it, so connections to
		// that port are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	/** Points the app's host names at a server that answers every request with body, as a broken backend can. */
	protected static void answer(String body) throws IOException {
		HttpServer s = broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body.
			// For the body "{}" the length is 2.
			x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
	}

	/** Points the app's host names back at the API stand-in. */
	@After
	public void reconnect() {
		// Runs after every test, and tests also call it directly to end an offline() or answer()
		// stretch partway through.
		if (broken != null) broken.stop(0);
		broken = null;
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
	}

	/** Lets requests finish and runs their callbacks on the main looper until cond holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs every task queued on the main looper, where callbacks from finished requests
			// land, and only then checks the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Posts the form fields (name, value, ...) straight to the stand-in, as the app does, and returns its answer. */
	protected static JsonObject post(String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name/value pairs and only the values are URL-encoded, so post("action",
		// "favList", "userId", "1") sends action=favList&userId=1. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// NO_PROXY ignores the proxy properties, so this still reaches the ApiServer while
		// offline() or answer() has moved the proxy port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api.getPort() + "/index.php?m=Api&a=index")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// An error status makes getInputStream throw IOException, and a body that isn't a JSON
			// object makes Gson throw.
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		}
	}

	/** Signs the seeded user in on the launcher. */
	protected static void signIn() {
		signIn("13800138000", "123456");
	}

	/** Signs a user in on the launcher, which keeps the user for the other screens. */
	protected static void signIn(String mobile, String password) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) l.findViewById(R.id.ed_userName)).setText(mobile);
		((TextView) l.findViewById(R.id.ed_psd)).setText(password);
		l.findViewById(R.id.bt_loginBt).performClick();
		// Only peeks, so the intent stays queued for next, which takes it and checks that login
		// led to TabTest.
		waitUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
		next(l, TabTest.class);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity a started next, which must be of class c. */
	protected static Intent next(Activity a, Class<?> c) {
		// Takes the intent off the queue, so a second call sees the one after it. With nothing
		// started, i is null and getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
