/*
 * Stand-in for Facebook's GraphRequest (stubs/, not the real SDK). Only the "me" request exists:
 * executeAsync answers, on the main looper, with the local test user's fields named in the
 * "fields" parameter (id and name when none are named), if the request was made with the local
 * test user's token; otherwise the answer's JSON is null. No network is used.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        // The answer is built on the calling thread, and only the callback is posted. The SDK
        // sends the request off the main thread.
        final JSONObject me = answerMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject answerMe() {
        if (accessToken == null || !LocalTestUser.ID.equals(accessToken.getUserId())) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", LocalTestUser.ID);
                        break;
                    case "name":
                        me.put("name", LocalTestUser.NAME);
                        break;
                    case "email":
                        me.put("email", LocalTestUser.EMAIL);
                        break;
                    case "link":
                        me.put("link", "https://facebook.example/" + LocalTestUser.ID);
                        break;
                    case "picture":
                        JSONObject data = new JSONObject();
                        data.put("url", "https://facebook.example/" + LocalTestUser.ID + "/picture");
                        data.put("is_silhouette", true);
                        me.put("picture", new JSONObject().put("data", data));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
