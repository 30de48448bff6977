/*
 * Serializes one sync module into a JSON file and posts it to the server. createAndSendModuleData
 * has the worker write the module data and wraps it with the upload parameters as
 * {"SyncParameters": ..., "ModuleDto": {...}}. It then saves the result to the module's text file
 * and posts that file synchronously. The file is kept in a field so that backupModuleFile can copy
 * it after the send.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.utils.FileType;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class SyncRequest {

    public static final String TAG = SyncRequest.class.getSimpleName();
    /**
     * Set by each send. It stays null until then, and in that case backupModuleFile does nothing.
     */
    private File moduleFile;

    public SyncRequest() {

    }

    /**
     * Blocks the calling thread until the response arrives or a timeout expires. The returned
     * OkHttp Response holds an open body that the caller must close. The token from
     * syncUpParameters is sent in the Token header.
     */
    public Response createAndSendModuleData(SyncModule module, Worker dataWorker, SyncUpParameters syncUpParameters) throws Exception {

        moduleFile = createModuleJsonAndWriteToFile(module, dataWorker, syncUpParameters);

        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, moduleFile);
        Request httpRequest = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + module.getRequestString()))
                .addHeader("Token", syncUpParameters.token)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        // one-hour connect and read timeouts
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(60L * 60 * 1000, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(60L * 60 * 1000, TimeUnit.MILLISECONDS);

        // sync up
        final OkHttpClient httpClient = httpClientBuilder.build();
        Call call = httpClient.newCall(httpRequest);

        return call.execute();
    }

    private File createModuleJsonAndWriteToFile(SyncModule module, Worker dataWorker, SyncUpParameters syncUpParameters) throws Exception {

        // create Gson object for module serialization
        final CMOGsonBuilder gsonBuilder = new CMOGsonBuilder()
                .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO);
        final Gson gson = gsonBuilder.build();

        JsonObject jsonModuleObject = new JsonObject();
        JsonElement paramsJson = gson.toJsonTree(syncUpParameters, SyncUpParameters.class);
        jsonModuleObject.add("SyncParameters", paramsJson);

        // The worker's output is first written to memory and then parsed back into a JSON tree, so
        // it can be nested under ModuleDto and the whole document serialized with the same
        // ISO-date Gson. The module data is therefore held in memory twice before it reaches the
        // file.
        StringWriter moduleWriter = new StringWriter(1024);
        final JsonWriter jsonWriter = new JsonWriter(moduleWriter);

        // create json module data as String (could be huge)
        writeTransferObjects(jsonWriter, module, dataWorker);
        JsonElement doJson = new JsonParser().parse(moduleWriter.toString());
        jsonModuleObject.add("ModuleDto", doJson);

        // write module json String to file
        String fileName = Synchronizer.createModuleFile(module, FileType.TEXT).getPath();
        File moduleFile = new File(fileName);
        PrintWriter out = new PrintWriter(moduleFile);
        out.print(gson.toJson(jsonModuleObject));
        out.close();

        return moduleFile;
    }

    private void writeTransferObjects(JsonWriter writer, SyncModule module, Worker dataWorker) throws Exception {
        writer.beginObject();

        // With no worker, the module data is an empty object, {}.
        if (dataWorker != null) {
            dataWorker.writeData(writer, module);
        }
        writer.endObject();
    }

    public void backupModuleFile() {
        if (moduleFile != null && moduleFile.exists()) {
            // The backup is written next to the original with a timestamp postfix, and the module
            // file itself is left in place.
            File backupFile = new File(moduleFile.getPath() + getBackupFilePostfix());
            try {
                Files.copy(moduleFile, backupFile);
            } catch (IOException e) {
                Timber.e(e, "cannot save backup file for module");
            }
        }
    }

    private String getBackupFilePostfix() {
        // Month and day are unpadded, and the hour uses the 12-hour clock with no AM/PM marker. A
        // backup made at 3:05:10 and one made at 15:05:10 on the same day therefore get the same
        // postfix.
        return "--" + new SimpleDateFormat("yyyy-M-d-h-mm-ss", Locale.US).format(new Date()) + ".backup";
    }
}
