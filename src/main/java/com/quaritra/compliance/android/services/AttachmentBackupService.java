/*
 * Keeps a copy of an attachment's media file, and of its entity serialized as JSON, in the
 * attachment backup directory, named by the attachment id with .backup and .json suffixes.
 * backupAttachment writes both copies. restoreAttachment copies the file back over the local path,
 * rebuilds the entity from the JSON and then deletes both backups. restoreAuditBackups uses the
 * presence of the .json file to pick which of an audit's attachments to restore. clearAuditBackups
 * drops the backups of all of an audit's attachments without restoring them.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AttachmentBackupService {

    private static final String TAG = AttachmentBackupService.class.getSimpleName();
    private static final String ATTACHMENT_FILE_EXTENSION = ".backup";
    private static final String DB_ENTITY_FILE_EXTENSION = ".json";

    /**
     * The media file is copied first, so a missing source file throws before any JSON is written.
     */
    public static void backupAttachment(MediaAttach attachment) {
        backupAttachmentFile(attachment);
        backupDBEntity(attachment);
    }

    /**
     * clearBackup runs only after both restore steps succeed, because each step throws
     * IllegalStateException on failure. The caller gets a new object built from the JSON and must
     * save it itself.
     */
    public static MediaAttach restoreAttachment(MediaAttach attachment) {
        restoreAttachmentFile(attachment);
        MediaAttach restoredAttachment = restoreDBEntity(attachment);
        clearBackup(attachment);
        return restoredAttachment;
    }

    /**
     * Files that don't exist are ignored, since File.delete just returns false, so this can run
     * for attachments that never had a backup.
     */
    public static void clearBackup(MediaAttach attachment) {
        File backupEntityFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + DB_ENTITY_FILE_EXTENSION);
        backupEntityFile.delete();
        File backupAttachFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + ATTACHMENT_FILE_EXTENSION);
        backupAttachFile.delete();
    }

    public static void clearAuditBackups(AuditBundle audit) {
        for (AuditAttachment attachment : getAuditAttachments(audit)) {
            clearBackup(attachment);
        }
    }

    /**
     * Puts back the audit's attachments that still have a backup, that is, the images annotated
     * since the audit was last saved; used when the audit's changes are discarded.
     */
    public static void restoreAuditBackups(AuditBundle audit) {
        for (AuditAttachment attachment : getAuditAttachments(audit)) {
            // Only the .json file is checked here. If it exists but the .backup file is gone,
            // restoreAttachmentFile throws.
            if (new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + DB_ENTITY_FILE_EXTENSION).exists()) {
                restoreAttachment(attachment).save();
            }
        }
    }

    /**
     * The first pass counts questions only to presize the id list. Attachments from every section
     * are then read in one query.
     */
    private static List<AuditAttachment> getAuditAttachments(AuditBundle audit) {
        List<AuditQSection> auditQSectionList = audit.getAuditSectionsList();
        int questionCount = 0;
        for (AuditQSection section : auditQSectionList) {
            questionCount += audit.getQuestions(section).size();
        }
        List<String> questionIds = new ArrayList<>(questionCount);
        for (AuditQSection section : auditQSectionList) {
            for (AuditQuestion question : audit.getQuestions(section)) {
                questionIds.add(question.auditQuestionId);
            }
        }
        return AuditAttachmentHelper.getInstance().getByAuditQuestionIds(questionIds);
    }

    private static void backupDBEntity(MediaAttach attachment) {
        File backupFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + DB_ENTITY_FILE_EXTENSION);
        createTargetFile(backupFile);
        Gson gson = new CMOGsonBuilder().build();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(backupFile);
            String json = gson.toJson(attachment);
            writer.print(json);
        } catch (FileNotFoundException e) {
            // PrintWriter(File) throws this when the file can't be opened for writing. It is
            // rethrown unchecked, and the finally block closes the writer in either case.
            throw new IllegalStateException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static void backupAttachmentFile(MediaAttach attachment) {
        File attachFile = new File(attachment.getLocalFilePath());
        File targetFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + ATTACHMENT_FILE_EXTENSION);
        if (!attachFile.exists()) {
            throw new IllegalStateException("cannot find source attachment to backup");
        }
        createTargetFile(targetFile);
        try {
            // A copy failure is logged and not rethrown, so backupAttachment goes on to write the
            // entity JSON.
            Files.copy(attachFile, targetFile);
        } catch (IOException e) {
            Timber.e(e, "backupAttachment: cannot back up attachment");
        }
    }

    /**
     * An existing file here means an earlier backup was never cleared. It is logged and replaced,
     * so the newest backup becomes the restore point. A failure to create the file is rethrown as
     * IllegalStateException.
     */
    private static void createTargetFile(File targetFile) {
        if (targetFile.exists()) {
            Timber.e("backupAttachmentFile: already have attachment's backup file, something is wrong");
            targetFile.delete();
        }
        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void restoreAttachmentFile(MediaAttach attachment) {
        File attachFile = new File(attachment.getLocalFilePath());
        File sourceFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + ATTACHMENT_FILE_EXTENSION);
        if (!sourceFile.exists()) {
            throw new IllegalStateException("cannot find file to restore from");
        }

        try {
            // Overwrites the attachment at its local path with the backed-up bytes.
            Files.copy(sourceFile, attachFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MediaAttach restoreDBEntity(MediaAttach attachment) {
        File sourceFile = new File(StorageService.getInstance().getAttachBackupDir(), attachment.getId() + DB_ENTITY_FILE_EXTENSION);
        String fileContent;
        try {
            // Decoded with the platform default charset, the same one PrintWriter(File) used when
            // writing.
            fileContent = new String(Files.toByteArray(sourceFile));
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("cannot find file to restore from", e);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read file to restore from", e);
        }

        // An empty file, such as one created by createTargetFile whose write never happened, is
        // rejected here instead of being handed to Gson.
        if (fileContent.isEmpty()) {
            throw new IllegalStateException("source file to restore from is empty");
        }

        // The ISO type adds DateDeserializer, which reads the dates backupDBEntity wrote.
        Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
        // attachment.getClass() selects the concrete type, so an AuditAttachment comes back as an
        // AuditAttachment.
        return gson.fromJson(fileContent, attachment.getClass());
    }
}
