/*
 * Checks the events screen. Events are Audit rows created through AuditHelper and listed in an
 * ExpandableListView grouped by QTemplate. They are changed through each row's overflow popup or
 * narrowed through FilterActivity. openFilter builds FilterActivity from the intent HomeActivity
 * started for result. apply and deliver then take that pending request, return the filter's result
 * intent with RESULT_OK, and wait until the list is enabled and shows the expected count. DAO
 * helpers are reset before each test.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The events list grouped by form, its filter, mark for upload and delete. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {
    /**
     * One day in milliseconds, 86,400,000. Because the constant is a long, dueInDays * DAY is
     * computed in long. For example, 40 * DAY is 3,456,000,000, which would overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void resetHelpers() {
        // Runs before each test, ahead of the login the test performs.
        TestSession.resetDaoHelpers();
    }

    @Test
    public void eventsAreListedByFormMarkedForUploadAndDeleted() {
        HomeActivity home = TestSession.loginToHome();
        // Walk is on form 1 with group 10, and Truck check is on form 2 with no group. Both have
        // status 2.
        Audit walk = event("Walk", 1, "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01", 10L, 2L, 1);
        event("Truck check", 2, "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e03", null, 2L, 2);
        // A section and a question tied to Walk let the delete step check that the event's
        // children go with it.
        AuditQSection section = new AuditQSection();
        section.auditQSectionId = "walk-section";
        section.auditId = walk.auditId;
        AuditQSectionHelper.getInstance().create(section);
        AuditQuestion question = new AuditQuestion();
        question.auditQuestionId = "walk-question";
        question.auditId = walk.auditId;
        AuditQuestionHelper.getInstance().create(question);

        ExpandableListView list = openEvents(home);
        assertEquals("[Site Safety Inspection: Walk, Vehicle Check: Truck check]", shown(list).toString());

        // Marking for upload changes syncStatusCode from 2 to 4. It also moves modifiedDateTime
        // past the value event set one day back.
        menuAction(home, list, R.id.syncAction);
        Audit marked = AuditHelper.getInstance().queryForId(walk.auditId);
        assertEquals(4, marked.syncStatusCode);
        assertTrue(marked.modifiedDateTime.after(walk.modifiedDateTime));
        // Tapping the same item again finds it checked and turns the code back to 2, so the action
        // toggles.
        assertTrue(menuAction(home, list, R.id.syncAction).findItem(R.id.syncAction).isChecked());
        assertEquals(2, AuditHelper.getInstance().queryForId(walk.auditId).syncStatusCode);

        menuAction(home, list, R.id.deleteAudit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes after the confirm click, so the list is re-read until one row is
        // left.
        TestSession.waitFor(() -> shown(list).size() == 1, 10000);
        assertNull(AuditHelper.getInstance().queryForId(walk.auditId));
        assertTrue(AuditQSectionHelper.getInstance().queryForAll().isEmpty());
        assertTrue(AuditQuestionHelper.getInstance().queryForAll().isEmpty());
        assertEquals("[Vehicle Check: Truck check]", shown(list).toString());
    }

    @Test
    public void filterNarrowsTheListAndClearingRestoresIt() {
        HomeActivity home = TestSession.loginToHome();
        // Due in 1, 20 and 40 days. The first has group 10 and status 2, the second group 11 and
        // status 4, and the third no group and status 4.
        event("North, in progress", 1, "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01", 10L, 2L, 1);
        event("Truck, sub-group", 2, "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e03", 11L, 4L, 20);
        event("Warehouse, no group", 1, "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e02", null, 4L, 40);
        ExpandableListView list = openEvents(home);
        assertEquals(3, shown(list).size());

        FilterActivity filter = openFilter(home);
        filter.findViewById(R.id.auditeeValue).performClick();
        TestSession.pickFromFilterDialog(filter, "North Plant");
        // The auditee choice leaves only the first event.
        apply(home, filter, list, 1);
        assertEquals("[Site Safety Inspection: North, in progress]", shown(list).toString());

        // A group takes in the events of its sub-groups; the filter keeps the earlier choices until cleared.
        filter = openFilter(home);
        // clearFilter empties the form before the group is chosen.
        Shadows.shadowOf(filter).clickMenuItem(R.id.clearFilter);
        filter.findViewById(R.id.groupValue).performClick();
        TestSession.pickFromFilterDialog(filter, "Head Office");
        apply(home, filter, list, 2);

        filter = openFilter(home);
        // The status is added on top of the group choice kept from the last round, narrowing two
        // events to one.
        filter.findViewById(R.id.statusValue).performClick();
        TestSession.pickFromFilterDialog(filter, "In progress");
        apply(home, filter, list, 1);
        assertEquals("[Site Safety Inspection: North, in progress]", shown(list).toString());

        filter = openFilter(home);
        Shadows.shadowOf(filter).clickMenuItem(R.id.clearFilter);
        filter.findViewById(R.id.applyFilterButton).performClick();
        // Dates are added straight to the result intent instead of through the form's pickers. The
        // range from now plus 10 days to now plus 30 days takes in the event due in 20 days, but
        // not those due in 1 or 40.
        Intent dates = Shadows.shadowOf(filter).getResultIntent()
                .putExtra(FilterActivity.FROM_DATE, System.currentTimeMillis() + 10 * DAY)
                .putExtra(FilterActivity.TO_DATE, System.currentTimeMillis() + 30 * DAY);
        deliver(home, dates, list, 1);
        assertEquals("[Vehicle Check: Truck, sub-group]", shown(list).toString());

        filter = openFilter(home);
        Shadows.shadowOf(filter).clickMenuItem(R.id.clearFilter);
        // Clearing and applying brings all three events back.
        apply(home, filter, list, 3);
    }

    private static Audit event(String name, long form, String auditee, Long group, long status, int dueInDays) {
        // Every event starts with syncStatusCode 2. auditDate is set dueInDays ahead of now and
        // modifiedDateTime one day back, so a later change shows as a newer date. The stored Audit
        // is returned, and callers use its auditId for later lookups.
        Audit audit = new Audit();
        audit.auditName = name;
        audit.qTemplateId = form;
        audit.auditeeId = auditee;
        audit.groupId = group;
        audit.specificStatusID = status;
        audit.syncStatusCode = 2;
        // The product is a long because DAY is long, so large day counts do not overflow before
        // Date gets the value.
        audit.auditDate = new Date(System.currentTimeMillis() + dueInDays * DAY);
        audit.modifiedDateTime = new Date(System.currentTimeMillis() - DAY);
        AuditHelper.getInstance().create(audit);
        return audit;
    }

    private static ExpandableListView openEvents(HomeActivity home) {
        AuditsFragment events = (AuditsFragment) TestSession.tapHomeTile(home, HomeScreenItem.AUDITS);
        ExpandableListView list = events.requireView().findViewById(R.id.expandableList);
        // The adapter is set and the list re-enabled after loading, so the list is only returned
        // once both hold.
        TestSession.waitFor(() -> list.getExpandableListAdapter() != null && list.isEnabled(), 10000);
        return list;
    }

    /** "form: event" for each row, in list order. */
    private static List<String> shown(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each group is cast to QTemplate and each child to Audit. Rows come group by group, with
        // children in adapter order.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((QTemplate) adapter.getGroup(g)).qTemplateName + ": " + ((Audit) adapter.getChild(g, c)).auditName);
            }
        }
        return rows;
    }

    /** Opens the first row's overflow menu and taps the item; returns the menu. */
    private static android.view.Menu menuAction(HomeActivity home, ExpandableListView list, int item) {
        // The row view is built fresh with a null convertView, so it is not necessarily the one on
        // screen.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row.findViewById(R.id.overflowButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item, instead of clicking an item
        // in a shown popup.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return popup.getMenu();
    }

    private static FilterActivity openFilter(HomeActivity home) {
        Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        // Peeking leaves the request in the queue, so deliver can take it later with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(home).peekNextStartedActivityForResult();
        assertNotNull(started);
        // The filter screen is built from the exact intent home started, so it receives home's
        // current filter extras.
        return Robolectric.buildActivity(FilterActivity.class, started.intent).setup().get();
    }

    private static void apply(HomeActivity home, FilterActivity filter, ExpandableListView list, int expected) {
        filter.findViewById(R.id.applyFilterButton).performClick();
        // Applying must finish the filter screen, otherwise its result intent would not be final.
        assertTrue(filter.isFinishing());
        deliver(home, Shadows.shadowOf(filter).getResultIntent(), list, expected);
    }

    private static void deliver(HomeActivity home, Intent result, ExpandableListView list, int expected) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
        // receiveResult pairs the result with the intent home started, so home's result handler
        // runs as it would after a real return.
        Shadows.shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The list is disabled while reloading, so the count is read only once it is enabled
        // again.
        TestSession.waitFor(() -> list.isEnabled() && shown(list).size() == expected, 10000);
    }
}
