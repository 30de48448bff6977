/*
 * Fetches the server's sync API version with one asynchronous GET and reports the result through a
 * two-method listener. fetchApiVersion builds the URL through the application instance and
 * enqueues the call on a client with five-minute connect and read timeouts. The OkHttp callback
 * then either parses the body into ApiVersionDetail for onSuccessResponse, or sends transport
 * errors, non-2xx codes and null parse results to onFailedResponse. Callbacks arrive on an OkHttp
 * worker thread, not on the caller's thread.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.json.entities.ApiVersionDetail;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Creates API version request and notifies the listener about the response
 */

public class ApiVersionRequest {

    public void fetchApiVersion(final OnApiVersionResponseListener onCompaniesResponseListener) {
        try {

            String url = CmoApplication.getInstance().prepareUrl("/api/sync/");

            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(url)
                    .get()
                    .build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 300000 ms is 5 minutes; a fresh client is built for each call, so these limits apply
            // only to this request.
            builder.connectTimeout(300000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(300000L, TimeUnit.MILLISECONDS);

            OkHttpClient client = builder.build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onCompaniesResponseListener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so it is consumed whichever branch
                    // runs; a 503 reply, for example, reports "Unexpected code 503" and the body
                    // text is not passed on.
                    String jsonData = response.body().string();
                    if (!response.isSuccessful()) {
                        onCompaniesResponseListener.onFailedResponse(new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    if (jsonData != null) {
                        Gson gson = new Gson();
                        final ApiVersionDetail versionDetail = gson.fromJson(jsonData, ApiVersionDetail.class);

                        // Gson returns null for an empty body, which sends the else branch a
                        // message-less IOException.
                        if (versionDetail != null) {
                            onCompaniesResponseListener.onSuccessResponse(versionDetail);
                        } else {
                            IOException exception = new IOException();
                            onCompaniesResponseListener.onFailedResponse(exception);
                        }

                    }
                }
            });
        } catch (ConnectException e) {
            e.printStackTrace();
            onCompaniesResponseListener.onFailedResponse(e);
        }
    }

    /**
     * Listener to inform requester about response
     */
    public interface OnApiVersionResponseListener {
        void onSuccessResponse(ApiVersionDetail apiVersion);

        void onFailedResponse(IOException exeption);
    }
}
