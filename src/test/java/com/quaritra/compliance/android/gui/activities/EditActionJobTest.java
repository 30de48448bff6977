/*
 * Exercises the action editor and the workflow transition dialogs from the actions list on the
 * home screen. The ids come from ActionsJobTest; at the start the door action is the first row of
 * group 0 and the exit action the first row of group 1. The helpers openRow, transition, press and
 * text are shared with CommentsJobTest. openRow taps a row and builds the editor it starts.
 * transition opens a row's options menu and waits for the chosen dialog, and press clicks a button
 * and then runs the main looper so its listener fires. Quick syncs let the first test check that
 * the history entries survive a round trip through the server.
 */
package com.quaritra.compliance.android.gui.activities;

import static com.quaritra.compliance.android.gui.fragments.ActionsJobTest.DOOR_ID;
import static com.quaritra.compliance.android.gui.fragments.ActionsJobTest.EXIT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.gui.fragments.ActionsJobTest;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Objects;

/** Edit and save an action, run its workflow transitions, delete it. */
@RunWith(RobolectricTestRunner.class)
public class EditActionJobTest {
    /**
     * The transition id that the door action's Start request stores in requestTransitionId.
     */
    private static final String START_ID = "5c0d1e2f-3a4b-4c5d-8e6f-7a8b9c0d1e01";
    /** A photo (53) and a link (52) added through the attachments screen. */
    private static final String HISTORY = "53 52 ";

    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void editSaveAndStartAction() throws Exception {
        // Logs in through AttachmentsJobTest's helper rather than TestSession.loginToHome, because
        // the attachments screen is used below.
        HomeActivity home = AttachmentsJobTest.loginWithDevice();
        ExpandableListView list = ActionsJobTest.openActions(home);
        // The first row of group 0 is the door action; the editor fields show its test data
        // values.
        EditActionActivity edit = openRow(home, list, 0);
        assertEquals("Plant North", text(edit, R.id.groupValue));
        assertEquals("North Plant", text(edit, R.id.auditeeValue));
        assertEquals("High", text(edit, R.id.actionPriorityValue));
        assertEquals("Open", text(edit, R.id.statusValue));
        // the attachments screen records a history entry per photo and link; Done keeps them
        edit.findViewById(R.id.attachmentsAction).performClick();
        ShadowActivity.IntentForResult attach = AttachmentsJobTest.nextForResult(edit);
        AttachmentsActivity attachments = Robolectric.buildActivity(AttachmentsActivity.class, attach.intent).setup().get();
        AttachmentsJobTest.takePhoto(attachments);
        AttachmentsJobTest.addLink(attachments, "Door closer manual", "https://example.org/closer");
        // The history lands in the action's changes asynchronously, so the test waits until the
        // link's title appears before leaving the screen.
        TestSession.waitFor(() -> String.valueOf(ActionHelper.getInstance().queryForId(DOOR_ID).changes).contains("Door closer manual"), 10000);
        attachments.onBackPressed();
        // The attachments result is handed to the editor by hand, because Robolectric does not
        // deliver it.
        Shadows.shadowOf(edit).receiveResult(attach.intent, Shadows.shadowOf(attachments).getResultCode(), Shadows.shadowOf(attachments).getResultIntent());
        ((EditText) edit.findViewById(R.id.actionTextValue)).setText("Repair and test the fire door");
        // Menu item 1 saves; the editor then finishes with RESULT_OK and returns the action id.
        Shadows.shadowOf(edit).clickMenuItem(1);
        TestSession.waitFor(edit::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        assertEquals(DOOR_ID, Shadows.shadowOf(edit).getResultIntent().getStringExtra(EditActionActivity.RESULT_ACTION_ID));
        Action door = ActionHelper.getInstance().queryForId(DOOR_ID);
        assertEquals("Repair and test the fire door", door.actionText);
        // Saving the edited text must keep the two history entries that the attachments screen
        // wrote.
        assertEquals(HISTORY, history(door));

        // Start shows only the rows its operations ask for: attachments, comments and progress
        AlertDialog start = transition(list, 0, "Start");
        int[] shown = {R.id.attachmentsRow, R.id.commentsRow, R.id.progressRow};
        int[] hidden = {R.id.approvedDateRow, R.id.verifiedDateRow, R.id.completedDateRow, R.id.responsibleRow, R.id.dueDateRow};
        for (int row : shown) {
            assertEquals(View.VISIBLE, start.findViewById(row).getVisibility());
        }
        for (int row : hidden) {
            assertEquals(View.GONE, start.findViewById(row).getVisibility());
        }
        // the progress picker and the transition, re-created as after a rotation, close themselves
        // instead of failing on their lost action and transition
        start.findViewById(R.id.progressRow).performClick();
        ShadowLooper.idleMainLooper();
        TestSession.recreateDialog(home, "PercentPickerDialog");
        TestSession.recreateDialog(home, "ActionTransitionDialog");
        assertNull(home.getSupportFragmentManager().findFragmentByTag("PercentPickerDialog"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ActionTransitionDialog"));
        // The dismissed transition is opened again to actually perform Start.
        start = transition(list, 0, "Start");
        press(start, AlertDialog.BUTTON_POSITIVE);
        // Start moves the door action from status 1 to status 2, joining the exit action, which is
        // already in status 2. The list therefore drops to one group, headed "In progress (2)".
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1, 5000);
        assertEquals(2L, (long) ActionHelper.getInstance().queryForId(DOOR_ID).actionStatusCode);
        assertEquals("In progress (2)", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString());

        // the history goes up with the quick sync and comes back from the server
        quickSync(home);
        // Deleting the local row before the second sync shows that the history comes back from the
        // server and not from the device.
        ActionHelper.getInstance().deleteById(DOOR_ID);
        quickSync(home);
        assertEquals(HISTORY, history(ActionHelper.getInstance().queryForId(DOOR_ID)));
    }

    @Test
    public void mandatoryCommentRequestAcceptAndReject() {
        HomeActivity home = TestSession.loginToHome();
        ExpandableListView list = ActionsJobTest.openActions(home);
        // "Complete" wants a comment: refused without one, done with one (completed by the user, 100 %)
        AlertDialog complete = transition(list, 1, "Complete");
        // Without a comment, the positive button is disabled; pressing it anyway only shows the
        // mandatory fields toast and leaves the status at 2.
        assertFalse(complete.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        press(complete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.toastFillAllMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertEquals(2L, (long) ActionHelper.getInstance().queryForId(EXIT_ID).actionStatusCode);
        // A comment saved straight to storage for the exit action meets the requirement for the
        // next attempt.
        ActionComments comment = new ActionComments();
        comment.setOwnerId(EXIT_ID);
        comment.setNote("Exit cleared");
        comment.save();
        press(transition(list, 1, "Complete"), AlertDialog.BUTTON_POSITIVE);
        Action exit = ActionHelper.getInstance().queryForId(EXIT_ID);
        // Complete sets status 3, completing user 100, a completion time and progress 100.
        assertEquals(3L, (long) exit.actionStatusCode);
        assertEquals(100L, (long) exit.completedByUserId);
        assertNotNull(exit.completedDateTime);
        assertEquals(100, exit.progress);

        // a request keeps the status and stores the request; reject drops it, accept performs it
        TestSession.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2, 5000);
        // A request leaves the status at 1 and stores the transition id, the requesting user and a
        // JSON record of the action's fields.
        press(transition(list, 0, "Request Start"), AlertDialog.BUTTON_POSITIVE);
        Action door = ActionHelper.getInstance().queryForId(DOOR_ID);
        assertEquals(1L, (long) door.actionStatusCode);
        assertEquals(START_ID, door.requestTransitionId);
        assertEquals(100L, (long) door.requestTransitionByUserId);
        assertTrue(door.requestTransitionData, door.requestTransitionData.contains("\"ActionText\":\"Repair the fire door in hall B\""));
        // In the accept/reject dialog, the neutral button rejects and clears the request; the
        // positive button accepts, moving the action to status 2 and clearing the request as well.
        press(transition(list, 0, "Accept / Reject: Start"), AlertDialog.BUTTON_NEUTRAL);
        assertNull(ActionHelper.getInstance().queryForId(DOOR_ID).requestTransitionId);
        press(transition(list, 0, "Request Start"), AlertDialog.BUTTON_POSITIVE);
        press(transition(list, 0, "Accept / Reject: Start"), AlertDialog.BUTTON_POSITIVE);
        door = ActionHelper.getInstance().queryForId(DOOR_ID);
        assertEquals(2L, (long) door.actionStatusCode);
        assertNull(door.requestTransitionId);
    }

    @Test
    public void newActionIsValidatedSavedAndDeleted() {
        HomeActivity home = TestSession.loginToHome();
        ExpandableListView list = ActionsJobTest.openActions(home);
        // an existing action is only marked deleted, with its comments
        EditActionActivity door = openRow(home, list, 0);
        // The seeded door action is only flagged as deleted, and so is its comment.
        delete(door);
        assertTrue(ActionHelper.getInstance().queryForId(DOOR_ID).isDeleted);
        assertTrue(ActionHistoryCommentsHelper.getInstance().select(DOOR_ID).get(0).isDeleted);

        Shadows.shadowOf(home).clickMenuItem(R.id.newAction);
        EditActionActivity edit = Robolectric.buildActivity(EditActionActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.actionTextValue)).setText("Fit a door stop");
        // Saving with only the text filled in shows the mandatory fields toast and keeps the
        // editor open until group, auditee and category are picked.
        Shadows.shadowOf(edit).clickMenuItem(1);
        assertEquals(edit.getString(R.string.toastFillAllMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.groupRow).performClick();
        TestSession.pickFromFilterDialog(edit, "Head Office");
        edit.findViewById(R.id.auditeeRow).performClick();
        TestSession.pickFromFilterDialog(edit, "Warehouse East");
        edit.findViewById(R.id.actionCategoryRow).performClick();
        TestSession.pickFromFilterDialog(edit, "Preventive");
        // The cost centre value is stored as the custom field with template id 521, which is read
        // back below.
        costCentre(edit).setText("CC-42");
        Shadows.shadowOf(edit).clickMenuItem(1);
        TestSession.waitFor(edit::isFinishing, 5000);
        String id = Shadows.shadowOf(edit).getResultIntent().getStringExtra(EditActionActivity.RESULT_ACTION_ID);
        Action created = ActionHelper.getInstance().queryForId(id);
        // A created action is flagged new, has status 1, creator 100, category id 2 from the
        // "Preventive" pick, and the workflow id expected for it.
        assertTrue(created.isNew);
        assertEquals(1L, (long) created.actionStatusCode);
        assertEquals("6b1f0c2e-0d7a-4c61-9a55-1f3a2b7c9d01", created.actionWorkflowId);
        assertEquals(100L, (long) created.createdByUserId);
        assertEquals(2L, (long) created.actionCategoryId);

        assertEquals("CC-42", ActionCustomFieldHelper.getInstance().getByTmplIdAndAction(521L, id).actionCustomFieldValue);

        // a new action is removed, with its custom fields
        EditActionActivity reopened = Robolectric.buildActivity(EditActionActivity.class,
                new EditActionActivity.Builder().setActionId(id).buildIntent(home)).setup().get();
        assertEquals("CC-42", costCentre(reopened).getText().toString());
        // Unlike the seeded action, a new action is removed outright, together with its custom
        // field value.
        delete(reopened);
        assertNull(ActionHelper.getInstance().queryForId(id));
        assertNull(ActionCustomFieldHelper.getInstance().getByTmplIdAndAction(521L, id));
    }

    /** The field ids of the action's history entries, in the order Changes holds them. */
    private static String history(Action action) throws Exception {
        // Each entry's HistoryFieldID is appended with a trailing space, so entries 53 then 52
        // give "53 52 ", matching HISTORY.
        JSONArray changes = new JSONArray(action.changes);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < changes.length(); i++) {
            out.append(changes.getJSONObject(i).getInt("HistoryFieldID")).append(' ');
        }
        return out.toString();
    }

    /** Taps the quick sync on the sync screen, confirms it and waits until it has succeeded. */
    private static void quickSync(HomeActivity home) {
        // Replacing the container with a fresh SyncFragment and committing at once makes its view
        // available straight away.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SyncFragment()).commitNow();
        SyncFragment sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The earlier sync time is kept, so the wait ends only once this sync has finished, not
        // because an older sync was already done.
        Date before = CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK);
        sync.getView().findViewById(R.id.syncQuick).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> !sync.isSyncInProcess()
                && !Objects.equals(before, CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK)), 60000);
        assertEquals(SyncStatus.SUCCESS, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));
    }

    static EditActionActivity openRow(HomeActivity home, ExpandableListView list, int group) {
        // performItemClick takes a flat list position, so the packed position of child 0 in the
        // group is converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        return Robolectric.buildActivity(EditActionActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The "Cost centre" custom field that the seed gives every action, placed last. */
    private static EditText costCentre(EditActionActivity edit) {
        // Takes the last child of the editor root and then that child's last view, which is the
        // text field; the helper depends on this layout order.
        ViewGroup root = edit.findViewById(R.id.editActionRoot);
        ViewGroup field = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        return (EditText) field.getChildAt(field.getChildCount() - 1);
    }

    private static void delete(EditActionActivity edit) {
        // Menu item 2 is delete; it asks for confirmation, which is accepted here.
        Shadows.shadowOf(edit).clickMenuItem(2);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    /** Taps the options of the first row of the group, then the entry with the title; returns its dialog. */
    static AlertDialog transition(ExpandableListView list, int group, String title) {
        // Waits until the list is enabled before building a row from the adapter.
        TestSession.waitFor(list::isEnabled, 5000);
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
        // The options button is the row's last child; Robolectric then finds the popup menu it
        // opened.
        row.getChildAt(row.getChildCount() - 1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each menu item whose title matches is clicked through the popup's own listener.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        // The dialog appears asynchronously. The wait compares its title with the menu title minus
        // the "Accept / Reject: " prefix, so "Accept / Reject: Start" waits for a dialog titled
        // "Start".
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.replace("Accept / Reject: ", "").equals(String.valueOf(Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle())), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
