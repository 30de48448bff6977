/*
 * Drives quick syncs from the sync screen of a logged-in app against a ComplianceServer this test
 * starts, checking the quick sync status the settings record after each one. The test first stores
 * a token that has not expired but that the server does not know, and expects a failure shown in
 * the sync error dialog. It then drops the token's expiry, edits an action locally and syncs it
 * up, deletes it locally and syncs again so it returns from the server. quickSync is the shared
 * step, and each step relies on the preferences and database left by the one before, so the order
 * matters.
 */
package com.quaritra.compliance.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import server.ComplianceServer;

/**
 * Quick syncs from the sync screen against a stand-in of this test's own (so its store stays
 * apart): a refused token fails the sync, a changed action goes up and comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails partway; it stays null
     * if the test fails before starting it.
     */
    private ComplianceServer own;

    @After
    public void tearDown() {
        if (own != null) own.stop();
        TestSession.releaseApp();
    }

    @Test
    public void refusedTokenFailsAndAChangedActionComesBackFromTheStore() {
        HomeActivity home = TestSession.loginToHome();
        // Port 0 is passed to start, so the server URL below reads the actual port through port()
        // instead of assuming a number.
        own = ComplianceServer.start(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // a stored token that has not expired but the server does not know
        prefs.edit().putString("server", "http://127.0.0.1:" + own.port()).putString("serverAccessToken", "unknown0token")
                .putLong("serverAccessTokenExpiredDate", System.currentTimeMillis() + 3600000L).commit();
        AlertDialog confirm = quickSync(home);
        assertEquals(SyncStatus.FAILURE, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The error must be a new dialog, not the confirmation returned by quickSync, and it must
        // still be showing.
        assertTrue(error != confirm && error.isShowing());
        assertEquals(home.getString(R.string.syncError), String.valueOf(Shadows.shadowOf(error).getTitle()));
        error.dismiss();

        // without a valid token the app authorizes again with the stored credentials
        prefs.edit().remove("serverAccessTokenExpiredDate").commit();
        Action action = ActionHelper.getInstance().queryForAll().get(0);
        action.actionText = "Changed on the handheld";
        action.modifiedDateTime = new Date();
        ActionHelper.getInstance().update(action);
        quickSync(home);
        assertEquals(SyncStatus.SUCCESS, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));

        // Deleting locally before the third sync proves the changed text comes back from the
        // server's store rather than from the handheld.
        ActionHelper.getInstance().deleteById(action.actionId);
        assertNull(ActionHelper.getInstance().queryForId(action.actionId));
        quickSync(home);
        assertEquals(SyncStatus.SUCCESS, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));
        assertEquals("Changed on the handheld", ActionHelper.getInstance().queryForId(action.actionId).actionText);
    }

    /** Taps the quick sync on the sync screen, confirms it and waits until it ends; returns the confirmation. */
    private static AlertDialog quickSync(HomeActivity home) {
        androidx.fragment.app.Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The second and third syncs find the sync screen already in the container and reuse it;
        // only the first call taps the home tile.
        SyncFragment sync = (SyncFragment) (shown instanceof SyncFragment ? shown : TestSession.tapHomeTile(home, HomeScreenItem.SYNC));
        // Resetting to UNKNOWN lets the wait below tell this sync's result from the previous one;
        // otherwise the wait could end at once on a stale status.
        CmoApplication.getSettings().setSyncStatus(SyncType.QUICK, SyncStatus.UNKNOWN);
        sync.getView().findViewById(R.id.syncQuick).performClick();
        TestSession.waitFor(() -> true, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) != SyncStatus.UNKNOWN
                && !sync.isSyncInProcess(), 60000);
        return confirm;
    }
}
