/*
 * Sends user credentials to the server's authorize endpoint and turns the reply into an access
 * token or a UserAuthException. The credentials are first serialized as JSON with ISO dates into a
 * file obtained from Synchronizer, and that file is posted synchronously. requestAuthToken wraps
 * this blocking work in an RxJava Observable that runs on the IO scheduler and delivers results to
 * its listener on the Android main thread. Non-2xx replies are turned into UserAuthException by
 * prepareUserAuthException, which tries to read a ServerErrorResponse from the body.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.exceptions.UserAuthException;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.json.entities.AuthCredentials;
import com.quaritra.compliance.android.json.entities.ServerAccessToken;
import com.quaritra.compliance.android.json.entities.ServerErrorResponse;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Creates Auth request and notifies the listener about the response
 */
public class AuthRequest {
    public static final String TAG = AuthRequest.class.getSimpleName();

    AuthCredentials credentials;
    /**
     * The credentials object is kept by reference and serialized on each sendAuth call, so changes
     * made to it later show up in later requests.
     */
    public AuthRequest(AuthCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Blocking: writes the credentials file, then posts it, and a failed write surfaces as
     * IllegalStateException so no request is sent. Android forbids network calls on the main
     * thread, which is why requestAuthToken schedules this on Schedulers.io().
     */
    public Response sendAuth() throws Exception {

        File authFile = Synchronizer.createAuthFile();
        File fileAuth = new File(authFile.getPath());

        OutputStream outFile = new FileOutputStream(fileAuth);

        boolean success = writeAuthJsonToFile(outFile);
        if (!success) {
            throw new IllegalStateException("a problem occurred while saving json auth data to file");
        }

        return sendAuth(fileAuth);
    }

    private Response sendAuth(File fileAuth) throws IOException {


        String url = CmoApplication.getInstance().prepareUrl("/api/sync/Authorize");


        // The request body takes its content from the file, so the file must be fully written and
        // closed before this point, which writeAuthJsonToFile does.
        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, fileAuth);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);

        OkHttpClient client = builder.build();

        Response response = client.newCall(request).execute();
        // string() reads the whole body and closes the network stream; rebuilding the response
        // with an in-memory body of the same content type lets callers read the body again
        // afterwards.
        String responseJsonBodyText = response.body().string();

        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseJsonBodyText)).build();
    }


    private boolean writeAuthJsonToFile(OutputStream outputStream) throws Exception {

        // Any exception, including encoding or serialization errors, is logged and turned into
        // false rather than thrown, and sendAuth converts false into IllegalStateException.
        boolean isSuccessfullyWritten = true;
        try {

            OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");

            Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
            String jsonCompanies = gson.toJson(credentials);

            out.append(jsonCompanies);

            // Closing the writer flushes the JSON and also closes the FileOutputStream passed in.
            out.close();

        } catch (Exception e) {
            Timber.e(e, "error while saving to file auth data");
            isSuccessfullyWritten = false;
        }

        return isSuccessfullyWritten;
    }


    /**
     * Get auth. This can be a long operation, which is performed on another thread
     * @param listener quick request is complete.
     */
    public void requestAuthToken(final OnAuthResponseReceivedListener listener) {
        Observable<Response> authObservable = Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    Response response = sendAuth();
                    if (!response.isSuccessful()) {
                        // A non-2xx reply becomes a UserAuthException; if reading the error body
                        // throws instead, the catch below forwards that exception to onError.
                        subscriber.onError(prepareUserAuthException(response));
                        return;
                    }
                    subscriber.onNext(response);
                    subscriber.onCompleted();

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });

        // subscribeOn moves sendAuth off the caller's thread, and observeOn makes every listener
        // call happen on the main thread, so listeners may touch the UI.
        authObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailedToReceiveAuthResponse(e);
                    }

                    @Override
                    public void onNext(Response response) {
                        String json = null;
                        try {
                            // The body is read once here and closed in finally whether or not the
                            // read succeeded.
                            json = response.body().string();
                        } catch (IOException e) {
                            listener.onFailedToReceiveAuthResponse(e);
                            return;
                        } finally {
                            try {
                                response.body().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            ServerAccessToken accessToken = new CMOGsonBuilder()
                                    .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                                    .build()
                                    .fromJson(json, ServerAccessToken.class);

                            listener.onAuthResponseReceived(accessToken);

                        } catch (RuntimeException e) {
                            // Gson parse errors are RuntimeExceptions; the raw JSON goes into the
                            // message to show what the server sent.
                            listener.onFailedToReceiveAuthResponse(new UserAuthException("cannot parse json:\n" + json, e));
                        }
                    }
                });
    }

    /**
     * Consumes and closes the response body, so the response cannot be read again afterwards. An
     * empty body skips parsing and yields the "unrecognized response structure" message, and a
     * body that is not valid JSON does the same once JsonSyntaxException is ignored. A parsable
     * body yields an exception that carries the ServerErrorResponse.
     */
    public static UserAuthException prepareUserAuthException(Response response) throws IOException {
        String bodyJson = response.body().string();
        response.body().close();

        //try to parse error structure
        ServerErrorResponse errorResponse = null;

        if (!Strings.isNullOrEmpty(bodyJson)) {
            try {
                Gson gson = new CMOGsonBuilder()
                        .build();
                errorResponse = gson.fromJson(bodyJson, ServerErrorResponse.class);
                Timber.d(String.valueOf(errorResponse));
            } catch (JsonSyntaxException e) {
                //do nothing
            }
        }

        if (errorResponse == null) {
            UserAuthException userAuthException = new UserAuthException("cannot get auth, unrecognized response structure. Response: " + bodyJson);
            Timber.e("cannot get auth, unrecognized response structure. Response: " + userAuthException.getMessage());
            return userAuthException;

        } else {
            UserAuthException userAuthException = new UserAuthException("cannot get auth", errorResponse);
            Timber.e("cannot get auth : %s", userAuthException.getMessage());
            return userAuthException;
        }
    }


    public interface OnAuthResponseReceivedListener {
        void onAuthResponseReceived(ServerAccessToken accessToken);
        void onFailedToReceiveAuthResponse(Throwable throwable);
    }

}
