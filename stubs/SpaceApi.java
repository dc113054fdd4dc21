/*
 * Registers named handlers through put, each reading its JSON parameters, naming the caller and
 * reading or changing the three static maps that all handlers share, so spaces, videos and
 * messages persist across calls until the process ends. Space handlers go through own, which
 * answers 404 for a space that is missing or belongs to another user. A space holds type and id
 * pairs rather than videos, so listings look each id up again and skip videos removed since.
 * Videos and messages take a snapshot of their upload's bytes when created, so the upload must
 * have arrived before that call. Messages given no ValidDate expire seven days after creation, and
 * every list goes through paged.
 */
package stubs;

import static com.dalretra.sx.sdk.vshare.utils.HashUtils.getRandomId;
import static stubs.ApiServer.caller;
import static stubs.ApiServer.date;
import static stubs.ApiServer.users;
import static stubs.SocialApi.put;

import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in methods of the vshare API server (see ApiServer, registered by SocialApi): spaces with their resources
 * and grants, own videos (upload_id, video_create) and recommendations, and video messages.
 * Videos and messages keep the bytes of their upload, which the media host (ChannelApi) serves.
 */
class SpaceApi {

	static class Space {
		final String id = getRandomId();
		String owner;
		String name;
		final List<Res> resources = new ArrayList<Res>();
		/** Ids of the users this space is granted to. */
		final Set<String> grants = new LinkedHashSet<String>();
	}

	static class Res {
		String type;
		String id;
		long order;
	}

	static class Video {
		final String id = getRandomId();
		String owner;
		String uploadId;
		byte[] bytes;
		String title;
		String describe;
		String address;
		Double lon;
		Double lat;
		Date created;
		long seq;
	}

	static class Message {
		final String id = getRandomId();
		String owner;
		/** The media the message plays: its upload's or its video's bytes. */
		byte[] bytes;
		Date created = new Date();
		Date valid;
		double lon;
		double lat;
		String address;
		String describe;
	}

	static final Map<String, Space> spaces = new LinkedHashMap<String, Space>();
	static final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	static final Map<String, Message> messages = new LinkedHashMap<String, Message>();
	private static long videoSeq;

	static void register() {
		put("space_list", p -> {
			ApiServer.User u = caller(p);
			JSONArray list = new JSONArray();
			for (Space s : spaces.values()) {
				if (s.owner.equals(u.id)) {
					list.put(new JSONObject().put("Id", s.id).put("Name", s.name));
				}
			}
			return new JSONObject().put("Spaces", list);
		});
		put("space_create", p -> {
			Space s = new Space();
			s.owner = caller(p).id;
			s.name = p.getString("Name");
			spaces.put(s.id, s);
			return new JSONObject().put("Id", s.id).put("Name", s.name);
		});
		put("space_rename", p -> {
			Space s = own(p, p.getString("Id"));
			s.name = p.getString("Name");
			return new JSONObject().put("Id", s.id).put("Name", s.name);
		});
		put("space_remove", p -> {
			spaces.remove(own(p, p.getString("Id")).id);
			return new JSONObject();
		});
		put("space_res_relation", p -> {
			Space s = own(p, p.getString("Id"));
			String type = p.getString("ResType");
			String id = p.getString("ResId");
			if ("video".equals(type) && !videos.containsKey(id)) {
				throw new ApiServer.Failure(404, "no video " + id);
			}
			Res r = find(s, type, id);
			if (r == null) {
				r = new Res();
				r.type = type;
				r.id = id;
				s.resources.add(r);
			}
			r.order = p.optLong("OrderField1");
			return new JSONObject();
		});
		put("space_res_unrelation", p -> {
			Space s = own(p, p.getString("Id"));
			if (!s.resources.remove(find(s, p.getString("ResType"), p.getString("ResId")))) {
				throw new ApiServer.Failure(404, "no such resource in the space");
			}
			return new JSONObject();
		});
		put("space_res_move", p -> {
			Space from = own(p, p.getString("From"));
			Space to = own(p, p.getString("To"));
			Res r = find(from, null, p.getString("ResId"));
			if (r == null) {
				throw new ApiServer.Failure(404, "no such resource in the space");
			}
			from.resources.remove(r);
			if (find(to, r.type, r.id) == null) {
				to.resources.add(r);
			}
			return new JSONObject();
		});
		put("space_res_list", p -> {
			JSONArray all = new JSONArray();
			for (Video v : spaceVideos(own(p, p.getString("Id")))) {
				all.put(new JSONObject().put("Video", json(v)));
			}
			return paged(all, p);
		});
		put("space_authorize", p -> {
			Space s = own(p, p.getString("Id"));
			String id = p.getString("UserId");
			if (!users.containsKey(id) || id.equals(s.owner)) {
				throw new ApiServer.Failure(404, "no other user " + id);
			}
			s.grants.add(id);
			SocialApi.befriend(s.owner, id);
			return new JSONObject();
		});
		put("space_unauthorize", p -> {
			own(p, p.getString("Id")).grants.remove(p.getString("UserId"));
			return new JSONObject();
		});
		put("space_authorize_list", p -> {
			Space s = own(p, p.getString("Id"));
			JSONArray results = new JSONArray();
			for (String id : s.grants) {
				results.put(new JSONObject().put("UserId", id).put("UserName", SocialApi.friendName(s.owner, id)));
			}
			return new JSONObject().put("Id", s.id).put("Name", s.name).put("Results", results);
		});
		put("space_authorize_full_list", p -> {
			ApiServer.User u = caller(p);
			JSONArray results = new JSONArray();
			for (Space s : spaces.values()) {
				for (String id : s.owner.equals(u.id) ? s.grants : new LinkedHashSet<String>()) {
					results.put(new JSONObject().put("SpaceId", s.id).put("UserId", id));
				}
			}
			return new JSONObject().put("Results", results);
		});
		put("space_authorized_spaces", p -> {
			ApiServer.User u = caller(p);
			JSONArray results = new JSONArray();
			for (Space s : spaces.values()) {
				if (s.grants.contains(u.id)) {
					results.put(new JSONObject().put("Id", s.id).put("Name", s.name).put("Owner", users.get(s.owner).name)
							.put("OwnerId", s.owner));
				}
			}
			return new JSONObject().put("Results", results);
		});
		put("space_authorized_resources", p -> {
			ApiServer.User u = caller(p);
			String owner = p.getString("OwnerId");
			JSONArray all = new JSONArray();
			for (Space s : spaces.values()) {
				if (s.owner.equals(owner) && s.grants.contains(u.id)) {
					for (Video v : spaceVideos(s)) {
						all.put(new JSONObject().put("Id", s.id).put("Name", s.name).put("Video", json(v)));
					}
				}
			}
			return paged(all, p);
		});

		put("upload_id", p -> {
			caller(p);
			return new JSONObject().put("UploadId", getRandomId());
		});
		put("video_create", p -> {
			Video v = new Video();
			v.owner = caller(p).id;
			v.uploadId = p.getString("UploadId");
			if (v.uploadId.isEmpty()) {
				throw new ApiServer.Failure(400, "no UploadId");
			}
			v.bytes = UploadServer.bytes(v.uploadId);
			v.title = p.optString("Title");
			v.describe = p.optString("Describe");
			v.address = p.optString("AddrStr");
			v.lon = p.has("Longitude") ? p.getDouble("Longitude") : null;
			v.lat = p.has("Latitude") ? p.getDouble("Latitude") : null;
			v.created = DateUtils.parseJSONDate(p.optString("CreateTime"), new Date());
			v.seq = ++videoSeq;
			videos.put(v.id, v);
			return new JSONObject().put("VID", v.id);
		});
		put("video_remove", p -> {
			ApiServer.User u = caller(p);
			Video v = videos.get(p.getString("VID"));
			if (v == null || !v.owner.equals(u.id)) {
				throw new ApiServer.Failure(404, "no video of yours");
			}
			videos.remove(v.id);
			for (Space s : spaces.values()) {
				s.resources.remove(find(s, "video", v.id));
			}
			return new JSONObject();
		});
		put("video_recommends", p -> {
			ApiServer.User u = caller(p);
			Set<Video> found = new LinkedHashSet<Video>();
			for (Video v : videos.values()) {
				if (SocialApi.friendsOf(u.id).containsKey(v.owner)) {
					found.add(v);
				}
			}
			for (Space s : spaces.values()) {
				if (s.grants.contains(u.id)) {
					found.addAll(spaceVideos(s));
				}
			}
			List<Video> list = new ArrayList<Video>(found);
			list.sort(Comparator.comparing((Video v) -> v.created).thenComparingLong(v -> v.seq).reversed());
			JSONArray results = new JSONArray();
			for (Video v : list) {
				results.put(new JSONObject().put("Id", v.id).put("Title", v.title).put("Poster", poster(v.id))
						.put("URL", url(v.id)).put("Describe", v.describe).put("Published", date(v.created)));
			}
			return new JSONObject().put("Results", results);
		});

		put("video_message_create", p -> {
			Message m = new Message();
			m.bytes = UploadServer.bytes(p.getString("UploadId"));
			m.lon = p.getDouble("Longitude");
			m.lat = p.getDouble("Latitude");
			m.address = p.optString("AddrStr");
			m.describe = "";
			return addMessage(p, m);
		});
		put("video_message_create2", p -> {
			Video v = videos.get(p.getString("VID"));
			if (v == null) {
				throw new ApiServer.Failure(404, "no video");
			}
			Message m = new Message();
			m.bytes = v.bytes;
			m.lon = v.lon == null ? 0 : v.lon;
			m.lat = v.lat == null ? 0 : v.lat;
			m.address = v.address;
			m.describe = v.describe;
			return addMessage(p, m);
		});
		put("video_message_copy", p -> {
			Message from = messages.get(p.getString("MsgId"));
			if (from == null) {
				throw new ApiServer.Failure(404, "no message");
			}
			Message m = new Message();
			m.bytes = from.bytes;
			m.lon = from.lon;
			m.lat = from.lat;
			m.address = from.address;
			m.describe = from.describe;
			m.valid = DateUtils.parseJSONDate(p.getString("ValidDate"));
			return addMessage(p, m);
		});
		put("video_message_delete", p -> {
			ApiServer.User u = caller(p);
			Message m = messages.get(p.getString("MsgId"));
			if (m == null || !m.owner.equals(u.id)) {
				throw new ApiServer.Failure(404, "no message of yours");
			}
			messages.remove(m.id);
			return new JSONObject();
		});
		put("video_message_list", p -> {
			ApiServer.User u = caller(p);
			JSONArray all = new JSONArray();
			for (Message m : messages.values()) {
				if (m.owner.equals(u.id)) {
					all.put(new JSONObject().put("Id", m.id).put("OwnerId", u.id).put("OwnerName", u.name)
							.put("CreateDate", date(m.created)).put("ValidDate", date(m.valid)).put("Duration", ChannelApi.duration(m.bytes))
							.put("Longitude", String.valueOf(m.lon)).put("Latitude", String.valueOf(m.lat))
							.put("Address", m.address).put("Describe", m.describe).put("Poster", poster(m.id))
							.put("URL", url(m.id)));
				}
			}
			return paged(all, p);
		});
	}

	static String url(String mediaId) {
		return ChannelApi.MEDIA_URL + mediaId + ".mp4";
	}

	static String poster(String mediaId) {
		return ChannelApi.MEDIA_URL + mediaId + ".jpg";
	}

	/** The caller's space with that id, or a refusal. */
	private static Space own(JSONObject p, String id) {
		ApiServer.User u = caller(p);
		Space s = spaces.get(id);
		if (s == null || !s.owner.equals(u.id)) {
			throw new ApiServer.Failure(404, "no space of yours " + id);
		}
		return s;
	}

	/** The space's resource of that type (any type if null) and id, or null. */
	private static Res find(Space s, String type, String id) {
		for (Res r : s.resources) {
			if (r.id.equals(id) && (type == null || type.equals(r.type))) {
				return r;
			}
		}
		return null;
	}

	/** The space's videos by OrderField1, then in the order they were added. */
	private static List<Video> spaceVideos(Space s) {
		List<Res> rs = new ArrayList<Res>(s.resources);
		rs.sort(Comparator.comparingLong(r -> r.order));
		List<Video> list = new ArrayList<Video>();
		for (Res r : rs) {
			if ("video".equals(r.type) && videos.containsKey(r.id)) {
				list.add(videos.get(r.id));
			}
		}
		return list;
	}

	private static JSONObject json(Video v) throws JSONException {
		return new JSONObject().put("Id", v.id).put("Describe", v.describe).put("Address", v.address)
				.put("Poster", poster(v.id)).put("URL", url(v.id)).put("CreateDate", date(v.created))
				.put("Latitude", v.lat).put("Longitude", v.lon);
	}

	/** One page of the list by Offset/Max, with Count the whole list's length. */
	static JSONObject paged(JSONArray all, JSONObject p) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.get(i));
		}
		return new JSONObject().put("Count", list.size()).put("Results", new JSONArray(ApiServer.page(list, p)));
	}

	private static JSONObject addMessage(JSONObject p, Message m) throws Exception {
		m.owner = caller(p).id;
		if (m.valid == null) {
			String valid = p.optString("ValidDate");
			m.valid = valid.isEmpty() ? new Date(m.created.getTime() + 7 * 24 * 3600 * 1000L) : DateUtils.parseJSONDate(valid);
		}
		messages.put(m.id, m);
		return new JSONObject().put("MSGID", m.id);
	}
}
