package com.quaritra.compliance.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.DatabaseModel;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The ORMLite helper of the application database. The database file lives in
 * {@link StorageService#getFilesDir()}, so the backup of that directory holds it. Every table
 * registered in {@link DatabaseModel#ENTITIES} is created.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "cmo.db";
    private static final String BACKUP_SUFFIX = ".backup";
    private static final int DATABASE_VERSION = 1;

    /** DAO helpers created on this connection; their singletons are reset when it is closed. */
    private final List<CMOBaseDaoImpl<?, ?>> instantiatedHelpers = new ArrayList<>();

    public DBHelper(Context context) {
        super(context, getDbFilePath(), null, DATABASE_VERSION);
    }

    /**
     * Absolute path of the database file.
     */
    public static String getDbFilePath() {
        return new File(StorageService.getInstance().getFilesDir(), DATABASE_NAME).getAbsolutePath();
    }

    /**
     * Absolute path of the copy made before each sync.
     */
    public static String getDbBackupFilePath() {
        return getDbFilePath() + BACKUP_SUFFIX;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void close() {
        super.close();
        onDbConnectionClosed();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Timber.i("upgrading database from version %d to %d", oldVersion, newVersion);
        dropTables(connectionSource);
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        for (Class<?> entityClass : DatabaseModel.ENTITIES.values()) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, entityClass);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create table for " + entityClass.getSimpleName(), e);
            }
        }
    }

    private void dropTables(ConnectionSource connectionSource) {
        for (Class<?> entityClass : DatabaseModel.ENTITIES.values()) {
            try {
                TableUtils.dropTable(connectionSource, entityClass, true);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot drop table for " + entityClass.getSimpleName(), e);
            }
        }
    }

    /**
     * Empties the database: every table is dropped and created again, the helper singletons and
     * the session data cached by the application are reset.
     */
    public void dropDatabase(Context context) {
        Timber.i("dropping database %s", getDbFilePath());
        ConnectionSource connectionSource = getConnectionSource();
        dropTables(connectionSource);
        createTables(connectionSource);
        onDbConnectionClosed();
        ((CmoApplication) context.getApplicationContext()).forgetBusinessRules();
    }

    /**
     * Called by every DAO helper when it is created.
     */
    public void registerInstantiatedHelper(CMOBaseDaoImpl<?, ?> helper) {
        synchronized (instantiatedHelpers) {
            instantiatedHelpers.add(helper);
        }
    }

    /**
     * Resets the singleton of every registered DAO helper, so the next getInstance creates a new
     * one.
     */
    public void onDbConnectionClosed() {
        synchronized (instantiatedHelpers) {
            for (CMOBaseDaoImpl<?, ?> helper : instantiatedHelpers) {
                helper.onDbConnectionClosed();
            }
            instantiatedHelpers.clear();
        }
    }
}
