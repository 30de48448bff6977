/*
 * Fetches the last completed audit for a request from the sync API and saves its answers under a
 * given audit id. getLastCompletedAudit serializes the request with Gson and posts it
 * asynchronously through OkHttp with the access token in a "Token" header. The response body is
 * parsed into AuditLastCompletedDTO, and each AuditAnswers is created or updated in the database.
 * The listener is then told the outcome from OkHttp's callback thread, so listeners must not
 * assume the UI thread.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.quaritra.compliance.android.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.auditModule.AuditLastCompletedDTO;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LastCompletedAuditRequest {

    public static final String TAG = LastCompletedAuditRequest.class.getSimpleName();
    private static LastCompletedAuditRequest instance;

    /**
     * Lazily creates the instance on first call, without locking.
     */
    public static LastCompletedAuditRequest getInstance() {
        if (instance == null) {
            instance = new LastCompletedAuditRequest();
        }

        return instance;
    }

    public void getLastCompletedAudit(final OnLastCompletedAuditResponseListener listener,
                                      BaseItemRequest itemRequest,
                                      final String auditId) {
        try {
            String request = new Gson().toJson(itemRequest, itemRequest.getClass());

            CmoApplication app = CmoApplication.getInstance();
            String url = app.prepareUrl("/api/sync/Audits/GetLastCompletedAuditWithSimpleStructure");

            Request requestOkHttp = new Request.Builder()
                    .url(url)
                    .addHeader("Token", CmoApplication.getSettings().getServerAccessToken())
                    .post(RequestBody.create(Constants.MEDIATYPE_JSON, request))
                    .build();

            OkHttpClient client = new OkHttpClient.Builder().build();
            client.newCall(requestOkHttp).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An empty body reports a failure with a message-less IOException.
                    String result = "" + response.body().string();

                    if (!Strings.isNullOrEmpty(result)) {
                        AuditLastCompletedDTO auditLastCompletedDTO;
                        try {
                            auditLastCompletedDTO = new Gson().fromJson(result,
                                    AuditLastCompletedDTO.class);
                        } catch (JsonParseException e) {
                            listener.onFailedResponse(new IOException(e));
                            return;
                        }
                        // Gson yields null for blank JSON, and a DTO without an auditAnswers list
                        // is also treated as a failure.
                        if (auditLastCompletedDTO == null || auditLastCompletedDTO.auditAnswers == null) {
                            listener.onFailedResponse(new IOException("No audit answers in response"));
                            return;
                        }

                        // Every answer is stamped with the caller's auditId before saving, so the
                        // stored rows link to the requesting audit whatever id the server sent.
                        // Rows are upserted one by one, so a failure part-way leaves earlier rows
                        // saved.
                        for (AuditAnswers answers : auditLastCompletedDTO.auditAnswers) {
                            answers.auditID = auditId;
                            AuditAnswersHelper.getInstance().createOrUpdate(answers);
                        }
                        listener.onSuccessResponse(true);
                    } else{
                        listener.onFailedResponse(new IOException());
                    }
                }
            });
        } catch (ConnectException e) {
            e.printStackTrace();
            listener.onFailedResponse(e);
        }
    }

    /**
     * onSuccessResponse is only ever called with true. Both callbacks may arrive on a background
     * thread.
     */
    public interface OnLastCompletedAuditResponseListener {
        void onFailedResponse(IOException exception);
        void onSuccessResponse(boolean isSuccess);
    }

}
