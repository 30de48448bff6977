/*
 * Robolectric tests of the home screen reached after login. They check which tiles, drawer
 * entries, user name, roles dialog, bulletins and logos it shows, and how these follow the module
 * switches, the user's rights and bulletin end dates. A test changes the seed data through the
 * database helpers, then either builds a new HomeActivity or posts a RefreshHomeItemEvent on the
 * application event bus so the screen reads the data again. The names and text helpers read rows
 * by inflating each adapter view.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.Bulletin;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.BulletinHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.events.RefreshHomeItemEvent;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.utils.AppSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The home screen a user reaches after login. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Releases the logged-in app after every test.
     */
    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    /**
     * Inflates every row through getView and collects the text of the view with textId. A textId
     * of 0 means the row itself is the TextView, as in the drawer list.
     */
    static List<String> names(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(String.valueOf(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText()));
        }
        return names;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsModulesUserRolesAndBulletins() {
        HomeActivity home = TestSession.loginToHome();
        // Posts a refresh through the event bus before the tiles are read.
        CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
        ListView tiles = home.findViewById(android.R.id.list);

        // The default user sees seven tiles in this order; index 6 is Sync, whose status is
        // expected to start with "Last sync".
        assertEquals("[Audits, Actions, Findings, Auditees, Competences, Documents, Sync]",
                names(tiles, R.id.name).toString());
        assertTrue(names(tiles, R.id.status).get(6).startsWith("Last sync"));
        assertEquals("Anna Auditor", text(home.getWindow().getDecorView(), R.id.username));

        home.findViewById(R.id.showRoles).performClick();
        AlertDialog roles = ShadowAlertDialog.getLatestAlertDialog();
        // The roles dialog shows the user's roles as its message.
        assertEquals("Auditor", Shadows.shadowOf(roles).getMessage().toString());
        roles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListView bulletins = home.findViewById(R.id.bulletins);
        assertEquals(View.VISIBLE, bulletins.getVisibility());
        assertEquals("[Annual fire drill on 1 March.]", names(bulletins, R.id.bulletinText).toString());
        // Clicking a bulletin row opens a popup with the full text, which is read from the
        // application's latest popup window.
        bulletins.getAdapter().getView(0, null, bulletins).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Annual fire drill on 1 March.", text(popup.getContentView(), R.id.popupTextView));
        popup.dismiss();

        // Tapping the Actions tile is expected to show an ActionsFragment.
        assertTrue(TestSession.tapHomeTile(home, HomeScreenItem.ACTIONS) instanceof ActionsFragment);
    }

    /** Tiles and drawer follow the module switches and the user's rights; past bulletins are hidden. */
    @Test
    public void tilesFollowModulesRightsAndBulletinDates() throws Exception {
        // The first login only prepares the app. The account added next is the one expected on the
        // HomeActivity built below.
        TestSession.loginToHome();
        CmoApplication.getAccountProvider().addAccount("viewer", "View#2024");
        ModuleAccessibility modules = ModuleAccessibilityHelper.getInstance().get();
        // Turns off both module switches and writes them back, so the Actions and Competences
        // entries are expected to be missing from the tiles and the drawer.
        modules.isShowActionsTab = false;
        modules.isShowCompetence = false;
        ModuleAccessibilityHelper.getInstance().update(modules);
        for (Bulletin bulletin : BulletinHelper.getInstance().queryForAll()) {
            // Moves every bulletin's end date one second into the past, so none is current and the
            // bulletins list is expected to be GONE.
            bulletin.endDate = new Date(System.currentTimeMillis() - 1000);
            BulletinHelper.getInstance().update(bulletin);
        }

        Document document = DocumentHelper.getInstance().queryForAll().get(0);
        // Gives the first document a path and a local file; the Documents tile is then expected to
        // read "1 document".
        document.documentPath = "procedure.txt";
        document.localFilePath = "/tmp/procedure.txt";
        DocumentHelper.getInstance().update(document);
        // Copies the logo resource into the logo directory and stores its name under
        // applicationLogo. The application logo then loads as a bitmap while the company logo
        // stays empty. Files.copy fails if logo.png already exists there.
        Files.copy(getClass().getResourceAsStream("/seed/files/logo.png"),
                new File(StorageService.getInstance().getLogoDir(), "logo.png").toPath());
        new AppSharedPreferences(RuntimeEnvironment.getApplication()).setStringPrefs("applicationLogo", "logo.png");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView tiles = home.findViewById(android.R.id.list);
        // the viewer may not be an auditor: no events
        assertEquals("[Findings, Auditees, Documents, Sync]", names(tiles, R.id.name).toString());
        // Index 2 is Documents in the four-tile list above.
        assertEquals("1 document", names(tiles, R.id.status).get(2));
        assertTrue(((ImageView) home.findViewById(R.id.applicationLogo)).getDrawable() instanceof BitmapDrawable);
        assertNull(((ImageView) home.findViewById(R.id.companyLogo)).getDrawable());
        assertEquals("Victor Viewer", text(home.getWindow().getDecorView(), R.id.username));
        assertEquals("[Home, Findings, Auditees, Documents, Sync, Settings, Log out]",
                names(home.findViewById(R.id.drawerListItems), 0).toString());
        assertEquals(View.GONE, home.findViewById(R.id.bulletins).getVisibility());

        // self assessments on the device bring events back, even with the event tab off
        User viewer = CmoApplication.getInstance().getLoggedInUser();
        // Turns on self assessments on the device for the viewer and turns the event tab off.
        // After the refresh, Audits is expected to come back as the first tile and as drawer entry
        // 1, right after Home.
        viewer.selfAssessmentsOnPda = true;
        UserHelper.getInstance().update(viewer);
        modules.isShowEventTab = false;
        ModuleAccessibilityHelper.getInstance().update(modules);
        CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
        assertEquals("[Audits, Findings, Auditees, Documents, Sync]", names(tiles, R.id.name).toString());
        assertEquals("Audits", names(home.findViewById(R.id.drawerListItems), 0).get(1));
    }
}
