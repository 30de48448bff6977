/*
 * End-to-end Robolectric tests of the findings screen on the seed data. They cover listing and
 * filtering, creating a finding with a confidential user, a category custom field and a risk,
 * saving it again, and deleting the seed finding before a quick sync sends the deletion. The
 * static helpers are shared with the rule tests. openFindings reaches the list from the home tiles
 * or the drawer, and openNew and openSaved build a FindingActivity from the intent the home screen
 * recorded. pick, pickRisk and returnResult drive the filter dialog and the activities that return
 * a result. Robolectric only records started activities, so every step builds the next activity
 * from its intent and delivers its result by hand.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.android.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** List and filter findings; create, save again and delete a finding, from the home screen on the seed data. */
@RunWith(RobolectricTestRunner.class)
public class FindingsJobTest {
    /**
     * Id of the seed finding; tests read its row directly to check the delete flag.
     */
    public static final String SEED_FINDING = "f1d1a5e0-7c3b-4d2a-8e91-0a1b2c3d4f01";

    /** Spinners report selections as on a device (after layout), not inside setSelection. */
    @Rule
    public final TestRule spinners = TestSession.realSpinnerSelection();

    /**
     * Releases the logged-in app after every test.
     */
    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void listShowsSeedFindingAndFilterByGroupHidesIt() {
        HomeActivity home = TestSession.loginToHome();
        ListView list = openFindings(home);
        // The seed data holds one finding, so the list starts with a single row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Housekeeping", text(row, R.id.category));
        assertEquals("Oil spill next to pump 3", text(row, R.id.finding));
        // Scores are compared as displayed text, taken from the seed finding's intrinsic and
        // residual risks.
        assertEquals("6", text(row, R.id.intrinsicScore));
        assertEquals("1", text(row, R.id.residualScore));

        list.performItemClick(row, 0, 0);
        // The click only records the intent; the test checks that it carries the seed id and does
        // not build the editor.
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SEED_FINDING, open.getStringExtra(FindingActivity.EXTRA_FINDING_ID));

        Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        // The filter is started for a result, so returnResult must deliver that result before the
        // list applies it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(home).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        // The status row is expected to be hidden on the findings filter.
        assertEquals(View.GONE, filter.findViewById(R.id.statusRow).getVisibility());
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "Plant North");
        filter.findViewById(R.id.applyFilterButton).performClick();
        returnResult(home, request, filter);
        // Filtering by this group hides the seed finding. The wait covers a list reload that may
        // finish after the result is delivered.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 0, 5000);
    }

    @Test
    public void newFindingWithCategoryFieldAndRiskIsSaved() {
        HomeActivity home = TestSession.loginToHome();
        FindingActivity editor = openNew(home, "Exit 4 blocked by pallets");
        View users = editor.findViewById(R.id.confidentialUserButton);
        // The confidential user button only becomes visible once the switch is checked.
        assertEquals(View.GONE, users.getVisibility());
        ((CheckBox) editor.findViewById(R.id.confidentialSwitch)).setChecked(true);
        assertEquals(View.VISIBLE, users.getVisibility());
        users.performClick();
        // Executes the transaction that shows the user chooser so that getLatestDialog returns it.
        editor.getSupportFragmentManager().executePendingTransactions();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser row is found by its text through position() and clicked before OK confirms.
        chooser.getListView().performItemClick(null, position(chooser.getListView(), "Victor Viewer"), 0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spinner category = editor.findViewById(R.id.categoryValue);
        category.setSelection(position(category, "Fire safety"));
        // The category's custom field is added to the form only after the selection is reported,
        // so the test waits for an id-less EditText to appear.
        TestSession.waitFor(() -> customField(editor) != null, 5000);
        customField(editor).setText("E4");
        // Consequence 3 and likelihood 3 pick the cell whose label is expected to read High (9);
        // the saved risk code below is 9 as well.
        pickRisk(editor, R.id.intrinsicRiskValue, 3, 3);
        assertEquals("High (9)", text(editor.getWindow().getDecorView(), R.id.intrinsicRiskValue));

        Shadows.shadowOf(editor).clickMenuItem(R.id.save_finding);
        assertTrue(editor.isFinishing());
        String id = Shadows.shadowOf(editor).getResultIntent().getStringExtra(FindingActivity.RESULT_FINDING_ID);
        Finding saved = FindingHelper.getInstance().queryForId(id);
        assertEquals("Exit 4 blocked by pallets", saved.findingText);
        // 11 and 2 are the seed ids behind the group and category names picked above.
        assertEquals(Long.valueOf(11), saved.groupId);
        assertEquals(Long.valueOf(2), saved.findingCategoryId);
        assertEquals(9, saved.findingRiskCode);
        assertEquals(3, saved.getConsequenceCode());
        assertEquals(3, saved.getLikelihoodCode());
        // Only the intrinsic risk row was set, so the residual consequence stays at -1.
        assertEquals(-1, saved.getRRConsequenceCode());
        // A finding saved on the device and never synced is still new.
        assertTrue(saved.isNew);
        List<FindingCustomField> fields = FindingCustomFieldHelper.getInstance().getByFinding(id);
        assertEquals("E4", fields.get(0).findingCustomFieldValue);

        // a second save keeps the one confidential user; switching confidential off drops it
        FindingActivity again = openSaved(home, "Exit 4");
        ((EditText) again.findViewById(R.id.actionTextValue)).setText("Exit 4 blocked by boxes");
        // Saving again must not duplicate the confidential user row.
        Shadows.shadowOf(again).clickMenuItem(R.id.save_finding);
        List<FindingConfidentialUser> confidential = FindingConfidentialUserHelper.getInstance().getByFindingId(id);
        assertEquals(1, confidential.size());
        // 101 is the id of the user ticked in the chooser.
        assertEquals(101, confidential.get(0).userId);
        again = openSaved(home, "Exit 4");
        ((CheckBox) again.findViewById(R.id.confidentialSwitch)).setChecked(false);
        Shadows.shadowOf(again).clickMenuItem(R.id.save_finding);
        // Unchecking the switch and saving removes every confidential user row of the finding.
        assertTrue(FindingConfidentialUserHelper.getInstance().getByFindingId(id).isEmpty());
    }

    @Test
    public void seedFindingDeletedRightAfterLoginIsSentByTheQuickSync() {
        HomeActivity home = TestSession.loginToHome();
        // Unlike the rule test, no sync runs before this delete; the later quick sync is still
        // expected to send it.
        FindingActivity editor = openSaved(home, "Oil spill");
        Shadows.shadowOf(editor).clickMenuItem(R.id.delete_finding);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Finding deleted = FindingHelper.getInstance().queryForId(SEED_FINDING);
        assertTrue(deleted.isDeleted);
        assertNull(deleted.questionId);

        // Opens the sync screen on a newly built home activity.
        SyncFragment sync = SyncJobTest.openSync(Robolectric.buildActivity(HomeActivity.class).setup().get());
        sync.getView().findViewById(R.id.syncQuick).performClick();
        SyncJobTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are checked in one wait, so the assertion below runs only after the sync
        // has succeeded and the screen is idle.
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) == SyncStatus.SUCCESS
                && !sync.isSyncInProcess(), 60000);
        // the server took the deletion: it lists the finding no more, so the app drops its copy
        assertNull(FindingHelper.getInstance().queryForId(SEED_FINDING));
    }

    // ---- steps shared with the rule tests

    /** The Findings tile on the home screen, or the drawer entry once another screen is shown. */
    public static ListView openFindings(HomeActivity home) {
        // When the home tile list is on screen, its Findings tile is tapped; otherwise the drawer
        // row holding the Findings content is clicked.
        if (home.findViewById(android.R.id.list) != null) {
            TestSession.tapHomeTile(home, HomeScreenItem.FINDINGS);
        } else {
            ListView drawer = home.findViewById(R.id.drawerListItems);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                // Compares by reference, so the drawer adapter must hold the very object that
                // getContent() returns.
                if (drawer.getAdapter().getItem(i) == HomeScreenItem.FINDINGS.getContent()) {
                    drawer.performItemClick(null, i, i);
                }
            }
            // Commits the fragment change from the drawer click so the findings list exists before
            // it is looked up.
            home.getSupportFragmentManager().executePendingTransactions();
        }
        ListView list = home.findViewById(R.id.findingsList);
        // The list is returned only once its adapter is set; 10000 is the limit handed to waitFor.
        TestSession.waitFor(() -> list.getAdapter() != null, 10000);
        return list;
    }

    /** Opens the finding whose list row shows the text. */
    static FindingActivity openSaved(HomeActivity home, String text) {
        ListView list = openFindings(home);
        int row = position(list, text);
        // Passes a real row view so the item click sees what a tap would give; the editor is then
        // built from the recorded intent.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return Robolectric.buildActivity(FindingActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** "New" on the findings list, then group Plant North, auditee North Plant and the description. */
    static FindingActivity openNew(HomeActivity home, String description) {
        // Shows the findings list first so that the New menu item belongs to it.
        openFindings(home);
        Shadows.shadowOf(home).clickMenuItem(R.id.newFinding);
        FindingActivity editor = Robolectric.buildActivity(FindingActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs the editor's posted start-up tasks so the group and auditee rows respond to clicks.
        org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Each of these rows opens a dialog tagged filter, which pick() waits for and clicks.
        editor.findViewById(R.id.groupRow).performClick();
        pick(editor, "Plant North");
        editor.findViewById(R.id.auditeeRow).performClick();
        pick(editor, "North Plant");
        ((EditText) editor.findViewById(R.id.actionTextValue)).setText(description);
        return editor;
    }

    /** Taps a risk row, then the matrix cell of the consequence and likelihood codes (1-based). */
    static void pickRisk(FindingActivity editor, int rowValueId, int consequence, int likelihood) {
        // Tapping the risk row starts the matrix for a result.
        editor.findViewById(rowValueId).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        RiskMatrixActivity matrix = Robolectric.buildActivity(RiskMatrixActivity.class, request.intent).setup().get();
        // The matrix is the first TableLayout in its window. Children 0 and 1 of the table are not
        // consequence rows, so consequence c is child 1 + c and likelihood l is column l; for 3
        // and 3 that is child 4, column 3.
        ViewGroup table = findTable(matrix);
        ((ViewGroup) table.getChildAt(1 + consequence)).getChildAt(likelihood).performClick();
        // Hands the matrix's result code and intent back to the editor, which then updates the
        // risk label.
        returnResult(editor, request, matrix);
    }

    /**
     * Delivers a finished activity's result to the one that started it, as the system would after
     * it closes. It then runs pending UI tasks so that work posted by the result handler finishes
     * before the test continues.
     */
    public static void returnResult(Activity to, ShadowActivity.IntentForResult request, Activity from) {
        Shadows.shadowOf(to).receiveResult(request.intent, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
        org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** Taps the first row of the open FilterDialog whose item shows the text. */
    static void pick(FragmentActivity activity, String text) {
        // Waits for the fragment tagged filter to be added, then executes pending transactions so
        // its dialog exists before it is read.
        TestSession.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("filter") != null, 5000);
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter");
        // The list is found by walking the dialog's view tree, not by id.
        ListView list = find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
        // position() throws an AssertionError when no item matches, so a missing choice fails the
        // test here.
        list.performItemClick(null, position(list, text), 0);
        org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * Returns the first index whose item's toString contains the text; for example "Oil spill"
     * matches the row "Oil spill next to pump 3". If nothing matches it fails with an
     * AssertionError naming the text.
     */
    static int position(android.widget.AdapterView<?> view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (String.valueOf(view.getAdapter().getItem(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The custom field is the first EditText with no id, found by a depth-first search of each
     * direct child of editFindingRoot. Until that field is added the method returns null, which
     * the wait in the test relies on.
     */
    static EditText customField(Activity editor) {
        ViewGroup root = editor.findViewById(R.id.editFindingRoot);
        for (int i = 0; i < root.getChildCount(); i++) {
            EditText field = find(root.getChildAt(i), EditText.class);
            if (field != null && field.getId() == View.NO_ID) {
                return field;
            }
        }
        return null;
    }

    /**
     * Takes the first TableLayout in the window's view tree as the risk matrix.
     */
    public static ViewGroup findTable(Activity activity) {
        return find(activity.getWindow().getDecorView(), android.widget.TableLayout.class);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, including the
     * starting view itself, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException when the id is absent and a ClassCastException when that view
     * is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
