/*
 * Fetches the video recommendations for a user key and exposes them as a list of RecommendVideo
 * objects. The constructor stores the key and then calls the inherited tryLoadCache. getMethod and
 * getParams name the call and its single UserKey parameter, and parseResponse rebuilds the shared
 * list from the Results array. getVideos hands out that same list, so a holder sees its contents
 * change on every parse, while onReady and onError stay abstract for the caller.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.RecommendVideo;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendVideoRequest extends BaseRequest {
    private static final String TAG = RecommendVideoRequest.class.getSimpleName();
    private String userKey;
    /**
     * Filled only by parseResponse; getVideos returns this instance itself, not a copy.
     */
    private final List<RecommendVideo> recommendVideoList = new ArrayList<RecommendVideo>();

    public RecommendVideoRequest(Context context, RequestQueue requestQueue, String userKey) {
        super(context, requestQueue);
        // The key is assigned before tryLoadCache runs, so any overridden method that call reaches
        // sees it rather than null.
        this.userKey = userKey;
        tryLoadCache();
    }
    
    public final List<RecommendVideo> getVideos() {
        return recommendVideoList;
    }

    @Override
    protected String getMethod() {
        return "video_recommends";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException, ParseException {
    	    // Cleared first so a second parse replaces the entries instead of appending to them; a
    	    // missing key in any item throws and stops the loop with only the earlier items in the
    	    // list.
    	    recommendVideoList.clear();
        JSONArray result = p.getJSONArray("Results");
        for(int i=0; i<result.length(); i++){
        	JSONObject item = result.getJSONObject(i);
        	RecommendVideo video = new RecommendVideo();
        	video.id = item.getString("Id");
        	video.title = item.getString("Title");
        	video.posterUrl = item.getString("Poster");
        	video.videoUrl = item.getString("URL");
        	video.describe = item.getString("Describe");
        	video.published = DateUtils.parseJSONDate(item.getString("Published"), null);
        	recommendVideoList.add(video);        
        	}
	}

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
