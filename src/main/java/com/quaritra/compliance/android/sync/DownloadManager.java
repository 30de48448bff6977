/*
 * Downloads files that synced records point to (attachments, signatures, heat maps, documents and
 * company logos) into local storage directories and writes the records back to the database.
 * downloadFiles picks the routines for one sync module. The attachment routines send each record
 * to a five-thread pool that runs downloadManageable, wait for the pool to finish, then save all
 * the records in one batch. Heat maps download on the calling thread, with a per-call map so each
 * distinct server path is fetched once. The static count tallies the files fetched and is reset at
 * the start of each downloadFiles call.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.OnlineDocumentSectionHelper;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.quaritra.compliance.android.events.DocumentSyncEvent;
import com.quaritra.compliance.android.services.AuditAnswerService;
import com.quaritra.compliance.android.utils.App;
import com.quaritra.compliance.android.utils.NetUtils;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Number of files fetched since downloadFiles last reset it. Pool threads increment it under
     * COUNT_LOCK in downloadManageable, and downloadHeatMap increments it directly on the caller
     * thread.
     */
    private static int count;
    private static final Object COUNT_LOCK = new Object();

    /**
     * Static synchronized, so concurrent calls run one after another on the class lock. QTEMPLATE
     * and QTEMPLATE_MISSING share the heat-map routine, and a module with no case downloads
     * nothing.
     */
    public synchronized static void downloadFiles(SyncModule module) {
        Timber.i("downloading files...");

        count = 0;
        switch (module) {
            case AUDIT:
                downloadAuditAttachments();
                downloadSignatures();
                break;
            case ACTION:
                downloadActionAttachments();
                break;
            case FINDINGS:
                downloadFindingAttachments();
                break;
            case QTEMPLATE:
                downloadHeatMaps();
                break;
            case QTEMPLATE_MISSING:
                downloadHeatMaps();
                break;
            case AUDITEE:
                downloadEntityHeatMap();
                break;
            default:
                break;
        }
        Timber.i("downloaded " + count + " file(s)");
    }


    private static void downloadFindingAttachments() {
        // With no recorded successful quick sync, the attachments of every finding are fetched;
        // otherwise only those of findings modified after that time.
        Date minDate = CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.QUICK);
        List<Finding> findings;
        if (minDate == null) {
            findings = FindingHelper.getInstance().queryForAll();
        } else {
            findings = FindingHelper.getInstance().getModifiedAfter(minDate);
        }
        if (findings != null && !findings.isEmpty()) {
            List<String> findingIds = new ArrayList<>(findings.size());
            for (Finding finding : findings) {
                findingIds.add(finding.findingId);
            }
            List<FindingAttachment> attachments = FindingAttachmentHelper.getInstance().getByFindingIdList(findingIds);
            // This blocks until the pool has finished, so the batch update below saves the records
            // after their downloads.
            submitAttachableToDownloadProcessor(attachments);
            updateAttachableDbRecords(attachments, FindingAttachment.class);
        }

    }

    private static void downloadOnlineDocuments() {

        for (OnlineDocumentSection section : OnlineDocumentSectionHelper.getInstance().queryForAll()) {

            XPath xpath = XPathFactory.newInstance().newXPath();
            InputSource inputSource = new InputSource(new StringReader("<root>" + section.draftText + "</root>"));

            NodeList nodes = null;

            try {
                nodes = (NodeList) xpath.evaluate("//img", inputSource, XPathConstants.NODESET);
            } catch (XPathExpressionException | DOMException e) {
                e.printStackTrace();
            }

            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    e.getAttribute("src");

                    e.setAttribute("src", "localpath");
                }
            }

        }
    }

    /**
     * Walks the documents the helper reports as needing a file. Those with a positive documentId
     * are downloaded into the documents dir and their records saved. Progress is published with
     * the list index, so a skipped document or a failed save leaves a gap in the reported indices.
     * The DOCS sync time is stamped even when downloads failed, because downloadManageable logs
     * IOExceptions instead of throwing them.
     */
    static void downloadDocuments(DownloadDocumentLoader loader) {

        List<Document> documentsToDownload = DocumentHelper.getInstance().getDocumentsFilesToDownload();

        for (int i = 0; i < documentsToDownload.size(); i++) {
            Document d = documentsToDownload.get(i);
            if (d.documentId > 0) {
                downloadManageable(d, StorageService.getInstance().getDocumentsDir().getPath());

                try {
                    DocumentHelper.getInstance().update(documentsToDownload.get(i));

                    loader.publishProgress(i);

                } catch (Exception ex) {
                    Timber.e(ex, "Cannot save document record into db");
                    continue;
                }
            }
        }

        ApplicationSettings.getInstance(loader.getContext()).setLastSuccessSyncTime(SyncType.DOCS);

        if (App.isAppIsInBackground(loader.getContext())) {
            CmoApplication.getInstance().getEventBus().post(new DocumentSyncEvent(true));
        }

        downloadCompanyLogo(loader);
    }

     /**
      * Deletes the files in the logo dir before downloading, and only the files directly inside
      * it: a non-empty subdirectory fails to delete and is just logged. Progress is published with
      * index 0 after each logo attempt.
      */
     static void downloadCompanyLogo(DownloadDocumentLoader loader) {

        Company company = CmoApplication.getInstance().getCompany();

        File dir = new File(StorageService.getInstance().getLogoDir().getPath());

        if(dir.isDirectory())
        {
            File[] files = dir.listFiles();

            for(File file: files)
            {
                if(file.exists()) {
                    if (file.delete()) Timber.d("File deleted successfully %s", file.getName());
                    else Timber.d("Error deleting file %s", file.getName());
                }
            }
        }

        // One Company object serves as the attachable for both logos: its server path is set to
        // each uploaded file id in turn before downloadManageable runs, app logo first, then small
        // logo.
        if (!Strings.isNullOrEmpty(company.appLogoUploadedFileID)) {
            company.setServerPath(company.appLogoUploadedFileID);
            downloadManageable(company, StorageService.getInstance().getLogoDir().getPath());
            loader.publishProgress(0);
        }

        if (!Strings.isNullOrEmpty(company.smallLogoUploadedFileID)) {
            company.setServerPath(company.smallLogoUploadedFileID);
            downloadManageable(company, StorageService.getInstance().getLogoDir().getPath());
            loader.publishProgress(0);
        }
    }

    private static void downloadHeatMaps() {
        // download answer heatMap
        List<Answer> answerList = AnswerHelper.getInstance().getByType(23);
        Map<String, String> answerHeatMapPathByNetworkPath = new HashMap<>(),
                heatMapMarkersPathByNetworkPath = new HashMap<>();
        String networkHeatMapPath, networkHeatMapMarkerPath;

        for (Answer answer : answerList) {
            try {
                JSONObject jsonObject = new JSONObject(answer.answerValues);
                networkHeatMapPath = jsonObject.getString("HeatmapFileID");
                networkHeatMapMarkerPath = jsonObject.getString("HeatmapMarkerFileID");
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // A server path already downloaded in this call reuses the stored local path instead
            // of downloading again. Example: answers A and B both name heat map X. A downloads X
            // and records its path, and B takes the else branch and gets that path. If X failed
            // for A, X is not in the map and B tries again. An empty path also reaches the else
            // branch and writes null as the local path.
            if (!Strings.isNullOrEmpty(networkHeatMapPath)
                    && !answerHeatMapPathByNetworkPath.containsKey(networkHeatMapPath)) {

                File heatMapPath = downloadHeatMap(networkHeatMapPath);
                if (heatMapPath != null) {
                    updateHeatMapLocalFilePath(answer, heatMapPath.getPath());
                    answerHeatMapPathByNetworkPath.put(networkHeatMapPath, heatMapPath.getPath());
                }

                // Markers are handled only inside this branch. When the heat map comes from the
                // map or is empty, the answer's marker path is left unchanged.
                if (!Strings.isNullOrEmpty(networkHeatMapMarkerPath)
                        && !heatMapMarkersPathByNetworkPath.containsKey(networkHeatMapMarkerPath)) {

                    File heatMapMarkerPath = downloadHeatMap(networkHeatMapMarkerPath);

                    if (heatMapMarkerPath != null) {
                        updateHeatMapMarkerLocalFilePath(answer, heatMapMarkerPath.getPath());
                        heatMapMarkersPathByNetworkPath.put(networkHeatMapMarkerPath, heatMapMarkerPath.getPath());
                    }

                } else {
                    // An empty or already-downloaded marker path stores the mapped local path, or
                    // null when the map has none.
                    updateHeatMapMarkerLocalFilePath(answer,
                            heatMapMarkersPathByNetworkPath.get(networkHeatMapMarkerPath));
                }

            } else {
                updateHeatMapLocalFilePath(answer, answerHeatMapPathByNetworkPath.get(networkHeatMapPath));
            }

        }
    }

    /**
     * Uses the same per-call caching as downloadHeatMaps, keyed by each auditee's
     * heatmapUploadedFileID. A repeated id reuses the first local path, and an empty id writes
     * null.
     */
    private static void downloadEntityHeatMap() {
        String networkHeatMapPath;
        Map<String, String> auditeeHeatMapPathByNetworkPath = new HashMap<>();
        File heatMapPath;
        List<Auditee> auditeeList = AuditeeHelper.getInstance().queryForHeatMap();
        if (auditeeList != null && !auditeeList.isEmpty()) {
            for (int i = 0; i < auditeeList.size(); i++) {
                networkHeatMapPath = auditeeList.get(i).heatmapUploadedFileID;
                if (!Strings.isNullOrEmpty(auditeeList.get(i).heatmapUploadedFileID)
                        && !auditeeHeatMapPathByNetworkPath.containsKey(networkHeatMapPath)) {

                    heatMapPath = downloadHeatMap(networkHeatMapPath);
                    if (heatMapPath != null) {
                        updateAuditeeHeatMapFilePath(auditeeList.get(i), heatMapPath.getPath());
                        auditeeHeatMapPathByNetworkPath.put(networkHeatMapPath, heatMapPath.getPath());
                    }
                } else {
                    updateAuditeeHeatMapFilePath(auditeeList.get(i),
                            auditeeHeatMapPathByNetworkPath.get(networkHeatMapPath));
                }
            }
        }
    }

    private static void updateHeatMapLocalFilePath(Answer answer, String heatMapPath) {
        answer.localHeatMapPath = heatMapPath;
        AnswerHelper.getInstance().update(answer);
    }

    private static void updateHeatMapMarkerLocalFilePath(Answer answer, String heatMapMarkerPath) {
        answer.localMarkerPath = heatMapMarkerPath;
        AnswerHelper.getInstance().update(answer);
    }

    private static void updateAuditeeHeatMapFilePath(Auditee auditee, String heatMapPath) {
        auditee.heatmapFilePath = heatMapPath;
        AuditeeHelper.getInstance().update(auditee);
    }

    /**
     * Returns the local file, or null when the URL cannot be built or the download throws
     * IOException; on IOException any partly written file is deleted. createHeatMapFileToWriteTo
     * first deletes an existing file of the same name and throws IllegalStateException if it
     * cannot. That exception is not caught here.
     */
    private static File downloadHeatMap(String heatMapPath) {
        String url;
        try {
            url = prepareHeatMapUrl(heatMapPath);
        } catch (ConnectException e) {
            Timber.e(e, "cannot resolve heatMap url");
            return null;
        }
        File file = createHeatMapFileToWriteTo(url);
        try {
            NetUtils.downloadFile(url, file, CmoApplication.getSettings().getServerAccessToken());
        } catch (IOException e) {
            Timber.e(e, "cannot download and save heatMap file");
            try {
                file.delete();
            } catch (Exception ignore) {
            }
            return null;
        }
        if (file == null) {
            Timber.e("file cannot be downloaded. Url was: " + url);
            return null;
        } else {
            Timber.d("file " + file.getPath() + " for heatMap downloaded successfully. Url was: " + url);
            count++;
            return file;
        }
    }


    /**
     * Handles three cases. The literal default heat map loses its leading '~', giving
     * "/Images/DefaultHeatmap.png". A path containing "files/download?fileid=" is cut down to that
     * segment plus the id, so "x/api/files/download?fileid=42" becomes "files/download?fileid=42".
     * Any other path goes to prepareUrl unchanged. A ConnectException from prepareUrl propagates
     * to downloadHeatMap.
     */
    private static String prepareHeatMapUrl(String heatMapPath) throws ConnectException {
        String networkPath;
        if ("~/Images/DefaultHeatmap.png".equals(heatMapPath)) {
            networkPath = "~/Images/DefaultHeatmap.png".substring(1);
            networkPath = CmoApplication.getInstance().prepareUrl(networkPath);
        } else if (heatMapPath.contains("files/download?fileid=")) {
            networkPath = "files/download?fileid=";
            int idx = heatMapPath.indexOf(networkPath);
            networkPath = heatMapPath.substring(idx + networkPath.length());
            networkPath = "files/download?fileid=" + networkPath;
            networkPath = CmoApplication.getInstance().prepareUrl(networkPath);
        } else {
            networkPath = CmoApplication.getInstance().prepareUrl(heatMapPath);
        }
        return networkPath;
    }

    private static File createHeatMapFileToWriteTo(String networkPath) {
        // The file name comes from the URL through NetUtils.getFileName. Two heat maps whose URLs
        // yield the same name therefore share one file, and the later download replaces the
        // earlier.
        File file = new File(StorageService.getInstance().getHeatMapsDir().getPath(),
                NetUtils.getFileName(networkPath));
        if (file.exists()) {
            if (!file.delete())
                throw new IllegalStateException("cannot delete file " + file.getPath());
        }
        return file;
    }

    private static void downloadSignatures() {
        // Runs the same download-then-batch-save steps as the attachment routines, on the audit
        // answers that AuditAnswerService selects with 7.
        List<AuditAnswer> signatures = AuditAnswerService.getInstance().select(7);
        submitAttachableToDownloadProcessor(signatures);
        updateAttachableDbRecords(signatures, AuditAnswer.class);
    }

    private static void downloadActionAttachments() {
        List<ActionAttachment> attachments = ActionAttachmentHelper.getInstance().queryForAll();
        submitAttachableToDownloadProcessor(attachments);
        updateAttachableDbRecords(attachments, ActionAttachment.class);
    }

    private static void downloadAuditAttachments() {
        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().selectAuditNotActionAttachments();
        submitAttachableToDownloadProcessor(attachments);
        updateAttachableDbRecords(attachments, AuditAttachment.class);
    }

    /**
     * Saves every attachable in a single ORMLite batch through a DAO built for entityClass, which
     * must be the table class of the items. An SQLException is rethrown as IllegalStateException.
     */
    private static void updateAttachableDbRecords(Collection<? extends Attachable> attachables, Class entityClass) {
        try {
            final CMOBaseDaoImpl dao = new CMOBaseDaoImpl(HelperFactory.getHelper().getConnectionSource(), entityClass);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() {
                    for (Attachable a : attachables) {
                        dao.update(a);
                    }
                    return null;
                }
            });
        } catch (SQLException ex) {
            throw new IllegalStateException("cannot save attachable to db", ex);
        }
    }

    /**
     * Runs downloadManageable for each attachable on up to five threads, into the attachments dir.
     * shutdown lets the queued tasks finish. awaitTermination blocks the caller for at most one
     * hour and then returns even if downloads are still running. An interrupt is only printed, and
     * the method returns early.
     */
    private static void submitAttachableToDownloadProcessor(Collection<? extends Attachable> attachables) {
        ExecutorService pool = Executors.newFixedThreadPool(5);

        for (Attachable a : attachables)
            pool.submit(new DownloadProcessor(a, StorageService.getInstance().getAttachmentsDir().getPath()));

        pool.shutdown();

        try {
            pool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void submitAttachableToDownloadLogo(Attachable attachable) {
        ExecutorService pool = Executors.newFixedThreadPool(5);
        pool.submit(new DownloadProcessor(attachable, StorageService.getInstance().getLogoDir().getPath()));

        pool.shutdown();

        try {
            pool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads only when the attachable has no local path or its file is missing, and its server
     * path is neither empty nor the text "null". The target is path + "/" + the name NetUtils
     * derives from the URL. count is incremented under COUNT_LOCK because pool threads call this
     * method concurrently. On IOException the partial file is removed and a warning logged, so
     * callers cannot tell a failed download from a skipped one.
     */
    private static void downloadManageable(final Attachable attachable, String path) {
        String localPath = attachable.getLocalPath();
        String serverPath = attachable.getServerPath();
        Timber.d("Downloading file from: %s", serverPath);
        if ((localPath == null || !new File(localPath).exists()) && !Strings.isNullOrEmpty(serverPath)) {
            String url;
            File file = null;
            try {
                if (!serverPath.equalsIgnoreCase("null")) {
                    url = prepareUrl(serverPath);
                    file = new File(path + "/" + NetUtils.getFileName(url));
                    NetUtils.downloadDocumentFile(url, file, CmoApplication.getSettings().getServerAccessToken(), attachable);
                    synchronized (COUNT_LOCK) {
                        count++;
                    }
                }
            } catch (IOException e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
                Timber.w(e, "not able to download attachable: %s", serverPath);
            }
        }
    }

    /**
     * A path containing "~/FSLOAD.ASHX" drops its first character, so "~/FSLOAD.ASHX?f=1" becomes
     * "/FSLOAD.ASHX?f=1". Anything else is taken as a file id, so "abc" becomes
     * "/api/sync/files/download?fileid=abc". Either result is passed to CmoApplication.prepareUrl.
     */
    private static String prepareUrl(String originalUrl) throws ConnectException {
        CmoApplication app = CmoApplication.getInstance();
        return originalUrl.contains("~/FSLOAD.ASHX")
                ? app.prepareUrl(originalUrl.substring(1))
                : app.prepareUrl("/api/sync/files/download?fileid=" + originalUrl);
    }

    /**
     * Pool task that downloads one attachable into a fixed directory. The constructor rejects a
     * null attachable or an empty path with IllegalStateException, so a bad argument fails on the
     * submitting thread rather than inside the pool.
     */
    private static class DownloadProcessor implements Runnable {
        String path;
        Attachable attachable;

        private DownloadProcessor() {
        }

        public DownloadProcessor(Attachable a, String path) {
            if (a == null || Strings.isNullOrEmpty(path))
                throw new IllegalStateException("need attachable and path");

            this.attachable = a;
            this.path = path;
        }

        @Override
        public void run() {
            downloadManageable(this.attachable, this.path);
        }
    }
}
