package com.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.apistub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

/** Starts the API stand-in and points the app's fixed host names at it through the proxy setting. */
public abstract class AppTestBase {
	protected static ApiServer api;

	@BeforeClass
	public static void startApi() throws Exception {
		api = ApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("location.latitude", "22.5431");
		System.setProperty("location.longitude", "114.0579");
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "深圳市");
	}

	@AfterClass
	public static void stopApi() {
		api.stop();
	}

	/** Lets requests finish and runs their callbacks on the main looper until cond holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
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
}
