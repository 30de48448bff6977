/*
 * Checks document sync and the documents screen. A documents sync stores files under the documents
 * directory and logos under the logo directory. The screen lists folders, links and online
 * documents, navigates with breadcrumbs, and opens each kind with its own intent.
 * loginDownloadingDocuments logs in while accepting the download offer, and rows and tap read and
 * click the list by each item's FileFolder name. Some tests change Document rows through
 * DocumentHelper before opening the screen, so the fragment loads the changed data. tearDown
 * releases the app after each test.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.LoginActivity;
import com.quaritra.compliance.android.gui.activities.OnlineDocumentActivity;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.interfaces.FileFolder;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;
import com.quaritra.compliance.android.utils.AppSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Documents and logos come down from the server stand-in and open from the documents screen. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    /** Logs in and says yes to the document download offer. */
    static HomeActivity loginDownloadingDocuments() {
        // Singletons are reset before the login screen opens, so this login does not reuse
        // instances from an earlier one.
        TestSession.resetSingletons();
        LoginActivity login = TestSession.openLogin().get();
        TestSession.typeCredentials(login, TestSession.LOGIN, TestSession.PASSWORD);
        // The wait condition doubles as an action. On each poll it accepts any showing alert whose
        // title starts with Download. The wait ends once login has started its next activity.
        TestSession.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()).startsWith("Download")) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Robolectric's getNextStartedActivity takes the intent off the queue, so a later call
            // would not see it again.
            return Shadows.shadowOf(login).getNextStartedActivity() != null;
        }, 180000);
        // HomeActivity is built with a default intent rather than the one login started.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to FileFolder. Its folder or file name is compared, not
            // its toString.
            names.add(((FileFolder) list.getAdapter().getItem(i)).getFileFolderName());
        }
        return names;
    }

    static void tap(ListView list, String name) {
        // A name that is not listed gives index -1, which is passed on to the click unchecked.
        int i = rows(list).indexOf(name);
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
    }

    @Test
    public void documentsSyncDownloadsFilesAndLogos() {
        HomeActivity home = TestSession.loginToHome();
        // Document 1 has no local path before the sync, so any path it has afterwards came from
        // this sync.
        assertNull(DocumentHelper.getInstance().queryForId(1L).getLocalPath());
        SyncFragment sync = SyncJobTest.openSync(home);
        sync.getView().findViewById(R.id.syncDocs).performClick();
        // The docs sync first asks for confirmation.
        SyncJobTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second alert then offers the download. The test waits for its title, then accepts it.
        TestSession.waitFor(() -> String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
                .startsWith("Download 4"), 60000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sync's outcome is read from the settings' last status for SyncType.DOCS.
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.DOCS) == SyncStatus.SUCCESS, 60000);

        File documents = StorageService.getInstance().getDocumentsDir();
        for (long id : new long[]{1, 3, 4}) {
            // Ids 1, 3 and 4 must each point to an existing file inside the documents directory.
            // The path serves as the assertion message, so a failure shows it.
            String path = DocumentHelper.getInstance().queryForId(id).getLocalPath();
            assertTrue(path, path.startsWith(documents.getPath()) && new File(path).isFile());
        }
        // a file the server does not have stays without a local path
        assertNull(DocumentHelper.getInstance().queryForId(5L).getLocalPath());
        assertNotNull(CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.DOCS));
        AppSharedPreferences prefs = new AppSharedPreferences(home);
        // The logo file names are read from shared preferences under applicationLogo and
        // companyLogo, and both files must exist in the logo directory.
        assertTrue(new File(StorageService.getInstance().getLogoDir(), prefs.getStringPrefs("applicationLogo")).isFile());
        assertTrue(new File(StorageService.getInstance().getLogoDir(), prefs.getStringPrefs("companyLogo")).isFile());
    }

    @Test
    public void browseFoldersAndOpenDocuments() {
        HomeActivity home = loginDownloadingDocuments();
        DocumentsFragment fragment = (DocumentsFragment) TestSession.tapHomeTile(home, HomeScreenItem.DOCUMENTS);
        ListView list = fragment.getView().findViewById(R.id.documentsList);
        LinearLayout crumbs = fragment.getView().findViewById(R.id.breadCrumbsContainer);
        // The root holds one folder, one link and one online document, in that list order.
        assertEquals(List.of("Procedures", "Company policy site", "Site handbook"), rows(list));

        tap(list, "Procedures");
        assertEquals(List.of("Archive", "Fire safety procedure"), rows(list));
        tap(list, "Archive");
        assertEquals(List.of("Inspection report 2023"), rows(list));
        // Three crumbs: the root plus the two folders opened.
        assertEquals(3, crumbs.getChildCount());

        // a pdf opens in a pdf viewer through the FileProvider
        android.content.ComponentName viewer = new android.content.ComponentName("pdf.viewer", "Viewer");
        // The shadow package manager gets an activity that answers ACTION_VIEW for
        // application/pdf, so the pdf tap has a handler to resolve to.
        Shadows.shadowOf(home.getPackageManager()).addActivityIfNotPresent(viewer);
        Shadows.shadowOf(home.getPackageManager()).addIntentFilterForActivity(viewer, viewerFilter());
        tap(list, "Inspection report 2023");
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        // The content URI's authority is the package name plus .provider, which is the
        // FileProvider the file is shared through.
        assertEquals(home.getPackageName() + ".provider", open.getData().getAuthority());

        // the home crumb goes back to the root; a link opens the browser, an online document its screen
        crumbs.getChildAt(0).performClick();
        // Clicking the home crumb leaves only that crumb and shows the root list again.
        assertEquals(1, crumbs.getChildCount());
        tap(list, "Company policy site");
        // The link opens with its address as the intent data.
        assertEquals("https://example.com/policy", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
        tap(list, "Site handbook");
        Intent online = Shadows.shadowOf(home).getNextStartedActivity();
        // The started intent is handed to a built OnlineDocumentActivity. That activity shows the
        // document in a WebView, the first child of its content view.
        OnlineDocumentActivity screen = Robolectric.buildActivity(OnlineDocumentActivity.class, online).setup().get();
        assertEquals("Site handbook", screen.getTitle().toString());
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String html = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML given to the WebView must keep the sections in order, include the published
        // text and leave out the draft text.
        assertTrue(html, html.indexOf("Site access") < html.indexOf("Emergency")
                && html.contains("Sign in at the gate.") && !html.contains("Draft access rules")
                && html.contains("Call 112"));
    }

    @Test
    public void deletedLinkIsNotListedAtTheRoot() {
        HomeActivity home = loginDownloadingDocuments();
        // the server has deleted the link
        Document link = DocumentHelper.getInstance().queryForId(2L);
        // The row is only updated, not removed, so the root list must drop the link on the
        // isDeleted flag.
        link.isDeleted = true;
        DocumentHelper.getInstance().update(link);
        DocumentsFragment fragment = (DocumentsFragment) TestSession.tapHomeTile(home, HomeScreenItem.DOCUMENTS);
        assertEquals(List.of("Procedures", "Site handbook"), rows(fragment.getView().findViewById(R.id.documentsList)));
    }

    private static android.content.IntentFilter viewerFilter() {
        // Builds an ACTION_VIEW filter for application/pdf. CATEGORY_DEFAULT is added because an
        // implicit startActivity only resolves to activities that declare it.
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        try {
            filter.addDataType("application/pdf");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            // The checked MIME type exception is wrapped as unchecked, so the helper needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Test
    public void missingFileToastAndNothingPendingFetchesNothing() throws Exception {
        HomeActivity home = TestSession.loginToHome();
        // a root file whose local copy is gone shows the missing-file toast
        Document handbook = DocumentHelper.getInstance().queryForId(3L);
        // Clearing onlineDocument makes the handbook open as a local file, and the empty local
        // path leaves no file to open.
        handbook.onlineDocument = false;
        handbook.setLocalPath("");
        DocumentHelper.getInstance().update(handbook);
        DocumentsFragment fragment = (DocumentsFragment) TestSession.tapHomeTile(home, HomeScreenItem.DOCUMENTS);
        tap(fragment.getView().findViewById(R.id.documentsList), "Site handbook");
        // The toast text is compared through getString, so the check does not hang on one
        // language.
        assertEquals(home.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());

        // with no document left to download, the documents sync asks nothing and fetches no file
        for (Document document : DocumentHelper.getInstance().queryForAll()) {
            document.isDeleted = true;
            DocumentHelper.getInstance().update(document);
        }
        // Back leaves the documents screen before sync is opened.
        home.onBackPressed();
        SyncFragment sync = SyncJobTest.openSync(home);
        sync.getView().findViewById(R.id.syncDocs).performClick();
        AlertDialog confirm = SyncJobTest.latestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.DOCS) == SyncStatus.SUCCESS, 60000);
        // The DOCS status can read SUCCESS before the fragment ends its run, so the test also
        // waits for the run to stop before it looks at files.
        TestSession.waitFor(() -> !sync.isSyncInProcess(), 10000);
        File[] files = StorageService.getInstance().getDocumentsDir().listFiles();
        // File.listFiles returns null when the directory does not exist, so both null and empty
        // mean nothing was fetched.
        assertTrue(files == null || files.length == 0);
        // The latest alert must not be a download offer, because nothing was pending.
        assertFalse(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("Download"));
    }
}
