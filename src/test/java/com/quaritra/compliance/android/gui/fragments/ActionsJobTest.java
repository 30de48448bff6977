/*
 * Tests the actions screen reached from the home tile: an expandable list grouped by status,
 * narrowed by FilterActivity, and the hand-off to EditActionActivity for existing and new actions.
 * Filtering is a round trip. The filter menu item starts FilterActivity, and the test builds it
 * and clicks apply. Its result code and intent are fed back to home, and the test waits until the
 * list is enabled again. shown flattens the adapter into one string of group headers and action
 * texts, which is what the assertions compare.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The actions list, grouped by status, its filter screen and the way into the editor. */
@RunWith(RobolectricTestRunner.class)
public class ActionsJobTest {
    /**
     * Ids and texts of the two seeded actions. DOOR_ID starts Open and belongs to North Plant;
     * EXIT_ID starts In progress.
     */
    public static final String DOOR_ID = "a7d3c1e0-4b2f-4e8a-9c61-0f1e2d3c4b01";
    public static final String EXIT_ID = "a7d3c1e0-4b2f-4e8a-9c61-0f1e2d3c4b02";
    public static final String DOOR = "Repair the fire door in hall B";
    public static final String EXIT = "Clear the blocked exit at the loading dock";

    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void listFilterByAuditeeAndOpenAction() {
        HomeActivity home = TestSession.loginToHome();
        ExpandableListView list = openActions(home);
        assertEquals("Actions", home.getTitle().toString());
        // Each header shows a status and its count, then shown appends that group's action texts
        // in brackets.
        assertEquals("Open (1) [" + DOOR + "] In progress (1) [" + EXIT + "] ", shown(list));

        FilterActivity filter = openFilter(home);
        filter.findViewById(R.id.auditeeValue).performClick();
        TestSession.pickFromFilterDialog(filter, "North Plant");
        applyFilter(home, filter, list);
        assertEquals("Open (1) [" + DOOR + "] ", shown(list));

        // Child 0 of group 0 is turned into a flat position, because performItemClick counts group
        // headers as rows too. Home then records the editor intent with that action's id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(EditActionActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(DOOR_ID, edit.getStringExtra(EditActionActivity.EXTRA_ACTION_ID));
    }

    @Test
    public void filterRulesAndTransitionAfterNewAction() {
        HomeActivity home = TestSession.loginToHome();
        ExpandableListView list = openActions(home);
        Action exit = ActionHelper.getInstance().queryForId(EXIT_ID);
        // Status code 3 moves the exit action into Completed. It is written through the helper so
        // the next reload reads it from the database.
        exit.actionStatusCode = 3L;
        ActionHelper.getInstance().update(exit);

        // the filter screen's "all users" keeps every user's actions; a status filter keeps its statuses only
        FilterActivity filter = openFilter(home);
        // Applying the filter unchanged keeps every user's actions, the completed one included.
        applyFilter(home, filter, list);
        assertEquals("Open (1) [" + DOOR + "] Completed (1) [" + EXIT + "] ", shown(list));
        filter = openFilter(home);
        filter.findViewById(R.id.statusValue).performClick();
        // Picking "Open and in progress" drops the Completed group.
        TestSession.pickFromFilterDialog(filter, "Open and in progress");
        applyFilter(home, filter, list);
        assertEquals("Open (1) [" + DOOR + "] ", shown(list));

        // an editor returning status 2 opens the transition with icon code 2 of that step
        exit.actionStatusCode = 2L;
        ActionHelper.getInstance().update(exit);
        // Status 2 is set back first. The new-action menu item then starts the editor with
        // EXTRA_ACTION_IS_NEW set to true.
        Shadows.shadowOf(home).clickMenuItem(R.id.newAction);
        Intent create = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(true, create.getBooleanExtra(EditActionActivity.EXTRA_ACTION_IS_NEW, false));
        // The editor's answer is delivered straight to home: RESULT_OK with the exit id and status
        // 2. Home must then show a dialog titled Complete.
        Shadows.shadowOf(home).receiveResult(create, Activity.RESULT_OK, new Intent()
                .putExtra(EditActionActivity.RESULT_ACTION_ID, EXIT_ID).putExtra(EditActionActivity.RESULT_ACTION_STATUS, 2L));
        // waitFor polls this condition for up to 5000 ms.
        TestSession.waitFor(() -> "Complete".equals(String.valueOf(
                Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle())), 5000);
    }

    public static ExpandableListView openActions(HomeActivity home) {
        // Taps the Actions tile. The wait of up to 10 s ends once the adapter is attached and the
        // list is enabled, which later calls rely on.
        ActionsFragment fragment = (ActionsFragment) TestSession.tapHomeTile(home, HomeScreenItem.ACTIONS);
        ExpandableListView list = fragment.requireView().findViewById(R.id.expandableList);
        TestSession.waitFor(() -> list.getExpandableListAdapter() != null && list.isEnabled(), 10000);
        return list;
    }

    private static FilterActivity openFilter(HomeActivity home) {
        Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        // peekNextStartedActivity leaves the intent queued, so applyFilter can later take it with
        // getNextStartedActivity and deliver the filter's result against it.
        return Robolectric.buildActivity(FilterActivity.class, Shadows.shadowOf(home).peekNextStartedActivity()).setup().get();
    }

    private static void applyFilter(HomeActivity home, FilterActivity filter, ExpandableListView list) {
        // Apply sets the filter's result, which is passed to home as if FilterActivity had
        // finished. The wait lets the list reload before it is read.
        filter.findViewById(R.id.applyFilterButton).performClick();
        Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivity(),
                Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        TestSession.waitFor(list::isEnabled, 10000);
    }

    /** Group headers and their rows' texts as the list shows them. */
    static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        // For each group this writes the header text, then the children's actionText joined by
        // commas inside brackets; an empty group yields empty brackets. The casts assume TextView
        // headers and Action children.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(((android.widget.TextView) adapter.getGroupView(g, true, null, list)).getText()).append(" [");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append(c > 0 ? ", " : "").append(((Action) adapter.getChild(g, c)).actionText);
            }
            out.append("] ");
        }
        return out.toString();
    }
}
