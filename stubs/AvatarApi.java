package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the avatar host (http://vshare.example/avatar/ID on the API server's port): a POST of {Key, Avatar}
 * stores the Base64-decoded image when Key is the MD5 hex of ID, a GET serves the stored image. The query string is
 * ignored.
 */
public class AvatarApi {

	/** Avatar id → the image bytes last uploaded. */
	public static final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();

	static void addContexts(HttpServer server) {
		server.createContext("/avatar/", AvatarApi::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring("/avatar/".length());
		if ("GET".equals(ex.getRequestMethod())) {
			byte[] image = avatars.get(id);
			if (image == null) {
				ApiServer.reply(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
			} else {
				ApiServer.reply(ex, 200, "image/jpeg", image);
			}
			return;
		}
		int status = 200;
		String body = "{}";
		try {
			JSONObject p = new JSONObject(new String(ApiServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			if (!md5(id).equals(p.optString("Key"))) {
				status = 403;
				body = JSONObject.quote("wrong Key");
			} else {
				avatars.put(id, Base64.getMimeDecoder().decode(p.getString("Avatar")));
			}
		} catch (Exception e) {
			status = 400;
			body = JSONObject.quote(String.valueOf(e));
		}
		ApiServer.reply(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
