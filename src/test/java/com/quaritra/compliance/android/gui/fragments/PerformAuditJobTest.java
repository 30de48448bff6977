/*
 * Robolectric tests that create and perform events for seed forms 1 and 2 on two seed auditees.
 * They walk pages, answer questions, copy sections, complete and sync events, and use the
 * question's references and clear. openNewEvent builds a NewAuditActivity with an auditee and a
 * template, as a form answer would, waits for it to finish and then takes the PerformAuditFragment
 * from the home container; openEvent instead opens an event from the events list. Most steps end
 * in idle() so that dialogs, fragment transactions and posted UI work settle before the next
 * check. Answers are checked on screen by their text and in the database through storedAnswers.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Perform an event created for a seed form and auditee, and the question extras. */
@RunWith(RobolectricTestRunner.class)
public class PerformAuditJobTest {
    /**
     * Seed auditee ids passed to NewAuditActivity; these tests use NORTH_PLANT with template 1 and
     * TRUCK with template 2.
     */
    public static final String NORTH_PLANT = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01";
    static final String TRUCK = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e03";

    /** Creates the event from the events list as a form answer does (NewAuditActivity, create at once); the list opens it. */
    public static PerformAuditFragment openNewEvent(HomeActivity home, long template, String auditee) {
        idle(); // the last event's screen may still be going back to the list
        // Shows the events list first unless it is already in the container, so the created event
        // opens from that list.
        if (!(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuditsFragment)) {
            showEvents(home);
        }
        Intent intent = new NewAuditActivity.Builder().setAuditeeId(auditee)
                .setQTemplate(template).setFormResponseTransitionCode(0).build(home);
        NewAuditActivity newAudit = Robolectric.buildActivity(NewAuditActivity.class, intent).setup().get();
        // The activity finishes once the event is created, and only then is the perform screen
        // looked for; 20000 is the limit handed to waitFor.
        TestSession.waitFor(newAudit::isFinishing, 20000);
        return performShown(home);
    }

    /** Opens the first open event of the first form from a new events list. */
    static PerformAuditFragment openEvent(HomeActivity home) {
        // Polls until the first group has an open event, because the list fills asynchronously.
        ExpandableListView list = showEvents(home).getView().findViewById(R.id.expandableList);
        TestSession.waitFor(() -> openChild(list) >= 0, 10000);
        // Flat position 0 is the first group's header, so this assumes the group is expanded with
        // its children right after it.
        list.performItemClick(null, 1 + openChild(list), 0); // the open event of the form
        return performShown(home);
    }

    static AuditsFragment showEvents(HomeActivity home) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The wait requires a different fragment that is an AuditsFragment, so an AuditsFragment
        // shown before the replace is not mistaken for the new one.
        AuditsFragment.replaceWithFragment(home.getSupportFragmentManager(), R.id.container);
        TestSession.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != shown
                && home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AuditsFragment, 10000);
        return (AuditsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static PerformAuditFragment performShown(HomeActivity home) {
        // Waits for the perform screen, then idles so its view and first page are built before the
        // view is asserted.
        TestSession.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PerformAuditFragment, 10000);
        idle();
        PerformAuditFragment perform = (PerformAuditFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(perform.getView());
        return perform;
    }

    /** The first event of the first group that is not completed, or -1 while the list has none. */
    static int openChild(ExpandableListView list) {
        // Returns -1 while the adapter is unset or has no groups, which keeps openEvent's wait
        // polling.
        if (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0) return -1;
        for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(0); child++) {
            // An event counts as open while completedDateTime is null.
            if (((Audit) list.getExpandableListAdapter().getChild(0, child)).completedDateTime == null) return child;
        }
        return -1;
    }

    public static void idle() {
        // Three passes give work posted during one pass, such as a dialog shown from a
        // transaction, a chance to run in the next pass.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        // Uses an exact contentEquals match on the CharSequence, so a label with extra characters
        // is not found; the first match in depth-first order is returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        // findText returns null when no view shows the text, so this click then fails with a
        // NullPointerException.
        findText(root, text).performClick();
        idle();
    }

    /**
     * The current page title from qSectionName, for example "1 General".
     */
    static String page(PerformAuditFragment perform) {
        return ((TextView) perform.getView().findViewById(R.id.qSectionName)).getText().toString();
    }

    static Map<Long, String> storedAnswers(Audit audit) {
        Map<Long, String> values = new HashMap<>();
        // Maps each answer id to its stored value; if an id occurs twice, the later row wins.
        for (AuditAnswer a : AuditAnswerHelper.getInstance().getByAudit(audit.auditId)) values.put(a.answerId, a.getAnswerValue());
        return values;
    }

    static ReferencesDialogFragment openReferences(HomeActivity home, PerformAuditFragment perform) {
        // Opens the question overflow PopupMenu and calls its listener directly with the
        // references item. After idling, the dialog is looked up by tag, so the result is null if
        // it was never shown.
        perform.getView().findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.referencesMenuItem));
        idle();
        return (ReferencesDialogFragment) home.getSupportFragmentManager().findFragmentByTag(ReferencesDialogFragment.TAG);
    }

    /** Links the document "Company policy site", picked from the documents screen, to the first question. */
    static void linkPolicySite(HomeActivity home, PerformAuditFragment perform) {
        // Select in the references dialog offers a list. Item 2 is expected to lead to the
        // documents screen, since a DocumentsFragment is read from the container next; tapping the
        // document there links it.
        openReferences(home, perform).getDialog().findViewById(R.id.selectButton).performClick();
        idle();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        DocumentsFragment documents = (DocumentsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        DocumentsJobTest.tap(documents.getView().findViewById(R.id.documentsList), "Company policy site");
        idle();
    }

    static void button(AlertDialog dialog, int which) {
        // Presses the button of the given kind, then idles so that what the press posts has run.
        dialog.getButton(which).performClick();
        idle();
    }


    @Test
    public void performEvent() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 1L, NORTH_PLANT);
        assertEquals("1 General", page(perform));
        // Kept so the stored answers can be queried by this event's id after the save.
        Audit audit = perform.getAuditBundle().getAudit();

        // Answering Yes to the mandatory first question lets Next move on to page 2.
        click(perform.getView(), "Yes");
        perform.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("2 Fire safety", page(perform));

        // section list: set the checked section to comply
        perform.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        // The info item opens the section list in a PopupWindow, which is read back from the
        // application shadow.
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sections = popup.getContentView().findViewById(R.id.sections);
        // Row 1 is the second section; its checkbox is ticked before setToComply is pressed.
        View row = sections.getAdapter().getView(1, null, sections);
        find(row, CheckBox.class).performClick();
        popup.getContentView().findViewById(R.id.setToComply).performClick();
        idle();
        // setToComply is followed by two confirmations, and both positive buttons are pressed.
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        perform.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        idle();
        // After the save, answers 1011, 1041 and 1071 are expected to be stored as Checked.
        Map<Long, String> stored = storedAnswers(audit);
        assertEquals("Checked", stored.get(1011L));
        assertEquals("Checked", stored.get(1041L));
        assertEquals("Checked", stored.get(1071L));

        perform.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        idle();
        // Completing while the signature is unanswered lists it in a dialog and leaves
        // completedDateTime null.
        AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Inspector's signature]", java.util.Arrays.toString(Shadows.shadowOf(mandatory).getItems()));
        assertNull(AuditHelper.getInstance().queryForId(audit.auditId).completedDateTime);
    }

    @Test
    public void mandatoryQuestionHoldsNextUnlessCompanyAllows() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 1L, NORTH_PLANT);
        // The company flag is changed in memory after the event is open, and Next is then checked
        // against it.
        CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections = false;

        // Next stays on page 1, and the dialog lists the unanswered mandatory question.
        perform.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("1 General", page(perform));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Are walkways clear of obstructions?]", java.util.Arrays.toString(Shadows.shadowOf(dialog).getItems()));

        click(perform.getView(), "Yes");
        perform.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("2 Fire safety", page(perform));
    }

    /** The save dialog and the keep-responses warning, re-created, close themselves; the event stays open. */
    @Test
    public void recreatedSaveAndKeepResponsesDialogsClose() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 1L, NORTH_PLANT);
        click(perform.getView(), "Yes");
        // Back with unsaved answers shows the save dialog. recreateDialog rebuilds it as after a
        // configuration change, and the rebuilt dialog is expected to remove itself.
        home.onBackPressed();
        idle();
        TestSession.recreateDialog(home, "SaveAuditDialog");
        assertNull(home.getSupportFragmentManager().findFragmentByTag("SaveAuditDialog"));

        perform.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sections = popup.getContentView().findViewById(R.id.sections);
        find(sections.getAdapter().getView(1, null, sections), CheckBox.class).performClick();
        popup.getContentView().findViewById(R.id.setToComply).performClick();
        idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The keep-responses warning, rebuilt the same way, is also expected to remove itself,
        // while the event still moves on to page 2.
        TestSession.recreateDialog(home, "KeepExistingResponsesDialog");
        assertNull(home.getSupportFragmentManager().findFragmentByTag("KeepExistingResponsesDialog"));
        perform.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("2 Fire safety", page(perform));
    }

    /** Completes a truck check whose mileage (answer 2021) is copied to the next one; returns the event. */
    static Audit completeTruckCheck(HomeActivity home) {
        // Answer 2021 is marked to copy its value from the previous event and written back before
        // the event is created.
        Answer mileage = AnswerHelper.getInstance().queryForId(2021L);
        mileage.copyValueFromPrevious = true;
        AnswerHelper.getInstance().update(mileage);
        PerformAuditFragment perform = openNewEvent(home, 2L, TRUCK);
        // The copy prompt is expected with the online message here; it is dismissed, so nothing is
        // copied.
        AlertDialog copyPrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.previousFormMessageOnline), Shadows.shadowOf(copyPrompt).getMessage().toString());
        copyPrompt.dismiss();

        click(perform.getView(), "Yes");
        // The first EditText on the page is taken to be the mileage field.
        find(perform.getView(), EditText.class).setText("12345");
        perform.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        idle();
        // After completion is confirmed, the app is expected to ask for a sync; that dialog is
        // left open for the caller to answer.
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.performAuditScreenRequestPerformSync),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return perform.getAuditBundle().getAudit();
    }

    @Test
    public void completeStampsStatusAndQueuesUploadThenNextEventCopiesPreviousValue() {
        HomeActivity home = TestSession.loginToHome();
        Audit audit = completeTruckCheck(home);
        Audit stored = AuditHelper.getInstance().queryForId(audit.auditId);
        assertNotNull(stored.completedDateTime);
        // Sync status code 4 and specific status code 5 are the values expected for a completed
        // event waiting to be uploaded.
        assertEquals(4, stored.syncStatusCode);
        assertEquals((Long) SpecificAuditStatusHelper.getInstance().getStatusByCode(5L).specificAuditStatusId, stored.specificStatusID);
        assertEquals("12345", storedAnswers(audit).get(2021L));
        // Declining the sync keeps the completed event on the device, so the next check finds its
        // values offline.
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        // the next event for the same truck and form offers the last completed values (found on the device)
        nextTruckCheckCopiesMileage(home, R.string.previousFormMessageOffline);
    }

    /** Opens the next truck check, accepts the copy prompt (of the given text) and waits for the copied mileage. */
    static void nextTruckCheckCopiesMileage(HomeActivity home, int prompt) {
        PerformAuditFragment next = openNewEvent(home, 2L, TRUCK);
        AlertDialog copyPrompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt text shows where the previous values came from; accepting it must bring 12345
        // onto the page.
        assertEquals(home.getString(prompt), Shadows.shadowOf(copyPrompt).getMessage().toString());
        button(copyPrompt, AlertDialog.BUTTON_POSITIVE);
        TestSession.waitFor(() -> findText(next.getView(), "12345") != null, 10000);
    }

    /** Sync now uploads the completed event and removes it here; the next one takes its values from the server. */
    @Test
    public void previousValuesComeFromTheServerOnceTheEventIsUploaded() {
        HomeActivity home = TestSession.loginToHome();
        Audit audit = completeTruckCheck(home);
        // Resetting the last quick sync status makes the wait for SUCCESS below depend on the sync
        // started here.
        CmoApplication.getSettings().setSyncStatus(SyncType.QUICK, SyncStatus.UNKNOWN);
        // Accepting the sync request starts the sync.
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK) == SyncStatus.SUCCESS, 60000);
        // After acceptance the container is expected to hold the sync screen.
        SyncFragment sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        TestSession.waitFor(() -> !sync.isSyncInProcess(), 10000);
        // The uploaded event is gone from the device, so the next copy has to come from the
        // server, as the online prompt text shows.
        assertNull(AuditHelper.getInstance().queryForId(audit.auditId));

        nextTruckCheckCopiesMileage(home, R.string.previousFormMessageOnline);
    }

    /** Sections that allow it are copied after themselves and saved; an event left without sections warns and is deleted. */
    @Test
    public void copySectionsAndEventWithoutSections() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 2L, TRUCK);
        Audit audit = perform.getAuditBundle().getAudit();
        TextView copy = perform.getView().findViewById(R.id.copy);
        // The page after the first is "1.1 Trailer", whose copy label reads "Add a trailer".
        perform.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals("1.1 Trailer", page(perform));
        assertEquals("Add a trailer", copy.getText().toString());
        copy.performClick();
        idle();
        assertEquals(home.getString(R.string.section_copied), ShadowToast.getTextOfLatestToast());
        // The copy goes right after the current section and becomes the page shown, numbered 1.2.
        assertEquals("1.2 Trailer", page(perform));

        // the whole vehicle, with its two trailers, goes after it
        perform.jumpToSection(0, null);
        // Jumps back to the first section, the vehicle, whose copy label is "Add a vehicle".
        idle();
        assertEquals("Add a vehicle", copy.getText().toString());
        copy.performClick();
        idle();
        assertEquals("2 Vehicle", page(perform));
        perform.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        idle();
        // For example, vehicle 1 with trailers 1.1 and 1.2, plus the copied vehicle 2 with its two
        // trailers, gives 3 + 3 = 6 stored sections.
        assertEquals(6, AuditQSectionHelper.getInstance().getByAuditId(audit.auditId).size());

        // Leaves the perform screen before its sections are deleted under it.
        home.getSupportFragmentManager().popBackStackImmediate();
        // a form whose sections the device does not hold
        AuditQSectionHelper.getInstance().deleteByAudit(audit.auditId);
        QSectionHelper.getInstance().delete(QSectionHelper.getInstance().getByQtemplate(2L));
        openEvent(home);
        // Several dialogs may have been shown, so the warning is picked by its message from all
        // shown dialogs.
        AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && home.getString(R.string.popupDetailsAudit).equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()))).findFirst().get();
        button(warning, AlertDialog.BUTTON_POSITIVE);
        // Confirming the warning deletes the event.
        assertNull(AuditHelper.getInstance().queryForId(audit.auditId));
    }

    /** A completed event's question keeps its linked references viewable, read-only, from the question menu. */
    @Test
    public void completedEventShowsReferencesReadOnly() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 2L, TRUCK);
        // The reference is linked while the event is still open; after completion the test checks
        // that it can only be viewed.
        linkPolicySite(home, perform);

        click(perform.getView(), "Yes");
        find(perform.getView(), EditText.class).setText("12345");
        perform.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(perform.getAuditBundle().getAudit().isCompleted());

        ReferencesDialogFragment references = openReferences(home, perform);
        assertNotNull(references);
        // On a completed event the select button is expected to be GONE, while the linked row is
        // still listed.
        assertEquals(View.GONE, references.getDialog().findViewById(R.id.selectButton).getVisibility());
        ListView linked = references.getDialog().findViewById(R.id.referencesList);
        View row = linked.getAdapter().getView(0, null, linked);
        assertEquals("Company policy site", ((TextView) row.findViewById(R.id.referenceText)).getText().toString());
    }

    /** A rotation re-creates the event screen on the same in-memory event; pages re-created without their section leave. */
    @Test
    public void rotationKeepsTheEventInMemory() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 1L, NORTH_PLANT);
        click(perform.getView(), "Yes");
        AuditBundle bundle = perform.getAuditBundle();

        // recreate returns a new HomeActivity; the perform fragment found there by tag must hold
        // the very same AuditBundle object.
        HomeActivity again = TestSession.recreate(home);
        idle();
        assertSame(bundle, ((PerformAuditFragment) again.getSupportFragmentManager().findFragmentByTag(PerformAuditFragment.TAG)).getAuditBundle());
        // Every SectionFragment left after re-creation must show a section that is in that bundle.
        for (Fragment page : again.getSupportFragmentManager().getFragments()) {
            assertTrue(!(page instanceof SectionFragment) || bundle.getAuditSectionsList().contains(((SectionFragment) page).getSection()));
        }
    }

    /** The answer's jump, the question menu's references and clear, and leaving with unsaved changes. */
    @Test
    public void questionExtras() {
        HomeActivity home = TestSession.loginToHome();
        PerformAuditFragment perform = openNewEvent(home, 1L, NORTH_PLANT);
        // walkways is the first question of the first section.
        AuditQuestion walkways = perform.getAuditBundle().getQuestions(perform.getAuditBundle().getAuditSectionsList().get(0)).get(0);

        // Answering No is expected to start the finding editor at once.
        click(perform.getView(), "No");
        Intent jump = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(FindingActivity.class.getName(), jump.getComponent().getClassName());

        ReferencesDialogFragment references = openReferences(home, perform);
        // Create in the references dialog offers choices; item 0 is expected to start
        // EditActionActivity for a result.
        references.getDialog().findViewById(R.id.createButton).performClick();
        idle();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(EditActionActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        references.dismiss();

        // link a document picked from the documents screen, then remove the reference
        linkPolicySite(home, perform);
        // After linkPolicySite, exactly one reference is linked to walkways.
        assertEquals(1, perform.getAuditBundle().getReferencesByAuditQuestionID(walkways.auditQuestionId, true).size());
        references = openReferences(home, perform);
        ListView linked = references.getDialog().findViewById(R.id.referencesList);
        View row = linked.getAdapter().getView(0, null, linked);
        assertEquals("Company policy site", ((TextView) row.findViewById(R.id.referenceText)).getText().toString());
        // Removing the row and confirming leaves walkways with no linked reference.
        row.findViewById(R.id.referenceRemoveItemButton).performClick();
        idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, perform.getAuditBundle().getReferencesByAuditQuestionID(walkways.auditQuestionId, true).size());
        references.dismiss();

        // re-created as after a rotation, the references close themselves instead of failing on their lost bundle
        openReferences(home, perform);
        // TestSession.recreateDialog rebuilds the references dialog the way the comment above
        // says.
        TestSession.recreateDialog(home, ReferencesDialogFragment.TAG);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(ReferencesDialogFragment.TAG));

        // Clear comes from the same overflow menu; after confirming, every answer of walkways must
        // be unanswered in the bundle.
        perform.getView().findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.clear));
        idle();
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        for (AuditAnswerWrapper answer : perform.getAuditBundle().getAnswers(walkways)) {
            assertTrue(answer.answerId + " cleared", !answer.isAnswered());
        }

        // Back with the cleared answers not yet saved is expected to show the SaveAuditDialog.
        home.onBackPressed();
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("SaveAuditDialog"));
    }
}
