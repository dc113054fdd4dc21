/*
 * Pushes a batch of permission changes to the server as one Volley request per SpacePermission and
 * reports a single outcome. sync resets two shared counters and queues each request built by
 * NetUtils.createRequest. Every success or error callback then decrements the pending count, and
 * the callback that brings it to zero calls onReady if no error was recorded, otherwise onError.
 * The constructor starts the first sync, and the public sync resets the counters each time it
 * runs.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalretra.sx.sdk.vshare.model.SpacePermission;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceAuthorizeSave {
    private String userKey;
    private RequestQueue requestQueue;

    public SpaceAuthorizeSave(Context context, RequestQueue requestQueue, String userKey, List<SpacePermission> sync_permission_list) {
        this.requestQueue = requestQueue;
        this.userKey = userKey;
        sync(sync_permission_list);
    }

    public void sync(List<SpacePermission> sync_permission_list) {
        try {
            _error.set(0);
            // With an empty list nothing is queued and there is nothing to save, so onReady is
            // called at once.
            _count.set(sync_permission_list.size());
            if(sync_permission_list.isEmpty()){
                onReady();
            }

            for(SpacePermission p : sync_permission_list){
                // An entry with allow true goes to space_authorize, otherwise to
                // space_unauthorize, each sending the user key, space id and friend id.
                requestQueue.add(
                        NetUtils.createRequest(
                                p.allow?"space_authorize":"space_unauthorize",
                                new JSONObject().put("UserKey", userKey).put("Id", p.spaceId).put("UserId", p.friendId),
                                new SaveResponser(),
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        _error.incrementAndGet();
                                        // An error on the last pending request reports failure at
                                        // once; e.g. with three requests where the last reply is
                                        // this error, onError fires whatever the other two did.
                                        if(0 == _count.decrementAndGet()){
                                            onError("网络不给力，设置权限失败");
                                        }
                                    }
                                }
                        )
                );
            }
        } catch (JSONException e) {
        }
    }

    protected abstract void onReady();
    protected abstract void onError(String message);

    /**
     * Field initializers run before the constructor body, so these counters exist when the
     * constructor's sync call uses them, even though they are declared below it.
     */
    AtomicInteger _count = new AtomicInteger(0);
    AtomicInteger _error = new AtomicInteger(0);

    private class SaveResponser implements Response.Listener<JSONObject>{
        public SaveResponser() {
        }

        @Override
        public void onResponse(JSONObject response) {
            if(0 == _count.decrementAndGet()){
                // A success on the last pending request still reports failure if an earlier one
                // failed; e.g. three requests with the first an error: the count goes 3, 2, 1, 0
                // while _error is 1, so onError is called.
                if(0 == _error.get()){
                    onReady();
                }else{
                    onError("网络不给力，设置权限失败");
                }
            }
        }
    }
}
