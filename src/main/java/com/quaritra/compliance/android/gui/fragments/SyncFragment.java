/*
 * Drives the sync screen, where the user starts quick, documents and full syncs, picks the date
 * window, group and auditee those syncs cover, backs up or restores local files, and sends
 * feedback with the log file attached. Each sync runs as a SyncTask on the application's network
 * executor, using parameters built from the spinners. A shared completion listener records the
 * status, refreshes the views and then starts the next request ID queued in
 * HomeActivity.arrayListSyncID. All view state lives in a ViewHolder rebuilt in onResume, which
 * needs the view to exist, and the date spinner positions index directly into thruDateValues and
 * fromDateValues. A partial wake lock and keep-screen-on window flags are taken when the views are
 * built and dropped in onDestroy.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.DBHelper;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.android.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.events.DocumentSyncEvent;
import com.quaritra.compliance.android.events.RefreshHomeItemEvent;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.android.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.DownloadDocumentsDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.formatters.RolesFormatter;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.utils.Toasts;
import com.quaritra.compliance.android.listeners.OnSyncFinishedListener;
import com.quaritra.compliance.android.services.AlarmService;
import com.quaritra.compliance.android.sync.DownloadDocumentLoader;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncTask;
import com.quaritra.compliance.android.sync.SyncType;
import com.quaritra.compliance.android.utils.App;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.Calendars;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.FileLoggingTree;
import com.quaritra.compliance.android.utils.FileUtils;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SyncFragment extends RegisteredFragment implements ITaskLoaderListener {
    /**
     * Used as the back stack tag when the fragment is added, and returned by getFragmentTag.
     */
    private static final String TAG = SyncFragment.class.getSimpleName();
    /**
     * Argument keys. onResume writes each flag back to false after acting on it, so a later resume
     * of the same fragment does not start the same sync again.
     */
    private static final String PERFORM_QUICK_SYNC = "performQuickSync";
    private static final String PERFORM_AUTO_SYNC = "performAutoSync";
    /**
     * Built-in day choices. initDateValues merges the configured default and the stored choice
     * into copies of these arrays. In the from list, -1 means no lower bound and is sorted last.
     */
    private static final Integer[] THRU_DATE_VALUES = new Integer[]{1, 7, 30, 60, 90};
    private static final Integer[] FROM_DATE_VALUES = new Integer[]{7, 14, 30, -1};
    /**
     * Path of the app's files directory, used as the source of a backup and the target of a
     * restore.
     */
    private final String dbPackage = StorageService.getInstance().getFilesDir().getAbsolutePath();
    /**
     * Backup location. It stays empty until the ViewHolder constructor sets it from external
     * storage, so backup and restore depend on the views having been built.
     */
    private String dirPath = "";
    private final CmoApplication application = CmoApplication.getInstance();
    private final ApplicationSettings applicationSettings = ApplicationSettings.getInstance(application);
    private FileUtils fileUtils = new FileUtils();
    private AlertDialogs alertDialogs = new AlertDialogs();
    private AppSharedPreferences appSharedPreferences;
    private CustomNameFormatter formatter;

    /**
     * Shared by the backup and restore confirmation dialogs. Only the positive button acts, and
     * isBackupClicked, set by whichever button opened the dialog, picks the copy direction.
     */
    private final DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                if (isBackupClicked) {
                    saveBackup();
                } else {
                    restoreBackup();
                }
            }
        }
    };

    private ViewHolder viewHolder;
    private DataBundle dataBundle;
    private GroupsAdapter groupsAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private ChainedAdapters chainedAdapters;
    /**
     * True when the last dialog was opened from Backup. BackupTask also reads it to decide whether
     * to delete the copy source and which result message to show.
     */
    private boolean isBackupClicked;

    /**
     * Sorted day choices behind the period spinners. A spinner position is an index into the
     * matching list, so a list and its adapter must always be rebuilt together.
     */
    private List<Integer> thruDateValues;
    private List<Integer> fromDateValues;
    private int defaultThruPeriod;
    private int defaultFromPeriod;
    /**
     * Set when performSync starts a task, and cleared in the completion listener just before the
     * next queued sync is started.
     */
    private boolean isSyncInProcess = false;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Records whether the app was in the background when a full or documents sync finished;
     * onResume uses it to open the deferred document download.
     */
    private boolean isBackground;
    /**
     * Set by the DocumentSyncEvent handler so that the next onResume closes the document download
     * dialog.
     */
    private boolean isDocSyncFinished;
    private ImageView applicationLogo;


    public SyncFragment() {
        super();
        // Field initializers, including applicationSettings, run before this body, so the period
        // lists are ready before any view is built.
        initDateValues();
    }

    /**
     * Opens the screen without arguments, so onResume starts no sync.
     */
    public static void replaceWithFragment(@NonNull FragmentManager fragmentManager, int layoutId) {
        final SyncFragment syncFragment = new SyncFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, syncFragment, TAG);
    }

    /**
     * Opens the screen with the quick-sync flag set, so onResume starts a QUICK sync once the
     * views exist.
     */
    static void startQuickSync(@NonNull FragmentManager fragmentManager, int layoutId) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(PERFORM_QUICK_SYNC, true);

        final SyncFragment syncFragment = new SyncFragment();
        syncFragment.setArguments(bundle);

        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, syncFragment, TAG);
    }

    /**
     * Opens the screen with the auto-sync flag set, so onResume starts the first request queued in
     * HomeActivity.arrayListSyncID.
     */
    public static void replaceFragmentAndStartSync(@NonNull FragmentManager fragmentManager, int layoutId) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(PERFORM_AUTO_SYNC, true);
        final SyncFragment syncFragment = new SyncFragment();
        syncFragment.setArguments(bundle);
        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, syncFragment, TAG);
    }


    public boolean isSyncInProcess() {
        return isSyncInProcess;
    }

    /**
     * Completion callback shared by every sync started from this screen. An INIT sync, whatever
     * its outcome, removes all accounts, records the init status as FAILURE and drops the
     * database. Any other type stores SUCCESS or FAILURE for that type.
     */
    private final OnSyncFinishedListener listener = (syncType, isSuccess) -> {
        if (syncType == SyncType.INIT) {
            CmoApplication.getAccountProvider().removeAllAccounts();
            applicationSettings.setInitSuccessSyncStatus(SyncStatus.FAILURE);
            HelperFactory.getHelper().dropDatabase(CmoApplication.getInstance());
        } else {
            CmoApplication.getSettings().setSyncStatus(syncType, isSuccess ?
                    SyncStatus.SUCCESS : SyncStatus.FAILURE);
        }

        // A successful sync refreshes the user name and the last sync time. A full sync with
        // documents present also re-applies the backup buttons and opens the document download
        // dialog, at once if the app is in the foreground or on the next onResume if it is in the
        // background.
        if (isSuccess) {

            CmoApplication.getInstance().getLoggedInUser().fromDatabase = false;
            viewHolder.username.setText(formatter.formatLoggedInUserFullName());
            applicationSettings.updateLastSyncTime(syncType, true);
            if (syncType == SyncType.FULL && DocumentHelper.getInstance().getDocumentsCount() > 0) {
                setBackupAndRestore();

                isBackground = App.isAppIsInBackground(requireActivity());
                if (!isBackground) {
                    downloadDocument();
                }

            } else if (syncType == SyncType.DOCS) {
                isBackground = App.isAppIsInBackground(requireActivity());
            }
        }

        // Full and documents syncs delete the database backup file and refresh their own status
        // rows. A full sync also rebuilds the period lists from the settings and posts an event so
        // the home screen refreshes.
        File file = new File(DBHelper.getDbBackupFilePath());
        FileUtils fileUtils = new FileUtils();
        switch (syncType) {
            case FULL:
                fileUtils.deleteFile(file);
                initDateValues();
                viewHolder.updateFullSyncViews();
                CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
                break;
            case DOCS:
                fileUtils.deleteFile(file);
                viewHolder.updateDocsSyncViews();
                break;
            case QUICK:
                viewHolder.updateQuickSyncViews();
                break;
            default:
                break;
        }
        // The flag is cleared before startSync so queued requests run one after another: each
        // completion starts the next entry until the queue is empty.
        isSyncInProcess = false;
        startSync();

        // Detaching and reattaching recreates the view and runs onResume again, which rebuilds the
        // adapters and ViewHolder. This step is skipped while the app is in the background.
        if (!App.isAppIsInBackground(requireActivity())) {
            getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }

    };


    /**
     * Starts the request at the head of the shared queue and then removes it; does nothing when
     * the queue is empty.
     */
    public void startSync() {
        if (HomeActivity.arrayListSyncID.size() > 0) {
            startSync(HomeActivity.arrayListSyncID.get(0));
            HomeActivity.arrayListSyncID.remove(0);
        }
    }

    /**
     * Maps an AlarmService request ID to a sync type. An ID that matches none of the three starts
     * nothing and leaves isSyncInProcess unchanged.
     */
    private void startSync(int requestId) {
        if (requestId == AlarmService.ID_EVENTS_SYNC) {
            performSync(SyncType.QUICK, listener);
        } else if (requestId == AlarmService.ID_DOCUMENTS_SYNC) {
            performSync(SyncType.DOCS, listener);
        } else if (requestId == AlarmService.ID_ADMIN_SYNC) {
            performSync(SyncType.FULL, listener);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_sync, container, false);
        appSharedPreferences = new AppSharedPreferences(requireContext());
        iniViews(parentView);
        return parentView;
    }

    /**
     * Only the logo is bound here; ViewHolder binds the other views in onResume.
     */
    private void iniViews(View parentView) {
        applicationLogo = parentView.findViewById(R.id.applicationLogo);
    }

    /**
     * Shows the action bar and sets the screen title, but only while the fragment is attached to
     * an activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            Activities.showActionBar(activity);
            activity.setTitle(R.string.syncScreenName);
        }
    }

    /**
     * Rebuilds all screen state on every resume, so the ViewHolder and adapters always belong to
     * the current view.
     */
    @Override
    public void onResume() {
        super.onResume();
        dataBundle = new DataBundle();
        // Seeds the bundle with placeholder group and auditee objects that hold only the stored
        // IDs. Once the adapters load, the data set observers use them to find the matching
        // positions.
        GroupHelper.putObjectToBundle(dataBundle, new Group() {{
            groupId = applicationSettings.getSyncGroupId();
        }});
        AuditeeHelper.putObjectToBundle(dataBundle, new Auditee() {{
            auditeeId = applicationSettings.getSyncAuditeeId();
        }});
        groupsAdapter = new GroupsAdapter(getActivity(), dataBundle);
        auditeeAdapter = new SingleLineTextAdapter(getActivity(), dataBundle, new AuditeeUpdater());
        formatter = new CustomNameFormatter(getResources());
        // Default auditee entry, labeled with the plural "all" text for the custom auditee name.
        // Its fixed ID is what gets stored when the user picks this entry.
        auditeeAdapter.setDefaultValue(new Auditee() {{
            auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
            auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        }});

        groupsAdapter.registerDataSetObserver(groupObserver);
        auditeeAdapter.registerDataSetObserver(auditeeObserver);

        // The ViewHolder constructor reads getView(), so it must run after onCreateView. It also
        // sets dirPath and takes the wake lock.
        viewHolder = new ViewHolder();

        // Uses viewHolder, so it must come after the ViewHolder is created.
        setBackupAndRestore();

        // The auditee adapter depends on the group adapter, so a group change reloads the auditee
        // list.
        chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(groupsAdapter)
                .addDependentAdapter(auditeeAdapter, groupsAdapter)
                .build();
        chainedAdapters.updateAdapters();
        boolean isPerformSync = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isPerformSync = bundle.getBoolean(PERFORM_QUICK_SYNC, false);
        }
        // The flag is written back to false so a later resume of the same fragment does not sync
        // again.
        if (bundle != null && isPerformSync) {
            performSync(SyncType.QUICK, listener);
            bundle.putBoolean(PERFORM_QUICK_SYNC, false);
        }

        // Follows the same pattern as startSync(): it starts the head of the queue and drops it.
        // The flag is cleared only when the queue had an entry.
        if (bundle != null && bundle.getBoolean("performAutoSync", false)) {
            if (HomeActivity.arrayListSyncID.size() > 0) {
                startSync(HomeActivity.arrayListSyncID.get(0));
                HomeActivity.arrayListSyncID.remove(0);
                bundle.putBoolean("performAutoSync", false);
            }
        }

        // Runs the document download that was deferred because a full sync finished with the app
        // in the background.
        if (isBackground) {
            isBackground = false;
            downloadDocument();
        }
        if (isDocSyncFinished) {
            isDocSyncFinished = false;
            DownloadDocumentLoader.getDocumentDialog().close();
        }
        setCompanyLogo();

        // When the last full sync failed, shows a non-cancelable warning. Its OK presses the full
        // sync button, which goes through SyncClickedListener and may show that listener's own
        // confirmation first.
        if (applicationSettings.getLastSyncStatus(SyncType.FULL) == SyncStatus.FAILURE) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.warning)
                    .setMessage(R.string.admin_sync_failed_sync_again)
                    .setPositiveButton(R.string.commonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            viewHolder.syncFull.performClick();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Loads the logo from the path stored under applicationLogo. If that preference is missing or
     * the bitmap comes back null, the current image stays.
     */
    private void setCompanyLogo() {
        FileUtils fileUtils = new FileUtils();
        String appLogoImageUrl = appSharedPreferences.getStringPrefs("applicationLogo");
        if (appLogoImageUrl != null) {
            Bitmap imageBitmap = fileUtils.getLogo(appLogoImageUrl);
            if (imageBitmap != null) {
                applicationLogo.setImageBitmap(imageBitmap);
            }
        }
    }

    /**
     * Event bus handler for finished document syncs. It only refreshes the documents row and flags
     * the download dialog to be closed on the next resume.
     */
    @Subscribe
    public void onSyncCompleted(DocumentSyncEvent event) {
        viewHolder.updateDocsSyncViews();
        isDocSyncFinished = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the observers on new adapters each time, so each pause unregisters
        // the pair from that resume.
        groupsAdapter.unregisterDataSetObserver(groupObserver);
        auditeeAdapter.unregisterDataSetObserver(auditeeObserver);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Builds the period lists from the built-in values plus the configured default and the stored
     * choice, each added only if absent, so indexOf in preparePeriodAdapters finds the stored
     * value. For example, a thru default of 14 and a stored 45 give [1, 7, 14, 30, 45, 60, 90].
     */
    private void initDateValues() {
        applicationSettings.updateAutoSyncSettings();

        thruDateValues = new ArrayList<>(Arrays.asList(THRU_DATE_VALUES));
        defaultThruPeriod = applicationSettings.getDefaultThruPeriod();
        if (!thruDateValues.contains(defaultThruPeriod)) {
            thruDateValues.add(defaultThruPeriod);
        }
        if (!thruDateValues.contains(applicationSettings.getSyncThruPeriod())) {
            thruDateValues.add(applicationSettings.getSyncThruPeriod());
        }
        Collections.sort(thruDateValues);

        fromDateValues = new ArrayList<>(Arrays.asList(FROM_DATE_VALUES));
        defaultFromPeriod = applicationSettings.getDefaultFromPeriod();
        if (!fromDateValues.contains(defaultFromPeriod)) {
            fromDateValues.add(defaultFromPeriod);
        }
        if (!fromDateValues.contains(applicationSettings.getSyncFromPeriod())) {
            fromDateValues.add(applicationSettings.getSyncFromPeriod());
        }
        // negative values ("all") go to the end
        Collections.sort(fromDateValues, (o1, o2) -> {
            // Any negative value compares as greater, so -1 ends up last. For example, [7, 14, 30,
            // -1, 21] sorts to [7, 14, 21, 30, -1].
            if (o1 < 0) {
                return 1;
            }
            if (o2 < 0) {
                return -1;
            }
            return o1.compareTo(o2);
        });
    }


    /**
     * Builds the sync parameters from the stored settings and the current spinner positions. The
     * master company ID is used unless it is 0, in which case the logged-in user's company is
     * used.
     */
    private SyncUpParameters prepareRequest() {
        final SyncUpParameters parameters = new SyncUpParameters()
                .setCompanyId(applicationSettings.getMasterCompany() == 0 ?
                        application.getLoggedInUser().companyId : applicationSettings.getMasterCompany())
                .setGroupId(applicationSettings.getSyncGroupId())
                .setAuditeeId(applicationSettings.getSyncAuditeeId())
                .setCredentials("YOUR_SYNC_CREDENTIALS")
                .setSyncAllFindings(applicationSettings.isSyncAll());
        // A negative from-period means no lower bound and is sent as the epoch. Otherwise the
        // start is the current date minus that many days, so 14 gives the date two weeks back.
        int fromDays = fromDateValues.get(viewHolder.fromDate.getSelectedItemPosition());
        if (fromDays < 0) {
            parameters.fromDate = new Date(0);
        } else {
            Calendar fromDate = Calendars.getCurrentDate();
            fromDate.add(Calendar.DAY_OF_MONTH, -fromDays);
            parameters.fromDate = fromDate.getTime();
        }

        // Adds thruDays + 1 days and then subtracts one second. With 7, that is eight days ahead
        // less a second, which is the last second of the seventh day when the current date starts
        // at midnight.
        int thruDays = thruDateValues.get(viewHolder.thruDate.getSelectedItemPosition());
        Calendar thruDate = Calendars.getCurrentDate();
        thruDate.add(Calendar.DAY_OF_MONTH, thruDays + 1);
        //move to the last second of the day
        thruDate.add(Calendar.SECOND, -1);
        parameters.throughDate = thruDate.getTime();
        return parameters;
    }

    /**
     * The parameters are read from the spinners here, on the calling thread, before the task runs
     * on the network executor; the listener receives the result.
     */
    private void performSync(@NonNull SyncType type, OnSyncFinishedListener listener) {
        isSyncInProcess = true;
        new SyncTask(getActivity(), type, listener)
                .executeOnExecutor(application.getNetBackgroundExecutor(), prepareRequest());
    }


    private void downloadDocument() {
        DownloadDocumentsDialog.show(getParentFragmentManager(), requireActivity());
    }

    /**
     * Shows or hides Backup and Restore according to the company flag, and wires both buttons when
     * shown. With no company loaded, it leaves the buttons as they are and skips the role update.
     */
    private void setBackupAndRestore() {

        if (CmoApplication.getInstance().getCompany() == null) {
            return;
        }
        if (!CmoApplication.getInstance().getCompany().allowBackupAndRestoreOnMobile) {
            viewHolder.backup.setVisibility(View.GONE);
            viewHolder.restore.setVisibility(View.GONE);
        } else {
            viewHolder.backup.setVisibility(View.VISIBLE);
            viewHolder.restore.setVisibility(View.VISIBLE);
            viewHolder.backup.setOnClickListener(view -> {
                isBackupClicked = true;
                openBackupDialog();
            });
            viewHolder.restore.setOnClickListener(view -> {
                isBackupClicked = false;
                openRestoreDialog();
            });
        }
        CmoApplication.getInstance().getLoggedInUser().updateRoles();

    }

    /**
     * Starts a BackupTask that copies the files directory into dirPath. Returns true once the task
     * is launched; BackupTask reports the copy's own outcome.
     */
    private boolean saveBackup() {
        try {
            askPermissions();
            File dbFile = new File(dbPackage);
            File dir = new File(dirPath);
            new BackupTask().execute(dbFile, dir);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies in the opposite direction. Because isBackupClicked is false here, BackupTask deletes
     * the backup source after a successful copy.
     */
    private boolean restoreBackup() {
        try {
            File dbFile = new File(dbPackage);
            File dir = new File(dirPath);
            new BackupTask().execute(dir, dbFile);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks for external storage read and write access with request code 200.
     */
    private void askPermissions() {
        int REQUEST_CODE_ASK_PERMISSIONS = 200;
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Both branches route the answer to myClickListener. Only the message differs, depending on
     * whether a backup already exists at dirPath.
     */
    private void openBackupDialog() {

        File targetLocation = new File(dirPath);
        if (!targetLocation.exists()) {
            alertDialogs.openAlertDialog(getString(R.string.warning), getString(R.string.syncScreenBackupWarningMessage), getContext(), myClickListener);
        } else {
            alertDialogs.openAlertDialog(getString(R.string.warning), getString(R.string.syncScreenBackupWarningOverrideMessage), getContext(), myClickListener);
        }

    }

    /**
     * When there is no backup at dirPath, only an informational dialog appears, so no restore can
     * start.
     */
    private void openRestoreDialog() {
        File targetLocation = new File(dirPath);
        if (!targetLocation.exists()) {
            alertDialogs.confirmationDialog(getString(R.string.warning), getString(R.string.syncScreenRestoreNobackupMessage), getContext());
        } else {
            alertDialogs.openAlertDialog(getString(R.string.warning), getString(R.string.syncScreenRestoreWarning), getContext(), myClickListener);
        }
    }

    /**
     * Loader callback for a finished document download. It marks the documents sync successful,
     * refreshes its row and reloads the company logo.
     */
    @Override
    public void onLoadFinished(Object response) {
        applicationSettings.setSyncStatus(SyncType.DOCS, SyncStatus.SUCCESS);
        viewHolder.updateDocsSyncViews();
        setCompanyLogo();
    }

    /**
     * Loader callback for a cancelled download. It marks the documents sync as failed and
     * refreshes its row.
     */
    @Override
    public void onCancelLoad() {
        applicationSettings.setSyncStatus(SyncType.DOCS, SyncStatus.FAILURE);
        viewHolder.updateDocsSyncViews();
    }


    /**
     * Binds the sync screen's views and fills them from the stored settings. onResume creates a
     * new instance each time.
     */
    private class ViewHolder {
        private final TextView username;
        private final Button syncDocs;
        private final Button syncFull;
        private final Button syncShowRoles;
        private final Button syncQuick;
        private final Button backup;
        private final Button restore;
        private final TextView syncDocsLast;
        private final TextView syncFullLast;
        private final TextView syncQuickLast;
        private final TextView syncDocsStatus;
        private final TextView syncFullStatus;
        private final TextView syncQuickStatus;
        private final TextView syncDocsStatusLabel;
        private final CheckBox includeEventsActions;
        private final Spinner thruDate;
        private final Spinner fromDate;
        private final Spinner group;
        private final Spinner auditee;
        private final TextView groupText;
        private final TextView auditeeText;
        private TextView feedbackEmail;

        ViewHolder() {
            final View view = getView();
            username = view.findViewById(R.id.username);
            syncDocs = view.findViewById(R.id.syncDocs);
            syncFull = view.findViewById(R.id.syncFull);
            syncShowRoles = view.findViewById(R.id.syncShowRoles);
            syncQuick = view.findViewById(R.id.syncQuick);
            backup = view.findViewById(R.id.backup);
            restore = view.findViewById(R.id.restore);
            syncDocsLast = view.findViewById(R.id.syncDocsLast);
            syncFullLast = view.findViewById(R.id.syncFullLast);
            syncQuickLast = view.findViewById(R.id.syncQuickLast);
            syncDocsStatus = view.findViewById(R.id.syncDocsStatus);
            syncFullStatus = view.findViewById(R.id.syncFullStatus);
            syncQuickStatus = view.findViewById(R.id.syncQuickStatus);
            syncDocsStatusLabel = view.findViewById(R.id.syncDocsStatusLabel);
            includeEventsActions = view.findViewById(R.id.includeEventsActions);
            thruDate = view.findViewById(R.id.thruDate);
            fromDate = view.findViewById(R.id.fromDate);
            group = view.findViewById(R.id.group);
            auditee = view.findViewById(R.id.auditee);
            groupText = view.findViewById(R.id.groupText);
            auditeeText = view.findViewById(R.id.auditeeText);
            feedbackEmail = view.findViewById(R.id.feedbackEmail);

            // On API 29 and later, the backup goes in the app-specific external Downloads folder;
            // older versions use a folder at the external storage root.
            if (Build.VERSION.SDK_INT >= 29) {
                dirPath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/database";
            } else {
                dirPath = Environment.getExternalStorageDirectory() + "/database";
            }

            // Keeps the screen on and lets it show over the lock screen while this screen is open;
            // releaseWakeLock clears the same flags.
            Window window = requireActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            PowerManager pm = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
            // The wake lock is created once per fragment and reused on later resumes, and acquire
            // is skipped while the lock is held. The timeout, 100 * 60 * 60 * 1000 ms, is 100
            // hours.
            if (pm != null && wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, " myapp:mywakelocktag.");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(100 * 60 * 60 * 1000L);
            }
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // initViews needs the formatter and adapters created in onResume, and
            // preparePeriodAdapters needs the period lists, so both run last.
            initViews();
            preparePeriodAdapters();

        }

        private void updateDocsSyncViews() {
            setLastSyncTime(syncDocsLast, applicationSettings.getLastSyncTime(SyncType.DOCS));
            setStatus(syncDocsStatus, applicationSettings.getLastSyncStatus(SyncType.DOCS));
        }

        /**
         * Also rebuilds the period spinners, because a full sync rebuilds the period lists.
         */
        private void updateFullSyncViews() {
            setLastSyncTime(syncFullLast, applicationSettings.getLastSyncTime(SyncType.FULL));
            setStatus(syncFullStatus, applicationSettings.getLastSyncStatus(SyncType.FULL));
            preparePeriodAdapters();
        }

        private void updateQuickSyncViews() {
            setLastSyncTime(syncQuickLast, applicationSettings.getLastSyncTime(SyncType.QUICK));
            setStatus(syncQuickStatus, applicationSettings.getLastSyncStatus(SyncType.QUICK));
        }

        /**
         * Replaces both period adapters and listeners, then selects the stored values. The
         * positions match because each adapter's labels are built in list order.
         */
        private void preparePeriodAdapters() {
            thruDate.setAdapter(prepareSpinnerAdapter(SpinnerType.THRU_DATE));
            fromDate.setAdapter(prepareSpinnerAdapter(SpinnerType.FROM_DATE));
            thruDate.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.THRU_DATE));
            fromDate.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.FROM_DATE));
            thruDate.setSelection(thruDateValues.indexOf(applicationSettings.getSyncThruPeriod()));
            fromDate.setSelection(fromDateValues.indexOf(applicationSettings.getSyncFromPeriod()));
        }

        /**
         * When module accessibility is null, the documents controls keep their layout state and
         * get no click listener.
         */
        private void initViews() {
            ModuleAccessibility accessibility = ModuleAccessibilityHelper.getInstance().get();
            if (accessibility != null) {
                if (accessibility.isShowDocuments) {
                    syncDocs.setOnClickListener(new SyncClickedListener(SyncType.DOCS));
                    syncDocs.setText(formatter.formatPlural(R.string.syncScreenDocsSync, CustomNames.DOCUMENT));
                    updateDocsSyncViews();
                } else {
                    syncDocs.setVisibility(View.GONE);
                    syncDocsLast.setVisibility(View.GONE);
                    syncDocsStatus.setVisibility(View.GONE);
                    syncDocsStatusLabel.setVisibility(View.GONE);
                }
            }

            syncFull.setOnClickListener(new SyncClickedListener(SyncType.FULL));

            username.setText(formatter.formatLoggedInUserFullName());

            syncShowRoles.setOnClickListener(new SyncShowRolesClickedListener());
            syncQuick.setOnClickListener(new SyncClickedListener(SyncType.QUICK));
            syncQuick.setText(formatter.formatPlural(R.string.syncScreenQuickSync, CustomNames.AUDIT, CustomNames.ACTION));
            updateFullSyncViews();
            updateQuickSyncViews();
            includeEventsActions.setText(formatter.formatPlural(R.string.syncScreenInclude, CustomNames.AUDIT, CustomNames.ACTION));
            includeEventsActions.setChecked(applicationSettings.isSyncAllEventActions());
            includeEventsActions.setOnCheckedChangeListener((buttonView, isChecked) -> applicationSettings.setSyncAllEventActions(isChecked));
            groupText.setText(formatter.format(R.string.syncScreenGroup, CustomNames.GROUP));
            auditeeText.setText(formatter.format(R.string.syncScreenAuditee, CustomNames.AUDITEE));
            group.setAdapter(groupsAdapter);
            auditee.setAdapter(auditeeAdapter);
            // The group and auditee spinners start disabled. The data set observers enable them
            // only after selecting the stored entries, and the selection listener ignores events
            // until then, so early callbacks cannot overwrite the stored IDs.
            group.setEnabled(false);
            auditee.setEnabled(false);
            group.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.GROUP));
            auditee.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.AUDITEE));
            feedbackEmail.setOnClickListener(view -> composeEmail());

        }

        /**
         * Sends a mailto intent to the feedback address with the log file attached as a file URI.
         * If no installed app handles the intent, a toast is shown instead.
         */
        void composeEmail() {

            File file = new File(FileLoggingTree.getLogFilePath());
            Uri path = Uri.fromFile(file);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + getString(R.string.feedbackMail)));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);

            if (emailIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toasts.showToastLong(getActivity(), R.string.feedback_error);
            }
        }


        /**
         * Puts the date, in the long-date short-time format, into the lastSync string.
         */
        private void setLastSyncTime(TextView view, Date date) {
            view.setText(getString(R.string.lastSync, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(date)));
        }

        /**
         * UNKNOWN sets the text only, so the view keeps whatever color it had; SUCCESS and FAILURE
         * also set the status color.
         */
        private void setStatus(TextView view, SyncStatus status) {
            switch (status) {
                case UNKNOWN:
                    view.setText(getString(R.string.syncStatusUnknown));
                    break;
                case SUCCESS:
                    view.setTextColor(getResources().getColor(R.color.status_success));
                    view.setText(getString(R.string.syncStatusSuccess));
                    break;
                case FAILURE:
                    view.setTextColor(getResources().getColor(R.color.status_failure));
                    view.setText(getString(R.string.syncStatusFailure));
                    break;
            }
        }

        /**
         * Turns a period list into spinner labels in list order, marking the configured default.
         * The from loop stops one short because the last slot, where the sorted -1 sits, is
         * labeled All. For example, [7, 14, 30, -1] with default 14 gives "7", the default label
         * for 14, "30" and All. GROUP and AUDITEE have no case here and yield null.
         */
        private BaseAdapter prepareSpinnerAdapter(@NonNull SpinnerType type) {
            BaseAdapter result = null;
            switch (type) {
                case FROM_DATE:
                    String[] fromDateStrings = new String[fromDateValues.size()];
                    for (int i = 0; i < fromDateStrings.length - 1; i++) {
                        Integer day = fromDateValues.get(i);
                        if (day.equals(defaultFromPeriod)) {
                            fromDateStrings[i] = getString(R.string.syncScreenDefault, defaultFromPeriod);
                        } else {
                            fromDateStrings[i] = day.toString();
                        }
                    }
                    fromDateStrings[fromDateStrings.length - 1] = getString(R.string.syncScreenAll);
                    result = getArrayAdapter(fromDateStrings);
                    break;
                case THRU_DATE:
                    String[] thruDateStrings = new String[thruDateValues.size()];
                    for (int i = 0; i < thruDateStrings.length; i++) {
                        Integer day = thruDateValues.get(i);
                        if (day.equals(defaultThruPeriod)) {
                            thruDateStrings[i] = getString(R.string.syncScreenDefault, defaultThruPeriod);
                        } else {
                            thruDateStrings[i] = day.toString();
                        }
                    }
                    result = getArrayAdapter(thruDateStrings);
                    break;
            }
            return result;
        }

        @NonNull
        private <T> ArrayAdapter<T> getArrayAdapter(T[] values) {
            final ArrayAdapter<T> adapter = new ArrayAdapter<T>(requireActivity(), android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
        }
    }

    /**
     * prepareSpinnerAdapter handles only the two date types; the selection listener handles all
     * four.
     */
    private enum SpinnerType {
        THRU_DATE, FROM_DATE, GROUP, AUDITEE
    }

    /**
     * One listener class serves all four spinners; its type picks which setting a selection
     * updates.
     */
    private class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        private final SpinnerType type;

        private SpinnerItemSelectedListener(@NonNull SpinnerType type) {
            this.type = type;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (type) {
                case THRU_DATE:
                    // Positions index the same lists the adapters were built from, so the stored
                    // period is the chosen day count.
                    applicationSettings.setSyncThruPeriod(thruDateValues.get(position));
                    break;
                case FROM_DATE:
                    applicationSettings.setSyncFromPeriod(fromDateValues.get(position));
                    break;
                case GROUP:
                    // Ignored while the spinner is disabled, that is, before groupObserver has
                    // selected the stored group. A newly picked group is stored and the dependent
                    // auditee adapter is reloaded.
                    if (viewHolder.group.isEnabled()) {
                        Group group1 = (Group) parent.getAdapter().getItem(position);
                        GroupHelper.putObjectToBundle(dataBundle, group1);
                        applicationSettings.setSyncGroupId(group1.groupId);
                        chainedAdapters.updateAdapters(auditeeAdapter);
                    }
                    break;
                case AUDITEE:
                    if (viewHolder.auditee.isEnabled()) {
                        Auditee auditee = (Auditee) parent.getAdapter().getItem(position);
                        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                        applicationSettings.setSyncAuditeeId(auditee.auditeeId);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Starts a sync of its type, first showing a confirmation dialog unless the don't-show-again
     * preference is set.
     */
    private class SyncClickedListener implements View.OnClickListener {
        private final SyncType type;

        private SyncClickedListener(@NonNull SyncType type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {

            if (!appSharedPreferences.getBooleanPrefs(Constants.dontShowAgain)) {
                View syncCheckBoxView = View.inflate(requireActivity(), R.layout.checkbox, null);
                CheckBox checkBox = (CheckBox) syncCheckBoxView.findViewById(R.id.checkbox);
                // The preference is written on every toggle, before OK is pressed. The dialog
                // cannot be cancelled and offers only OK, so the sync always follows.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    appSharedPreferences.setBooleanPrefs(Constants.dontShowAgain, b);
                });
                checkBox.setText(getString(R.string.dont_remind_again));
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(getString(R.string.sync_title));
                builder.setMessage(getString(R.string.sync_message)).setView(syncCheckBoxView)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.commonOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performSync(type, listener);
                            }
                        }).show();
            } else {
                performSync(type, listener);
            }
        }
    }

    /**
     * Shows the user's roles, as formatted by RolesFormatter, in a dialog whose button only closes
     * it.
     */
    private class SyncShowRolesClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            alertDialogs.showRolesAlertDialog(
                    getString(R.string.showRolesDialogTitle),
                    RolesFormatter.formatRoles(),
                    requireContext(),
                    (dialog, which) -> {
                        dialog.cancel();
                    }

            );
        }

    }

    /**
     * Runs when the group list changes. It selects the entry matching the stored group in the
     * bundle, and only then enables the spinner.
     */
    private final DataSetObserver groupObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            final Group in = GroupHelper.getObjectFromBundle(dataBundle);
            int position = groupsAdapter.getItemPosition(in);
            viewHolder.group.setSelection(position);
            viewHolder.group.setEnabled(true);
        }
    };

    /**
     * Scans the auditee list for the entry whose ID equals the stored one, then selects that
     * position and enables the spinner. A null stored auditee matches no entry.
     */
    private final DataSetObserver auditeeObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            final Auditee in = AuditeeHelper.getObjectFromBundle(dataBundle);
            int i = 0;
            for (i = 0; i < auditeeAdapter.getCount(); i++) {
                if (in != null && Objects.equals(in.auditeeId, ((Auditee) auditeeAdapter.getItem(i)).auditeeId)) break;
            }
            viewHolder.auditee.setSelection(i);
            viewHolder.auditee.setEnabled(true);
        }
    };

    /**
     * Copies params[0] to params[1] off the main thread behind a loading dialog. On a restore, it
     * deletes the source after the copy succeeds.
     */
    public class BackupTask extends AsyncTask<File, Long, Boolean> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(getContext(), "", getString(R.string.message_loading), true);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            try {
                fileUtils.copy(params[0], params[1]);
                if (!isBackupClicked) {
                    fileUtils.deleteFile(params[0]);
                }
                return true;
            } catch (Exception e) {
                // Any exception during the copy or delete is reported to onPostExecute as failure.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            // Failure shows the failure message. On success, the message depends on
            // isBackupClicked as read when the task completes.
            if (result == null || !result) {
                alertDialogs.confirmationDialog(getString(R.string.warning), getString(R.string.syncStatusFailure), getContext());
            } else if (isBackupClicked) {
                alertDialogs.confirmationDialog(getString(R.string.syncScreenInfo), getString(R.string.syncScreenBackupInfo), getContext());
            } else {
                alertDialogs.confirmationDialog(getString(R.string.syncScreenInfo), getString(R.string.syncScreenRestoreInfo), getContext());
            }
        }
    }

    /**
     * Releases the lock and clears the window flags only when the lock is held, so a second call
     * does nothing.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the acquire in the ViewHolder constructor, so the lock does not outlive the
        // fragment.
        releaseWakeLock();
    }


}
