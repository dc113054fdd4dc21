/*
 * Uploads the user's phone contacts through sns_sync. getParams pairs the user key with a Data
 * string built by getContactsForParam. That method normalises each number with getMobile, wraps
 * each contact as a small JSON object, serialises the array and Base64-encodes its UTF-8 bytes.
 * The reply is ignored, and subclasses supply onReady and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.ContactPhone;
import com.dalretra.sx.sdk.vshare.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步用户通讯录接口
 */
public abstract class ContactSyncRequest extends BaseRequest {

    private static final String TAG = ContactSyncRequest.class.getSimpleName();

    private String userKey;

    /**
     * Kept by reference and walked each time getParams runs. The list and every contact's phone
     * must be non-null, or the loop throws.
     */
    private List<ContactPhone> contacts;

    public ContactSyncRequest(Context context,
            RequestQueue queue, String userKey, List<ContactPhone> contacts) {
        super(context, queue);
        this.userKey = userKey;
        this.contacts = contacts;
    }

    @Override
    protected boolean isSupportCache() {

        return false;
    }

    @Override
    protected String getMethod() {
        return "sns_sync";
    }

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();
        params.put("UserKey", userKey);
        params.put("Data", getContactsForParam());
        return params;
    }

    /**
     * Encodes the contacts as a Base64 JSON array.
     */
    private String getContactsForParam() throws UnsupportedEncodingException, JSONException {
        JSONArray jArray = new JSONArray();
        for (ContactPhone contact : contacts) {
            JSONObject jObject = new JSONObject();
            jObject.put("Mobile", getMobile(contact.phone));
            jObject.put("Name", contact.name);
            // getAvatar returns null, and org.json's put removes the key for a null value, so each
            // entry carries only Mobile and Name.
            jObject.put("Avatar", getAvatar(contact));
            jArray.put(jObject);
        }
        return Base64.encodeBase64String(jArray.toString().getBytes("utf8"));
    }

    private String getAvatar(ContactPhone contact) {
        return null;
    }

    /**
     * Example: "+86 138-1234_5678" loses its spaces, underscores and hyphens to become
     * "+8613812345678", and then the leading +86 is cut, giving "13812345678". Any other prefix is
     * kept as written.
     */
    private static String getMobile(String number) {
        number = number.replace(" ", "");
        number = number.replace("_", "");
        number = number.replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return number;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        //do nothing
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);

}
