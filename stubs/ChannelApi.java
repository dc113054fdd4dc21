package stubs;

import static stubs.ApiServer.caller;
import static stubs.ApiServer.methods;
import static stubs.ApiServer.users;

import com.dalretra.sx.sdk.vshare.utils.HashUtils;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in methods of the vshare API server (see ApiServer): third-party (channel) videos, published from uploads
 * that UploadServer received, and the media host d.media-host.example: /vshare/video/ID.mp4 serves the bytes of a
 * channel video, an own video or a video message (SpaceApi), and ID.jpg a JPEG of their first frame.
 * thirdparty_video_publish serves the other version's two calls, told apart by the body.
 */
public class ChannelApi {

	public static final String MEDIA_URL = "http://d.media-host.example/vshare/video/";
	private static final String SHARE_URL = "http://share.example/timebox/share_thirdparty.html";

	public static class Video {
		public final String id = HashUtils.getRandomId();
		public final Date created = new Date();
		public String channel, ownerId, uploadId, title, tags, topicId, locAddr;
		public double lon, lat;
		public byte[] bytes;
		/** User ids of the reporters. */
		public final Set<String> reporters = ConcurrentHashMap.newKeySet();
		/** Taken down by reports; deleted by thirdparty_video_remove. */
		public volatile boolean removed, deleted;

		boolean listed() {
			return !removed && !deleted;
		}
	}

	/** VideoId → video. */
	public static final Map<String, Video> videos = new ConcurrentHashMap<String, Video>();
	/** In publish order. */
	private static final List<Video> published = new CopyOnWriteArrayList<Video>();

	static void register() {
		methods.put("thirdparty_video_publish2", p -> {
			ApiServer.User owner = users.get(p.getString("UserId"));
			if (owner == null) {
				throw new ApiServer.Failure(404, "no such user");
			}
			return publish(owner, p);
		});
		methods.put("thirdparty_video_publish", p -> {
			if (p.has("videoId")) {
				Video v = video(p.getString("videoId"));
				if (v.deleted) {
					throw new ApiServer.Failure(404, "deleted");
				}
				return new JSONObject().put("PosterURL", poster(v)).put("VideoURL", MEDIA_URL + v.id + ".mp4");
			}
			ApiServer.User owner = ApiServer.userByMobile(p.getString("Mobile"));
			if (owner == null) {
				throw new ApiServer.Failure(404, "no user with that mobile");
			}
			return publish(owner, p);
		});
		methods.put("thirdparty_video_list", p -> {
			String channel = p.getString("ChannelId");
			String topic = p.optString("TopicId");
			return list(p, v -> v.channel.equals(channel) && (topic.isEmpty() || topic.equals(v.topicId)));
		});
		methods.put("thirdparty_video_list_by_user", p -> {
			String channel = p.getString("ChannelId");
			String owner = p.getString("UserId");
			return list(p, v -> v.channel.equals(channel) && v.ownerId.equals(owner));
		});
		methods.put("thirdparty_video_remove", p -> {
			ApiServer.User u = caller(p);
			Video v = video(p.getString("VideoId"));
			if (!v.ownerId.equals(u.id) && !v.removed) {
				throw new ApiServer.Failure(403, "not the owner");
			}
			v.deleted = true;
			return new JSONObject();
		});
		methods.put("thirdparty_video_report", p -> {
			ApiServer.User u = caller(p);
			Video v = video(p.getString("VideoId"));
			v.reporters.add(u.id);
			if (v.reporters.size() >= ApiServer.seed.getInt("reportThreshold")) {
				v.removed = true;
			}
			return new JSONObject().put("Removed", v.removed);
		});
		methods.put("thirdparty_user_find", p -> {
			ApiServer.User u = ApiServer.userByMobile(p.getString("Mobile"));
			String channel = p.getString("ChannelId");
			JSONObject r = new JSONObject();
			if (u != null) {
				for (Video v : published) {
					if (v.listed() && v.channel.equals(channel) && v.ownerId.equals(u.id)) {
						r.put("UserId", u.id);
						break;
					}
				}
			}
			return r;
		});
	}

	/** The non-API paths on port 80: the media host's videos and posters. */
	static void addContexts(com.sun.net.httpserver.HttpServer server) {
		server.createContext("/vshare/video/", ChannelApi::media);
	}

	private static void media(HttpExchange ex) throws java.io.IOException {
		String name = ex.getRequestURI().getPath().substring("/vshare/video/".length());
		int dot = name.lastIndexOf('.');
		byte[] bytes = dot < 0 ? null : bytes(name.substring(0, dot));
		String type = dot < 0 ? "" : name.substring(dot + 1);
		if ("jpg".equals(type)) {
			bytes = firstFrameJpeg(bytes);
		} else if (!"mp4".equals(type)) {
			bytes = null;
		}
		if (bytes == null) {
			ApiServer.reply(ex, 404, "text/plain", new byte[0]);
		} else {
			ApiServer.reply(ex, 200, "mp4".equals(type) ? "video/mp4" : "image/jpeg", bytes);
		}
	}

	/** The bytes of the channel video, own video or video message with that id; null if unknown or deleted. */
	private static byte[] bytes(String id) {
		Video v = videos.get(id);
		if (v != null) {
			return v.deleted ? null : v.bytes;
		}
		SpaceApi.Video own = SpaceApi.videos.get(id);
		if (own != null) {
			return own.bytes;
		}
		SpaceApi.Message m = SpaceApi.messages.get(id);
		return m == null ? null : m.bytes;
	}

	/** A JPEG of the video's first frame, or null when no frame decodes. */
	private static byte[] firstFrameJpeg(byte[] video) {
		if (video == null) {
			return null;
		}
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(new ByteArrayInputStream(video))) {
			grabber.start();
			Frame frame = grabber.grabImage();
			if (frame == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new Java2DFrameConverter().convert(frame), "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** The video's length in seconds, or 0 when it can't be read. */
	static double duration(byte[] video) {
		if (video == null) {
			return 0;
		}
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(new ByteArrayInputStream(video))) {
			grabber.start();
			return Math.max(0, grabber.getLengthInTime()) / 1000000.0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Binds a complete upload to a new video of the owner. */
	private static JSONObject publish(ApiServer.User owner, JSONObject p) throws Exception {
		String uploadId = p.getString("UploadId");
		if (!UploadServer.complete(uploadId)) {
			throw new ApiServer.Failure(409, "no complete upload " + uploadId);
		}
		Video v = new Video();
		v.channel = p.getString("ChannelId");
		v.ownerId = owner.id;
		v.uploadId = uploadId;
		v.bytes = UploadServer.bytes(uploadId);
		v.title = p.optString("Title");
		v.tags = p.optString("Tags");
		v.topicId = p.optString("TopicId");
		v.locAddr = p.optString("LocAddr");
		v.lon = p.optDouble("LocLon", 0.0);
		v.lat = p.optDouble("LocLat", 0.0);
		videos.put(v.id, v);
		published.add(v);
		return new JSONObject().put("VideoId", v.id).put("PosterURL", poster(v))
				.put("ShareURL", SHARE_URL + "?channel=" + v.channel + "&videoid=" + v.id);
	}

	private static Video video(String id) {
		Video v = videos.get(id);
		if (v == null) {
			throw new ApiServer.Failure(404, "no video " + id);
		}
		return v;
	}

	private static String poster(Video v) {
		return MEDIA_URL + v.id + ".jpg";
	}

	/** The listed videos that match, newest first, paged by Offset/Max. */
	private static JSONObject list(JSONObject p, Predicate<Video> match) throws Exception {
		List<Video> all = new ArrayList<Video>();
		for (Video v : published) {
			if (v.listed() && match.test(v)) {
				all.add(0, v);
			}
		}
		JSONArray results = new JSONArray();
		for (Video v : ApiServer.page(all, p)) {
			ApiServer.User owner = users.get(v.ownerId);
			results.put(new JSONObject().put("VideoId", v.id).put("UserId", owner.id).put("UserName", owner.name)
					.put("Mobile", owner.mobile).put("VideoURL", MEDIA_URL + v.id + ".mp4").put("PosterURL", poster(v))
					.put("Title", v.title).put("IsTop", 0).put("Location", v.locAddr).put("LocationLon", v.lon)
					.put("LocationLat", v.lat).put("CreateDate", ApiServer.date(v.created)));
		}
		return new JSONObject().put("Total", all.size()).put("Results", results);
	}
}
