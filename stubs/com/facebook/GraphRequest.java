/*
 * Stand-in for the Facebook SDK's GraphRequest. Requests go to the in-memory stand-in graph
 * (StandInGraph) instead of Facebook's servers. executeAsync returns at once; the callback runs
 * afterwards on the main thread, as the SDK's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** A POST; the app passes its values as parameters, so graphObject is not read. */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath,
                                              JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final Bundle sent = new Bundle(parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = StandInGraph.get().handle(
                        accessToken == null ? null : accessToken.getToken(), httpMethod, graphPath, sent);
                callback.onCompleted(response);
            }
        });
    }
}
