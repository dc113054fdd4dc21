/*
 * Robolectric tests of SDKInit's init, login and session check against ApiServer and AccountApi,
 * which are started before each test. Each SDK callback appends a string to seen, and next waits
 * for the entry at the size seen had before the call, so every helper returns the result of
 * exactly the call it made. The steps run in a fixed order: init comes before the SMS code
 * request, and the code is read back from AccountApi before login.
 */
package com.dalretra.sx.sdk.vshare;

import static com.dalretra.sx.sdk.vshare.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalretra.sx.sdk.vshare.net.MobileVerificationCodeRequest;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AccountApi;
import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SDKInitTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** What the SDK's callbacks reported, in order. */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void startStubs() throws Exception {
		TestSupport.startStubs();
	}

	@Test
	public void initStoresTheAppNameAndAWrongPassFails() {
		assertEquals("succeed DemoChannel", init("demo-pass"));
		assertEquals("DemoChannel", PrefUtils.getAppId(app));

		// A failed init leaves the stored app id as an empty string rather than keeping the
		// previous one.
		assertEquals("error", init("wrong-pass"));
		assertEquals("", PrefUtils.getAppId(app));
	}

	@Test
	public void loginStoresTheProfileAndAWrongCodeFails() {
		String mobile = TestSupport.newMobile();
		init("demo-pass");
		new MobileVerificationCodeRequest(app, SDKInit.requestQueue(app), mobile).sync();
		// The code arrives asynchronously; waiting until AccountApi records it keeps the login
		// below from reading null.
		await(() -> AccountApi.smsCode(mobile) != null);

		// A wrong code reports through onLoginError; the real code then signs the user in.
		assertEquals("error", login(mobile, "wrong"));
		String userId = login(mobile, AccountApi.smsCode(mobile));
		ApiServer.User user = ApiServer.users.get(userId);
		assertEquals(mobile, user.mobile);
		assertEquals(userId, PrefUtils.getUserId(app));
		assertEquals(user.name, PrefUtils.getUserName(app));
		assertEquals(user.email, PrefUtils.getUserEmail(app));
		assertEquals(mobile, PrefUtils.getUserMobile(app));
	}

	@Test
	public void validateSessionKnowsOnlyTheServersKeys() throws Exception {
		TestSupport.signIn(TestSupport.newMobile());
		assertEquals("valid " + PrefUtils.getUserId(app), validateSession());

		// Replacing the stored key with one the server never issued makes validateSession report
		// invalid.
		PrefUtils.setUserKey(app, "no-such-key");
		assertEquals("invalid", validateSession());
	}

	private String init(String pass) {
		SDKInit.init(app, "demo-app", pass, new SDKInit.SDKInitCallback() {
			public void onInitSucceed(String appName) {
				seen.add("succeed " + appName);
			}

			public void onInitError() {
				seen.add("error");
			}
		});
		return next();
	}

	/** The user id on success, "error" otherwise. */
	private String login(String mobile, String code) {
		SDKInit.login(app, mobile, code, 0, new SDKInit.SDKLoginCallback() {
			public void onLoginSucceed(String userId) {
				seen.add(userId);
			}

			public void onLoginError() {
				seen.add("error");
			}
		});
		return next();
	}

	private String validateSession() {
		SDKInit.validateSession(app, new SDKInit.SDKSessionCallback() {
			public void onSessionValid(String userId) {
				seen.add("valid " + userId);
			}

			public void onSessionInvalid() {
				seen.add("invalid");
			}
		});
		return next();
	}

	/** Waits for the next callback and returns what it reported. */
	private String next() {
		// Recording the size before waiting means an earlier callback is never read twice.
		int n = seen.size();
		await(() -> seen.size() > n);
		return seen.get(n);
	}
}
