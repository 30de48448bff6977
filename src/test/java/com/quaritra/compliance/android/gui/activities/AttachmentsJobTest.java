/*
 * Drives AttachmentsActivity under Robolectric for findings, actions and event questions. Shared
 * helpers log in with a faked device, open the screen by builder intent, and simulate the camera,
 * the canvas and the link dialog. They also drain the queue of activities started for a result.
 * The tests cover a photo and a link on a finding that a quick sync uploads, and the action media
 * kinds with cancel, empty-input and delete cases plus the action's change history. They also
 * cover the restore of a drawn-over photo when an event's changes are discarded, read-only mode,
 * JSON escaping of a quoted link title, and the camera permission request. Each screen's outcome
 * is read from its shadow's result code and result intent extras after onBackPressed.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;


import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.fragments.PerformAuditJobTest;
import com.quaritra.compliance.android.gui.fragments.SyncFragment;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.List;

/** Attachments and hyperlinks of findings, actions and event questions. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsJobTest {

    /**
     * Entity ids passed to open; the tests expect rows with these ids to be present once the
     * session has logged in.
     */
    static final String FINDING = "f1d1a5e0-7c3b-4d2a-8e91-0a1b2c3d4f01";
    static final String ACTION = "a7d3c1e0-4b2f-4e8a-9c61-0f1e2d3c4b01";

    /** The device: a camera, mounted storage, and the permissions the user granted. */
    static HomeActivity loginWithDevice() {
        HomeActivity home = TestSession.loginToHome();
        // The permissions are granted before any screen opens, so taps go straight to the capture
        // intents; grantingThePermissionsOpensTheCamera leaves this helper out to reach the
        // request path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return home;
    }

    /** The next activity the app started for a result (skipping plain starts). */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Plain startActivity calls are recorded with request code -1, so they are skipped. Each
        // call removes entries from the shadow's queue, and null comes back once the queue is
        // empty.
        ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && next.requestCode == -1) {
            next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    static AttachmentsActivity open(AttachmentsActivity.AttachEntityType type, String id, boolean readOnly) {
        Intent intent = new AttachmentsActivity.Builder().setEntityType(type).setEntityID(id)
                .setReadOnly(readOnly).buildIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AttachmentsActivity.class, intent).setup().get();
    }

    /** Taps the camera button; the camera app writes a photo behind the FileProvider uri and returns OK. */
    static void takePhoto(AttachmentsActivity screen) throws Exception {
        screen.findViewById(R.id.imageCapture).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The FileProvider uri path is /external_files/ followed by the path under
        // getExternalFilesDir, so removing that prefix gives the file the camera app is expected
        // to fill.
        File file = new File(screen.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 JPEG is written so the stored attachment is a decodable, non-empty
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sending the result back with the same intent matches the pending request, so the
        // screen's onActivityResult handles it.
        Shadows.shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Writes another picture over the image file, as the canvas does when the user draws and saves. */
    static void draw(String path) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG output differs byte-wise from the camera's JPEG, which lets the tests detect
            // that the file was overwritten.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
    }

    /** The question menu's attachments entry opens the screen for the event question, request 107. */
    static ShadowActivity.IntentForResult attachFromQuestionMenu(HomeActivity home, PerformAuditFragment perform) {
        perform.getView().findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the attach item, as a tap on that
        // entry would call it.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.attach));
        ShadowActivity.IntentForResult attach = nextForResult(home);
        // The home activity must start the attachments screen with request code 107, which is the
        // code the event screen later receives the result under.
        assertEquals(107, attach.requestCode);
        return attach;
    }

    /** Taps "link", types title and URL into the dialog and taps OK; returns the dialog. */
    static AlertDialog addLink(AttachmentsActivity screen, String title, String url) {
        screen.findViewById(R.id.link).performClick();
        // Idling the main looper lets the dialog appear before it is fetched, and the second idle
        // runs the work posted by the OK button.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        // The fields are taken in view order, so the first EditText must be the title and the
        // second the URL.
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(title);
        fields.get(1).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Walks the view tree depth first and keeps the EditTexts in layout order.
     */
    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void photoAndLinkOnAFindingAreSavedAndUploadedBySync() throws Exception {
        HomeActivity home = loginWithDevice();
        // as the finding editor starts it (EditFindingFragment.onAttachmentsRowClicked)
        AttachmentsActivity screen = open(AttachmentsActivity.AttachEntityType.FINDING, FINDING, false);

        takePhoto(screen);
        addLink(screen, "Procedure", "https://example.org/procedure");
        ListView list = screen.findViewById(R.id.attachments);
        // The list now holds two rows, the photo and the hyperlink.
        assertEquals(2, list.getAdapter().getCount());
        // a tap on the link opens it in the browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/procedure")), browser);
        // The test does not assume a row order; it checks whether item 0 is the hyperlink to find
        // the link's position.
        int link = ((AttachmentWrapper) list.getAdapter().getItem(0)).isHyperlink() ? 0 : 1;
        list.performItemClick(null, link, 0);
        assertEquals("https://example.org/procedure", Shadows.shadowOf(screen).getNextStartedActivity().getDataString());
        screen.onBackPressed();
        // Going back returns OK with the finding id and one new id each in the attachments list
        // and the hyperlinks list.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(FINDING, result.getStringExtra(AttachmentsActivity.EXTRA_ENTITY_ID));
        assertEquals(1, result.getStringArrayListExtra(AttachmentsActivity.NEW_ATTACHMENTS).size());
        assertEquals(1, result.getStringArrayListExtra(AttachmentsActivity.NEW_HYPERLINKS).size());

        // The quick sync is started from SyncFragment. The last sync time is read before the
        // dialog is confirmed, so the wait ends only after a newer time is stored and no sync is
        // still running.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new SyncFragment()).commitNow();
        SyncFragment sync = (SyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        sync.getView().findViewById(R.id.syncQuick).performClick();
        Date before = CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> !sync.isSyncInProcess()
                && !Objects.equals(before, CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK)), 60000);
        assertEquals(SyncStatus.SUCCESS, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));

        FindingAttachment photo = FindingAttachmentHelper.getInstance().queryForAll().get(0);
        assertEquals(FINDING, photo.findingId);
        // After the sync, the attachment's attachmentPath is no longer empty.
        assertFalse("the file went to the server", photo.attachmentPath.isEmpty());
        assertEquals("Procedure", FindingHyperlinkHelper.getInstance().queryForAll().get(0).getTitle());
    }

    @Test
    public void mediaKindsCancelRefusalDeleteAndActionHistory() throws Exception {
        loginWithDevice();
        AttachmentsActivity screen = open(AttachmentsActivity.AttachEntityType.ACTION, ACTION, false);
        ListView list = screen.findViewById(R.id.attachments);

        // a cancelled camera and an empty URL store nothing; back without changes cancels
        screen.findViewById(R.id.imageCapture).performClick();
        ShadowActivity.IntentForResult camera = nextForResult(screen);
        Shadows.shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = addLink(screen, "No address", " ");
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertEquals(0, list.getAdapter().getCount());

        // video asks for one minute at most
        screen.findViewById(R.id.videoCapture).performClick();
        ShadowActivity.IntentForResult video = nextForResult(screen);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        // The video request limits recording to 60 seconds; it is then cancelled, so no video is
        // stored.
        assertEquals(60, video.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Shadows.shadowOf(screen).receiveResult(video.intent, Activity.RESULT_CANCELED, null);

        // audio: the app's recorder writes the file it was given and returns OK
        screen.findViewById(R.id.recordAudio).performClick();
        ShadowActivity.IntentForResult audio = nextForResult(screen);
        assertEquals(AudioCaptureActivity.class.getName(), audio.intent.getComponent().getClassName());
        // The recorder intent carries its output file in EXTRA_OUTPUT; three bytes are written
        // there before OK so the stored file exists.
        Uri audioFile = audio.intent.getParcelableExtra(AudioCaptureActivity.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(audioFile.getPath()).toPath(), new byte[]{1, 2, 3});
        Shadows.shadowOf(screen).receiveResult(audio.intent, Activity.RESULT_OK, null);

        // gallery: a picked file is copied in; a pick without data is dropped
        screen.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(screen);
        // The gallery opens a chooser. The first OK has an intent with no data and is ignored; the
        // second one points at a two-byte PDF in the cache directory.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        File picked = new File(screen.getCacheDir(), "report.pdf");
        java.nio.file.Files.write(picked.toPath(), new byte[]{4, 5});
        screen.findViewById(R.id.gallery).performClick();
        pick = nextForResult(screen);
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Two attachments are stored, the audio file and the PDF, and each is copied into an
        // attachments folder that exists on disk.
        List<ActionAttachment> stored = ActionAttachmentHelper.getInstance().getByAction(ACTION, false);
        assertEquals(2, stored.size());
        assertEquals(2, list.getAdapter().getCount());
        for (ActionAttachment a : stored) {
            assertTrue(new File(a.getLocalFilePath()).exists());
            assertTrue(a.getLocalFilePath().contains("/attachments/"));
        }
        // The test polls the action row for up to 10000 ms until its changes text mentions the
        // picked file.
        TestSession.waitFor(() -> {
            Action action = ActionHelper.getInstance().queryForId(ACTION);
            return action.changes != null && action.changes.contains("report.pdf");
        }, 10000);

        // a file with no app to view it says so; the picked PDF is a document, not an image to draw on
        list.performItemClick(null, 0, 0);
        assertEquals(screen.getString(R.string.applicationNotFound), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        list.performItemClick(null, 1, 1);
        assertEquals(screen.getString(R.string.applicationNotFound), ShadowToast.getTextOfLatestToast());
        // The PDF's stored row must carry attachment type code 5.
        assertTrue(stored.stream().anyMatch(a -> a.getLocalFilePath().endsWith(".pdf") && a.getAttachmentTypeCode() == 5));

        // delete: the row is marked deleted and reported as removed
        View row = list.getAdapter().getView(0, null, list);
        ((ViewGroup) row).getChildAt(2).performClick();
        assertEquals(1, ActionAttachmentHelper.getInstance().getByAction(ACTION, false).size());
        screen.onBackPressed();
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        // The result reports one removed id and still lists both added ids, including the one just
        // deleted.
        assertEquals(1, result.getStringArrayListExtra(AttachmentsActivity.REMOVED_ATTACHMENTS).size());
        assertEquals(2, result.getStringArrayListExtra(AttachmentsActivity.NEW_ATTACHMENTS).size());

        // A screen that is reopened and left without changes returns RESULT_CANCELED.
        AttachmentsActivity unchanged = open(AttachmentsActivity.AttachEntityType.ACTION, ACTION, false);
        unchanged.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(unchanged).getResultCode());
    }

    /** An event question's photo comes back to the event (107); discarding the event's changes undoes a drawing on it. */
    @Test
    public void eventQuestionPhotoAndDrawingRevertedOnDiscard() throws Exception {
        HomeActivity home = loginWithDevice();
        PerformAuditFragment perform = PerformAuditJobTest.openNewEvent(home, 1L, PerformAuditJobTest.NORTH_PLANT);
        ShadowActivity.IntentForResult attach = attachFromQuestionMenu(home, perform);
        AttachmentsActivity screen = Robolectric.buildActivity(AttachmentsActivity.class, attach.intent).setup().get();
        takePhoto(screen);
        screen.onBackPressed();
        // The screen's result intent is handed to home under the pending 107 request, after which
        // the bundle lists the photo's id under its question's id.
        Shadows.shadowOf(home).receiveResult(attach.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        AuditAttachment photo = AuditAttachmentHelper.getInstance().queryForAll().get(0);
        assertEquals(List.of(photo.getId()), perform.getAuditBundle().getAddedAttachmentIds().get(photo.auditQuestionId));
        // Saving the event first makes these bytes the baseline that the later discard must
        // restore.
        perform.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        PerformAuditJobTest.idle();
        byte[] taken = Files.readAllBytes(new File(photo.getLocalFilePath()).toPath());

        attach = attachFromQuestionMenu(home, perform);
        screen = Robolectric.buildActivity(AttachmentsActivity.class, attach.intent).setup().get();
        ListView list = screen.findViewById(R.id.attachments);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult canvas = nextForResult(screen);
        draw(photo.getLocalFilePath());
        Shadows.shadowOf(screen).receiveResult(canvas.intent, Activity.RESULT_OK, null);
        screen.onBackPressed();
        Shadows.shadowOf(home).receiveResult(attach.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        assertFalse(Arrays.equals(taken, Files.readAllBytes(new File(photo.getLocalFilePath()).toPath())));

        // leaving: "No" discards the changes and puts the photo back as it was saved
        home.onBackPressed();
        PerformAuditJobTest.idle();
        AlertDialog save = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SaveAuditDialog")).getDialog();
        save.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PerformAuditJobTest.idle();
        assertArrayEquals(taken, Files.readAllBytes(new File(photo.getLocalFilePath()).toPath()));
        assertFalse(new File(StorageService.getInstance().getAttachBackupDir(), photo.getId() + ".json").exists());
    }

    @Test
    public void drawingOnAPhotoKeepsABackupAndReadOnlyHidesEditing() throws Exception {
        loginWithDevice();
        AttachmentsActivity screen = open(AttachmentsActivity.AttachEntityType.FINDING, FINDING, false);
        takePhoto(screen);
        screen.onBackPressed();

        // drawing: a tap on the thumbnail opens the canvas on the stored file, after a backup
        AttachmentsActivity again = open(AttachmentsActivity.AttachEntityType.FINDING, FINDING, false);
        ListView list = again.findViewById(R.id.attachments);
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        // The canvas receives the stored file's own path, and a backup named after the attachment
        // id already exists in attachments_backup before any drawing result arrives.
        ShadowActivity.IntentForResult canvas = nextForResult(again);
        assertEquals(CanvasActivity.class.getName(), canvas.intent.getComponent().getClassName());
        FindingAttachment photo = FindingAttachmentHelper.getInstance().queryForAll().get(0);
        Uri drawn = canvas.intent.getParcelableExtra(CanvasActivity.EXTRA_DRAWABLE_URI);
        assertEquals(photo.getLocalFilePath(), drawn.getPath());
        File backupDir = new File(again.getExternalFilesDir(null), "attachments_backup");
        assertTrue(new File(backupDir, photo.getId() + ".backup").exists());
        Shadows.shadowOf(again).receiveResult(canvas.intent, Activity.RESULT_OK, null);
        again.onBackPressed();
        // The drawing alone still returns OK, but NEW_ATTACHMENTS is absent because nothing was
        // added.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(again).getResultCode());
        assertNull(Shadows.shadowOf(again).getResultIntent().getStringArrayListExtra(AttachmentsActivity.NEW_ATTACHMENTS));

        // read-only: no add controls, no delete buttons, rows do not open
        AttachmentsActivity readOnly = open(AttachmentsActivity.AttachEntityType.FINDING, FINDING, true);
        ListView rows = readOnly.findViewById(R.id.attachments);
        assertEquals(View.GONE, readOnly.findViewById(R.id.attachments_controls).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildAt(2).getVisibility());
        assertNull(rows.getOnItemClickListener());
    }

    /** A quoted link title keeps the action's history readable JSON, with the title as written. */
    @Test
    public void quotedLinkTitleKeepsTheActionHistoryValidJson() throws Exception {
        loginWithDevice();
        AttachmentsActivity screen = open(AttachmentsActivity.AttachEntityType.ACTION, ACTION, false);
        // The title contains double quotes. Parsing changes as a JSONArray would throw if the
        // quotes were not escaped, and NewValue must give back the title exactly as typed.
        addLink(screen, "The \"red\" manual", "https://example.org/manual");
        TestSession.waitFor(() -> {
            Action action = ActionHelper.getInstance().queryForId(ACTION);
            return action.changes != null && action.changes.contains("manual");
        }, 10000);
        JSONArray history = new JSONArray(ActionHelper.getInstance().queryForId(ACTION).changes);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            values.add(history.getJSONObject(i).getString("NewValue"));
        }
        assertTrue(values.toString(), values.contains("The \"red\" manual"));
    }

    /** The camera button asks for its permissions first; once the user grants them, the camera opens. */
    @Test
    public void grantingThePermissionsOpensTheCamera() {
        // Unlike loginWithDevice, no permissions are granted here, so the camera tap has to ask
        // for them with request code 101.
        TestSession.loginToHome();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AttachmentsActivity screen = open(AttachmentsActivity.AttachEntityType.FINDING, FINDING, false);
        screen.findViewById(R.id.imageCapture).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(nextForResult(screen).intent.getAction()));

        // The requested permissions are granted and onRequestPermissionsResult is called with all
        // of them granted, as the system would do after the user accepts; the camera intent must
        // follow.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowActivity.IntentForResult camera = nextForResult(screen);
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }
}
