package com.dalretra.sx.sdk.vshare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * Shared by the tests: starts the stand-in servers and waits for Volley's callbacks on the main looper.
 */
public class TestSupport {

	public static void startStubs() throws Exception {
		ApiServer.start();
	}

	/** Idles the main looper until done is true, for at most ten seconds. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
