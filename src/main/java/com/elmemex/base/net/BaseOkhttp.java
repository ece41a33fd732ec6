/*
 * Sends GET and form POST requests asynchronously through one shared OkHttpClient and reports each
 * result to a RequestCallback. On a 2xx status the callback gets the body text; otherwise it gets
 * a message and the exception, if there is one.
 */
package com.elmemex.base.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The app's one HTTP client. Callbacks come on OkHttp's thread. */
public class BaseOkhttp {

    public interface RequestCallback {
        void onSuccess(String response);

        /**
         * e is null when the server answered with a non-2xx status, and msg is then "HTTP " plus
         * the code, such as "HTTP 404".
         */
        void onFailure(String msg, Exception e);
    }

    private static final BaseOkhttp instance = new BaseOkhttp();
    private final OkHttpClient client = new OkHttpClient();

    public static BaseOkhttp getInstance() {
        return instance;
    }

    /** GET url?query. */
    public void getJson(String url, String query, RequestCallback callback) {
        // The query is joined after "?" as given, so callers build it themselves; an empty query
        // leaves a bare "?" at the end.
        enqueue(new Request.Builder().url(url + "?" + query).build(), callback);
    }

    /** POSTs the fields as a form. */
    public void postForm(String url, Map<String, String> fields, RequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) form.add(field.getKey(), field.getValue());
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    private void enqueue(Request request, RequestCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error replies are consumed too;
                // string() also closes the body.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure("HTTP " + response.code(), null);
                }
            }
        });
    }
}
