package stubs;

import static stubs.ApiServer.caller;
import static stubs.ApiServer.users;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in methods of the vshare API server (see ApiServer): friends and synced contacts. It also registers the
 * spaces, own videos and video messages (SpaceApi) and the comments, likes and topics (CommentApi).
 * Two users become friends when one grants the other a space.
 */
class SocialApi {

	/** User id → friend id → the name the user marked that friend with ("" if none), in the order they met. */
	static final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>();
	/** User id → the mobiles → names of the contacts the user synced last. */
	static final Map<String, Map<String, String>> contacts = new HashMap<String, Map<String, String>>();

	static void register() {
		put("friend_list", p -> {
			ApiServer.User u = caller(p);
			JSONArray results = new JSONArray();
			for (String id : friendsOf(u.id).keySet()) {
				results.put(new JSONObject().put("Id", id).put("Name", friendName(u.id, id)));
			}
			return new JSONObject().put("Results", results);
		});
		put("friend_search", p -> {
			caller(p);
			String query = p.getString("Query");
			for (ApiServer.User f : users.values()) {
				if (!query.isEmpty() && (query.equals(f.mobile) || query.equals(f.name))) {
					return new JSONObject().put("FriendId", f.id).put("FriendName", f.name);
				}
			}
			throw new ApiServer.Failure(404, "no user " + query);
		});
		put("friend_remove", p -> {
			ApiServer.User u = caller(p);
			String id = p.getString("FriendId");
			if (friendsOf(u.id).remove(id) == null) {
				throw new ApiServer.Failure(404, "not a friend");
			}
			friendsOf(id).remove(u.id);
			return new JSONObject();
		});
		put("friend_name_mark", p -> {
			ApiServer.User u = caller(p);
			String id = p.getString("FriendId");
			if (!friendsOf(u.id).containsKey(id)) {
				throw new ApiServer.Failure(404, "not a friend");
			}
			friendsOf(u.id).put(id, p.optString("FriendName"));
			return new JSONObject();
		});
		put("sns_sync", p -> {
			ApiServer.User u = caller(p);
			byte[] data = Base64.getMimeDecoder().decode(p.getString("Data"));
			JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
			Map<String, String> synced = new LinkedHashMap<String, String>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				synced.put(c.getString("Mobile"), c.optString("Name"));
			}
			contacts.put(u.id, synced);
			return new JSONObject();
		});
		put("sns_recommend", p -> {
			ApiServer.User u = caller(p);
			JSONArray results = new JSONArray();
			for (String mobile : contacts.getOrDefault(u.id, new HashMap<String, String>()).keySet()) {
				ApiServer.User f = mobile.isEmpty() ? null : ApiServer.userByMobile(mobile);
				if (f != null && f != u && !friendsOf(u.id).containsKey(f.id)) {
					results.put(new JSONObject().put("FriendId", f.id).put("Name", f.name).put("Mobile", f.mobile)
							.put("Registered", ApiServer.date(f.registered)));
				}
			}
			return new JSONObject().put("Results", results);
		});
		SpaceApi.register();
		CommentApi.register();
	}

	/** Registers a method that runs under the one lock of the social stand-ins. */
	static void put(String name, ApiServer.Method m) {
		ApiServer.methods.put(name, p -> {
			synchronized (SocialApi.class) {
				return m.call(p);
			}
		});
	}

	static Map<String, String> friendsOf(String userId) {
		return friends.computeIfAbsent(userId, k -> new LinkedHashMap<String, String>());
	}

	static void befriend(String a, String b) {
		friendsOf(a).putIfAbsent(b, "");
		friendsOf(b).putIfAbsent(a, "");
	}

	/** The name the user marked the friend with, else the friend's own name. */
	static String friendName(String userId, String friendId) {
		String mark = friendsOf(userId).get(friendId);
		return mark == null || mark.isEmpty() ? users.get(friendId).name : mark;
	}
}
