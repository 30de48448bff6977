/*
 * Drives the auto sync flow under Robolectric: after login, two settings switches are turned on so
 * an alarm is scheduled, and that alarm's pending intent is then fired by hand. The home activity
 * must start the confirmation activity, whose OK result is passed back to the home activity with
 * request code 111. The test then waits for the quick sync to succeed and for the sync screen to
 * go idle. Firing the same alarm a second time must start nothing.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** An armed auto sync alarm asks once on the home screen and runs the quick sync on OK. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncJobTest {

    /**
     * Runs after each test so the app state held by TestSession does not carry into the next test.
     */
    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void alarmAsksOnceAndRunsQuickSync() throws Exception {
        HomeActivity home = TestSession.loginToHome();
        // Turning on both auto sync preferences schedules the alarm; get(0) takes the first
        // scheduled alarm, so the list must not be empty at this point.
        PreferenceFragmentCompat settings = SettingsJobTest.openSettings(null);
        SettingsJobTest.click(settings, "preferenceKeyAutoSync");
        SettingsJobTest.click(settings, "preferenceKeyAutoSyncEvents");
        ShadowAlarmManager.ScheduledAlarm alarm = SettingsJobTest.alarms(home).get(0);
        // Drains the activities already started by login and settings, so the later wait sees only
        // what the alarm triggers.
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) {
            Shadows.shadowOf(home).getNextStartedActivityForResult();
        }

        // Sends the alarm's PendingIntent directly, as the system would when the alarm fires.
        alarm.operation.send();
        // The alarm's work is not synchronous, so this polls for up to 5 seconds until an activity
        // has been started.
        TestSession.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent ask = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AutoSyncConfirmationActivity.class.getName(), ask.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the comparison instead of throwing.
        assertEquals(100, ask.getIntExtra("ID", 0));

        AutoSyncConfirmationActivity confirm = Robolectric.buildActivity(AutoSyncConfirmationActivity.class, ask).setup().get();
        // The confirmation activity shows an AlertDialog during setup; pressing its positive
        // button makes the activity finish with a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(confirm::isFinishing, 5000);
        // Robolectric does not pass results between activities, so the confirmation's result code
        // and intent are delivered to the home activity by hand.
        Shadows.shadowOf(home).callOnActivityResult(111, Shadows.shadowOf(confirm).getResultCode(),
                Shadows.shadowOf(confirm).getResultIntent());
        // A full quick sync can be slow, so up to 60 seconds are allowed for its status to reach
        // SUCCESS.
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) == SyncStatus.SUCCESS, 60000);
        SyncFragment sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        TestSession.waitFor(() -> !sync.isSyncInProcess(), 10000);

        // the same alarm does not ask again
        Shadows.shadowOf(home).getNextStartedActivityForResult();
        // After the main looper has run, a second send of the same alarm must have queued no new
        // activity.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());
    }
}
