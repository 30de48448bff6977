/*
 * These tests drive HomeActivity under Robolectric after TestSession.loginToHome. They tap entries
 * of the navigation drawer list, check which fragment or activity each one opens, and exercise the
 * log out and the exit confirmation on back. tapDrawer clicks a drawer row, idles the main looper
 * so the click handling and fragment commit run, then reads the container. TestSession.releaseApp
 * runs after every test.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.gui.fragments.ActionsFragment;
import com.quaritra.compliance.android.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.android.gui.fragments.AuditsFragment;
import com.quaritra.compliance.android.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.android.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.android.gui.fragments.FindingsFragment;
import com.quaritra.compliance.android.gui.fragments.HomeFragment;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawer of the home screen and its log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerJobTest {

    /**
     * JUnit runs this after each test, including a failed one, so the next test does not inherit
     * this test's application state.
     */
    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    /**
     * Returns whatever fragment sits in R.id.container after the click. position is the adapter
     * index, so 0 is the first drawer entry. The item id passed along is read from the adapter for
     * that same index.
     */
    private static Fragment tapDrawer(HomeActivity home, int position) {
        ListView drawer = home.findViewById(R.id.drawerListItems);
        drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
        // The click's work is posted to the main looper. Without draining it, the container could
        // still hold the previous fragment when it is read.
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void logoutReturnsToLoginKeepingAccountAndData() {
        HomeActivity home = TestSession.loginToHome();
        // With remember-credentials on, the login screen opened after log out is expected to
        // refill the login and password fields, as the last two assertions check.
        CmoApplication.getAccountProvider().setRememberCredentials(true);

        // Index 9 is the log out entry. Indices 0–7 are the eight screens and 8 is settings, as
        // traced in the other test.
        tapDrawer(home, 9);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.warningLogout), Shadows.shadowOf(confirm).getMessage().toString());
        // Confirming posts the log out work, so the looper is idled before the activity state is
        // checked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(home.isFinishing());
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Log out keeps the local database: the auditee rows synced at login are still there.
        assertFalse(AuditeeHelper.getInstance().queryForAll().isEmpty());
        // The captured intent is used to build a real LoginActivity. setup runs create, start and
        // resume, so its fields show what it loads on start.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(TestSession.LOGIN, ((EditText) login.findViewById(R.id.loginLogin)).getText().toString());
        assertEquals(TestSession.PASSWORD, ((EditText) login.findViewById(R.id.loginPassword)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackAtRootAsks() {
        HomeActivity home = TestSession.loginToHome();
        ListView drawer = home.findViewById(R.id.drawerListItems);
        Class<?>[] screens = {HomeFragment.class, AuditsFragment.class, ActionsFragment.class,
                FindingsFragment.class, AuditeesFragment.class, CompetenceFragment.class,
                DocumentsFragment.class, SyncFragment.class};
        // Walks from index 7 down to 0. The first tap therefore leaves the home screen shown after
        // login, and the loop ends back on home.
        for (int i = screens.length - 1; i >= 0; i--) {
            assertEquals(screens[i], tapDrawer(home, i).getClass());
            // The drawer's checked row must follow the tapped index.
            assertEquals(i, drawer.getCheckedItemPosition());
        }
        // Entry 8 starts SettingsActivity as a separate activity instead of swapping a fragment,
        // so the check reads the next started intent.
        tapDrawer(home, 8);
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a screen goes back to home; home asks before leaving, "no" stays
        tapDrawer(home, 2);
        // From a non-home screen, back returns to HomeFragment and moves the checked row back to
        // 0.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(0, drawer.getCheckedItemPosition());
        // On home, back shows the exit dialog instead of finishing at once.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit CMO?", Shadows.shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button dismisses the dialog and leaves the activity running.
        assertFalse(home.isFinishing());
        // A third back asks again; the positive button this time finishes the activity.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }
}
