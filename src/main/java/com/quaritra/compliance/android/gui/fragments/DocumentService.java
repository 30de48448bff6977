/*
 * Keeps stored documents and document folders in step with summary lists from a server, and builds
 * view intents for documents. The two static filter methods compare each summary's modified time
 * with the local one from DocumentHelper or DocumentFolderHelper. They delete local entries that
 * are older and return a request for every ID that is new or newer. The document variant also
 * removes local documents whose IDs are absent from the summary list. Deleting a document removes
 * its stored file first and drops the row only once the file is gone. The instance methods use the
 * Context given at construction to open a document as a link, in the online viewer or as a local
 * file.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.helpers.DocumentFolderHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.documentModule.DocumentFolderShortModel;
import com.quaritra.compliance.android.dto.documentModule.DocumentItemRequest;
import com.quaritra.compliance.android.dto.documentModule.DocumentShortModel;
import com.quaritra.compliance.android.gui.activities.OnlineDocumentActivity;
import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DocumentService {
    private static final String TAG = DocumentService.class.getSimpleName();
    private final Context context;

    DocumentService(Context context) {
        this.context = context;
    }

    /**
     * Returns the text after the last dot of the last path segment. "a/b.tar.gz" gives "gz", while
     * "dir.v2/file" gives "" because only the name after the last separator is searched. A name
     * with no dot also gives "".
     */
    private static String getFileExtension(String path) {
        String result = "";
        String fullName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        int dotInd = fullName.lastIndexOf(".");
        if (dotInd != -1) {
            result = fullName.substring(dotInd + 1);
        }
        return result;
    }

    /**
     * Returns one DocumentItemRequest per document that is missing locally or older locally than
     * on the server. The array order follows HashMap iteration, not input order.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] aShortModels) {
        Map<String, Date> docsToUpdate = new HashMap<>();

        Map<String, Date> allDocsMap = DocumentHelper.getInstance().getAllDocumentsModifiedDateTime();
        // Every local ID starts as a deletion candidate. Each ID seen in the server list is
        // removed below through the key set view, so the IDs left over are those absent from the
        // server list.
        Set<String> onServerDelDocs = allDocsMap.keySet();

        for (BaseShortModel model : aShortModels) {
            DocumentShortModel item = (DocumentShortModel) model;
            Date modifiedDateTime = allDocsMap.get(String.valueOf(item.documentId));

            if (modifiedDateTime == null) {
                //update new data
                docsToUpdate.put(String.valueOf(item.documentId), item.modifiedDateTime);
            } else {
                // Example: a local time of 10:00 and a server time of 11:00 makes before true, so
                // the local copy is deleted and requested again. Equal times, or a newer local
                // time, change nothing.
                if (modifiedDateTime.before(item.modifiedDateTime)) {
                    //update data on the server
                    deleteDocumentFromLocalStorage(item.documentId);
                    docsToUpdate.put(String.valueOf(item.documentId), item.modifiedDateTime);
                }
            }
            onServerDelDocs.remove(String.valueOf(item.documentId));
        }

        //delete data from the server
        for (String id : onServerDelDocs) {
            // IDs are stored as string map keys, so they are parsed back to long here.
            deleteDocumentFromLocalStorage(Long.parseLong(id));
        }

        BaseItemRequest[] result = new BaseItemRequest[docsToUpdate.size()];
        int i = 0;
        for (String key : docsToUpdate.keySet()) {
            result[i] = new DocumentItemRequest(Long.parseLong(key));
            i++;
        }

        return result;
    }

    /**
     * Applies the same missing-or-newer rule as the document variant, but has no pass that removes
     * folders absent from the server list.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanDocumentFolderStructures(BaseShortModel[] aShortModels) {
        BaseItemRequest[] result;

        List<Long> list = new ArrayList<>();
        for (BaseShortModel aShortModel : aShortModels) {
            list.add(((DocumentFolderShortModel) aShortModel).documentFolderId);
        }
        // Every incoming folder ID goes to deleteFolders before the local modified times are read,
        // so the comparison below works on whatever remains after that call.
        DocumentFolderHelper.getInstance().deleteFolders(list);


        Map<String, Date> folderToUpdate = new HashMap<>();

        Map<String, Date> allDocumentFolders = DocumentFolderHelper.getInstance().getAllDocumentFoldersModifiedDateTime();

        for (BaseShortModel aShortModel : aShortModels) {
            DocumentFolderShortModel item = (DocumentFolderShortModel) aShortModel;
            Date modifiedDateTime = allDocumentFolders.get(String.valueOf(item.documentFolderId));

            if (modifiedDateTime == null) {
                //update new data
                folderToUpdate.put(String.valueOf(item.documentFolderId), item.modifiedDateTime);
            } else {
                if (modifiedDateTime.before(item.modifiedDateTime)) {
                    //update data on the server
                    deleteDocumentFolderStructure(item.documentFolderId);
                    folderToUpdate.put(String.valueOf(item.documentFolderId), item.modifiedDateTime);
                }
            }
        }

        result = new BaseItemRequest[folderToUpdate.size()];
        int i = 0;
        for (String key : folderToUpdate.keySet()) {
            result[i] = new DocumentItemRequest(Long.parseLong(key));
            i++;
        }
        return result;
    }

    /**
     * Runs the row delete inside the helper's batch call. A SQLException is rethrown unchecked, so
     * it ends the caller's sync loop.
     */
    private static void deleteDocumentStructure(long documentId) {
        try {
            DocumentHelper.getInstance().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DocumentHelper.getInstance().deleteById(documentId);
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    private static void deleteDocumentFolderStructure(long documentFolderId) {
        try {
            DocumentFolderHelper.getInstance().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DocumentFolderHelper.getInstance().deleteById(documentFolderId);
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * A null path means there is no stored file, so only the row is deleted. Otherwise the row is
     * dropped when the file is deleted or already absent. If the file still exists after a failed
     * delete, the row is kept and its path stays recorded.
     */
    private static void deleteDocumentFromLocalStorage(long documentId) {
        boolean isDeleted = true;
        String path = DocumentHelper.getInstance().getLocalPathByDocumentId(documentId);

        if (path != null) {
            File file = new File(path);
            isDeleted = file.delete() || !file.exists();
        }
        if (isDeleted) {
            deleteDocumentStructure(documentId);
        }
    }

    /**
     * Returns null for online documents, which are opened by starting OnlineDocumentActivity
     * directly. It also returns null for a file with no local path, after showing a toast. Callers
     * must check for null before starting the intent.
     */
    Intent getDocumentIntent(@NonNull Document document) {
        Intent intent = null;

        if (document.isHyperlink) {
            // String.valueOf turns a null path into the text "null" instead of failing.
            Uri webpage = Uri.parse(String.valueOf(document.documentPath));
            intent = new Intent(Intent.ACTION_VIEW, webpage);
        } else if (document.onlineDocument) {
            OnlineDocumentActivity.startActivity(context, document.documentId);
        } else {

            if (!Strings.isNullOrEmpty(document.getLocalPath())) {
                intent = buildIntent(document.getLocalPath());
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
            }
        }
        return intent;
    }

    /**
     * Throws for a null or empty path. The returned Intent gets an action and data only when the
     * extension is found in one of the lists below.
     */
    private Intent buildIntent(@NonNull String aPath) {
        if (Strings.isNullOrEmpty(aPath)) {
            throw new NullPointerException(TAG + " Path is null");
        }
        String temp = getFileExtension(aPath).toLowerCase(Locale.ROOT);
        Intent intent = new Intent();
        if (!Strings.isNullOrEmpty(temp)) {
            // The extension is lower-cased and matched with String.contains against each
            // space-separated list, and the first matching branch wins. An unmatched extension returns
            // an Intent with no action or data.
            if ("wave ogg flac wma mp3 wav".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
            } else if ("mov mp4 mpv 3gp".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
            } else if ("png bmp bmpf jpg jpeg tiff tif gif ico".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
            } else if ("pdf".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if ("xls xlsx".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
            } else if ("doc docx".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if ("rtf".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/rtf");
            } else if ("ppt pptx".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            } else if ("htm html txt xhtml xml css js".contains(temp)) {
                File file = new File(aPath);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "text/plain");
            }
        }
        return intent;
    }
}
