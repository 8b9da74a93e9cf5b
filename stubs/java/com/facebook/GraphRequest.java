/*
 * Stand-in for the Facebook SDK's GraphRequest: an HTTP GET of System property graph.url + "/" +
 * the Graph path, with the access token and the request's parameters, made off the main thread;
 * the callback is answered on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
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
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    /**
     * Unlike the SDK, which sends several requests as one batched call, this sends each request in
     * turn on a single daemon thread and posts each callback to the main looper as its response
     * arrives.
     */
    public static void executeBatchAsync(final GraphRequest... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final GraphRequest request : requests) {
                    final GraphResponse response = request.get();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.callback != null) {
                                request.callback.onCompleted(response);
                            }
                        }
                    });
                }
            }
        }, "GraphRequest");
        thread.setDaemon(true);
        thread.start();
    }

    private GraphResponse get() {
        try {
            // The host comes from System property graph.url, not from the Graph API's own address;
            // with that property unset, the StringBuilder throws and the request answers with code
            // -1.
            StringBuilder url = new StringBuilder(System.getProperty("graph.url"))
                    .append('/').append(graphPath).append("?access_token=")
                    .append(URLEncoder.encode(accessToken == null ? "" : accessToken.token, "UTF-8"));
            for (String key : parameters.keySet()) {
                url.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.getString(key)), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String text = body.toString("UTF-8");
                return code < 400 ? new GraphResponse(code, new JSONObject(text), null)
                        : new GraphResponse(code, null, text);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return new GraphResponse(-1, null, e.toString());
        }
    }
}
