package stubs;

import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the vshare API server (http://vshare.example/api/METHOD, POST of a JSON object, a JSON object back),
 * which can't be had here. It keeps its state in memory, seeded from stubs/seed.json with the one app and the topics
 * that no API call creates. The methods live in the *Api classes beside it; a failure is a non-2xx status.
 * It also serves the other paths of the hosts that stubs/hosts points at this machine: see the *Api classes.
 */
public class ApiServer {

	public static final int PORT = 80;

	/** One API method: the posted JSON object in, the reply object out. */
	public interface Method {
		JSONObject call(JSONObject p) throws Exception;
	}

	/** A refused call: answered with this HTTP status. */
	public static class Failure extends RuntimeException {
		final int status;

		public Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static class User {
		public final String id = HashUtils.getRandomId();
		public final Date registered = new Date();
		public String mobile = "";
		public String email = "";
		public String password = "";
		public String name = "";
		public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	}

	public static final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	public static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** UserKey → user id. */
	public static final Map<String, String> keys = new ConcurrentHashMap<String, String>();
	public static JSONObject seed;

	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		seed = new JSONObject(new String(Files.readAllBytes(new File(stubsDir(), "seed.json").toPath()), StandardCharsets.UTF_8));
		AccountApi.register();
		SocialApi.register();
		ChannelApi.register();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
		} catch (BindException e) {
			throw new IOException("port " + PORT + " is taken: is another stub running?", e);
		}
		server.createContext("/api/", ApiServer::handleApi);
		AccountApi.addContexts(server);
		ChannelApi.addContexts(server);
		AvatarApi.addContexts(server);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		UploadServer.start();
	}

	static File stubsDir() {
		File dir = new File("stubs");
		return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"), "stubs");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("API stub on http://127.0.0.1:" + PORT + "/api/, upload stub on port " + UploadServer.PORT);
	}

	/** The caller of a method that sends UserKey; an unknown key is refused. */
	public static User caller(JSONObject p) {
		String id = keys.get(p.optString("UserKey"));
		if (id == null) {
			throw new Failure(403, "unknown UserKey");
		}
		return users.get(id);
	}

	public static User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	public static String newKey(User u) {
		String key = HashUtils.getRandomId();
		keys.put(key, u.id);
		return key;
	}

	public static String date(Date d) {
		return DateUtils.toJSONDate(d);
	}

	/** Paging by Offset/Max over a list. */
	public static <T> java.util.List<T> page(java.util.List<T> all, JSONObject p) {
		int offset = Math.min(Math.max(p.optInt("Offset", 0), 0), all.size());
		int max = p.optInt("Max", all.size());
		return all.subList(offset, Math.min(all.size(), offset + Math.max(max, 0)));
	}

	private static void handleApi(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		Method m = methods.get(name);
		int status = 200;
		String body;
		try {
			if (m == null) {
				throw new Failure(404, "no method " + name);
			}
			String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			body = m.call(new JSONObject(text.isEmpty() ? "{}" : text)).toString();
		} catch (Failure f) {
			status = f.status;
			body = JSONObject.quote(String.valueOf(f.getMessage()));
		} catch (Exception e) {
			status = 400;
			body = JSONObject.quote(String.valueOf(e));
		}
		reply(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
