/*
 * These tests drive LoginActivity through typed credentials, the background login and the sync
 * that follows. They then read what the flow leaves behind: the next started intent, the account
 * provider, the logged-in user and the helper tables. TestSession singletons are reset before each
 * test and the app is released after it. companies waits for the company list to appear after
 * credentials are typed, and reachHome polls, answering the document offer each round, until an
 * activity start is queued. A company must be picked from that list before reachHome can succeed,
 * and syncFirst answers the changed-login warning that a second login raises.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.gui.dialogs.SyncServerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * A new user logs in against the server stand-in, the initial sync fills the tables, home opens;
 * a login of two companies picks one; another login syncs the local data first.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
        // Runs before each test so that account, settings and helper singletons set by an earlier
        // test do not leak into this one.
        TestSession.resetSingletons();
    }

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void goodLoginSyncsAndOpensHome() {
        LoginActivity login = TestSession.openLogin().get();
        TestSession.typeCredentials(login, TestSession.LOGIN, TestSession.PASSWORD);
        // Polls with a limit of 60000. Each round, a shown dialog that has a negative button is
        // declined so the flow does not stay blocked on it. The loop ends once an activity start
        // is queued.
        TestSession.waitFor(() -> {
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            if (offer != null && offer.isShowing() && offer.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            // peek does not consume the queued intent, so getNextStartedActivity below can still
            // read it.
            return Shadows.shadowOf(login).peekNextStartedActivity() != null;
        }, 60000);

        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSession.LOGIN, CmoApplication.getAccountProvider().getLogin());
        assertEquals(TestSession.PASSWORD, CmoApplication.getAccountProvider().getPassword());
        // The user, auditee and template tables are filled by the initial sync, which must have
        // finished before home starts.
        assertNotNull(CmoApplication.getInstance().getLoggedInUser());
        assertFalse(AuditeeHelper.getInstance().queryForAll().isEmpty());
        assertFalse(QTemplateHelper.getInstance().queryForAll().isEmpty());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithError() {
        LoginActivity login = TestSession.openLogin().get();
        TestSession.typeCredentials(login, TestSession.LOGIN, "wrong");
        // The refused login ends in a shown dialog, so the test waits for that instead of for an
        // activity start.
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);

        assertEquals(login.getString(R.string.loginScreenError),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is started and no login is stored after a refused password.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(CmoApplication.getAccountProvider().getLogin());
    }

    /** A server URL that is not the server's API (the version call is refused) gives the connection error, not a hang. */
    @Test
    public void wrongServerPathShowsTheConnectionError() {
        LoginActivity login = TestSession.openLogin().get();
        ((EditText) login.findViewById(R.id.loginServerUrl)).setText(TestSession.serverUrl() + "/wrong");
        ((EditText) login.findViewById(R.id.loginLogin)).setText(TestSession.LOGIN);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(TestSession.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);

        assertEquals(login.getString(R.string.toastSyncServerConnectionProblem),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(CmoApplication.getAccountProvider().getLogin());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        LoginActivity login = TestSession.openLogin().get();
        // With all fields empty the click is checked locally; no activity is started.
        login.findViewById(R.id.loginButton).performClick();

        EditText user = login.findViewById(R.id.loginLogin);
        // getError returns a CharSequence; String.valueOf turns a missing error into "null", which
        // then fails the comparison.
        assertEquals(login.getString(R.string.loginScreenEmptyLogin), String.valueOf(user.getError()));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    /** The seed consultant has accounts in two companies: the searchable list shows both, the sync runs with the picked one. */
    @Test
    public void loginOfTwoCompaniesPicksOneAndSyncsWithItsAccount() {
        LoginActivity login = TestSession.openLogin().get();
        TestSession.typeCredentials(login, "consultant", "Consult#2024");
        // Credentials of the two-company login; companies waits until the list layout is visible.
        ListView companies = companies(login);
        assertEquals(2, companies.getAdapter().getCount());
        ((EditText) login.findViewById(R.id.loginCompanySearch)).setText("field");
        TestSession.waitFor(() -> companies.getAdapter().getCount() == 1, 10000);
        // Index 0 of the filtered list is the only remaining company.
        companies.performItemClick(null, 0, 0);
        reachHome(login);

        // The picked company's id, 2, becomes the master company in settings.
        assertEquals(2L, CmoApplication.getSettings().getMasterCompany());
        // the server hands each account its own company
        assertEquals("Quaritra Field Services Ltd", CmoApplication.getInstance().getCompany().companyName);
    }

    /** Another login: "Sync first" sends the event marked for upload with the stored account, then logs the new one in. */
    @Test
    public void syncFirstUploadsTheOldLoginsEventThenLogsTheNewOneIn() {
        TestSession.loginToHome();
        // Builds an event row as the first login, so that "Sync first" has something to upload.
        // auditeeId is the same seed auditee id used in NewEventJobTest.
        Audit event = new Audit();
        event.auditName = "Walk";
        event.qTemplateId = 1;
        event.auditeeId = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01";
        event.groupId = 10L;
        event.specificStatusID = 2L;
        event.syncStatusCode = 4;
        // The chained assignment gives the audit date and the modified time the same instant.
        event.auditDate = event.modifiedDateTime = new Date();
        AuditHelper.getInstance().create(event);
        LoginActivity login = TestSession.openLogin().get();
        // a sync that fails (a token the server does not know) shows its error and keeps the data
        PreferenceManager.getDefaultSharedPreferences(login).edit().putString("serverAccessToken", "unknown0token")
                .putLong("serverAccessTokenExpiredDate", System.currentTimeMillis() + 3600000L).commit();
        syncFirst(login);
        // The failure is matched on the dialog's title, syncError, and not on its message.
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && login.getString(R.string.syncError)
                .equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 30000);
        // After the failed sync the old login is still stored and the local event is still
        // present.
        assertEquals(TestSession.LOGIN, CmoApplication.getAccountProvider().getLogin());
        assertNotNull(AuditHelper.getInstance().queryForId(event.auditId));

        // Dismissing the error dialog and removing the expiry entry lets the next attempt run a
        // sync that succeeds.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        PreferenceManager.getDefaultSharedPreferences(login).edit().remove("serverAccessTokenExpiredDate").commit();
        syncFirst(login);
        // The list is unfiltered here, so index 1 is the second company offered.
        companies(login).performItemClick(null, 1, 1);
        reachHome(login);

        assertEquals("consultant", CmoApplication.getInstance().getLoggedInUser().loginName);
        assertEquals("Quaritra Field Services Ltd", CmoApplication.getInstance().getCompany().companyName);
        // the dropped database got the event back from the server
        assertEquals("Walk", AuditHelper.getInstance().queryForId(event.auditId).auditName);
    }

    /** Types the consultant's login, which asks first (the text fits a changed login), and taps "Sync first". */
    private static void syncFirst(LoginActivity login) {
        TestSession.typeCredentials(login, "consultant", "Consult#2024");
        // The warning is found by the dialog fragment's simple class name used as its tag.
        String tag = SyncServerDialogFragment.class.getSimpleName();
        TestSession.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000);
        // The fragment's dialog is cast to AlertDialog so its buttons and message can be read.
        AlertDialog warning = (AlertDialog) ((SyncServerDialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals(login.getString(R.string.warningNewServer), Shadows.shadowOf(warning).getMessage().toString());
        // Checks that the warning text mentions a login, since this path is reached by a changed
        // login.
        assertTrue(login.getString(R.string.warningNewServer).contains("login"));
        // The neutral button is the "Sync first" choice.
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /** The company list, once the server's answer shows it. */
    private static ListView companies(LoginActivity login) {
        // Waits up to 60000 for the company layout to become visible, which happens only once the
        // server's answer has been shown.
        TestSession.waitFor(() -> login.findViewById(R.id.loginCompaniesLayout).getVisibility() == View.VISIBLE, 60000);
        return login.findViewById(R.id.loginCompanies);
    }

    private static void reachHome(LoginActivity login) {
        // The document offer is answered on every poll, since it can appear at any point during
        // the sync. The limit is 120000.
        TestSession.waitFor(() -> {
            TestSession.answerDocumentOffer();
            return Shadows.shadowOf(login).peekNextStartedActivity() != null;
        }, 120000);
        // getNextStartedActivity consumes the intent that peek only looked at while polling.
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
