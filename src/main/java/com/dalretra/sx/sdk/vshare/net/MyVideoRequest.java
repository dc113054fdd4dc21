/*
 * Pages through the video resources of one space via "space_res_list", asking for at most 20 per
 * page from an offset equal to the videos already held. Pages are appended to one list, and after
 * each reply the list and the server Count are serialized into a byte cache keyed by spaceId. That
 * cache is restored in the constructor. load restarts at offset 0, loadMore continues, and hasMore
 * is true while Count exceeds the list size.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Video;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询我的视频列表数据请求
 *
 */
public abstract class MyVideoRequest extends BaseRequest {
    private static final String TAG = MyVideoRequest.class.getSimpleName();

    private String spaceId;
    private String userKey;

    private int total_videos = 0;

    private final List<Video> video_list = new ArrayList<>();

    public MyVideoRequest(Context c, RequestQueue requestQueue, String userKey, String spaceId) {
        super(c, requestQueue);
        this.userKey = userKey;
        this.spaceId = spaceId;

        // Placed after spaceId is set because the cache key is built from spaceId.
        getCache();
    }

    public final List<Video> getVideos() {
        return video_list;
    }

    public void load() {
        // Emptying the list resets the Offset sent by getParams to 0.
        video_list.clear();
        sync();
    }

    public void loadMore() {
        sync();
    }

    public boolean hasMore() {
        // With Count 30: after load, 20 are held (true), and after loadMore, 30 are held (false).
        return total_videos > video_list.size();
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "space_res_list";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            // Offset equals the current list size, so each loadMore asks for the page after the
            // items already held; Max caps a page at 20.
            p.put("UserKey", userKey).put("Id", spaceId).put("ResType", "video").put("Offset", video_list.size()).put("Max", 20);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        JSONArray jsonArray = p.getJSONArray("Results");
        total_videos = p.getInt("Count");

        for (int i = 0; i < jsonArray.length(); i++) {
            // Only the nested Video object of each result is read; the enclosing result supplies
            // nothing here.
            JSONObject item = jsonArray.getJSONObject(i).getJSONObject("Video");

            Video v = new Video();
            v.LocalId = item.getString("Id");
            v.VideoId = item.getString("Id");
            // Latitude and longitude may be absent: the exception is printed and parsing
            // continues, while the other fields below throw when missing.
            try {
                v.LocationLat = item.getDouble("Latitude");
                v.LocationLon = item.getDouble("Longitude");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // SpaceId comes from the request field, not the reply, so every parsed video carries
            // the space that was queried.
            v.SpaceId = spaceId;
            v.Desc = item.getString("Describe");
            v.Location = item.getString("Address");
            v.PosterURL = item.getString("Poster");
            v.VideoURL = item.getString("URL");
            v.CreateTime = DateUtils.parseJSONDate(item.getString("CreateDate"), null);

            video_list.add(v);
        }

        // Stores the full accumulated list after each page, so the cache grows with loadMore and
        // is reset by the next load.
        putCache();
    }

    private void putCache() {
        try {
            ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(byteArrayOutput);
            output.writeInt(total_videos);
            output.writeObject(video_list);
            output.close();

            // The entry name video_list2 plus a JSON object holding spaceId gives each space its
            // own cache slot.
            NetUtils.putCache(mContext, "video_list2", new JSONObject().put("spaceId", spaceId), byteArrayOutput.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean getCache() {
        boolean result = false;
        try {
            byte[] data = NetUtils.getCacheBytes(mContext, "video_list2", new JSONObject().put("spaceId", spaceId));

            Log.i(TAG, "从Cache读取字节：" + data.length);

            ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data));
            // Reads the int before the list, mirroring the write order in putCache.
            total_videos = input.readInt();
            video_list.clear();
            video_list.addAll((ArrayList<Video>) input.readObject());
            input.close();

            // The inherited flags are set only after both values have been read successfully.
            this.isReady = true;
            this.isCached = true;

            result = true;

        } catch (Exception e) {
            // On any failure, such as no stored bytes or an unexpected stored type, the count and
            // list go back to empty and both flags are cleared.
            total_videos = 0;
            video_list.clear();

            this.isReady = false;
            this.isCached = false;
        }

        return result;
    }

    @Override
    abstract protected void onReady();

    @Override
    abstract protected void onError(String message);
}
