/*
 * Writes each entity table of a sync module as a named, empty JSON array, and clears a module's
 * tables and files on request. Both methods iterate module.entities(). The
 * StandAloneActionAttachment table is left out of the JSON.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.android.DBHelper;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.StorageService;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class InitSyncWorker implements Worker {
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The writer must already be inside a JSON object, since each entity becomes a name
        // followed by an empty array, e.g. "SomeTable": []. Every entity class must carry
        // @DatabaseTable; getAnnotation returns null otherwise.
        for (Class<?> c : module.entities()) {
            if(!c.getAnnotation(DatabaseTable.class).tableName().equals("StandAloneActionAttachment")) {
                writeEntityName(writer, c);
                writer.beginArray();
                writer.endArray();
            }
        }
    }

    private static void writeEntityName(JsonWriter writer, Class<?> type) throws IOException {
        DatabaseTable t = type.getAnnotation(DatabaseTable.class);
        String tableName = t.tableName();
        if(tableName.equals("StandAloneActionAttachment"))
            return;
        writer.name(tableName);
    }

    @Override
    public void clean(SyncModule module) {
        DBHelper helper = HelperFactory.getHelper();
        Class<?> c = null;
        try {
            // For ACTION, every entity table except AuditAttachment, matched by fully qualified
            // class name, is cleared.
            if (module.equals(SyncModule.ACTION)) {
                for (Class<?> entityClass : module.entities()) {
                    c = entityClass;
                    if (!c.getName().equalsIgnoreCase("com.quaritra.compliance.android.database.entities.AuditAttachment"))
                        TableUtils.clearTable(helper.getConnectionSource(), c);
                }
            } else {
                // For DOCUMENT, the downloaded document files are deleted before the tables are
                // cleared.
                if (module.equals(SyncModule.DOCUMENT)) {
                    File file = new File(StorageService.getInstance().getDocumentsDir().getPath());
                    deleteFilesAndFoldersAtDirectory(file);
                }
                for (Class<?> entityClass : module.entities()) {
                    c = entityClass;
                    TableUtils.clearTable(helper.getConnectionSource(), c);
                }
            }
        } catch (SQLException e) {
            // c names the entity being cleared when the SQLException occurred.
            throw new IllegalStateException("cannot clear " + module.toString() + " module, " + c.toString() + " entity", e);
        }
    }

    /**
     * Removes files recursively. Directories, including the starting one, stay in place; only the
     * files inside them are deleted. File deletions that fail are ignored.
     */
    public void deleteFilesAndFoldersAtDirectory(File file) {
        if (!file.exists()) return;

        File[] allContents = file.listFiles();
        if (allContents == null)
            return; // not a directory or not readable

        for (int i = 0; i < allContents.length; i++) {
            File f = allContents[i];
            if (f.isDirectory()) {
                deleteFilesAndFoldersAtDirectory(f);
            } else {
                f.delete();
            }
        }
    }
}
