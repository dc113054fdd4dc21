/*
 * Lists the spaces returned for a user key. The constructor stores the key and calls tryLoadCache.
 * Each parse of a response replaces the contents of the shared list returned by getSpaces with one
 * Space per entry of the Spaces array, in response order.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Space;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceRequest extends BaseRequest {
    private static final String TAG = SpaceRequest.class.getSimpleName();
    private String userKey;

    public SpaceRequest(Context context, RequestQueue requestQueue, String userKey) {
        super(context, requestQueue);
        this.userKey = userKey;
        tryLoadCache();
    }

    private final List<Space> my_spaces = new ArrayList<Space>();

    public final List<Space> getSpaces(){
        return my_spaces;
    }

    @Override
    protected String getMethod() {
        return "space_list";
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
    protected void parseResponse(JSONObject p) throws JSONException {
        // The array is read before clearing, so a response without Spaces throws and leaves the
        // previous list untouched.
        JSONArray jsonArray = p.getJSONArray("Spaces");

        my_spaces.clear();
        for(int i=0; i<jsonArray.length(); i++){
            JSONObject item = jsonArray.getJSONObject(i);
            String id = item.getString("Id");
            String name = item.getString("Name");
            // The loop index is the third argument, so the first space gets 0, the second 1, and
            // so on.
            my_spaces.add(new Space(id, name, i));
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
