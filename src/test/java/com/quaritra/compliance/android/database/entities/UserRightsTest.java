/*
 * Logs in as the seed viewer through TestSession and checks the rights that come from user roles.
 * The viewer must hold only role 2, with the two view rights and none of RIGHTS. The auditor, read
 * through UserHelper, must hold only role 1 with every right in RIGHTS. A UserRole row that gives
 * the viewer role 1 has no effect until updateRoles reloads the roles. After the reload the role-1
 * rights are added and the view rights are kept. The app is released after the test.
 */
package com.quaritra.compliance.android.database.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.helpers.UserRoleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The rights of the seed users after a real login and initial sync: view only for viewer, all for auditor. */
@RunWith(RobolectricTestRunner.class)
public class UserRightsTest {
    /**
     * These are the nine rights the viewer must lack and the auditor must have; each assert uses
     * the right's name as its message, so a failure names the right.
     */
    private static final String[] RIGHTS = {"AllowCreateEvent", "AllowCompleteAudit", "AllowToBeAuditor",
            "AllowCreateAction", "AllowCreateFinding", "AllowEditFinding", "AllowDeleteFinding",
            "AllowAddActionForFinding", "IsMakeConfidential"};

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void viewerMayOnlyViewAuditorMayAllAndRolesReloadOnUpdate() {
        TestSession.loginToHomeAs("viewer", "View#2024");
        User viewer = CmoApplication.getInstance().getLoggedInUser();
        assertEquals("viewer", viewer.loginName);
        assertEquals(Collections.singleton(2L), viewer.getUsersSpecificRoles().keySet());
        assertTrue(viewer.isAllowTo("AllowViewAction"));
        assertTrue(viewer.isAllowTo("AllowViewFinding"));
        for (String right : RIGHTS) {
            assertFalse(right, viewer.isAllowTo(right));
        }
        // A right name that no role defines must also come back false.
        assertFalse(viewer.isAllowTo("AllowEverything"));

        User auditor = UserHelper.getInstance().getUser("auditor");
        assertEquals(Collections.singleton(1L), auditor.getUsersSpecificRoles().keySet());
        for (String right : RIGHTS) {
            assertTrue(right, auditor.isAllowTo(right));
        }

        // a second role adds its rights, once the roles are reloaded
        UserRole extra = new UserRole();
        // The row is written only to the database; the logged-in user object keeps the roles it
        // already loaded, so the next check still expects false.
        extra.userId = viewer.userId;
        extra.specificRoleId = 1L;
        UserRoleHelper.getInstance().create(extra);
        assertFalse(viewer.isAllowTo("AllowCreateFinding"));
        viewer.updateRoles();
        assertTrue(viewer.isAllowTo("AllowCreateFinding"));
        assertTrue(viewer.isAllowTo("AllowViewAction"));
    }
}
