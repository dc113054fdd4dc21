package stubs;

import static stubs.ApiServer.caller;
import static stubs.ApiServer.methods;
import static stubs.ApiServer.users;

import com.dalretra.sx.sdk.vshare.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in methods of the vshare API server (see ApiServer): the app, sign-in and account, short URLs and logs.
 * GET /s/CODE redirects to the URL that short_url shortened to it.
 * user_validate also stands in for the SMS gateway: it prints the code and keeps it for smsCode.
 */
public class AccountApi {

	private static final SecureRandom random = new SecureRandom();
	/** Mobile → the last code sent to it. */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Map<String, JSONObject> inviteCodes = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, String> shortUrls = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger lastShortUrl = new AtomicInteger();
	private static final Map<String, Integer> visits = new ConcurrentHashMap<String, Integer>();
	/** User id → notifications sent to them. */
	public static final Map<String, List<JSONObject>> notifications = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Every log_stat call, in order. */
	public static final List<JSONObject> statLog = new CopyOnWriteArrayList<JSONObject>();

	/** The code that the SMS gateway stand-in sent to this mobile last, or null. */
	public static String smsCode(String mobile) {
		return codes.get(mobile);
	}

	static void register() {
		methods.put("app_auth", p -> {
			JSONArray apps = ApiServer.seed.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				if (app.getString("APPID").equals(p.optString("APPID")) && app.getString("PASS").equals(p.optString("PASS"))) {
					return new JSONObject().put("APPNAME", app.getString("APPNAME"));
				}
			}
			throw new ApiServer.Failure(403, "unknown app or wrong PASS");
		});
		methods.put("user_validate", p -> {
			String mobile = p.getString("Mobile");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": " + code);
			return new JSONObject();
		});
		methods.put("user_auth", p -> signIn(p.getString("Id"), p.getString("Validate")));
		methods.put("third_auth", p -> signIn(p.getString("mobile"), p.getString("validcode")));
		methods.put("user_registe", p -> {
			String email = p.getString("Email");
			if (email.isEmpty() || userByEmail(email) != null) {
				throw new ApiServer.Failure(409, "email taken");
			}
			ApiServer.User u = new ApiServer.User();
			u.email = email;
			u.password = p.getString("Password");
			users.put(u.id, u);
			return new JSONObject();
		});
		methods.put("user_exists", p -> new JSONObject().put("Exist", userByEmail(p.getString("Email")) != null));
		methods.put("user_id", p -> {
			ApiServer.User u = caller(p);
			return new JSONObject().put("UserId", u.id).put("Name", u.name).put("Email", u.email).put("Mobile", u.mobile)
					.put("Province", setting(u, "Province")).put("City", setting(u, "City")).put("Department", setting(u, "Department"));
		});
		methods.put("user_settings", p -> {
			ApiServer.User u = caller(p);
			String key = p.getString("Key");
			String value = p.getString("Value");
			if ("Name".equals(key)) {
				u.name = value;
			} else if ("Password".equals(key)) {
				u.password = value;
			} else {
				u.settings.put(key, value);
			}
			return new JSONObject().put("Value", value);
		});
		methods.put("invite_code", p -> {
			caller(p);
			String code = HashUtils.getRandomId().substring(0, 8);
			inviteCodes.put(code, p);
			return new JSONObject().put("Code", code);
		});
		methods.put("notify_send", p -> {
			caller(p);
			String to = p.getString("NotifyUserId");
			if (!users.containsKey(to)) {
				throw new ApiServer.Failure(404, "no such user");
			}
			notifications.computeIfAbsent(to, k -> new CopyOnWriteArrayList<JSONObject>()).add(p);
			return new JSONObject();
		});
		methods.put("short_url", p -> {
			String url = p.getString("URL");
			String code = Integer.toString(lastShortUrl.incrementAndGet(), 36);
			shortUrls.put(code, url);
			return new JSONObject().put("SHORT_URL", "http://vshare.example/s/" + code);
		});
		methods.put("log_stat", p -> {
			caller(p);
			statLog.add(p);
			return new JSONObject();
		});
		methods.put("log_visit", p -> {
			caller(p);
			return new JSONObject().put("Total", visits.merge(p.getString("Target"), 1, Integer::sum));
		});
		methods.put("log_visit_total", p -> new JSONObject().put("Total", visits.getOrDefault(p.getString("Target"), 0)));
	}

	static void addContexts(HttpServer server) {
		server.createContext("/s/", AccountApi::shortLink);
	}

	private static void shortLink(HttpExchange ex) throws IOException {
		String url = shortUrls.get(ex.getRequestURI().getPath().substring("/s/".length()));
		if (url == null) {
			ApiServer.reply(ex, 404, "text/plain", new byte[0]);
		} else {
			ex.getResponseHeaders().set("Location", url);
			ApiServer.reply(ex, 302, "text/plain", new byte[0]);
		}
	}

	/** Checks the code sent to the mobile; the first sign-in creates the user. */
	private static JSONObject signIn(String mobile, String code) throws Exception {
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			throw new ApiServer.Failure(403, "wrong code");
		}
		codes.remove(mobile);
		ApiServer.User u = ApiServer.userByMobile(mobile);
		boolean newUser = u == null;
		if (newUser) {
			u = new ApiServer.User();
			u.mobile = mobile;
			u.name = mobile;
			users.put(u.id, u);
		}
		return new JSONObject().put("UserKey", ApiServer.newKey(u)).put("NewUser", newUser);
	}

	private static ApiServer.User userByEmail(String email) {
		for (ApiServer.User u : users.values()) {
			if (email.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	private static String setting(ApiServer.User u, String key) {
		return u.settings.getOrDefault(key, "");
	}
}
