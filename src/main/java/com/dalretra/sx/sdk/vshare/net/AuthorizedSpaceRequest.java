/*
 * Fetches the spaces other users have authorised for this user and groups them by owner.
 * parseResponse rebuilds two structures in step: a list of owners in first-seen order, and a map
 * from owner id to that owner's spaces. Each space's order index is its position in the whole
 * reply. The getters return the live collections, so their contents change on the next successful
 * parse.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Friend;
import com.dalretra.sx.sdk.vshare.model.Space;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被授权理的空间
 *
 */
public abstract class AuthorizedSpaceRequest extends BaseRequest {
	
	private static final String TAG = AuthorizedSpaceRequest.class.getSimpleName();
	
	private String userKey;
	
	// 好友列表
	private final List<Friend> friends = new ArrayList<Friend>();
	// 好友拥有的空间列表(Key为好友ID)
	private final Map<String, List<Space>> friend_spaces = new TreeMap<String, List<Space>>();
	
	
	public AuthorizedSpaceRequest(Context c, RequestQueue requestQueue, String userKey) {
		super(c, requestQueue );
		this.userKey = userKey;
		// Runs after the field initialisers, so both collections already exist when a cached reply
		// is parsed. It only parses when isSupportCache returns true.
		tryLoadCache();
	}

	// 获取朋友圈,如果获取失败，返回空列表
	final public List<Friend> getFriends(){
		return this.friends;
	}
	// 获取指定朋友的朋友空间,如果获取失败，返回空列表
	final public List<Space> getFriendSpaces(String friendId){
		if(!this.friend_spaces.containsKey(friendId)){
			this.friend_spaces.put(friendId,new ArrayList<Space>());
		}
		return this.friend_spaces.get(friendId);
	}
	@Override
	protected String getMethod() {
		return "space_authorized_spaces";
	}

	@Override
	protected JSONObject getParams() {
		JSONObject p = new JSONObject();
		try {
			p.put("UserKey", userKey);

		} catch (JSONException e) {
			// A failure to put the key is only logged; the request is still sent with the params
			// built so far.
			Log.e(TAG, e.getMessage());
		}
		return p;
	}

	@Override
	protected void parseResponse(JSONObject p) throws JSONException {
		// Clearing first keeps repeated syncs from adding spaces or owners twice.
		this.friend_spaces.clear();
		this.friends.clear();
		JSONArray jsonArray = p.getJSONArray("Results");
		for(int i=0;i<jsonArray.length();i++){
			JSONObject item = jsonArray.getJSONObject(i);
			String id = item.getString("Id");
			String name = item.getString("Name");
			
			String friendName = item.getString("Owner");
			String friendId = item.getString("OwnerId");
			//friend_spaces会一直保持解析期间的order_idx顺序
			if(!this.friend_spaces.containsKey(friendId)){
				this.friend_spaces.put(friendId,new ArrayList<Space>());
				this.friends.add(new Friend(friendId,friendName));
			}
			this.friend_spaces.get(friendId).add(new Space(id,name,i));
		}
	}

	@Override
	protected abstract void onReady();
	
	@Override
	protected abstract void onError(String msg);

}
