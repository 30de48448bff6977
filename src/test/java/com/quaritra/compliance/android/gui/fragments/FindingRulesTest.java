/*
 * Robolectric tests that drive the finding editor and the findings list from a logged-in home
 * screen and check three rules. Saving is refused until the mandatory fields are set, and also the
 * category when the company requires it. Deleting a finding that was already synced only flags it,
 * while deleting a new one removes it. A view-only user may open findings but may not create or
 * delete them. Each test logs in through TestSession, reuses the FindingsJobTest steps to reach
 * the list or a new editor, and releases the app after it ends.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Finding rules: mandatory fields, delete before and after the last quick sync, view-only rights. */
@RunWith(RobolectricTestRunner.class)
public class FindingRulesTest {

    /**
     * Spinner selections made with setSelection reach the editor's listeners as they would on a
     * device; the category step of the first test relies on this.
     */
    @Rule
    public final TestRule spinners = TestSession.realSpinnerSelection();

    /**
     * Runs after every test so that the application logged in by TestSession does not carry over
     * into the next test.
     */
    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void saveIsRefusedWhileMandatoryFieldsOrCompanyMandatoryCategoryAreMissing() {
        HomeActivity home = TestSession.loginToHome();
        // An empty description leaves a mandatory field unset. The save is then expected to show
        // the fill-all toast, keep the editor open and paint the description header red.
        FindingActivity editor = FindingsJobTest.openNew(home, "");
        Shadows.shadowOf(editor).clickMenuItem(R.id.save_finding);
        assertEquals(editor.getString(R.string.toastFillAllMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(Color.RED, ((TextView) editor.findViewById(R.id.descriptionHeader)).getCurrentTextColor());

        // Sets the in-memory company flag before the next editor opens. A description is given
        // this time, so the category is the only field missing.
        CmoApplication.getInstance().getCompany().isFindingCategoryMandatory = true;
        editor = FindingsJobTest.openNew(home, "Loose cable");
        Shadows.shadowOf(editor).clickMenuItem(R.id.save_finding);
        assertFalse(editor.isFinishing());
        assertEquals(Color.RED, ((TextView) editor.findViewById(R.id.categoryHeader)).getCurrentTextColor());
        // One row means only the seed finding exists, so the refused save wrote nothing.
        assertEquals(1, FindingHelper.getInstance().queryForAll().size());

        Spinner category = editor.findViewById(R.id.categoryValue);
        category.setSelection(FindingsJobTest.position(category, "Housekeeping"));
        // Flushes queued UI tasks so the spinner selection is delivered before the save; otherwise
        // the editor may still see no category.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Shadows.shadowOf(editor).clickMenuItem(R.id.save_finding);
        assertTrue(editor.isFinishing());
        // The accepted save adds a second row beside the seed finding.
        assertEquals(2, FindingHelper.getInstance().queryForAll().size());
    }

    @Test
    public void deleteMarksSyncedFindingAndRemovesNewOne() {
        HomeActivity home = TestSession.loginToHome();
        // A quick sync is run and awaited first, so the seed finding counts as synced before it is
        // deleted. The second wait lets the sync screen finish its work.
        SyncFragment sync = SyncJobTest.openSync(home);
        sync.getView().findViewById(R.id.syncQuick).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) == SyncStatus.SUCCESS, 60000);
        TestSession.waitFor(() -> !sync.isSyncInProcess(), 10000);

        // This finding is made after the sync, so it is still new and is expected to be removed
        // outright when deleted.
        FindingActivity created = FindingsJobTest.openNew(home, "Broken ladder");
        Shadows.shadowOf(created).clickMenuItem(R.id.save_finding);
        ListView list = FindingsJobTest.openFindings(home);
        int seed = FindingsJobTest.position(list, "Oil spill");
        list.performItemClick(list.getAdapter().getView(seed, null, list), seed, 0);
        // The list click only records an intent; the editor is built from that intent by hand.
        FindingActivity editor = Robolectric.buildActivity(FindingActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Edit Finding", editor.getTitle().toString());
        Shadows.shadowOf(editor).clickMenuItem(R.id.delete_finding);
        confirm();
        // The synced finding stays in the table, flagged as deleted and detached from its
        // question, rather than being removed.
        Finding old = FindingHelper.getInstance().queryForId(FindingsJobTest.SEED_FINDING);
        assertTrue(old.isDeleted);
        assertNull(old.questionId);

        list = FindingsJobTest.openFindings(home);
        // Only the new finding is still listed; the flagged seed finding is hidden.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.removeFinding).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        // The one row left is the flagged seed finding, which shows that the new finding was
        // removed from the table rather than flagged.
        assertEquals(1, FindingHelper.getInstance().queryForAll().size());
    }

    @Test
    public void viewerMayOpenButNotCreateEditOrDelete() {
        // Logs in with the view-only account instead of the default one.
        HomeActivity home = TestSession.loginToHomeAs("viewer", "View#2024");
        ListView list = FindingsJobTest.openFindings(home);
        View row = list.getAdapter().getView(0, null, list);
        // The remove control is expected to be INVISIBLE (it keeps its space), not GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.removeFinding).getVisibility());

        Shadows.shadowOf(home).clickMenuItem(R.id.newFinding);
        assertEquals(home.getString(R.string.cannotCreateFinding, "Finding"), ShadowToast.getTextOfLatestToast());
        // No started activity means the refusal came before any editor intent was sent.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());

        list.performItemClick(row, 0, 0);
        FindingActivity editor = Robolectric.buildActivity(FindingActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // The editor shows viewAllowEdit for this user; the delete is then tried from inside the
        // editor.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.viewAllowEdit).getVisibility());
        Shadows.shadowOf(editor).clickMenuItem(R.id.delete_finding);
        assertEquals(editor.getString(R.string.toastDoNotHavePermissionToDeleteFinding), ShadowToast.getTextOfLatestToast());
        // The seed finding's flag stays false, so the refused delete changed nothing.
        assertFalse(FindingHelper.getInstance().queryForId(FindingsJobTest.SEED_FINDING).isDeleted);
    }

    /**
     * Presses the positive button of the newest alert dialog, then idles the main looper so work
     * queued by the confirmation runs before the test queries the database.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
