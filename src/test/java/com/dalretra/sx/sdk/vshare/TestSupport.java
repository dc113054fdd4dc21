package com.dalretra.sx.sdk.vshare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalretra.sx.sdk.vshare.net.MobileVerificationCodeRequest;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.AccountApi;
import stubs.ApiServer;

/**
 * Shared by the tests: starts the stand-in servers and waits for Volley's callbacks on the main looper.
 */
public class TestSupport {

	public static void startStubs() throws Exception {
		ApiServer.start();
	}

	private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A mobile number that no other test uses. */
	public static String newMobile() {
		return String.format("139%08d", mobiles.incrementAndGet() % 100000000);
	}

	/**
	 * Starts the stubs, then signs a new user in as a host app does: SDKInit.init with the seeded app, a code sent
	 * to the mobile, SDKInit.login. PrefUtils then holds this user; returns the UserKey.
	 */
	public static String signIn(String mobile) throws Exception {
		startStubs();
		Application app = RuntimeEnvironment.getApplication();
		final AtomicBoolean done = new AtomicBoolean();
		SDKInit.init(app, "demo-app", "demo-pass", new SDKInit.SDKInitCallback() {
			public void onInitSucceed(String appName) {
				done.set(true);
			}

			public void onInitError() {
				fail("init failed");
			}
		});
		await(done::get);
		MobileVerificationCodeRequest codeRequest = new MobileVerificationCodeRequest(app, SDKInit.requestQueue(app), mobile);
		codeRequest.sync();
		await(() -> AccountApi.smsCode(mobile) != null);
		done.set(false);
		SDKInit.login(app, mobile, AccountApi.smsCode(mobile), 0, new SDKInit.SDKLoginCallback() {
			public void onLoginSucceed(String userId) {
				done.set(true);
			}

			public void onLoginError() {
				fail("login failed");
			}
		});
		await(done::get);
		return PrefUtils.getUserKey(app);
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
