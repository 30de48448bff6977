/*
 * Tests the settings screen in two ways: opened from the home drawer, where checkbox clicks must
 * show up in ApplicationSettings, and opened directly, where the auto sync switches schedule and
 * cancel alarms. Those alarms are read back from Robolectric's shadow AlarmManager. openSettings,
 * click and alarms are static and package-visible so other tests can reuse them. openSettings
 * expects the preference fragment to sit in android.R.id.content. Each test ends with
 * TestSession.releaseApp.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.broadcasts.AppBootReceiver;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The settings screen stores what its users read and arms the auto sync alarms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    static PreferenceFragmentCompat openSettings(Intent intent) {
        // setup runs create, start and resume, so the preference fragment is attached before it is
        // looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Meant for CheckBoxPreference keys only. performClick toggles the checked state and runs the
     * change listeners as a user tap would.
     */
    static void click(PreferenceFragmentCompat screen, String key) {
        ((CheckBoxPreference) screen.findPreference(key)).performClick();
    }

    /**
     * Returns what is scheduled at this moment, so an empty list after a switch-off shows the
     * alarms were cancelled.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        return Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void settingsFromDrawerAreStoredAndRead() {
        HomeActivity home = TestSession.loginToHome();
        ListView drawer = home.findViewById(R.id.drawerListItems);
        // The settings entry is found by its content rather than a fixed position, so the drawer's
        // order does not matter.
        int index = ((com.quaritra.compliance.android.gui.adapters.NavigationItemsAdapter) drawer.getAdapter())
                .drawerItems.indexOf(HomeScreenItem.SETTINGS.getContent());
        // A null view is enough for performItemClick. Home records the SettingsActivity intent,
        // which openSettings then builds.
        drawer.performItemClick(null, index, index);
        PreferenceFragmentCompat screen = openSettings(Shadows.shadowOf(home).getNextStartedActivity());

        // The server preference title is the current_server string followed by the session's
        // server URL.
        assertEquals(home.getString(R.string.current_server) + TestSession.serverUrl(), screen.findPreference("server").getTitle());
        // One click on each of these seven keys must turn it on, and the next assertion reads all
        // seven back from the application settings.
        for (String key : new String[]{"initialSyncEventsActions", "syncAllRisks", "swipe", "reporter",
                "useLambertCoordinates", "filter", "savePhoto"}) {
            click(screen, key);
        }
        ApplicationSettings settings = CmoApplication.getSettings();
        assertTrue(settings.isInitialSyncEventsActions() && settings.isSyncAll() && settings.isSwipe()
                && settings.isInvolvedPartIsReporter() && settings.isUseLambertCoordinates() && settings.isFilter()
                && settings.isSavePhoto());
        // A second click turns savePhoto off again, showing that the click toggles rather than
        // only sets.
        click(screen, "savePhoto");
        assertFalse(settings.isSavePhoto());
    }

    @Test
    public void autoSyncSwitchesArmAndCancelAlarmsAndBootRearms() {
        // No login here: singletons are reset and the screen is built from a null intent.
        TestSession.resetSingletons();
        PreferenceFragmentCompat screen = openSettings(null);
        Context context = screen.requireContext();
        // The events switch depends on the master switch and stays disabled until the master
        // switch is on.
        assertFalse(screen.findPreference("preferenceKeyAutoSyncEvents").isEnabled());

        click(screen, "preferenceKeyAutoSync");
        assertTrue(screen.findPreference("preferenceKeyAutoSyncEvents").isEnabled());
        // The master switch alone schedules nothing. The events and admin switches then add one
        // alarm each, giving 2.
        assertTrue(alarms(context).isEmpty());
        click(screen, "preferenceKeyAutoSyncEvents");
        click(screen, "preferenceKeyAutoSyncAdmin");
        assertEquals(2, alarms(context).size());

        // a new duration re-arms the alarm with the new interval and shows it
        ListPreference duration = screen.findPreference("preferenceKeyAutoSyncEventsDuration");
        // The value is in milliseconds: 900000 ms is shown as 15 min, and one scheduled alarm must
        // repeat at that interval.
        duration.setValue("900000");
        assertEquals("15 min", duration.getSummary().toString());
        assertTrue(alarms(context).stream().anyMatch(a -> a.getIntervalMs() == 900000L));

        // the master switch stops every alarm; the boot receiver re-arms only while it is on
        click(screen, "preferenceKeyAutoSync");
        assertTrue(alarms(context).isEmpty());
        // With the master switch off, a boot schedules nothing. After it is written true straight
        // into the default SharedPreferences, a boot schedules both alarms again, so the receiver
        // reads the stored preference.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new AppBootReceiver().onReceive(context, boot);
        assertTrue(alarms(context).isEmpty());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preferenceKeyAutoSync", true).commit();
        new AppBootReceiver().onReceive(context, boot);
        assertEquals(2, alarms(context).size());
    }
}
