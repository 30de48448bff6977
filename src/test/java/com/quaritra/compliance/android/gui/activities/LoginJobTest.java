package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1, J2: a new user logs in against the server stand-in, the initial sync fills the tables, home opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() {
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
        TestSession.waitFor(() -> {
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            if (offer != null && offer.isShowing() && offer.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            return Shadows.shadowOf(login).peekNextStartedActivity() != null;
        }, 60000);

        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSession.LOGIN, CmoApplication.getAccountProvider().getLogin());
        assertEquals(TestSession.PASSWORD, CmoApplication.getAccountProvider().getPassword());
        assertNotNull(CmoApplication.getInstance().getUser_2());
        assertFalse(AuditeeHelper.getInstance().queryForAll().isEmpty());
        assertFalse(QTemplateHelper.getInstance().queryForAll().isEmpty());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithError() {
        LoginActivity login = TestSession.openLogin().get();
        TestSession.typeCredentials(login, TestSession.LOGIN, "wrong");
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);

        assertEquals(login.getString(R.string.loginScreenError),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(CmoApplication.getAccountProvider().getLogin());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        LoginActivity login = TestSession.openLogin().get();
        login.findViewById(R.id.loginButton).performClick();

        EditText user = login.findViewById(R.id.loginLogin);
        assertEquals(login.getString(R.string.loginScreenEmptyLogin), String.valueOf(user.getError()));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
