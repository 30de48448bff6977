/*
 * Drives the sync screen of a logged-in HomeActivity under Robolectric. Each test logs in through
 * TestSession, opens the SyncFragment from its home tile, clicks its buttons and answers the
 * AlertDialogs they raise. It then checks the outcome recorded in CmoApplication's settings and
 * the texts the screen shows. Syncs finish off the main thread, so the tests poll with
 * TestSession.waitFor and drain the main looper before reading the newest dialog; tearDown
 * releases the app after every test so the next one starts from a new session.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.DBHelper;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The sync screen runs the syncs against the server stand-in and shows their outcome. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    /**
     * JUnit runs this after each test, whether the test passed or failed, so a failing test still
     * releases the app.
     */
    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    /**
     * The cast assumes the SYNC tile opens a SyncFragment; any other fragment fails the test with
     * a ClassCastException here rather than later.
     */
    static SyncFragment openSync(HomeActivity home) {
        return (SyncFragment) TestSession.tapHomeTile(home, HomeScreenItem.SYNC);
    }

    /**
     * Reads the text of a TextView inside the fragment's own view; an id missing from that layout
     * gives a NullPointerException, and a non-TextView gives a ClassCastException.
     */
    static String text(SyncFragment sync, int id) {
        return ((TextView) sync.getView().findViewById(id)).getText().toString();
    }

    /**
     * Idling first runs any posted main-looper work, so a dialog shown from a posted task already
     * exists when the latest one is read; without it the previous dialog could be returned.
     */
    static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * String.valueOf turns a null title into "null", so a latest dialog without a title yields
     * false instead of throwing. The looper is not idled here, so this can be polled repeatedly
     * inside waitFor.
     */
    static boolean isSyncError(HomeActivity home) {
        return home.getString(R.string.syncError)
                .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void quickSyncShowsItsStatus() {
        HomeActivity home = TestSession.loginToHome();
        SyncFragment sync = openSync(home);
        // Before any sync has run, the quick status shows the unknown text.
        assertEquals(home.getString(R.string.syncStatusUnknown), text(sync, R.id.syncQuickStatus));

        sync.getView().findViewById(R.id.syncQuick).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals(home.getString(R.string.sync_message), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two waits in order: the settings must first record SUCCESS (up to 60 s), then the
        // fragment must leave its in-process state (up to 10 s), so the screen has refreshed
        // before it is read.
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) == SyncStatus.SUCCESS, 60000);
        TestSession.waitFor(() -> !sync.isSyncInProcess(), 10000);

        // Reads whichever SyncFragment the container holds now, which after the refresh need not
        // be the instance opened above.
        SyncFragment shown = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(home.getString(R.string.syncStatusSuccess), text(shown, R.id.syncQuickStatus));
        // A last-sync text containing 1970 would mean a zero epoch time was formatted, i.e. no
        // success time was recorded.
        assertFalse(text(shown, R.id.syncQuickLast).contains("1970"));
    }

    @Test
    public void unreachableServerFailsFullSyncAndHomeReopensSyncScreen() {
        HomeActivity home = TestSession.loginToHome();
        SyncFragment sync = openSync(home);
        // Points the "server" preference at a local port that does not answer; commit() writes
        // synchronously, so the syncs started below already read this address.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("server", "http://127.0.0.1:9").commit();

        // a failed documents sync stays failed when the download question is answered
        sync.getView().findViewById(R.id.syncDocs).performClick();
        // Confirms the documents sync; the wait below ends only once the question whose title
        // starts with "Download" has appeared after the failure.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
                .startsWith("Download"), 60000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering the question with the negative button must leave DOCS as FAILURE with a
        // last-success time of 0.
        assertEquals(SyncStatus.FAILURE, CmoApplication.getSettings().getLastSyncStatus(SyncType.DOCS));
        assertEquals(0, CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.DOCS).getTime());
        // The container is read again because the screen may now hold a different SyncFragment
        // instance.
        sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);

        sync.getView().findViewById(R.id.syncFull).performClick();
        AlertDialog confirm = latestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        // The checkbox ticked in this confirmation is what lets the later re-run start without
        // asking again.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog carries the sync-error title.
        TestSession.waitFor(() -> isSyncError(home), 60000);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SyncStatus.FAILURE, CmoApplication.getSettings().getLastSyncStatus(SyncType.FULL));
        assertTrue(Shadows.shadowOf(error).getMessage().toString().contains("127.0.0.1:9"));

        // the next start of home shows the sync screen with its prompt; OK runs the full sync again
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Building a new HomeActivity after a failed full sync must show the sync-again prompt and
        // put the SyncFragment in the container.
        AlertDialog prompt = latestDialog();
        assertEquals(home.getString(R.string.admin_sync_failed_sync_again), Shadows.shadowOf(prompt).getMessage().toString());
        SyncFragment reopened = (SyncFragment) next.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(reopened.isVisible());
        // The wait below compares with `error` by identity, so only a new error dialog from the
        // second run ends it.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // "don't remind again" was ticked: the sync runs without asking and fails again
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error && isSyncError(home), 60000);
    }

    @Test
    public void rolesFeedbackBackupAndScopeChoices() {
        HomeActivity home = TestSession.loginToHome();
        SyncFragment sync = openSync(home);
        View view = sync.getView();

        // "All" from-period and a group are stored as the scope of the next sync
        Spinner from = view.findViewById(R.id.fromDate);
        // The last entry of the from-period spinner is "All", which the settings store as -1.
        from.setSelection(from.getCount() - 1);
        Spinner group = view.findViewById(R.id.group);
        // Index 1 of the group spinner holds a Group entity; its groupId must become the stored
        // sync group.
        group.setSelection(1);
        // Idling lets the spinners' selection listeners run before the settings are read.
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.syncScreenAll), from.getSelectedItem());
        assertEquals(-1, CmoApplication.getSettings().getSyncFromPeriod());
        assertEquals(((com.quaritra.compliance.android.database.entities.Group) group.getSelectedItem()).groupId,
                CmoApplication.getSettings().getSyncGroupId());

        view.findViewById(R.id.syncShowRoles).performClick();
        AlertDialog roles = latestDialog();
        assertEquals(home.getString(R.string.showRolesDialogTitle), Shadows.shadowOf(roles).getTitle().toString());
        // The roles dialog lists the session user's roles as its message; the logged-in test user
        // has the single role checked here.
        assertEquals("Auditor", Shadows.shadowOf(roles).getMessage().toString());
        roles.dismiss();

        // with an e-mail app the feedback mail carries the log file
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + home.getString(R.string.feedbackMail)));
        // Robolectric's package manager resolves no activity unless one is registered, so a
        // mail-app entry is added for exactly the mailto intent the feedback button builds.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "mail.app";
        app.activityInfo.name = "Mail";
        Shadows.shadowOf(home.getPackageManager()).addResolveInfoForIntent(mail, app);
        view.findViewById(R.id.feedbackEmail).performClick();
        // getNextStartedActivity returns the intent the feedback click started; it must keep the
        // SENDTO action and mailto address and attach the log as EXTRA_STREAM.
        Intent sent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:" + home.getString(R.string.feedbackMail), sent.getDataString());
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM));

        // the company allows backup: the database is copied to the external database folder
        assertEquals(View.VISIBLE, view.findViewById(R.id.backup).getVisibility());
        // The backup starts only after its confirmation is answered with the positive button.
        view.findViewById(R.id.backup).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected copy sits under the external Downloads directory, in a "database" folder,
        // with the same file name as the live database file.
        File copy = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "database/" + new File(DBHelper.getDbFilePath()).getName());
        // The backup runs asynchronously, so the test waits for the backup-info message before
        // checking the file exists.
        TestSession.waitFor(() -> home.getString(R.string.syncScreenBackupInfo)
                .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        assertTrue(copy.exists());
    }
}
