/*
 * Robolectric tests of the account requests on the SDK's Volley queue against ApiServer and
 * AccountApi. Each request is an anonymous subclass whose onReady and onError append to seen. The
 * run helper calls sync, asserts it returned true, then waits for the next entry, so each call
 * yields the outcome of that request alone. Tests that need a session call TestSupport.signIn
 * first and pass the UserKey it returns. Server-side effects are checked directly in ApiServer's
 * and AccountApi's maps and logs.
 */
package com.dalretra.sx.sdk.vshare.net;

import static com.dalretra.sx.sdk.vshare.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AccountApi;
import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * All requests in a test share one queue taken from SDKInit.
	 */
	private final RequestQueue queue = SDKInit.requestQueue(app);
	/** "ready" or "error" for each finished request, in order. */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void startStubs() throws Exception {
		TestSupport.startStubs();
	}

	@Test
	public void loginRequestCreatesTheUserOnTheFirstSignInOnly() {
		String mobile = TestSupport.newMobile();
		// Index 0 records the first sign-in and index 1 the second, both with the same mobile.
		boolean[] newUser = new boolean[2];
		for (int i = 0; i < 2; i++) {
			// A fresh code is requested on each pass, because login uses the code AccountApi holds
			// for this mobile.
			assertEquals("ready", run(new MobileVerificationCodeRequest(app, queue, mobile) {
				protected void onReady() {
					seen.add("ready");
				}

				protected void onError(String m) {
					seen.add("error");
				}
			}));
			// The code is read only after the code request reported ready.
			LoginRequest login = new LoginRequest(app, queue, mobile, AccountApi.smsCode(mobile)) {
				protected void onReady() {
					seen.add("ready");
				}

				protected void onError(String m) {
					seen.add("error");
				}
			};
			assertEquals("ready", run(login));
			// The key returned by login maps through ApiServer.keys to a user whose mobile
			// matches.
			assertEquals(mobile, ApiServer.users.get(ApiServer.keys.get(login.getUserKey())).mobile);
			newUser[i] = login.isNewUser();
		}
		assertTrue(newUser[0]);
		assertFalse(newUser[1]);
	}

	@Test
	public void emailExistsOnlyAfterRegistering() {
		// nanoTime makes the address unique, so no earlier run can have registered it.
		String email = "u" + System.nanoTime() + "@example.com";
		assertFalse(exists(email));
		assertEquals("ready", run(new EmailRegisterRequest(app, queue, email, "secret") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		}));
		assertTrue(exists(email));
	}

	@Test
	public void nameAndPasswordUpdatesShowInUserInfo() throws Exception {
		String key = TestSupport.signIn(TestSupport.newMobile());
		UserNameUpdate name = new UserNameUpdate(app, queue, key, "新名字") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(name));
		// getReturnValue gives back the new name.
		assertEquals("新名字", name.getReturnValue());
		assertEquals("ready", run(new UserPasswordUpdate(app, queue, key, "pw2") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		}));
		// The password is checked on the server's record for the signed-in user.
		assertEquals("pw2", ApiServer.users.get(PrefUtils.getUserId(app)).password);

		UserInfoQuery info = new UserInfoQuery(app, queue, key) {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(info));
		// The name is checked both in the query's reply and in PrefUtils.
		assertEquals("新名字", info.getUserName());
		assertEquals("新名字", PrefUtils.getUserName(app));
	}

	@Test
	public void inviteCodeNotifyAndShortUrl() throws Exception {
		// signInForId signs a first user in and keeps that id as the friend; the second signIn
		// then makes PrefUtils hold the sender.
		String friendId = signInForId();
		String key = TestSupport.signIn(TestSupport.newMobile());
		InviteCodeRequest invite = new InviteCodeRequest(app, queue, key, "1", friendId, "info", "data") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(invite));
		assertFalse(invite.getInviteCode().isEmpty());

		assertEquals("ready", run(new NotifyRequest(app, queue, key, friendId, "你好") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		}));
		// The notification is stored in AccountApi under the friend's id, with the text in its
		// Content field.
		assertEquals("你好", AccountApi.notifications.get(friendId).get(0).getString("Content"));

		String longUrl = "http://share.example/timebox/share_thirdparty.html?channel=DemoChannel&videoid=v1";
		ShortUrlRequest shortUrl = new ShortUrlRequest(app, queue, longUrl) {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(shortUrl));
		assertNotEquals(longUrl, shortUrl.getShortUrl());
		// the short link leads to the long URL
		HttpURLConnection link = (HttpURLConnection) new URL(shortUrl.getShortUrl()).openConnection();
		// Redirects are turned off so that the 302 and its Location header can be read directly.
		link.setInstanceFollowRedirects(false);
		assertEquals(302, link.getResponseCode());
		assertEquals(longUrl, link.getHeaderField("Location"));
	}

	@Test
	public void logStatLandsInTheLog() throws Exception {
		String key = TestSupport.signIn(TestSupport.newMobile());
		assertEquals("ready", run(new LogRequest(app, queue, key, LogRequest.TYPE_THIRDPARTY_EVENT, "DemoChannel", "UploadSucceed") {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		}));
		JSONObject last = AccountApi.statLog.get(AccountApi.statLog.size() - 1);
		assertEquals(key, last.getString("UserKey"));
		// TYPE_THIRDPARTY_EVENT is sent as 30001 in the Type field.
		assertEquals(30001, last.getInt("Type"));
		assertEquals("DemoChannel", last.getString("Visitor"));
		assertEquals("UploadSucceed", last.getString("Target"));
	}

	@Test
	public void visitsCountUpAndTheTotalReadsThem() throws Exception {
		String key = TestSupport.signIn(TestSupport.newMobile());
		// A fresh target starts with no visits.
		String target = "video" + System.nanoTime();
		LogVisitRequest visit = new LogVisitRequest(app, queue, key, target) {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(visit));
		assertEquals(1, visit.getTotal());
		// Running the same request object again sends a second visit, and getTotal then reports 2.
		assertEquals("ready", run(visit));
		assertEquals(2, visit.getTotal());

		LogVisitTotalRequest total = new LogVisitTotalRequest(app, queue, target) {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(total));
		// The total query takes no key and reads the same count.
		assertEquals(2, total.getTotal());
	}

	private boolean exists(String email) {
		EmailValidateRequest validate = new EmailValidateRequest(app, queue, email) {
			protected void onReady() {
				seen.add("ready");
			}

			protected void onError(String m) {
				seen.add("error");
			}
		};
		assertEquals("ready", run(validate));
		// isNew is true for an unregistered address, so exists negates it.
		return !validate.isNew();
	}

	private String signInForId() throws Exception {
		TestSupport.signIn(TestSupport.newMobile());
		return PrefUtils.getUserId(app);
	}

	/** Syncs the request and waits for its callback; returns what it reported. */
	private String run(BaseRequest request) {
		// Taking the size first means the wait ends only on this request's entry.
		int n = seen.size();
		// A false from sync fails the test at once instead of letting await time out.
		assertTrue(request.sync());
		await(() -> seen.size() > n);
		return seen.get(n);
	}
}
