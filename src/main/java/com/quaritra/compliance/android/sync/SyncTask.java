/*
 * Runs one synchronization of the given SyncType in the background while a non-cancelable progress
 * dialog shows per-module progress, then tells the user and the registered listeners how it went.
 * onPreExecute builds the dialog and announces the launch. doInBackground backs up the database
 * file and drives a Synchronizer, which reports back through onProgressChanged. onPostExecute
 * reads the flags and fields the background step left behind and picks among error dialogs, the
 * group hand-off, the document download prompt and the language refresh. All results pass between
 * the steps through instance fields, so one instance serves a single execution.
 */
package com.quaritra.compliance.android.sync;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.DBHelper;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.SystemLanguage;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.SystemLanguageHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.events.SyncLaunchedEvent;
import com.quaritra.compliance.android.exceptions.UserAuthException;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.listeners.OnGroupsSyncedListener;
import com.quaritra.compliance.android.listeners.OnProgressChangedListener;
import com.quaritra.compliance.android.listeners.OnSyncFinishedListener;
import com.quaritra.compliance.android.services.SyncTimeService;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class SyncTask extends AsyncTask<SyncUpParameters, Void, Void> implements OnProgressChangedListener {
  private ProgressDialog progressDialog;

  private final Context context;

  private OnSyncFinishedListener listener;
  private OnGroupsSyncedListener onGroupsSyncedListener;

  private List<Group> groupList = new ArrayList<>();
  private final SyncType type;
  /**
   * Stays null unless the synchronizer returns normally; onPostExecute treats any non-null value
   * as a server-reported error and shows its data.
   */
  private ServerResponse response;

  /**
   * Set by any exception in doInBackground, and again in onPostExecute when a response came back;
   * the dialog and listener callbacks read it later, so its final value decides the success flag
   * they report.
   */
  private boolean errorDuringSync = false;
  private String progressMessage = "";

  private boolean responseIsForbidden = false;

  /**
   * May end up null when the caught exception has no message; onPostExecute then falls back to the
   * generic failure text.
   */
  private String errorDuringSyncText = "";
  private boolean isGroupSelected = false;
  /**
   * Reads progressMessage only when it runs, so it shows whatever message onProgressChanged stored
   * last, even if several updates arrive before it runs.
   */
  private Runnable changeMessage = new Runnable() {

    @Override
    public void run() {
      progressDialog.setMessage(SyncTask.this.progressMessage);

    }
  };

  /**
   * With this constructor no group listener is set, so any groups collected during the sync are
   * never handed out and the normal listener path always runs.
   */
  public SyncTask(Context context, SyncType type, OnSyncFinishedListener listener) {
    this.context = context;
    this.type = type;
    this.listener = listener;
  }

  public SyncTask(Context context, SyncType type, OnSyncFinishedListener listener, OnGroupsSyncedListener onGroupsSyncedListener, boolean isGroupSelected) {
    this.context = context;
    this.type = type;
    this.listener = listener;
    this.onGroupsSyncedListener = onGroupsSyncedListener;
    this.isGroupSelected = isGroupSelected;
  }

  /**
   * Each step degrades on its own: if the log file can't be created or opened, the stack trace
   * goes only to Timber, and the exception is still logged at info level.
   */
  private void printError(Exception e) {
    PrintWriter pw = null;
    File file = null;
    try {
      file = StorageService.getInstance().createLogFile("sync_err_log_" + DateTimeFormatter.CUSTOM_DATETIME_FORMAT_FOR_LOG_FILE.format(new Date()) + ".txt");
    } catch (IOException e1) {
      Timber.i(e1);
    }
    if (file != null) {
      try {
        pw = new PrintWriter(new FileOutputStream(file));
      } catch (FileNotFoundException e1) {
        Timber.i(e1);
      }
    }
    if (pw != null) {
      e.printStackTrace(pw);
      pw.close();
    }
    Timber.i(e);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(R.string.loginScreenPerformingSync);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
    progressDialog.setMessage(context.getString(R.string.syncDialogInitialMessage));
    // The bar's maximum is the module count of this type, for example 5 for QUICK and 13 for INIT,
    // so the synchronizer's progress values are read as modules done.
    progressDialog.setMax(type.modules().size());
    progressDialog.setCancelable(false);
    progressDialog.show();
    CmoApplication.getInstance().getEventBus().post(new SyncLaunchedEvent(type));
    // The sync-time service is started only for an initial sync.
    if (type == SyncType.INIT) {
      CmoApplication.getInstance().startService(new Intent(CmoApplication.getInstance(), SyncTimeService.class));
    }
  }

  @Override
  protected Void doInBackground(SyncUpParameters... req) {
    // Only the first parameter is used; calling execute() with none fails here before any backup
    // is made.
    if (req.length < 1) {
      throw new IllegalArgumentException("SyncRequest object is missing");
    }
    File dbFile = new File(DBHelper.getDbFilePath());
    File backupFile = new File(DBHelper.getDbBackupFilePath());
    FileUtils fileUtils = new FileUtils();
    try {
      // The database is copied before anything is synced; if the copy fails, the exception lands
      // in the catch below and the whole run counts as failed.
      fileUtils.copy(dbFile, backupFile);
      Synchronizer rs = new Synchronizer(context);
      rs.setOnProgressChangedListener(this);
      rs.setIsGroupSelected(isGroupSelected);
      response = rs.sync(req[0], type);
      // Groups are kept only when the synchronizer says it synced them; onPostExecute uses a
      // non-empty list to take the group hand-off path.
      if (rs.isGroupSynced()) {
        groupList.addAll(rs.getGroupList());
      }
    } catch (Exception e) {
      printError(e);
      errorDuringSync = true;
      errorDuringSyncText = e.getMessage();
      if (e instanceof UserAuthException) {
        responseIsForbidden = true;
      }
      // A network failure replaces the raw exception message with a localized connection-problem
      // text.
      if (e instanceof NetworkErrorException) {
        errorDuringSyncText = context.getString(R.string.toastSyncServerConnectionProblem);
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // Fills the bar to its maximum before closing it, whatever progress was last reported.
    progressDialog.setProgress(type.modules().size());
    progressDialog.dismiss();
    if (errorDuringSync) {
      //In case of user auth problem show notify warn dialog.
      if (responseIsForbidden && type != SyncType.INIT) {
        new AlertDialog.Builder(context).
            setTitle(R.string.syncAuthErrorTitle)
            .setMessage(R.string.syncAuthErrorMessage)
            .setPositiveButton(android.R.string.ok, null).create().show();
        responseIsForbidden = false;
      } else {
        // Reached for every failure except an auth rejection on a non-INIT sync, so an INIT auth
        // failure gets this generic dialog.
        String errorMessage = context.getResources().getString(R.string.toastSyncFailed);
        new AlertDialog.Builder(context)
            .setTitle(R.string.syncError)
            .setMessage(errorDuringSyncText != null && !errorDuringSyncText.isEmpty() ? errorDuringSyncText : errorMessage).setPositiveButton(R.string.dismiss, null)
            .create().show();
        // The backup is deleted only on this path; the auth-error branch above leaves it on disk.
        File backupFile = new File(DBHelper.getDbBackupFilePath());
        FileUtils fileUtils = new FileUtils();
        fileUtils.deleteFile(backupFile);
      }
    } else if (response != null) {
      // A returned response means the server reported a problem, so it is shown and the run is
      // marked as failed before any listener is told.
      errorDuringSync = true;
      new AlertDialog.Builder(context)
          .setTitle(R.string.loginScreenError)
          .setMessage(response.data).setPositiveButton(android.R.string.ok, null)
          .create().show();
    }
    // When groups were synced and someone wants them, they are delivered and everything below is
    // skipped: no sync listener call, no document prompt and no language refresh.
    if (onGroupsSyncedListener != null && !groupList.isEmpty()) {
      onGroupsSyncedListener.onGroupsSyncFinished(groupList);
      return;
    }
    if (type == SyncType.DOCS) {
      final ApplicationSettings applicationSettings = ApplicationSettings.getInstance(context);
      // The status starts as FAILURE. It becomes SUCCESS only after the user answers the download
      // question, or at once when there is nothing to download, only when a listener is set and
      // the sync itself did not fail.
      applicationSettings.setSyncStatus(type, SyncStatus.FAILURE);
      // The last sync time is recorded at once and recorded again after the user's choice, each
      // time with the current success flag.
      applicationSettings.updateLastSyncTime(type, !errorDuringSync);
      final List<?> documentsToDownload = DocumentHelper.getInstance().getDocumentsFilesToDownload();
      if (!documentsToDownload.isEmpty()) {
        // For 3 pending files the title is filled with 3 and the pluralized document name.
        String message = String.format(context.getString(R.string.warningDownloadDocuments),
                documentsToDownload.size(), Inflector.pluralize(CustomNames.DOCUMENT.toString()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(message)
            .setPositiveButton(R.string.commonYes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // This needs the context to be a FragmentActivity. The listener and the SUCCESS
                // status are set only when loading finishes; a cancelled load does nothing, so the
                // status stays FAILURE.
                DownloadDocumentLoader.execute((FragmentActivity) context, new ITaskLoaderListener() {
                  @Override
                  public void onLoadFinished(Object data) {
                    if (listener != null) {
                      listener.onSyncFinished(type, !errorDuringSync);
                      applicationSettings.setSyncStatus(type, errorDuringSync ? SyncStatus.FAILURE : SyncStatus.SUCCESS);
                      applicationSettings.updateLastSyncTime(type, !errorDuringSync);
                    }
                  }

                  @Override
                  public void onCancelLoad() {

                  }
                }, documentsToDownload.size(), -1);
              }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                  listener.onSyncFinished(type, !errorDuringSync);
                  applicationSettings.setSyncStatus(type, errorDuringSync ? SyncStatus.FAILURE : SyncStatus.SUCCESS);
                  applicationSettings.updateLastSyncTime(type, !errorDuringSync);
                }
                dialog.dismiss();
              }
            });
        builder.show();
      } else {
        // Nothing to download, so the listener is told at once.
        if (listener != null) {
          listener.onSyncFinished(type, !errorDuringSync);
          applicationSettings.setSyncStatus(type, errorDuringSync ? SyncStatus.FAILURE : SyncStatus.SUCCESS);
          applicationSettings.updateLastSyncTime(type, !errorDuringSync);
        }
      }
    }

    // DOCS syncs report to the listener only from the branches above, so they are not told twice.
    if (listener != null && type != SyncType.DOCS) {
      listener.onSyncFinished(type, !errorDuringSync);
    }

    if (type == SyncType.FULL || type == SyncType.INIT) {
      CmoApplication cmoApplication = CmoApplication.getInstance();
      // Only full and initial syncs refresh the app language, using the logged-in user's stored
      // language code.
      User registratedUser =  UserHelper.getInstance().getUser(cmoApplication.getLoggedInUser().loginName);
      SystemLanguage language = null;
      AppSharedPreferences appPrefs = new AppSharedPreferences(cmoApplication.getApplicationContext());
      if (registratedUser != null && registratedUser.langCode != null) {
        language = SystemLanguageHelper.getInstance().getSystemLanguage(registratedUser.langCode);
      }
      if (language != null) {
        cmoApplication.setLanguage(language.getLanguageAbbreviation());
        appPrefs.setStringPrefs("userLanguage", language.getLanguageAbbreviation());
      } else {
        // If the user has no language code or it matches no known language, the default language
        // resource is applied and stored.
        cmoApplication.setLanguage(context.getString(R.string.defaultAppLanguage));
        appPrefs.setStringPrefs("userLanguage", context.getString(R.string.defaultAppLanguage));
      }
      // Custom names are rebuilt after the new language is set.
      CmoApplication.getInstance().initializeCustomNames();
    }
  }

  @Override
  public void onProgressChanged(int progress, String message) {
    // The progress value is set directly on whichever thread calls this, but the message text is
    // handed to the UI thread through changeMessage; the cast below needs the context to be an
    // Activity.
    progressDialog.setProgress(progress);
    progressMessage = message;
    ((Activity) context).runOnUiThread(changeMessage);
  }
}
