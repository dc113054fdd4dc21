/*
 * Pages through a user's video messages from the "video_message_list" method, ten at a time,
 * gathering them into one list along with the server's total count. The constructor first fills
 * the list from a serialized local cache, so results exist before any network call. load clears
 * the list and fetches the first page; loadMore fetches the next page at an offset equal to the
 * current list size. Each parsed page is appended and the whole list is written back to the cache.
 * hasMore compares the total with the list size, and remove edits the list locally and calls
 * onReady.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.VideoMessage;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定用户的视频短信列表的请求
 */
public abstract class VideoMessageRequest extends BaseRequest {

    private static final String TAG = VideoMessageRequest.class.getSimpleName();
    private String userKey;
    /**
     * Shared by getParams, which takes the offset from its size, by hasMore and by the cache.
     * getMessages hands out this same list, so a caller that changes it shifts the next offset.
     */
    private final List<VideoMessage> message_list = new ArrayList<VideoMessage>();
    private final int pageSize = 10;
    private long total = 0;

    /**
     * 构造请求
     * @param context
     * @param userKey
     */
    public VideoMessageRequest(Context context, RequestQueue queue, String userKey) {
        super(context, queue);
        this.userKey = userKey;
        tryLoadCache();
        readCache();
    }

    /**
     * 从缓存中读取（在load方法之前被调用！）
     */
    private void readCache() {
        byte[] cacheBytes = null;
        try {
            // The cache entry is keyed by the method name plus "_cache", here
            // "video_message_list_cache", with the user key as parameter, so each user has a
            // separate list.
            cacheBytes = NetUtils.getCacheBytes(mContext, getMethod() + "_cache",
                    new JSONObject().put("userKey", this.userKey));
        } catch (JSONException e) {
        }
        if (cacheBytes != null) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(cacheBytes));
                // Reads must follow writeCache's order: first the long total, then the serialized
                // list. If readLong succeeds but readObject fails, total is set while the list
                // stays empty and isCached and isReady are not set.
                total = ois.readLong();
                message_list.addAll((List<VideoMessage>) ois.readObject());
                ois.close();
                Log.i(TAG, "从Cache读取视频短信数量: " + message_list.size());
                isCached = true;
                isReady = true;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入缓存（在onReady之前被调用)
     */
    private void writeCache() {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The total and the full gathered list are stored, covering every page loaded so far
            // and not just the latest, so a restored instance continues paging from the cached
            // size.
            oos.writeLong(total);
            oos.writeObject(message_list);
            oos.close();
            NetUtils.putCache(mContext, getMethod() + "_cache",
                    new JSONObject().put("userKey", this.userKey), baos.toByteArray());
            // Only reached when serialization and putCache finish without an exception.
            setLastUpdateTime();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
        }
    }

    /**
     * 获取已下载的视频列表
     * @return List 已下载的视频列表
     */
    public List<VideoMessage> getMessages() {
        return this.message_list;
    }

    /**
     * @return 返回全部视频的总数
     */
    public long getTotal() {
        return total;
    }

    /**
     * 判断是否还有更多的视频
     * @return true或false
     */
    public boolean hasMore() {
        // Example: total 25 with 20 loaded returns true; after the next page of 5 the sizes match
        // and it returns false.
        return total != message_list.size();
    }

    /**
     * 加载视频列表
     * <br/>如果你希望刷新列表，可以直接调用本方法。
     * <br/>注意，已有的视频列表信息会被重置，在onReady中获取到的将是最新的数据
     */
    public void load() {
        // 清空
        message_list.clear();
        // Clearing first makes getParams send Offset 0, so the entries read from the cache by the
        // constructor give way to the fresh first page.
        sync();
    }

    /**
     * 加载更多
     * <br/>本方法会根据已加载的视频数量智能计算偏移量，方便你在视图滚动到底部时直接调用本方法加载更多。
     */
    public void loadMore() {
        // Without clearing, the offset continues after the entries already held, including those
        // restored from the cache. For example, after two pages Offset is 20 and Max 10.
        sync();
    }

    public void remove(int index) {
        // List.remove throws IndexOutOfBoundsException for a bad index before total changes. The
        // change stays local: no request is sent and the cache is not rewritten until the next
        // parsed page.
        message_list.remove(index);
        // Clamped at 0, so a total that is already 0 does not go negative.
        total = Math.max(0, total - 1);
        onReady();
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "video_message_list";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject param = new JSONObject();
        try {
            param.put("UserKey", userKey);
            // 偏移量，即已加载的数量
            param.put("Offset", message_list.size());
            // 每页数
            param.put("Max", pageSize);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return param;
    }

    @Override
    protected void parseResponse(JSONObject response) throws Exception {
        // 分析应答报文
        total = response.getLong("Count");
        JSONArray array = response.getJSONArray("Results");
        for (int i = 0; i < array.length(); i++) {
            JSONObject value = array.getJSONObject(i);
            // Duration arrives in seconds and is scaled before the cast, so 12.8 becomes 12800 ms.
            // Longitude and Latitude arrive as strings, and a non-numeric one throws
            // NumberFormatException.
            message_list.add(new VideoMessage(value.getString("Id"),
                    value.getString("OwnerId"),
                    value.getString("OwnerName"),
                    DateUtils.parseJSONDate(value.getString("CreateDate"), null),
                    DateUtils.parseJSONDate(value.getString("ValidDate"), null),
                    (long)(value.getDouble("Duration")*1000),
                    Double.parseDouble(value.getString("Longitude")),
                    Double.parseDouble(value.getString("Latitude")),
                    value.getString("Address"),
                    value.getString("Describe"),
                    value.getString("Poster"),
                    value.getString("URL")));
        }

        // 写入缓存，便于下一次进入应用的时候使用
        writeCache();
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
