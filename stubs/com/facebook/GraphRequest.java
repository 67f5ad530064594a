// Stand-in for the Facebook SDK (a sign-in service, not served): requests answer on the main
// looper from a small in-memory graph of the users who logged in here. It serves "/me" with the
// asked fields, "/me/friends" (the user's friends who logged in here too), "/me/invitable_friends"
// (the others) and POST "/me/feed", which keeps the post; with no or an expired token, an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    static final String GRAPH_URL = "https://graph.facebook.com/";
    private static final Map<String, JSONObject> users = new HashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /** Adds or updates a user of the graph: id, names, email and "friends", an array of {id, name}. */
    public static synchronized void addUser(JSONObject user) throws JSONException {
        users.put(user.getString("id"), user);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask that callers can
        // keep, this returns nothing, so the caller has no handle on the pending request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphResponse response;
                try {
                    response = new GraphResponse(execute(), null);
                } catch (JSONException | FacebookException e) {
                    response = new GraphResponse(null, new FacebookException(e.getMessage()));
                }
                callback.onCompleted(response);
            }
        });
    }

    private synchronized JSONObject execute() throws JSONException {
        if (accessToken == null || accessToken.isExpired() || !users.containsKey(accessToken.getUserId())) {
            throw new FacebookException("Invalid OAuth access token");
        }
        JSONObject me = users.get(accessToken.getUserId());
        if (httpMethod == HttpMethod.POST && graphPath.equals("/me/feed")) {
            if (!accessToken.getPermissions().contains("publish_actions")) {
                throw new FacebookException("publish_actions is not granted");
            }
            JSONObject post = new JSONObject();
            for (String key : parameters.keySet()) {
                post.put(key, parameters.getString(key));
            }
            JSONArray feed = me.optJSONArray("feed");
            if (feed == null) {
                feed = new JSONArray();
                me.put("feed", feed);
            }
            feed.put(post);
            return new JSONObject().put("id", me.getString("id") + "_" + feed.length());
        }
        if (graphPath.equals("/me")) {
            return select(me);
        }
        boolean appUsers = graphPath.equals("/me/friends");
        if (!appUsers && !graphPath.equals("/me/invitable_friends")) {
            throw new FacebookException("Unknown path " + graphPath);
        }
        JSONArray data = new JSONArray();
        JSONArray friends = me.optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            if (users.containsKey(friend.getString("id")) == appUsers) {
                data.put(select(friend));
            }
        }
        return new JSONObject().put("data", data);
    }

    /** The user's fields that the "fields" parameter names; picture.width(W).height(H) gives its URL. */
    private JSONObject select(JSONObject user) throws JSONException {
        JSONObject result = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            field = field.trim();
            if (field.startsWith("picture")) {
                String size = field.replaceFirst("^picture\\.?", "").replace(").", "&").replace("(", "=").replace(")", "");
                String url = GRAPH_URL + user.getString("id") + "/picture" + (size.isEmpty() ? "" : "?" + size);
                result.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
            } else if (user.has(field)) {
                result.put(field, user.get(field));
            }
        }
        return result;
    }
}
