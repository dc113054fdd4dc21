package stubs;

import static com.dalretra.sx.sdk.vshare.utils.HashUtils.getRandomId;
import static stubs.ApiServer.caller;
import static stubs.ApiServer.date;
import static stubs.SocialApi.put;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in methods of the vshare API server (see ApiServer, registered by SocialApi): comments, likes, and the
 * topics ("activities", seeded from seed.json) with the videos posted to them. A comment or a topic video is taken
 * down once seed.json's reportThreshold users have reported it.
 */
class CommentApi {

	static class Comment {
		final String id = getRandomId();
		final Date publish = new Date();
		String refId;
		String userId;
		String userName;
		String refUserId;
		String refUserName;
		String content;
		String parentId;
		final Set<String> reporters = new LinkedHashSet<String>();
	}

	static class TopicVideo {
		final String id = getRandomId();
		final Date created = new Date();
		String activityId;
		String videoId;
		String ownerId;
		String ownerName;
		final Set<String> reporters = new LinkedHashSet<String>();
	}

	static final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	/** LovedId → the users who like it → when they did, in that order. */
	static final Map<String, Map<String, Date>> loved = new HashMap<String, Map<String, Date>>();
	static final List<TopicVideo> topicVideos = new ArrayList<TopicVideo>();

	static void register() {
		put("comment_publish", p -> {
			ApiServer.User u = caller(p);
			Comment c = new Comment();
			c.refId = p.getString("RefId");
			c.userId = u.id;
			c.userName = u.name;
			c.content = p.getString("Content");
			c.parentId = p.optString("ParentId");
			Comment parent = comments.get(c.parentId);
			if (!c.parentId.isEmpty() && parent == null) {
				throw new ApiServer.Failure(404, "no comment " + c.parentId);
			}
			c.refUserId = parent == null ? "" : parent.userId;
			c.refUserName = parent == null ? "" : parent.userName;
			comments.put(c.id, c);
			return json(c);
		});
		put("comment_list", p -> {
			caller(p);
			String refId = p.getString("RefId");
			List<Object> all = new ArrayList<Object>();
			for (Comment c : comments.values()) {
				if (c.refId.equals(refId) && !removed(c.reporters)) {
					all.add(json(c));
				}
			}
			return new JSONObject().put("Total", all.size()).put("Results", new JSONArray(ApiServer.page(all, p)));
		});
		put("comment_delete", p -> {
			ApiServer.User u = caller(p);
			Comment c = comments.get(p.getString("Id"));
			if (c == null) {
				throw new ApiServer.Failure(404, "no comment");
			}
			if (!c.userId.equals(u.id)) {
				throw new ApiServer.Failure(403, "not the author");
			}
			comments.remove(c.id);
			return new JSONObject();
		});
		put("comment_report", p -> {
			ApiServer.User u = caller(p);
			Comment c = comments.get(p.getString("Id"));
			if (c == null) {
				throw new ApiServer.Failure(404, "no comment");
			}
			c.reporters.add(u.id);
			return new JSONObject().put("Removed", removed(c.reporters));
		});

		put("loved", p -> {
			ApiServer.User u = caller(p);
			likers(p).putIfAbsent(u.id, new Date());
			return lovedReply(p);
		});
		put("loved_remove", p -> {
			ApiServer.User u = caller(p);
			likers(p).remove(u.id);
			return lovedReply(p);
		});
		put("loved_list", p -> {
			ApiServer.User u = caller(p);
			return lovedReply(p).put("Loved", likers(p).containsKey(u.id));
		});

		put("activity_list", p -> {
			caller(p);
			return new JSONObject().put("Results", ApiServer.seed.getJSONArray("topics"));
		});
		put("activity_video_add", p -> {
			ApiServer.User u = caller(p);
			String activityId = p.getString("ActivityId");
			String videoId = p.getString("VideoId");
			if (topic(activityId) == null || videoId.isEmpty()) {
				throw new ApiServer.Failure(404, "no topic " + activityId);
			}
			TopicVideo t = find(activityId, videoId);
			if (t == null) {
				t = new TopicVideo();
				t.activityId = activityId;
				t.videoId = videoId;
				t.ownerId = u.id;
				t.ownerName = u.name;
				topicVideos.add(t);
			}
			return new JSONObject().put("Id", t.id).put("ActivityId", t.activityId).put("VideoId", t.videoId)
					.put("CreateDate", date(t.created)).put("OwnerId", t.ownerId).put("OwnerName", t.ownerName);
		});
		put("activity_video_list", p -> {
			caller(p);
			String activityId = p.getString("ActivityId");
			JSONArray all = new JSONArray();
			for (TopicVideo t : topicVideos) {
				if (t.activityId.equals(activityId)) {
					SpaceApi.Video v = SpaceApi.videos.get(t.videoId);
					all.put(new JSONObject().put("Id", t.id).put("ActivityId", t.activityId).put("VideoId", t.videoId)
							.put("CreateDate", date(t.created)).put("OwnerId", t.ownerId).put("OwnerName", t.ownerName)
							.put("VideoURL", SpaceApi.url(t.videoId)).put("PosterURL", SpaceApi.poster(t.videoId))
							.put("Location", v == null ? "" : v.address));
				}
			}
			return SpaceApi.paged(all, p);
		});
		put("activity_video_remove", p -> {
			ApiServer.User u = caller(p);
			TopicVideo t = find(p.getString("ActivityId"), p.getString("VideoId"));
			if (t == null || !t.ownerId.equals(u.id)) {
				throw new ApiServer.Failure(404, "no topic video of yours");
			}
			topicVideos.remove(t);
			return new JSONObject();
		});
		put("activity_video_report", p -> {
			ApiServer.User u = caller(p);
			TopicVideo t = find(p.getString("Id"), p.getString("VID"));
			if (t == null) {
				throw new ApiServer.Failure(404, "no such topic video");
			}
			t.reporters.add(u.id);
			boolean down = removed(t.reporters);
			if (down) {
				topicVideos.remove(t);
			}
			return new JSONObject().put("Result", down ? 1 : 0);
		});
	}

	private static boolean removed(Set<String> reporters) throws JSONException {
		return reporters.size() >= ApiServer.seed.getInt("reportThreshold");
	}

	private static JSONObject json(Comment c) throws JSONException {
		return new JSONObject().put("Id", c.id).put("RefId", c.refId).put("UserId", c.userId).put("UserName", c.userName)
				.put("RefUserId", c.refUserId).put("RefUserName", c.refUserName).put("Content", c.content)
				.put("Publish", date(c.publish)).put("ParentId", c.parentId);
	}

	private static Map<String, Date> likers(JSONObject p) throws JSONException {
		return loved.computeIfAbsent(p.getString("LovedId"), k -> new LinkedHashMap<String, Date>());
	}

	private static JSONObject lovedReply(JSONObject p) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Date> e : likers(p).entrySet()) {
			list.put(new JSONObject().put("UserId", e.getKey()).put("CreateDate", date(e.getValue())));
		}
		return new JSONObject().put("Total", list.length()).put("LovedList", list);
	}

	private static JSONObject topic(String id) throws JSONException {
		JSONArray topics = ApiServer.seed.getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getString("Id").equals(id)) {
				return topics.getJSONObject(i);
			}
		}
		return null;
	}

	private static TopicVideo find(String activityId, String videoId) {
		for (TopicVideo t : topicVideos) {
			if (t.activityId.equals(activityId) && t.videoId.equals(videoId)) {
				return t;
			}
		}
		return null;
	}
}
