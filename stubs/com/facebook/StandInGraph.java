/*
 * Stand-in for Facebook's graph server, kept in memory. Its data (the signed-in user, the user's
 * pages with their own tokens, some videos) comes from graph.json beside this class on the class
 * path, or from the file that the system property facebook.graph.data names. It answers what the
 * app asks: GET /me/accounts, GET /{id} with fields, GET /{page-id}/videos and
 * POST /{page-id}/videos, which stores a new video that reads back like any other.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInGraph {

    public static final String DATA_PROPERTY = "facebook.graph.data";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static StandInGraph instance;
    private static String loadedFrom;

    private final JSONObject user;
    private final Map<String, JSONObject> objects = new HashMap<>();
    /** "{id}/{edge}" to the ids on that edge: the user's accounts and each page's videos. */
    private final Map<String, JSONArray> edges = new HashMap<>();
    private long nextId = 1;

    /** The graph of the data file that the setting names now; a new setting loads anew. */
    static synchronized StandInGraph get() {
        String path = System.getProperty(DATA_PROPERTY, "");
        if (instance == null || !path.equals(loadedFrom)) {
            try {
                instance = new StandInGraph(read(path));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stand-in graph data unreadable: " + path, e);
            }
            loadedFrom = path;
        }
        return instance;
    }

    private static String read(String path) throws IOException {
        try (InputStream in = path.isEmpty()
                ? StandInGraph.class.getResourceAsStream("graph.json") : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private StandInGraph(String data) throws JSONException {
        JSONObject root = new JSONObject(data);
        user = root.getJSONObject("me");
        add(user);
        JSONArray list = root.getJSONArray("objects");
        for (int i = 0; i < list.length(); i++) {
            add(list.getJSONObject(i));
        }
        JSONArray accounts = user.getJSONArray("accounts");
        edges.put(user.getString("id") + "/accounts", accounts);
        for (int i = 0; i < accounts.length(); i++) {
            // Each page's videos edge starts empty, whatever videos the data holds, so GET
            // /{page-id}/videos lists only videos posted during the run; the Graph API also lists
            // a page's existing videos.
            edges.put(accounts.getString(i) + "/videos", new JSONArray());
        }
    }

    private void add(JSONObject object) throws JSONException {
        String id = object.getString("id");
        objects.put(id, object);
        if (id.matches("\\d{1,18}")) {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        }
    }

    synchronized AccessToken currentAccessToken() {
        List<String> permissions = new ArrayList<>();
        JSONArray granted = user.optJSONArray("permissions");
        for (int i = 0; granted != null && i < granted.length(); i++) {
            permissions.add(granted.optString(i));
        }
        return new AccessToken(user.optString("access_token"), user.optString("application_id"),
                user.optString("id"), permissions, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), null);
    }

    synchronized GraphResponse handle(String token, HttpMethod method, String path, Bundle params) {
        String[] parts = path.replaceFirst("^/", "").split("/");
        String id = "me".equals(parts[0]) ? user.optString("id") : parts[0];
        JSONObject node = objects.get(id);
        if (token == null || !isKnownToken(token)) {
            return error("Invalid OAuth access token.");
        }
        if (node == null) {
            return error("Object with ID '" + parts[0] + "' does not exist.");
        }
        try {
            String fields = params.getString("fields");
            if (method == HttpMethod.GET && parts.length == 1) {
                return ok(select(node, fields));
            }
            JSONArray edge = parts.length == 2 ? edges.get(id + "/" + parts[1]) : null;
            if (edge != null && method == HttpMethod.GET) {
                if (parts[1].equals("accounts") && !token.equals(user.getString("access_token"))) {
                    return error("(#200) Only the user's own token lists the user's pages.");
                }
                JSONArray data = new JSONArray();
                for (int i = 0; i < edge.length(); i++) {
                    data.put(select(objects.get(edge.getString(i)), fields));
                }
                // The list comes back under "data" alone, without the paging cursors that the
                // Graph API adds to edge results.
                return ok(new JSONObject().put("data", data));
            }
            if (edge != null && parts[1].equals("videos")) {
                if (!token.equals(node.optString("access_token"))) {
                    return error("(#200) The token is not this page's own token.");
                }
                String videoId = String.valueOf(nextId);
                JSONObject video = new JSONObject().put("id", videoId);
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // An uploaded file is kept as its size.
                    video.put(value instanceof byte[] ? "size" : key,
                            value instanceof byte[] ? ((byte[]) value).length : value);
                }
                add(video);
                edge.put(videoId);
                return ok(new JSONObject().put("id", videoId));
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unsupported " + method + " request: " + path);
    }

    private boolean isKnownToken(String token) {
        for (JSONObject object : objects.values()) {
            if (token.equals(object.optString("access_token", null))) {
                return true;
            }
        }
        return false;
    }

    /** The object's requested fields that it has, and its id; all of it without a fields list. */
    private static JSONObject select(JSONObject node, String fields) throws JSONException {
        if (fields == null) {
            // With no fields parameter, this returns the whole stored object, tokens included,
            // where the Graph API returns only a small default set of fields.
            return new JSONObject(node.toString());
        }
        JSONObject out = new JSONObject().put("id", node.getString("id"));
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (node.has(name)) {
                out.put(name, node.get(name));
            }
        }
        return out;
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, message);
    }
}
