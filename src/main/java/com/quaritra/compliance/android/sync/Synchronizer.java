/*
 * Runs one synchronization pass for a SyncType: it gets a server token, walks the type's modules
 * in order, and records success or failure and the last sync time in the application settings.
 * Per-object modules first push local data up, then ask the server which items are available, POST
 * one request per item, and store each reply either as a numbered JSON file or directly in the
 * database, finishing with file downloads. The other modules send their module data, receive a
 * file id, download a zip by that id and hand it to ResponseParser. A SETTINGS download sets
 * restrictToSingleOrgUnit and a GROUPS download fills groupList; together they decide whether the
 * run stops early so a group can be picked. The missing-id lists feed the QTEMPLATE_MISSING pass,
 * and every request carries the token in a Token header.
 */
package com.quaritra.compliance.android.sync;

import android.content.Context;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateProjection;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.mappers.DocumentFolderMap;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.dto.auditModule.AuditItemRequest;
import com.quaritra.compliance.android.dto.auditModule.AuditSyncStatusReportDto;
import com.quaritra.compliance.android.dto.documentModule.DocumentFolderDTO;
import com.quaritra.compliance.android.dto.documentModule.DocumentModuleDTO;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateItemRequest;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateModuleDto;
import com.quaritra.compliance.android.exceptions.UserAuthException;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.json.entities.AuthCredentials;
import com.quaritra.compliance.android.json.entities.ServerAccessToken;
import com.quaritra.compliance.android.json.entities.ServerErrorResponse;
import com.quaritra.compliance.android.listeners.OnProgressChangedListener;
import com.quaritra.compliance.android.parsers.ResponseParser;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.services.AutoSyncSettingsService;
import com.quaritra.compliance.android.services.QTemplateService;
import com.quaritra.compliance.android.utils.Encrypter;
import com.quaritra.compliance.android.utils.FileType;
import com.quaritra.compliance.android.utils.NetUtils;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Synchronizer {
    private static final String TAG = Synchronizer.class.getSimpleName();
    /**
     * Name of the file that createAuthFile places directly in the storage files directory.
     */
    public static final String AUTH_FILE_NAME = "authFile.txt";
    public static final String TAG_CHECK_ENTITIES = "check.entities";

    /**
     * Start of the step currently being timed; logTime reads and resets it, so it has to be set,
     * as syncModuleNew does, before the first logTime call or getTime fails on null.
     */
    private Date stopWatch;

    private Context context;
    private OnProgressChangedListener listener;
    /**
     * Set only by parsing a SETTINGS download; while it is false the GROUPS module is skipped in
     * sync.
     */
    private boolean restrictToSingleOrgUnit;
    /**
     * Filled from a GROUPS download; a non-empty list makes sync return right after the GROUPS
     * module.
     */
    private List<Group> groupList;
    /**
     * Set by the caller once a group has been picked, so the next sync call skips both SETTINGS
     * and GROUPS instead of stopping at the group list again.
     */
    private boolean isGroupSelected = false;
    /**
     * Template and question ids the local database reports as missing;
     * collectMissingTemplatesForQuestions reads missingQTemplates to skip questions whose template
     * is already being requested in full, so collectMissingTemplates must run first.
     */
    private List<Long> missingQTemplates;
    private List<Long> missingQuestions;

    /**
     * The context is used only to format the localized progress messages sent to the listener.
     */
    public Synchronizer(Context context){
        this.context = context;
    }

    /**
     * Returns the numbered file path with any existing file removed; it does not create the file,
     * so callers such as saveReceivedItem create it themselves. Counter 3 gives a name made of "3"
     * followed by the file type's string, inside the module's directory.
     */
    public static File createModuleNumberedFile(SyncModule syncModule, FileType fileType, int number) {
        File file = getModuleNumberedFile(syncModule, fileType, number);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * The directory comes from StorageService keyed by syncModule.toString(), which gives each
     * module its own folder of numbered files; nothing is deleted here.
     */
    public static File getModuleNumberedFile(SyncModule syncModule, FileType fileType, int number) {
        File dir = StorageService.getInstance().getModuleDir(syncModule.toString());
        return new File(dir, number + fileType.toString());
    }

    /**
     * Same delete-then-return pattern as createModuleNumberedFile, but for the single per-module
     * file that downloadFile writes the zip into.
     */
    public static File createModuleFile(SyncModule syncModule, FileType fileType) {
        File file = getModuleFile(syncModule, fileType);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Unlike the numbered files, this sits directly in the files directory and is named with the
     * enum's name() rather than toString().
     */
    public static File getModuleFile(SyncModule syncModule, FileType fileType) {
        File dir = StorageService.getInstance().getFilesDir();
        return new File(dir, syncModule.name() + fileType.toString());
    }

    /**
     * Removes any earlier auth file and returns the path; creating and writing the file are left
     * to the caller.
     */
    public static File createAuthFile() {
        File file = new File(StorageService.getInstance().getFilesDir(), AUTH_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Serializing against the runtime class instead of BaseItemRequest keeps subclass fields, such
     * as the audit id or question list, in the JSON body sent to the module's per-object endpoint.
     */
    private static Request prepareItemRequest(SyncUpParameters syncUpParameters, SyncModule syncModule, Gson gson, BaseItemRequest baseItemRequest) throws ConnectException {
        String json = gson.toJson(baseItemRequest, baseItemRequest.getClass());
        return new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + syncModule.getPerObjectRequestString()))
                .addHeader("Token", syncUpParameters.token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, json))
                .build();
    }

    /**
     * True only after settings asked for a single org unit and a non-empty group list arrived,
     * which is exactly the state in which sync returned early at the GROUPS module.
     */
    public boolean isGroupSynced(){
        return restrictToSingleOrgUnit && groupList != null && !groupList.isEmpty();
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public void setIsGroupSelected(boolean isSelected){
        this.isGroupSelected = isSelected;
    }

    /**
     * Returns null on every path; failures are reported by throwing. Callers tell an early stop
     * for group selection apart from a finished run through isGroupSynced.
     */
    public ServerResponse sync(SyncUpParameters parameters, SyncType syncType) throws Exception {
        long start = System.currentTimeMillis();
        ApplicationSettings settings = CmoApplication.getSettings();
        // Status is marked FAILURE before any work and is replaced by SUCCESS only at the very
        // end, so an exception or the early group return leaves FAILURE recorded.
        settings.setSyncStatus(syncType, SyncStatus.FAILURE);

        // A fresh key is generated for each run and travels with the shared parameters to every
        // module request.
        parameters.syncProcessKey = UUID.randomUUID().toString();
        // The token is fetched before any module because every request below sends it; getToken
        // can throw UserAuthException, which leaves the status at FAILURE.
        parameters.token = getToken(syncType);

        Worker worker = syncType.createWorker();
        int progress = 0;
        for (SyncModule syncModule : syncType.modules()) {
            // Progress is counted before the skip checks, so a skipped module still uses up a
            // step; the third module in the list always reports 3.
            progress++;
            if (SyncModule.GROUPS == syncModule && !restrictToSingleOrgUnit) continue;
            if (isGroupSelected && (SyncModule.SETTINGS == syncModule || SyncModule.GROUPS == syncModule)) continue;
            // QTEMPLATE_MISSING never gets a module message, and a null listener turns off all
            // progress reporting.
            if (listener != null && SyncModule.QTEMPLATE_MISSING != syncModule) {
                listener.onProgressChanged(progress, String.format(context.getString(R.string.syncDialogModuleMessage), syncModule.toString()));
            }
            // Modules that are not accessible are passed over silently but still advance progress.
            if (syncModule.isAccesible()) {
                try {
                    if (syncModule.isPerObjectSync()) {
                        syncModuleNew(parameters, worker, syncModule, progress, syncType);
                    } else {
                        syncModuleOld(parameters, worker, syncModule);
                    }
                    //once groups are received, stop here so that a group can be picked
                    if (SyncModule.GROUPS == syncModule && groupList != null && !groupList.isEmpty()) {
                        // This early return skips the SUCCESS update, so the status stays FAILURE
                        // and the last sync time is not updated; the caller reads getGroupList,
                        // sets a group and calls sync again.
                        return null;
                    }
                } catch (Exception e) {
                    // A failing module records failure and the failed time, then rethrows, so the
                    // modules after it do not run.
                    settings.setSyncStatus(syncType, SyncStatus.FAILURE);
                    settings.updateLastSyncTime(syncType, false);
                    throw e;
                }
            }
        }

        // DOCS runs never reach SUCCESS here and keep the FAILURE status set at the start.
        if (syncType != SyncType.DOCS) {
            settings.setSyncStatus(syncType, SyncStatus.SUCCESS);
            settings.updateLastSyncTime(syncType, true);
        }

        long finish = System.currentTimeMillis();
        long timeConsumed = finish - start;
        Timber.i("sync completed in " + timeConsumed + " ms");
        // Error statistics are printed first and then reset, so each run reports only its own
        // errors.
        SyncErrorsStat.printStat();
        SyncErrorsStat.onSyncFinished();

        return null;
    }

    /**
     * Two paths: QTEMPLATE_MISSING only downloads templates the database lacks, while every other
     * module syncs up, lists the server's available items, and fetches the ones
     * getUpdatedItemRequests selects. Items are numbered from 0 in the order fetched, and each
     * reply is handed to saveReceivedItem.
     */
    private void syncModuleNew(SyncUpParameters parameters, Worker worker, SyncModule module, int index, SyncType syncType) throws IOException {
        Timber.d("trying to sync per-object module: %s", module.toString());

        // Restarts the stopwatch so the logTime calls below measure from the start of this module.
        stopWatch = new Date();
        Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();

        // The parameters object is shared across modules and syncModuleOld applies
        // correctForOldSync to it, so the per-object form has to be reapplied for every module.
        parameters.correctForNewSync();
        // Connect and read timeouts of one hour allow very large items; a new client is built for
        // each module.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.HOURS);
        builder.readTimeout(1L, TimeUnit.HOURS);
        OkHttpClient client = builder.build();

        if (SyncModule.QTEMPLATE_MISSING == module) {
            // Runs before the missing ids are collected, so the collection sees the database after
            // the partial templates have been removed.
            QTemplateHelper.getInstance().deleteNotFullQTemplates();
            List<QTemplateItemRequest> missingTemplates = collectMissingTemplates();
            List<QTemplateItemRequest> templatesForQuestions = collectMissingTemplatesForQuestions(parameters);
            missingTemplates.addAll(templatesForQuestions);
            // Must run after both lists are merged so it sees every full-template request.
            removeExcessPartedTemplates(missingTemplates);
            // With nothing missing the method ends here, before any request or file download.
            if (missingTemplates.isEmpty()) return;
            int i = 0;
            for (QTemplateItemRequest itemRequest : missingTemplates) {
                Request request = prepareItemRequest(parameters, module, gson, itemRequest);
                Call call = client.newCall(request);
                Response response = call.execute();
                logTime("get 1 entity");
                saveReceivedItem(module, gson, response, i);
                i++;
                Timber.d("syncModuleNew: saved " + module.toString() + " instance "+ i);
            }
            DownloadManager.downloadFiles(module);

        } else {
            String[] auditIds = null;
            try{
                syncModuleUp(parameters, worker, module, syncType);
                logTime("synced up");
                BaseShortModel[] availableItems = requestAvailableItems(parameters, module, gson);
                logTime("get available entities response: " + availableItems.length + " items");
                // A null result is treated as an empty array, so nothing is fetched and the
                // progress total is 0.
                BaseItemRequest[] updatedItemRequests = module.getUpdatedItemRequests(availableItems);
                int size = updatedItemRequests == null ? 0 : updatedItemRequests.length;
                int i = 0;
                // Each item is requested on its own; a non-2xx reply is not checked here and goes
                // straight to saveReceivedItem for parsing.
                for (BaseItemRequest itemRequest : updatedItemRequests == null ? new BaseItemRequest[0] : updatedItemRequests) {
                    Request request = prepareItemRequest(parameters, module, gson, itemRequest);
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    logTime("get 1 entity");
                    saveReceivedItem(module, gson, response, i);
                    if (SyncModule.AUDIT == module) {
                        // Allocated on the first audit with room for every requested item; each id
                        // is stored at the same index as its fetch, only after its save has
                        // completed.
                        if (auditIds == null) auditIds = new String[updatedItemRequests.length];
                        auditIds[i] = ((AuditItemRequest) itemRequest).id;
                    }
                    i++;
                    // DOCUMENT items get no per-item progress; other modules report messages like
                    // "module 4 of 10" after each save.
                    if (listener != null && module != SyncModule.DOCUMENT) {
                        listener.onProgressChanged(index, String.format(context.getString(R.string.syncDialogModuleProgressMessage), module.toString(), i, size));
                    }
                    Timber.d("syncModuleNew: saved " + module.toString() + " instance "+ i);
                }

                DownloadManager.downloadFiles(module);
            } finally {
                // Runs even when a later item fails, so audits already saved are still finalized
                // and reported to the server through the mobile-status endpoint.
                if (SyncModule.AUDIT == module && auditIds != null) {
                    finalizeAuditSync(parameters, parameters.token);
                    reportAuditStatusToServer(parameters.token, auditIds, true);
                }
            }
        }
    }

    /**
     * needToRequestSync chooses the endpoint: true after audits are downloaded, false after local
     * audits were uploaded. Only the body is closed; the HTTP status is not inspected, so only a
     * failed call itself throws.
     */
    private void reportAuditStatusToServer(String token, String[] auditIds, boolean needToRequestSync) throws IOException {
        AuditSyncStatusReportDto dto = new AuditSyncStatusReportDto(auditIds);
        String json = new CMOGsonBuilder().build().toJson(dto);
        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/"
                        + (needToRequestSync ? "Audits/SetupSyncStatusOnMobile" : "Audits/SetupSyncStatusOnServer")))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, json))
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.HOURS);
        builder.readTimeout(1L, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Call call = client.newCall(request);
        call.execute().body().close();
    }

    /**
     * The initial sync has nothing to upload and skips straight to downloading. Any failure,
     * including a non-2xx status, is replaced by an IllegalStateException with a fixed message,
     * which makes sync record FAILURE.
     */
    private void syncModuleUp(SyncUpParameters parameters, Worker worker, SyncModule module, SyncType syncType) throws IOException {
        if(syncType == SyncType.INIT) return;
        try {
            // importOnly true makes this upload a send-only step; syncModuleOld sets it back to
            // false for its full import.
            parameters.importOnly = true;
            SyncRequest syncRequest = new SyncRequest();
            Response syncUpResponse = syncRequest.createAndSendModuleData(module, worker, parameters);
            // The body is closed before the status check because only the code is needed.
            syncUpResponse.body().close();
            if (!syncUpResponse.isSuccessful()) throw new IOException("server response code: " + syncUpResponse.code());
        } catch (Exception e) {
            throw new IllegalStateException("cannot sync up module");
        }

        // Reached only after a successful upload, so local audits are reported and removed only
        // once the server has accepted them.
        if(SyncModule.AUDIT == module) reportSentAuditsAndClear(parameters);
    }

    /**
     * Collects the ids of audits marked SYNC_TO_SERVER, finalizes the sync, reports them with the
     * server-status endpoint, and only then deletes each audit's local structure. If finalizing or
     * reporting throws, the deletion loop is never reached and the local audits stay.
     */
    private void reportSentAuditsAndClear(SyncUpParameters parameters) throws IOException {
        List<Audit> auditsSent = AuditHelper.getInstance().getByStatus(SyncStatusCode.SYNC_TO_SERVER);
        if(auditsSent != null && !auditsSent.isEmpty()){
            String [] sentAuditsIdentifiers = new String[auditsSent.size()];
            int i = 0;
            for (Audit audit : auditsSent) {
                sentAuditsIdentifiers[i] = audit.auditId;
                i++;
            }
            finalizeAuditSync(parameters, parameters.token);
            reportAuditStatusToServer(parameters.token, sentAuditsIdentifiers, false);
            for (i = 0; i< sentAuditsIdentifiers.length; i++){
                AuditService.deleteAuditStructure(sentAuditsIdentifiers[i]);
            }
        }
    }

    /**
     * Sends the shared parameters wrapped in an outer object, producing a body like
     * {"SyncParameters":{...}}; the plain Gson used here formats dates with its defaults rather
     * than the ISO setting used elsewhere.
     */
    private void finalizeAuditSync(SyncUpParameters parameters, String token) throws IOException {
        SyncUpParameters syncUpParameters = parameters;
        String json = "{"
                + "\"SyncParameters\":"
                + new Gson().toJson(syncUpParameters)
                + "}";
        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, json);
        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/Audits/FinalizeEventSync"))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", token)
                .post(body)
                .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.HOURS);
        builder.readTimeout(1L, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Call call = client.newCall(request);
        call.execute().body().close();
    }

    /**
     * POSTs the module's parameter JSON to its available-items endpoint and parses the reply as
     * the module's short-model array class. The body is read fully before it is closed, so the
     * returned array does not depend on the open response.
     */
    private BaseShortModel[] requestAvailableItems(SyncUpParameters syncUpParameters, SyncModule syncModule, Gson gson) throws IOException {
        Request request = new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + syncModule.getAvailableToSyncRequestString()))
                .addHeader("Content-Type", "application/json")
                .addHeader("Token", syncUpParameters.token)
                .post(RequestBody.create(Constants.MEDIATYPE_JSON, syncModule.getModuleSyncParametersJson(syncUpParameters)))
                .build();
        String json;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.HOURS);
        builder.readTimeout(1L, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Call call = client.newCall(request);
        Response response = call.execute();
        try {
            json = response.body().string();
        } finally {
            response.body().close();
        }

        // The cast holds because getShortModelArrayClass supplies the array type that Gson builds.
        return (BaseShortModel[]) gson.fromJson(json, syncModule.getShortModelArrayClass());
    }

    /**
     * Parses the reply into the module's DTO class. DOCUMENT_FOLDER is mapped, saved and returns
     * at once; DOCUMENT is saved through DocumentHelper; every other module first keeps the raw
     * JSON in a numbered file. All except DOCUMENT_FOLDER then reach the template linking and
     * saveInDb.
     */
    private void saveReceivedItem(SyncModule syncModule, Gson gson, Response response, int counter) throws IOException {
        // The body can be read only once, so the same string is both written to disk and parsed.
        String jsonResponse = response.body().string();
        response.body().close();
        Object entity = gson.fromJson(jsonResponse, syncModule.getModuleDTOClass());
        logTime("entity parsed");
        stopWatch = new Date();

        if (SyncModule.DOCUMENT == syncModule && entity instanceof DocumentModuleDTO) {
            DocumentHelper.getInstance().createOrUpdate(((DocumentModuleDTO) entity).document);
        } else if (SyncModule.DOCUMENT_FOLDER == syncModule && entity instanceof DocumentFolderDTO) {
            DocumentFolderMap mapper = new DocumentFolderMap();
            DocumentFolderHelper.getInstance().createOrUpdate(mapper.map((DocumentFolderDTO) entity));
            return;
        } else {
            // createModuleNumberedFile has already deleted any earlier file, so the file and its
            // missing parent directories are created fresh before writing.
            File outputFile = createModuleNumberedFile(syncModule, FileType.TEXT, counter);
            File parentFile = outputFile.getParentFile();
            if (!outputFile.exists()) {
                parentFile.mkdirs();
                outputFile.createNewFile();
            }
            // The file receives the response text unchanged, so it stays in the server's format.
            PrintWriter writer = new PrintWriter(outputFile);
            writer.print(jsonResponse);
            writer.close();
        }

        //templates fetched only for missing questions are stored as partial
        if (syncModule == SyncModule.QTEMPLATE_MISSING && entity instanceof QTemplateModuleDto) {
            ((QTemplateModuleDto) entity).qTemplate.isFull = false;
        }

        //link the related items of a template to its id before saving

        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).roleSetItems != null) {
            // Every linking block assumes that a QTemplateModuleDto always carries a non-null
            // qTemplate, whose id is copied into each child row.
            QTemplateModuleDto entityRestrict = (QTemplateModuleDto) entity;
            RoleSetItem[] itemsRestrict = entityRestrict.roleSetItems;
            for (RoleSetItem restrictions : itemsRestrict){
                restrictions.qTemplateId = entityRestrict.qTemplate.qTemplateId;
            }
        }

        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).qTemplateProjections != null) {
            QTemplateModuleDto entityRestrict = (QTemplateModuleDto) entity;
            QTemplateProjection[] itemsRestrict = entityRestrict.qTemplateProjections;
            for (QTemplateProjection restrictions : itemsRestrict){
                restrictions.qTemplateId = entityRestrict.qTemplate.qTemplateId;
            }
        }

        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).qTemplateProjectionQSectionRestrictions != null) {
            QTemplateModuleDto entityRestrict = (QTemplateModuleDto) entity;
            QTemplateProjectionQSectionRestriction[] itemsRestrict = entityRestrict.qTemplateProjectionQSectionRestrictions;
            for (QTemplateProjectionQSectionRestriction restrictions : itemsRestrict){
                restrictions.qTemplateId = entityRestrict.qTemplate.qTemplateId;
            }
        }

        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).qTemplateProjectionQuestionRestrictions != null) {
            QTemplateModuleDto entityRestrict = (QTemplateModuleDto) entity;
            QTemplateProjectionQuestionRestriction[] itemsRestrict = entityRestrict.qTemplateProjectionQuestionRestrictions;
            for (QTemplateProjectionQuestionRestriction restrictions : itemsRestrict){
                restrictions.qTemplateId = entityRestrict.qTemplate.qTemplateId;
            }
        }
        // The event template projections, zero-stage and staged, are linked in the same way, so
        // all six child arrays point to one template before saving.
        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).eventTemplateZeroStageQTemplateProjections != null) {
            QTemplateModuleDto templateDto = (QTemplateModuleDto) entity;
            EventTemplateZeroStageQTemplateProjection[] projections = templateDto.eventTemplateZeroStageQTemplateProjections;
            for (EventTemplateZeroStageQTemplateProjection projection : projections){
                projection.qTemplateId = templateDto.qTemplate.qTemplateId;
            }
        }
        if (entity instanceof QTemplateModuleDto && ((QTemplateModuleDto) entity).eventTemplateStageQTemplateProjections != null) {
            QTemplateModuleDto templateDto = (QTemplateModuleDto) entity;
            EventTemplateStageQTemplateProjection[] projections = templateDto.eventTemplateStageQTemplateProjections;
            for (EventTemplateStageQTemplateProjection projection : projections){
                projection.qTemplateId = templateDto.qTemplate.qTemplateId;
            }
        }

        // The cast on the next line requires every module DTO class that reaches this point to
        // extend BaseStructureDto.
        logTime("entity casted");
        ((BaseStructureDto) entity).saveInDb();
        logTime("entity saved");
        Timber.d("-=============================-");
    }

    /**
     * Full-import path: a successful reply carries a file id, the zip it names is downloaded and
     * parsed, and module-specific follow-up runs. UserAuthException is rethrown untouched; any
     * other failure backs up the module file first and then rethrows.
     */
    private void syncModuleOld(SyncUpParameters parameters, Worker worker, SyncModule syncModule) throws Exception {
        Timber.i("OLD trying to sync module: " + syncModule.toString());
        Timber.d("module: " + syncModule.toString());
        parameters.correctForOldSync();
        SyncRequest syncRequest = new SyncRequest();
        Response response = null;
        try {
            //the old scheme imports all module data
            parameters.importOnly = false;
            response = syncRequest.createAndSendModuleData(syncModule, worker, parameters);
            Timber.i("response for module " + syncModule.toString() + " is received");
            // The body is read before the status check so an error body can be checked for an
            // invalid token.
            String fileId = response.body().string();
            if (!response.isSuccessful()) {
                // An invalid token and any other non-success status both end up as
                // IllegalStateException, each with its own message.
                if (isNewTokenNeeded(fileId)) {
                    throw new IllegalStateException("token is invalid");
                } else {
                    handleProblemSyncResponse(syncModule, response);
                }
            }
            // Worker cleanup happens only after a successful response, before the download.
            worker.clean(syncModule);
            // strip the quotes around the file id
            fileId = fileId.replace("\"", "");
            ResponseParser responseParser = new ResponseParser();
            File syncDataFile = downloadFile(syncModule, fileId, parameters.token);
            // For SETTINGS the zip is read twice: here for the restriction flag, and below by
            // ResponseParser. GROUPS is read only here.
            if (SyncModule.SETTINGS == syncModule || SyncModule.GROUPS == syncModule) {
                parseDownloadedData(syncDataFile, syncModule);
            }

            if (SyncModule.GROUPS == syncModule) {
                // Group data ends at groupList and never reaches ResponseParser or
                // DownloadManager.
                return;
            }

            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(syncDataFile));
            try {
                zipInputStream.getNextEntry(); // to assure that we are in right place of zip
                responseParser.parse(zipInputStream);
            } finally {
                zipInputStream.close();
            }
            if (SyncModule.SETTINGS == syncModule) {
                // Runs after parsing so the dates come from AutoSyncSettingsService once the
                // settings zip has been read; they stay in the shared parameters for later
                // modules.
                setDatesRange(parameters);
            }
            if (SyncModule.QTEMPLATE == syncModule) {
                postProcessQtemplateSync();
            }

            DownloadManager.downloadFiles(syncModule);

        } catch (UserAuthException e) {
            throw e;
        } catch (Exception e) {
            Timber.e("synchronization failed." + e);
            syncRequest.backupModuleFile();
            throw e;
        } finally {
            // The body was already consumed by string(), so this close only guards against leaks,
            // and any error it raises is printed and dropped.
            if (response != null && response.body() != null) {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads only the first zip entry and joins its lines without separators into one JSON object.
     * A missing RestrictToSingleOrgUnitOnMobile or Groups key throws JSONException, which is
     * logged and rethrown.
     */
    private void parseDownloadedData(File dataFile, SyncModule syncModule) throws IOException, JSONException {
        ZipInputStream zipInputStream = null;
        Scanner scanner = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(dataFile));
            zipInputStream.getNextEntry();
            StringBuilder sb = new StringBuilder();
            scanner = new Scanner(zipInputStream);

            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine());
            }

            JSONObject jsonObject = new JSONObject(sb.toString());
            if(SyncModule.SETTINGS == syncModule) {
                restrictToSingleOrgUnit = jsonObject.getBoolean("RestrictToSingleOrgUnitOnMobile");
            } else if(SyncModule.GROUPS == syncModule){
                String groupsJSON = jsonObject.getString("Groups");
                // The Groups value is a string holding JSON array text; a null or empty string
                // leaves groupList unchanged.
                if(!Strings.isNullOrEmpty(groupsJSON)) {
                    Type type = new TypeToken<List<Group>>() {}.getType();
                    groupList = new Gson().fromJson(groupsJSON, type);
                }
            }
        } catch (Exception e) {
            Timber.e("parseDownloadedData failed."+ e);
            throw e;
        } finally {
            if(scanner != null) scanner.close();
            if(zipInputStream != null) zipInputStream.close();
        }
    }

    /**
     * The error body is wrapped in braces before parsing; a parse RuntimeException returns false,
     * and the result is true only when the parsed code equals 4.
     */
    private boolean isNewTokenNeeded(String serverResponse) throws IOException {
        ServerErrorResponse response;
        try {
            response = new CMOGsonBuilder().build().fromJson("{" + serverResponse + "}", ServerErrorResponse.class);
        } catch (RuntimeException e){
            return false;
        }
        return response != null && response.code == 4;
    }

    /**
     * Always throws, so a problem response never continues the module.
     */
    private void handleProblemSyncResponse(SyncModule module, Response response) throws IOException{
        String errorMsg = "module: " + module.toString() + "; server response code: " + response.code();
        throw new IllegalStateException(errorMsg);
    }

    /**
     * A valid saved token is reused; otherwise, and always for the initial sync (it follows a
     * login, whose account and company may be new), a new one is fetched and saved before use.
     */
    private String getToken(SyncType syncType) {
        if(syncType != SyncType.INIT && CmoApplication.getSettings().isSavedServerAccessTokenValid()){
            return CmoApplication.getSettings().getServerAccessToken();
        } else {
            ServerAccessToken token = obtainNewToken();
            CmoApplication.getSettings().setServerAccessToken(token);
            return token.token;
        }
    }

    /**
     * Builds credentials from the master company, login and encrypted password; an encryption
     * failure is only logged and leaves grant null. A send failure, an unreadable body, or a
     * non-success status all end in UserAuthException.
     */
    private ServerAccessToken obtainNewToken(){
        String login = CmoApplication.getAccountProvider().getLogin();
        String password = CmoApplication.getAccountProvider().getPassword();
        AuthCredentials grant;
        try {
            grant = new AuthCredentials(CmoApplication.getSettings().getMasterCompany(), login, Encrypter.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER"), true);
        } catch (Exception e) {
            Timber.d(e);
            grant = null;
        }
        AuthRequest request = new AuthRequest(grant);
        Response response;
        try {
            response = request.sendAuth();
        } catch (Exception e){
            throw new UserAuthException("cannot auth and get token", e);
        }
        if(response.isSuccessful()) {
            try {
                // The token is parsed with ISO dates, matching the format used by the per-object
                // requests.
                return new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build().fromJson(response.body().string(), ServerAccessToken.class);
            } catch (IOException e) {
                throw new UserAuthException("cannot auth and get token", e);
            } finally {
                try {
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                // prepareUserAuthException returns the exception built from the response, which is
                // thrown here; an IOException while building it is wrapped in the generic auth
                // message.
                throw AuthRequest.prepareUserAuthException(response);
            } catch (IOException e) {
                throw new UserAuthException("cannot auth and get token", e);
            }
        }
    }


    /**
     * Runs only after a QTEMPLATE zip has been parsed, so the cleanup sees the newly imported
     * templates.
     */
    private void postProcessQtemplateSync() {
        //remove question classes and categories that are no longer needed
        QSectionQTemplateClassHelper.getInstance().deleteAllUnnecessaryClasses();
        QSectionQTemplateCategoryHelper.getInstance().deleteAllUnnecessaryCategories();
    }

    /**
     * Both dates are read from AutoSyncSettingsService and copied into the shared parameters for
     * the modules that follow.
     */
    private void setDatesRange(SyncUpParameters syncUpParameters) {
        syncUpParameters.fromDate = AutoSyncSettingsService.getFromDate();
        syncUpParameters.throughDate = AutoSyncSettingsService.getToDate();
    }

    /**
     * A null listener is allowed; every use checks for it.
     */
    public void setOnProgressChangedListener(OnProgressChangedListener aListener) {
        listener = aListener;
    }

    /**
     * Writes into the module's zip file, replacing an earlier one, and puts the file id into the
     * query string exactly as received.
     */
    private File downloadFile(SyncModule module, String fileId, String token) throws IOException {
        File file = createModuleFile(module, FileType.ZIP);
        NetUtils.downloadFile(CmoApplication.getInstance().prepareUrl("/api/sync/files/download?fileid=" + fileId), file, token);
        return file;
    }

    /**
     * Logs the milliseconds since stopWatch, then restarts it; a call 250 ms after the last reset
     * logs "message: 250".
     */
    private void logTime(String message){
        long stop = new Date().getTime();
        long time = stop - stopWatch.getTime();
        Timber.d(message +  ": " + time);
        stopWatch = new Date();
    }

    /**
     * Public check for whether anything is missing. The QTEMPLATE_MISSING pass queries both lists
     * again, so the values stored here are replaced there.
     */
    public boolean collectMissingTemplatesAndQuestions(){
        missingQTemplates = QTemplateHelper.getInstance().getMissingQTemplatesId();
        missingQuestions = QuestionHelper.getInstance().getMissingQuestionsId();

        return !missingQTemplates.isEmpty() || !missingQuestions.isEmpty();
    }

    /**
     * One request per missing template id; storing the list in missingQTemplates lets the question
     * step skip those templates.
     */
    private List<QTemplateItemRequest> collectMissingTemplates(){
        List<QTemplateItemRequest> requestList = new ArrayList<>();
        List<Long> missingTemplatesId = QTemplateHelper.getInstance().getMissingQTemplatesId();
        missingQTemplates = missingTemplatesId;
        for(Long id : missingTemplatesId){
            requestList.add(new QTemplateItemRequest(id));
        }

        return requestList;
    }

    /**
     * One server call per missing question finds its template; questions are then grouped by
     * template. Questions 11 and 12 in template 5 and question 13 in missing template 7 give one
     * request for template 5 with [11, 12], because 7 is already requested in full.
     */
    private List<QTemplateItemRequest> collectMissingTemplatesForQuestions(SyncUpParameters parameters) throws IOException {
        List<Long> missingQuestionsIds = QuestionHelper.getInstance().getMissingQuestionsId();
        missingQuestions = missingQuestionsIds;
        List<QTemplateItemRequest> requestList = new ArrayList<>();

        //if nothing is missed
        if(missingQuestionsIds.isEmpty()){
            return requestList;
        }

        // HashMap iteration decides the order of the resulting requests, which is not the order of
        // the question ids.
        Map<Long, List<Long>> tempaltes = new HashMap<>();

        for(Long id : missingQuestionsIds){
            Long templateId = getQTemplateIdByQuestionId(parameters, id);
            if(missingQTemplates.contains(templateId)) continue;
            List<Long> list = tempaltes.get(templateId);
            if(list == null){
                list = new ArrayList<>();
            }
            list.add(id);
            tempaltes.put(templateId, list);
        }

        for(Map.Entry entry: tempaltes.entrySet()){
            // Entries are raw, so the key and the id list are cast back to their stored types.
            QTemplateItemRequest itemRequest = new QTemplateItemRequest((long) entry.getKey(), (List<Long>) entry.getValue());
            requestList.add(itemRequest);
        }


        return requestList;
    }

    /**
     * A null or zero id throws before any call. The reply body must be a bare number, because
     * Long.parseLong throws NumberFormatException on anything else, such as an error body.
     */
    private Long getQTemplateIdByQuestionId(SyncUpParameters syncUpParameters, Long id) throws IOException {
        if(id == null || id == 0) throw new IllegalStateException("questionId should be correct");
        Request request = prepareTemplateByQuestionRequest(id, syncUpParameters);
        String json;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1L, TimeUnit.HOURS);
        builder.readTimeout(1L, TimeUnit.HOURS);
        OkHttpClient client = builder.build();
        Call call = client.newCall(request);
        Response response = call.execute();
        try {
            json = response.body().string();
        } finally {
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Long.parseLong(json);
    }

    /**
     * No body or method is set, so OkHttp sends a GET with the question id in the query string.
     */
    private Request prepareTemplateByQuestionRequest(long questionId, SyncUpParameters syncUpParameters) throws ConnectException {
        String requestString = "QTemplates/GetTemplateIdByQuestionId" + "?questionId=" + questionId;
        String url = CmoApplication.getInstance().prepareUrl("/api/sync/" + requestString);
        return new Request.Builder()
                .url(CmoApplication.getInstance().prepareUrl("/api/sync/" + requestString))
                .addHeader("Token", syncUpParameters.token)
                .build();
    }

    //templates requested in full replace any partial copy stored in the db
    private void removeExcessPartedTemplates(List<QTemplateItemRequest> ids){
        // Only requests flagged for a full template are checked. Templates found in the database
        // that are not full have their structure deleted so the full copy can replace them, and
        // ids with no stored row are ignored.
        if(ids.isEmpty()) return;
        List<Long> templatesIds = new ArrayList<>();
        for (QTemplateItemRequest id : ids){
            if(id.needToSyncFullTemplate) templatesIds.add(id.qTemplateId);
        }

        List<QTemplate> templates = QTemplateHelper.getInstance().queryForIds(templatesIds);
        for(QTemplate template : templates){
            if(!template.isFull){
                QTemplateService.deleteTemplateStructure(template.qTemplateId);
            }
        }
    }
}
