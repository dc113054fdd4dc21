/*
 * Loads every space-to-friend authorization of a user in one call and indexes it for lookups.
 * parseResponse turns the flat Results rows into a map from SpaceId to the set of UserIds, rebuilt
 * from scratch on each parse. hasPermission answers queries against that map.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceAuthorizeFullRequest extends BaseRequest {
    private static final String TAG = SpaceAuthorizeFullRequest.class.getSimpleName();
    private String userKey;

    public SpaceAuthorizeFullRequest(Context context, RequestQueue requestQueue, String userKey) {
        super(context, requestQueue);
        this.userKey = userKey;
        tryLoadCache();
    }

    // Map<SpaceId, Set<FriendId>>
    final Map<String, Set<String>> space_friend_tab = new TreeMap<String, Set<String>>();

    /**
     * Checks containsKey first so get never returns null here; e.g. rows {S1,U1}, {S1,U2}, {S2,U1}
     * give hasPermission("U2","S2") false and hasPermission("U1","S2") true.
     */
    public boolean hasPermission(String friendId, String spaceId){
        return space_friend_tab.containsKey(spaceId) && space_friend_tab.get(spaceId).contains(friendId);
    }

    @Override
    protected String getMethod() {
        return "space_authorize_full_list";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("UserKey", userKey);
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        space_friend_tab.clear();
        JSONArray results = p.getJSONArray("Results");
        for(int i=0; i<results.length(); i++){
            JSONObject item = results.getJSONObject(i);

            String spaceId = item.getString("SpaceId");
            String userId = item.getString("UserId") ;

            // The first row for a space creates its set; the TreeSet drops a repeated UserId
            // within the same space.
            if(!space_friend_tab.containsKey(spaceId))
                space_friend_tab.put(spaceId, new TreeSet<String>());
            space_friend_tab.get(spaceId).add(userId);
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
