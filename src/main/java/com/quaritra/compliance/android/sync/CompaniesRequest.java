/*
 * Posts the stored AuthCredentials as JSON to the companies endpoint and reports either a parsed
 * Companies object or an IOException to a listener. fetchCompanies enqueues the call on a client
 * with five-minute timeouts. The OkHttp callback runs on a worker thread, wraps the array reply in
 * an object, parses it with plain Gson, and then calls the success or the failure method.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.json.entities.AuthCredentials;
import com.quaritra.compliance.android.json.entities.Companies;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Creates companies request and notifies the listener about the response
 */
public class CompaniesRequest {
    public static final String TAG = CompaniesRequest.class.getSimpleName();

    private AuthCredentials authCredentials;

    /**
     * The credentials are stored and serialized each time fetchCompanies runs.
     */
    public CompaniesRequest(AuthCredentials authCredentials) {
        this.authCredentials = authCredentials;
    }

    public void fetchCompanies(final OnCompaniesResponseListener onCompaniesResponseListener) {
        try {

            String url = CmoApplication.getInstance().prepareUrl("/api/sync/Companies/Get");

            Gson gson = new Gson();

            // Plain Gson, not CMOGsonBuilder, serializes the credentials here, so any date fields
            // follow Gson's defaults rather than the ISO setting that AuthRequest uses.
            RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, gson.toJson(authCredentials));
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(url)
                    .post(body)
                    .build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(300000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(300000L, TimeUnit.MILLISECONDS);

            OkHttpClient client = builder.build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failures such as timeouts or refused connections arrive here, on
                    // an OkHttp thread.
                    onCompaniesResponseListener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // the server returns a bare array; wrap it so it maps onto Companies
                    String jsonData = "{\"companies\":"+response.body().string()+"}";
                    if (jsonData != null) {
                        Gson gson = new Gson();
                        final Companies companies;
                        try {
                            // For a reply of [{...},{...}], the wrapped text is
                            // {"companies":[{...},{...}]}, which fills the companies field of
                            // Companies; malformed text raises JsonParseException, which is
                            // reported as an IOException wrapping it.
                            companies = gson.fromJson(jsonData, Companies.class);
                        } catch (JsonParseException e) {
                            onCompaniesResponseListener.onFailedResponse(new IOException(e));
                            return;
                        }

                        if (companies != null) {
                            onCompaniesResponseListener.onSuccessResponse(companies);
                        } else {
                            IOException exception = new IOException();
                            onCompaniesResponseListener.onFailedResponse(exception);
                        }

                    }
                }
            });
        } catch (ConnectException e) {
            // A ConnectException from the setup steps goes to the same failure method the callback
            // uses, so callers handle errors on one path.
            e.printStackTrace();
            onCompaniesResponseListener.onFailedResponse(e);
        }
    }

    /**
     * Listener to inform requester about response
     */
    public interface OnCompaniesResponseListener {
        void onSuccessResponse(Companies companies);
        void onFailedResponse(IOException exeption);
    }

}
