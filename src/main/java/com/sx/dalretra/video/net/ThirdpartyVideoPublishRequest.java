/*
 * Publishes an uploaded video. The mobile and upload id given at construction, plus an optional
 * title, tag and location set through chained setters, become the request params. The reply's
 * video id, poster URL and share URL are read into fields for the onReady handler to use. Caching
 * is turned off, so each publish goes to the network.
 */
package com.sx.dalretra.video.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdpartyVideoPublishRequest extends BaseRequest
{
	private static final String TAG = ThirdpartyVideoPublishRequest.class.getSimpleName();

	private String mobile;
	private String uploadId;
	private String title;
	private String tag;
	private String loc_addr;
	private Double loc_lat;
	private Double loc_lon;
	
	private String newVideoId;
	private String posterUrl;
	private String shareUrl;

	public ThirdpartyVideoPublishRequest(Context context, RequestQueue requestQueue, String mobile, String uploadId)
	{
		super(context, requestQueue);
		
		this.mobile = mobile;
		this.uploadId = uploadId;
	}

	public final ThirdpartyVideoPublishRequest setLocation(String addr, Double lon, Double lat)
	{
		this.loc_addr = addr;
		this.loc_lon = lon;
		this.loc_lat = lat;
		return this;
	}

	public final ThirdpartyVideoPublishRequest setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public final ThirdpartyVideoPublishRequest setTag(String tag)
	{
		this.tag = tag;
		return this;
	}

	public final String getNewVideoId()
	{
		return newVideoId;
	}

	public final String getPosterUrl()
	{
		return posterUrl;
	}
	
	public final String getShareUrl()
	{
		return shareUrl;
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
		params.put("Mobile", mobile);
		params.put("UploadId", uploadId);
		// The channel id is a fixed value sent with every publish.
		params.put("ChannelId", "ZhiHuiJiaTing");
		// StringUtils.isEmpty is true for both null and "", so setTitle("") sends no Title key.
		if (!StringUtils.isEmpty(title))
			params.put("Title", title);
		if (!StringUtils.isEmpty(tag))
			params.put("Tags", tag);
		// Coordinates are sent only together with a non-empty address, so coordinates set
		// alongside a null address are dropped.
		if (!StringUtils.isEmpty(loc_addr))
		{
			params.put("LocAddr", loc_addr);
			params.put("LocLon", loc_lon);
			params.put("LocLat", loc_lat);
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject rsp) throws JSONException
	{
		// getString throws when a key is missing, but fields read before it keep their new values:
		// a reply without PosterURL still updates newVideoId.
		newVideoId = rsp.getString("VideoId");
		posterUrl = rsp.getString("PosterURL");
		shareUrl = rsp.getString("ShareURL");
	}

	@Override
	protected abstract void onError(String msg);

	@Override
	protected abstract void onReady();
}
