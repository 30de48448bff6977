/*
 * These tests drive NewAuditActivity, started from the home events list, from a plain intent and
 * from a form answer through NewAuditActivity.Builder. They check the audit, party and class rows
 * written through the database helpers. open, pick, recreate and perform each wait until the
 * loading dialog has gone or the progress bar has hidden. This lets the next step see loaded data.
 * TestSession.resetDaoHelpers runs before each test, and the static status list of
 * SpecificAuditStatusHelper is cleared after it.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A new event from a form for an auditee, from the events list or from a form answer. */
@RunWith(RobolectricTestRunner.class)
public class NewEventJobTest {
    /**
     * Ids of two seed auditees, the ones shown as "North Plant" and "Truck 12-AB-34" in the
     * assertions.
     */
    private static final String NORTH_PLANT = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01";
    private static final String TRUCK = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e03";

    @Before
    public void resetHelpers() {
        // Runs before each test so its helpers start over with their state reset.
        TestSession.resetDaoHelpers();
    }

    @After
    public void forgetStatuses() {
        // statuses is a static field. Clearing it keeps a status list read in one test, or emptied
        // by incompleteFormIsRefused, from carrying into the next test.
        SpecificAuditStatusHelper.statuses = null;
    }

    @Test
    public void newEventIsStoredAndOpenedForPerforming() {
        HomeActivity home = TestSession.loginToHome();
        // The events tile opens the events list, whose newAction menu item starts the form.
        TestSession.tapHomeTile(home, HomeScreenItem.AUDITS);
        Shadows.shadowOf(home).clickMenuItem(R.id.newAction);
        NewAuditActivity form = open(Shadows.shadowOf(home).getNextStartedActivity());
        pick(form, R.id.auditeeRow, "North Plant");
        // The forms' classes load in the background; the class row shows only once they are in.
        TestSession.waitFor(() -> !((Map<?, ?>) ReflectionHelpers.getField(form, "qTemplateClassesByQTemplateId")).isEmpty(), 10000);
        pick(form, R.id.qTemplateRow, "Site Safety Inspection");
        // The returned list is read before the tick, so neither class is marked yet.
        assertEquals("Scheduled maintenance, Incident follow-up", tickClass(form, "Incident follow-up"));
        // With one class ticked, the summary text reads "1 category type selected".
        assertEquals("1 category type selected", ((TextView) form.findViewById(R.id.categoryTypeValue)).getText().toString());
        // Another form offers its own classes, none ticked; reopening keeps the tick.
        pick(form, R.id.qTemplateRow, "Answer types");
        assertEquals("Calibration check, Operator training", tickClass(form, "Operator training"));
        // "none" matches no class, so nothing new is ticked. The "*" shows that the earlier tick
        // was kept when the dialog reopened.
        assertEquals("Calibration check, *Operator training", tickClass(form, "none"));
        // One user is ticked as a party involved and two users for the email list.
        form.findViewById(R.id.partiesInvolvedRow).performClick();
        checkUser(form, "Anna Auditor");
        form.findViewById(R.id.emailToRow).performClick();
        checkUser(form, "Anna Auditor", "Victor Viewer");
        ((EditText) form.findViewById(R.id.titleValue)).setText("North Plant walk");
        // Performing saves the event and finishes the form.
        Shadows.shadowOf(form).clickMenuItem(R.id.perform);
        TestSession.waitFor(form::isFinishing, 10000);

        // Reads the single audit the save wrote.
        Audit audit = AuditHelper.getInstance().queryForAll().get(0);
        assertEquals("North Plant walk", audit.auditName);
        assertEquals(NORTH_PLANT, audit.auditeeId);
        // Template id 3 is the last form picked ("Answer types"), not the first one.
        assertEquals(3L, audit.qTemplateId);
        assertEquals(2, audit.syncStatusCode);
        assertTrue(audit.isNew);
        // The stored status is the one whose code is 4, the in-progress status.
        assertEquals(SpecificAuditStatusHelper.getInstance().getStatusByCode(4L).specificAuditStatusId, (long) audit.specificStatusID);
        // User id 100 is the logged-in user: the creator of the event and its only party.
        assertEquals(Long.valueOf(100L), audit.createdByUserId);
        // The two ticked users' addresses are joined with ";" in list order.
        assertEquals("anna.auditor@example.com;victor.viewer@example.com", audit.uponCompleteEmailTo);
        List<AuditPartyInvolved> parties = AuditPartyInvolvedHelper.getInstance().queryForAll();
        assertEquals(1, parties.size());
        assertEquals(100L, parties.get(0).userId);
        assertEquals(audit.auditId, parties.get(0).auditId);
        // Of the form's two classes only the ticked one is written, none of the first form's.
        List<AuditClassCategory> classes = AuditClassCategoryHelper.getInstance().queryForAll();
        assertEquals(1, classes.size());
        // Only class id 4, the one ticked on the second form, is written for this audit.
        assertEquals(Long.valueOf(4L), classes.get(0).qTemplateClassId);
        assertEquals(audit.auditId, classes.get(0).auditId);
        // Once the form closes, home swaps in PerformAuditFragment for the new event.
        TestSession.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof PerformAuditFragment, 10000);
    }

    @Test
    public void incompleteFormIsRefused() {
        TestSession.loginToHome();
        // Makes the title mandatory for the current company, in memory only.
        CmoApplication.getInstance().getCompany().isAuditTitleMandatory = true;
        NewAuditActivity form = open(new Intent(CmoApplication.getInstance(), NewAuditActivity.class));
        // With nothing filled in, the save is refused with a toast and the auditee header turns
        // red.
        perform(form);
        assertEquals(form.getString(R.string.toastFillAllMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.auditeeHeader)).getCurrentTextColor());

        pick(form, R.id.auditeeRow, "North Plant");
        pick(form, R.id.qTemplateRow, "Site Safety Inspection");
        // Resetting the toast record makes the next check read only the toast from this attempt.
        ShadowToast.reset();
        perform(form);
        assertEquals(form.getString(R.string.toastFillAllMandatoryFields), ShadowToast.getTextOfLatestToast());
        // With the auditee and form picked, the empty title is now the marked field.
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.titleHeader)).getCurrentTextColor());

        // Neither the in-progress (4) nor the scheduled (8) status exists: nothing is stored.
        ((EditText) form.findViewById(R.id.titleValue)).setText("Walk");
        // Deletes every status and clears the cached list, so the lookup reads the empty table.
        SpecificAuditStatusHelper.getInstance().delete(SpecificAuditStatusHelper.getInstance().queryForAll());
        SpecificAuditStatusHelper.statuses = null;
        perform(form);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // Without a status, an error dialog is shown; no audit is stored and the form stays open.
        assertEquals(form.getString(R.string.auditStatusNotFound), Shadows.shadowOf(error).getMessage().toString());
        assertTrue(AuditHelper.getInstance().queryForAll().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formAnswerPrefillsAndLocksTheFields() {
        TestSession.loginToHome();
        // Creates the form answer that the new event is linked to. Its id, "form-answer", is what
        // builder passes as the form response.
        AuditAnswer answer = new AuditAnswer();
        answer.auditAnswerId = "form-answer";
        answer.auditId = "parent-audit";
        answer.auditQuestionId = "parent-question";
        answer.answerText = "Vehicle form";
        answer.guidanceInfo = "";
        answer.modifiedDateTime = new java.util.Date();
        AuditAnswerHelper.getInstance().create(answer);

        // Code 1: the auditee and form are filled in and locked, nothing is created yet.
        NewAuditActivity locked = open(builder(1).build(CmoApplication.getInstance()));
        assertEquals("Truck 12-AB-34", ((TextView) locked.findViewById(R.id.auditeeValue)).getText().toString());
        assertEquals("Vehicle Check", ((TextView) locked.findViewById(R.id.qTemplateValue)).getText().toString());
        assertFalse(locked.findViewById(R.id.auditeeValue).isEnabled());
        assertEquals(View.GONE, locked.findViewById(R.id.groupRow).getVisibility());
        // With this code nothing is saved until the user performs.
        assertTrue(AuditHelper.getInstance().queryForAll().isEmpty());

        // Code 0: the event is created at once and the answer points to it.
        NewAuditActivity auto = open(builder(0).build(CmoApplication.getInstance()));
        TestSession.waitFor(auto::isFinishing, 10000);
        Audit audit = AuditHelper.getInstance().queryForAll().get(0);
        assertEquals(TRUCK, audit.auditeeId);
        assertEquals(2L, audit.qTemplateId);
        // The form answer's value becomes the new audit's id, which links the answer to the event.
        assertEquals(audit.auditId, AuditAnswerHelper.getInstance().queryForId("form-answer").getAnswerValue());
    }

    /** A rotation while a pick list, the category or the users dialog is open closes it; the form stays usable. */
    @Test
    public void openDialogsCloseWhenTheFormIsRecreated() {
        TestSession.loginToHome();
        // Keeps the controller so that recreate can simulate a rotation on the same activity.
        ActivityController<NewAuditActivity> controller = Robolectric.buildActivity(NewAuditActivity.class,
                new NewAuditActivity.Builder().setAuditeeId(TRUCK).setQTemplate(2L).build(CmoApplication.getInstance())).setup();
        TestSession.waitFor(() -> !LoadingProgressDialog.getInstance().isLoaderShowing(), 10000);
        // Opens the form pick list, which is then closed by the recreation.
        controller.get().findViewById(R.id.qTemplateRow).performClick();
        NewAuditActivity form = recreate(controller);
        // No "filter" fragment survives the recreation, and picking again still works on the new
        // instance.
        assertNull(form.getSupportFragmentManager().findFragmentByTag("filter"));
        pick(form, R.id.qTemplateRow, "Vehicle Check");

        // The class row appears only once the picked form's classes have loaded.
        TestSession.waitFor(() -> form.findViewById(R.id.categoryTypeRow).getVisibility() == View.VISIBLE, 10000);
        form.findViewById(R.id.categoryTypeRow).performClick();
        NewAuditActivity again = recreate(controller);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("categoryClass"));
        TestSession.waitFor(() -> again.findViewById(R.id.categoryTypeRow).getVisibility() == View.VISIBLE, 10000);
        again.findViewById(R.id.categoryTypeRow).performClick();
        // Runs the pending transaction so the class dialog fragment can be found by its tag.
        again.getSupportFragmentManager().executePendingTransactions();
        assertTrue(((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("categoryClass")).getDialog().isShowing());
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("categoryClass")).dismiss();

        again.findViewById(R.id.partiesInvolvedRow).performClick();
        // The users dialog is added asynchronously, so its fragment is waited for.
        TestSession.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("multiChoiceDialog") != null, 5000);
        NewAuditActivity third = recreate(controller);
        // Idles the looper before checking that the users dialog is gone from the new instance.
        ShadowLooper.idleMainLooper();
        assertNull(third.getSupportFragmentManager().findFragmentByTag("multiChoiceDialog"));
        // Opening the users dialog again must still work after the rotation.
        third.findViewById(R.id.partiesInvolvedRow).performClick();
        TestSession.waitFor(() -> third.getSupportFragmentManager().findFragmentByTag("multiChoiceDialog") != null, 5000);
    }

    /**
     * Commits pending transactions first, so any dialog just opened is attached when recreate
     * runs.
     */
    private static NewAuditActivity recreate(ActivityController<NewAuditActivity> controller) {
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // recreate yields a new activity instance. Callers must use the returned form, not the
        // previous reference.
        NewAuditActivity form = controller.recreate().get();
        TestSession.waitFor(() -> !LoadingProgressDialog.getInstance().isLoaderShowing(), 10000);
        return form;
    }

    /**
     * transition is passed to setFormResponseTransitionCode. Tests use 1 for the prefilled locked
     * form and 0 for immediate creation.
     */
    private static NewAuditActivity.Builder builder(int transition) {
        NewAuditActivity.Builder builder = new NewAuditActivity.Builder()
                .setAuditeeId(TRUCK).setQTemplate(2L).setFormResponseTransitionCode(transition);
        builder.setFromFormResponse("form-answer");
        return builder;
    }

    private static NewAuditActivity open(Intent intent) {
        // setup runs create, start and resume before the loading wait.
        NewAuditActivity form = Robolectric.buildActivity(NewAuditActivity.class, intent).setup().get();
        TestSession.waitFor(() -> !LoadingProgressDialog.getInstance().isLoaderShowing(), 10000);
        return form;
    }

    private static void pick(NewAuditActivity form, int row, String text) {
        form.findViewById(row).performClick();
        // The row click opens a filter dialog, and TestSession chooses the entry with the given
        // text from it.
        TestSession.pickFromFilterDialog(form, text);
        TestSession.waitFor(() -> !LoadingProgressDialog.getInstance().isLoaderShowing(), 10000);
    }

    private static void perform(NewAuditActivity form) {
        Shadows.shadowOf(form).clickMenuItem(R.id.perform);
        // The progress bar returning to GONE marks the end of the save attempt, whether it was
        // refused or went through.
        TestSession.waitFor(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
    }

    /**
     * Ticks the class in the class dialog and closes it with OK. Returns the classes offered, a
     * ticked one marked with "*". The class row must be shown, as a user can click only that.
     */
    private static String tickClass(NewAuditActivity form, String name) {
        assertEquals(View.VISIBLE, form.findViewById(R.id.categoryTypeRow).getVisibility());
        form.findViewById(R.id.categoryTypeRow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the ListView of classes.
        ListView list = (ListView) Shadows.shadowOf(dialog).getView();
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter. Its checkbox state is read before any
            // click here, so a "*" shows the state from earlier calls.
            View row = list.getAdapter().getView(i, null, list);
            String type = ((TextView) row.findViewById(R.id.type)).getText().toString();
            // For example, classes A (unticked) and B (ticked earlier) give "A, *B".
            offered.append(i > 0 ? ", " : "").append(((CheckBox) row.findViewById(R.id.checkBox)).isChecked() ? "*" : "").append(type);
            if (name.equals(type)) {
                // Clicking the built row's checkbox records the tick that OK then applies.
                row.findViewById(R.id.checkBox).performClick();
            }
        }
        // OK applies the ticks, and idling lets the dialog close and the summary update.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return offered.toString();
    }

    /** Ticks the users in the open users dialog (parties involved, email to) and closes it with Done. */
    private static void checkUser(NewAuditActivity form, String... names) {
        TestSession.waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("multiChoiceDialog") != null, 5000);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("multiChoiceDialog")).getDialog();
        ListView list = (ListView) Shadows.shadowOf(dialog).getView();
        // Subtracting the footer count keeps the loop to user rows only.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.checked)).setChecked(true);
            }
        }
        // The neutral button is Done, which applies the ticks and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }
}
