/*
 * Fetches the friends authorized for one space and keeps them in two forms: a list of
 * SpacePermission entries and a set of friend ids for hasPermission. getParams sends the user key
 * and the space id, and parseResponse walks the Results array. The space id and name attached to
 * each entry come from the response's top level, not from the constructor argument.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.SpacePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceAuthorizeQuery extends BaseRequest {
    private static final String TAG = SpaceAuthorizeQuery.class.getSimpleName();
    private String userKey, spaceId;

    public SpaceAuthorizeQuery(Context context, RequestQueue requestQueue, String userKey, String spaceId) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.spaceId = spaceId;
        tryLoadCache();
    }

    public String getSpaceId(){
        return spaceId;
    }

    /**
     * getPermissionList returns this instance itself, so entries added by parseResponse show up in
     * any list a caller already holds.
     */
    final List<SpacePermission> permission_list = new ArrayList<SpacePermission>();

    public final List<SpacePermission> getPermissionList(){
        return permission_list;
    }

    // Friends authorized for this space
    final Set<String> space_friend_table = new TreeSet<String>(); // Set<FriendId>

    public boolean hasPermission(String friendId){
        return space_friend_table.contains(friendId);
    }

    @Override
    protected String getMethod() {
        return "space_authorize_list";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("Id", spaceId);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        // This local spaceId, read from the response Id, hides the field of the same name for the
        // rest of the method.
        String spaceId = p.getString("Id");
        String spaceName = p.getString("Name");

        JSONArray results = p.getJSONArray("Results");
        for(int i=0; i<results.length(); i++){
            JSONObject item = results.getJSONObject(i);

            // Every row becomes an entry with true as the last argument, and all rows share the
            // one space id and name read above.
            permission_list.add(
                    new SpacePermission(spaceId, spaceName, item.getString("UserId"), item.getString("UserName"), true));

            // The TreeSet keeps each friend id once, so hasPermission is a set lookup rather than
            // a scan of the list.
            space_friend_table.add(item.getString("UserId"));
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
