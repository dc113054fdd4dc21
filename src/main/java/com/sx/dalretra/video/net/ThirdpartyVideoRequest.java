/*
 * Fetches one video's poster and playback URLs by its id, optionally sending a location set
 * through a chained setter, with caching turned off.
 */
package com.sx.dalretra.video.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdpartyVideoRequest extends BaseRequest
{
	private static final String TAG = ThirdpartyVideoRequest.class.getSimpleName();

	private String videoId;
	private String title;
	private String loc_addr;
	private Double loc_lat;
	private Double loc_lon;
	
	private String posterUrl;
	private String videoUrl;

	public ThirdpartyVideoRequest(Context context, RequestQueue requestQueue, String videoId)
	{
		super(context, requestQueue);
		
		this.videoId = videoId;
	}

	/**
	 * Longitude comes before latitude in the arguments, as in the publish request's setter.
	 */
	public final ThirdpartyVideoRequest setLocation(String addr, Double lon, Double lat)
	{
		this.loc_addr = addr;
		this.loc_lon = lon;
		this.loc_lat = lat;
		return this;
	}

	public final String getTitle()
	{
		return title;
	}

	public final String getPosterUrl()
	{
		return posterUrl;
	}

	public final String getVideoUrl()
	{
		return videoUrl;
	}

	@Override
	protected boolean isSupportCache()
	{
		return false;
	}

	@Override
	protected String getMethod()
	{
		return "thirdparty_video_publish";
	}

	@Override
	protected JSONObject getParams() throws JSONException
	{
		JSONObject params = new JSONObject();
		// The id key is the lower-case "videoId", unlike the capitalised location keys.
		params.put("videoId", videoId);
		// A null address or coordinate leaves its key out.
		params.put("LocAddr", loc_addr);
		params.put("LocLon", loc_lon);
		params.put("LocLat", loc_lat);
		return params;
	}

	@Override
	protected void parseResponse(JSONObject rsp) throws JSONException
	{
		// A missing PosterURL or VideoURL throws JSONException, which Responser turns into
		// onError; posterUrl may already be set when only VideoURL is missing.
		posterUrl = rsp.getString("PosterURL");
		videoUrl = rsp.getString("VideoURL");
	}

	@Override
	protected abstract void onError(String msg);

	@Override
	protected abstract void onReady();
}
