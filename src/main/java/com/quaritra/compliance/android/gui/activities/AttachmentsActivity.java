/*
 * Shows and adds the attachments and hyperlinks of one action, finding or audit, which readExtras
 * reads from the intent extras that Builder writes. A media button narrows the permission set and
 * requests it; a full grant starts a capture or picker, and the shared field file holds the target
 * path. Results other than annotation go to MediaHandler. The @Subscribe handlers on the
 * application EventBus copy the file into app storage, save an entity, update the owner and
 * refresh the list. Ids added during the visit are returned by prepareResult on back or home.
 */
package com.quaritra.compliance.android.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.types.AttachmentType;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.events.AudioCapturedEvent;
import com.quaritra.compliance.android.events.GalleryItemPickedEvent;
import com.quaritra.compliance.android.events.ImageCapturedEvent;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.events.LinkSelectedEvent;
import com.quaritra.compliance.android.events.VideoCapturedEvent;
import com.quaritra.compliance.android.gui.MediaHandler;
import com.quaritra.compliance.android.gui.adapters.AttachmentWrapperAdapter;
import com.quaritra.compliance.android.gui.dialogs.LinkSelectDialog;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.Toasts;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.AttachmentBackupService;
import com.quaritra.compliance.android.utils.Bitmaps;
import com.quaritra.compliance.android.utils.CapturePhotoUtils;
import com.quaritra.compliance.android.utils.PermissionUtils;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class AttachmentsActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = AttachmentsActivity.class.getSimpleName();

    /**
     * Builder writes these keys and readExtras reads them. The entity type and id are required:
     * readExtras throws NullPointerException when either is absent.
     */
    public static final String EXTRA_ENTITY_TYPE = "com.quaritra.compliance.android.intent.extra.EXTRA_ENTITY_TYPE";
    public static final String EXTRA_ATTACHMENT_TERMINOLOGY = "com.quaritra.compliance.android.intent.extra.EXTRA_ATTACHMENT_TERMINOLOGY";
    public static final String EXTRA_ENTITY_ID = "com.quaritra.compliance.android.intent.extra.ENTITY_ID";

    /**
     * These are the result bundle keys. wasAttachmentsListChanged puts each list only when it is
     * non-empty, so a receiver must treat a missing key as no change of that kind.
     */
    public static final String NEW_HYPERLINKS = "NEW_HYPERLINKS";
    public static final String REMOVED_HYPERLINKS = "REMOVED_HYPERLINKS";
    public static final String NEW_ATTACHMENTS = "NEW_ATTACHMENTS";
    public static final String REMOVED_ATTACHMENTS = "REMOVED_ATTACHMENTS";
    public static final String EXTRA_READONLY = "com.quaritra.compliance.android.intent.extra.EXTRA_READONLY";
    public static final String EXTRA_ALLOW_EDIT = "com.quaritra.compliance.android.intent.extra.EXTRA_ALLOW_EDIT";

    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMddkkmmssSSS", Locale.US);
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which the platform reads in seconds, so a video
     * capture stops after one minute.
     */
    private static final int DURATION_LIMIT = 60;
    /**
     * Bundle key for the path of a capture in progress. When the activity is recreated while the
     * camera or recorder is open, the result that arrives later can still find its file.
     */
    private static final String STATE_FILE = "STATE_FILE";

    private MediaHandler mediaHandler;
    /**
     * The file being captured or picked. It is set before a capture intent starts or when a pick
     * event arrives, replaced by its app-storage copy in copyFileToAppStorage, and set back to
     * null by saveAttachment.
     */
    private File file;
    /**
     * Name of the source file before copyFileToAppStorage renames it to a UUID. saveAttachment
     * stores it on the attachment.
     */
    private String origFileName;

    private ViewHolder viewHolder;

    /**
     * Ids gathered during this visit and returned by prepareResult. This class adds to the two
     * added lists itself. The two removed lists are passed to the adapter and are only read here.
     */
    private ArrayList<String> addedLinkIds = new ArrayList<>();
    private ArrayList<String> removedLinkIds = new ArrayList<>();
    private ArrayList<String> addedAttachmentIds = new ArrayList<>();
    private ArrayList<String> removedAttachmentIds = new ArrayList<>();
    private EventBus eventBus;
    /**
     * Guards registerInEventBus, so onStart can run again after a stop without registering this
     * activity twice.
     */
    private boolean isThisRegisteredInEventBus = false;

    private String entityId;
    private AttachEntityType entityType;
    private AttachmentWrapperAdapter adapter;

    /**
     * Installed on the list only when the screen is not read-only; see showAttachments.
     */
    private final AdapterView.OnItemClickListener attachmentClickedListener =
            (parent, view, position, id) -> onAttachmentClicked(position);

    private final AttachmentWrapperAdapter.OnImageClickedListener imageClickedListener =
            attach -> openImageForAnnotate(attach);

    /**
     * The attachment sent to CanvasActivity. onActivityResult saves its modification time when
     * request 1999 returns without a cancel, then clears it.
     */
    private MediaAttach editedImage;

    private String attachTerminology;

    private boolean readOnly;
    /**
     * Defaults to true, both here in readExtras and in Builder.
     */
    private boolean isAllowEdit;
    /**
     * Set once an annotation is saved. It makes prepareResult report RESULT_OK even when none of
     * the id lists changed.
     */
    private boolean wasAttachmentModified = false;
    private PermissionUtils permissionUtils;
    /**
     * History field ids that createSerializedData writes as HistoryFieldID. For ActionProgress and
     * AttachmentRequired the values are written raw; the two link and attachment codes are written
     * quoted and escaped.
     */
    private int ActionProgress = 165;
    private int AttachmentRequired = 145;
    private int ActionHyperlink = 52;
    private int ActionAttachment = 53;

    /**
     * updateAttachments rebuilds this list with one serialized record for each attachment and each
     * link of the action. Its size becomes the action's attachment count.
     */
    private List<String> attachmentHyperlink = new ArrayList<>();
    /**
     * Passed as the old value and custom data. String concatenation turns it into the word null,
     * so those entries read "null" inside quotes.
     */
    private String nullString = null;
    /**
     * Copy of attachmentHyperlink taken on the main thread before the background task starts. The
     * task stores its toString, in the form [a, b], as the action's changes.
     */
    List<String> historyArray = new ArrayList<>();

    /**
     * Only the pending file path is kept across recreation; onCreate restores it after readExtras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString(STATE_FILE, file.getPath());
        }
    }

    /**
     * Pairs with the registration done in onStart, so a destroyed activity stops receiving bus
     * events.
     */
    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readExtras must run first, because the title, the adapter and the link type all depend
        // on the entity fields it sets.
        readExtras();
        if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
            file = new File(savedInstanceState.getString(STATE_FILE));
        }

        if (!Strings.isNullOrEmpty(attachTerminology)) {
            setTitle(attachTerminology);
        } else {
            setTitle(R.string.performAuditScreenAttach);
        }

        mediaHandler = new MediaHandler(this);

        // The holder inflates and binds the layout. initViews uses its fields, so it runs before
        // setContentView attaches the root.
        viewHolder = new ViewHolder(this);
        initViews();
        setContentView(viewHolder.root);

        Activities.showHome(this);

        setUpListeners();
    }

    private void initViews() {
        // Starting permission set. onClick replaces it with the set each button needs before every
        // request.
        String[] permissions =
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };
        permissionUtils = new PermissionUtils(this, permissions);
        // This first call finds no adapter, so it creates one and attaches it to the list.
        showAttachments();
        if (readOnly) {
            viewHolder.attachmentsControls.setVisibility(View.GONE);
        }
    }

    private void setUpListeners() {
        // Without a camera feature both capture buttons are hidden and get no listener. The audio,
        // gallery and link buttons are always wired.
        if (!permissionUtils.hasFeature(PackageManager.FEATURE_CAMERA)) {
            viewHolder.imageCapture.setVisibility(View.GONE);
            viewHolder.videoCapture.setVisibility(View.GONE);
        } else {
            viewHolder.imageCapture.setOnClickListener(this);
            viewHolder.videoCapture.setOnClickListener(this);
        }
        viewHolder.recordAudio.setOnClickListener(this);

        viewHolder.gallery.setOnClickListener(this);
        viewHolder.link.setOnClickListener(this);
    }

    // Request codes: 101 image capture, 102 video capture, 103 audio recording, 104 gallery pick
    public void handlePermissionGranted(int requestCode) {
        // Starts the capture or picker that matches the request code. Any other code throws
        // IllegalStateException.
        switch (requestCode) {
            case 101:
                makeImageCaptureIntent();
                break;
            case 102:
                makeVideoCaptureIntent();
                break;
            case 103:
                makeAudioCaptureIntent();
                break;
            case 104:
                makeGalleryPickIntent();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    /**
     * Maps the request code to its denial text and lets PermissionUtils show a dialog that leads
     * to the app settings. The flag comes from onRequestPermissionsResult.
     */
    private void handlePermissionDenied(int requestCode, boolean shouldShowPermissionDialog) {
        int id;
        switch (requestCode) {
            case 101:
                id = R.string.attachmentsImageCaptureDenied;
                break;
            case 102:
                id = R.string.attachmentsVideoCaptureDenied;
                break;
            case 103:
                id = R.string.attachmentsRecordAudioDenied;
                break;
            case 104:
                id = R.string.attachmentsReadExternalMemoryDenied;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
        permissionUtils.showGoToAppSettingsDialog(getString(id), requestCode, shouldShowPermissionDialog);
    }

    /**
     * Each media button narrows the permission set to what its action needs and then checks with
     * its request code. The action itself starts only through handlePermissionGranted, and an
     * unknown view id throws.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.imageCapture:
                permissionUtils.updatePermissionsArrays(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA});
                permissionUtils.checkAndRequestPermission(101);
                break;
            case R.id.videoCapture:
                permissionUtils.updatePermissionsArrays(new String[]{Manifest.permission.CAMERA});
                permissionUtils.checkAndRequestPermission(102);
                break;
            case R.id.viewAllowEdit:
                // When editing is not allowed, the blocking view is shown, the controls are hidden
                // and a long toast names the action term.
                if (!isAllowEdit){
                    viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
                    viewHolder.attachmentsControls.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.cannotEditAction,CustomNames.ACTION), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.recordAudio:
                permissionUtils.updatePermissionsArrays(new String[]{Manifest.permission.RECORD_AUDIO});
                permissionUtils.checkAndRequestPermission(103);
                break;
            case R.id.gallery:
                permissionUtils.updatePermissionsArrays(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                permissionUtils.checkAndRequestPermission(104);
                break;
            case R.id.link:
                // The hyperlink type follows the entity type. The dialog receives the entity id,
                // and onLinkSelected saves the link from the LinkSelectedEvent, which carries the
                // title and URL.
                Hyperlink.HyperlinkType type;
                if (entityType == AttachEntityType.AUDIT) {
                    type = Hyperlink.HyperlinkType.AUDIT;
                } else if (entityType == AttachEntityType.ACTION) {
                    type = Hyperlink.HyperlinkType.ACTION;
                } else if (entityType == AttachEntityType.FINDING) {
                    type = Hyperlink.HyperlinkType.FINDING;
                } else {
                    throw new IllegalStateException("unsupported hyperlink type");
                }
                LinkSelectDialog.showForNewHyperlink(getSupportFragmentManager(),
                        entityId,
                        type);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewId);
        }
    }

    private void makeAudioCaptureIntent() {
        // StorageService returns null when no file can be made, and a toast reports it. Otherwise
        // the file URI goes to AudioCaptureActivity under this app's own OUTPUT extra.
        file = StorageService.getInstance().newAudioFile();
        if (file == null) {
            showSdCardError(this);
            return;
        }
        Intent intent = new Intent(this, AudioCaptureActivity.class);

        intent.putExtra("com.quaritra.compliance.android.intent.extra.OUTPUT", Uri.fromFile(file));
        startActivityForResult(intent, MediaHandler.REQUEST_AUDIO_CAPTURE);
    }

    private void makeVideoCaptureIntent() {
        file = StorageService.getInstance().newVideoFile();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (file == null) {
            showSdCardError(this);
        } else {
            // Up to API 23 a plain file URI is passed. From API 24 on, the platform forbids
            // sharing file URIs with other apps, so a FileProvider content URI under the package
            // name plus .provider is used.
            if (Build.VERSION.SDK_INT <= 23)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, DURATION_LIMIT);
            // The value 1 asks the camera app for high quality.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, MediaHandler.REQUEST_VIDEO_CAPTURE);
        }
    }

    private void makeImageCaptureIntent() {
        try {
            file = StorageService.getInstance().newImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Whenever the file reference is null here, only a toast is shown and the camera does not
        // start.
        if (file == null) {
            showSdCardError(this);
        } else {
            if (Build.VERSION.SDK_INT <= 23)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
            startActivityForResult(intent, MediaHandler.REQUEST_IMAGE_CAPTURE);
        }
    }

    private void makeGalleryPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        final String[] extraMimeTypes = {"image/*", "video/*", "audio/*", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain", "application/pdf", "application/zip"
        };
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/* video/* audio/* application/msword application/vnd.openxmlformats-officedocument.wordprocessingml.document application/vnd.ms-powerpoint application/vnd.openxmlformats-officedocument.presentationml.presentation application/vnd.ms-excel application/vnd.openxmlformats-officedocument.spreadsheetml.sheet text/plain application/pdf application/zip");
        } else {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
        }

        // The chooser's result comes back under REQUEST_GALLERY_PICK, and onActivityResult hands
        // it to MediaHandler.
        startActivityForResult(Intent.createChooser(intent, null), MediaHandler.REQUEST_GALLERY_PICK);
    }

    /**
     * Throws NullPointerException when the type or id extra is missing. The terminology is
     * optional, read-only defaults to false and allow-edit to true, the same defaults Builder
     * uses.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_ENTITY_TYPE)) {
            throw new NullPointerException("entity type");
        }
        if (!intent.hasExtra(EXTRA_ENTITY_ID)) {
            throw new NullPointerException("entity id");
        }
        entityId = intent.getStringExtra(EXTRA_ENTITY_ID);
        entityType = (AttachEntityType) intent.getSerializableExtra(EXTRA_ENTITY_TYPE);
        if (intent.hasExtra(EXTRA_ATTACHMENT_TERMINOLOGY)) {
            attachTerminology = intent.getStringExtra(EXTRA_ATTACHMENT_TERMINOLOGY);
        }
        readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);
        isAllowEdit = getIntent().getBooleanExtra(EXTRA_ALLOW_EDIT, true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bus is fetched again on each start, but the flag in registerInEventBus keeps
        // registration to one.
        eventBus = CmoApplication.getInstance().getEventBus();
        registerInEventBus();
    }

    @Override
    public void onBackPressed() {
        // Without a logged-in user or company, an error toast is shown and LoginActivity starts in
        // a cleared task, and no result is set. Otherwise the result is set before the default
        // back handling finishes the activity.
        if (CmoApplication.getInstance().getLoggedInUser() == null || CmoApplication.getInstance().getCompany() == null) {
            Toast.makeText(this, getResources().getString(R.string.permission_went_wrong), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            prepareResult();
            super.onBackPressed();
        }
    }

    /**
     * Returns RESULT_CANCELED when nothing changed. Otherwise it returns RESULT_OK with the
     * non-empty lists and the entity id. For example, one added link and nothing else gives a
     * bundle holding NEW_HYPERLINKS with that one id, plus EXTRA_ENTITY_ID.
     */
    private void prepareResult() {
        Bundle bundle = new Bundle();
        boolean destChanged = wasAttachmentsListChanged(bundle);

        if (!destChanged && !wasAttachmentModified) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            // HomeActivity files the changed lists under this entity id.
            bundle.putString(EXTRA_ENTITY_ID, entityId);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Puts each non-empty list into dest under its key and returns true if at least one was put.
     */
    private boolean wasAttachmentsListChanged(Bundle dest) {
        boolean changed = false;
        if (!addedLinkIds.isEmpty()) {
            dest.putStringArrayList(NEW_HYPERLINKS, addedLinkIds);
            changed = true;
        }
        if (!removedLinkIds.isEmpty()) {
            dest.putStringArrayList(REMOVED_HYPERLINKS, removedLinkIds);
            changed = true;
        }
        if (!addedAttachmentIds.isEmpty()) {
            dest.putStringArrayList(NEW_ATTACHMENTS, addedAttachmentIds);
            changed = true;
        }
        if (!removedAttachmentIds.isEmpty()) {
            dest.putStringArrayList(REMOVED_ATTACHMENTS, removedAttachmentIds);
            changed = true;
        }
        return changed;
    }

    /**
     * The order matters: copyFileToAppStorage points file at the app-storage copy, and
     * saveAttachment then records that copy and clears file. The video and audio handlers below
     * follow the same order.
     */
    @Subscribe
    public void onImageCaptured(ImageCapturedEvent event) {
        copyFileToAppStorage(101);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.IMAGE);
    }

    @Subscribe
    public void onVideoCaptured(VideoCapturedEvent event) {
        copyFileToAppStorage(102);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.VIDEO);
    }

    @Subscribe
    public void onAudioCaptured(AudioCapturedEvent event) {
        copyFileToAppStorage(103);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        saveAttachment(AttachmentType.AUDIO);
    }

    @Subscribe
    public void onGalleryItemPicked(GalleryItemPickedEvent event) {
        // An empty or null path, or a file that does not exist, is only logged, and no attachment
        // is saved.
        if (event.getPath() == null || event.getPath().isEmpty()) {
            Timber.w("invalid file path %s", event.getPath() == null ? "" : event.getPath());
            return;
        }
        file = new File(event.getPath());
        if (!file.exists()) {
            Timber.w("file doesn't not exist: %s", file.getPath());
            return;
        }
        copyFileToAppStorage(104);
        eventBus.post(new IsAnswerValueChangedEvent(true));
        // The type follows the mime type of the file's extension, as buildIntent reads it.
        String mimetype = Strings.nullToEmpty(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())));
        // For example, clip.mp4 maps to video/mp4 and becomes VIDEO. report.pdf maps to
        // application/pdf and falls through to DOCUMENT, and an unknown extension gives an empty
        // string, which is also DOCUMENT.
        saveAttachment(mimetype.startsWith("image/") ? AttachmentType.IMAGE : mimetype.startsWith("video/") ? AttachmentType.VIDEO
                : mimetype.startsWith("audio/") ? AttachmentType.AUDIO : AttachmentType.DOCUMENT);
    }

    /**
     * Copies file into the attachments directory under a random UUID name that keeps the original
     * extension, so IMG_1.jpg becomes the UUID followed by .jpg. A failed copy throws
     * IllegalStateException. The source is then deleted or kept, as the comment below describes.
     */
    private void copyFileToAppStorage(int media) {
        origFileName = file.getName();
        String uuid = UUID.randomUUID().toString();
        String extension = "";
        // A name with no dot gets no extension. A name ending in a dot yields an empty extension,
        // and both produce a bare UUID file name.
        if (file.getName().lastIndexOf('.') != -1) {
            extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        }

        File newFile = new File(StorageService.getInstance().getAttachmentsDir().getPath() +
                "/" +
                uuid +
                (!Strings.isNullOrEmpty(extension) ? ("." + extension) : ""));
        try {
            Files.copy(file, newFile);
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy file to app storage", e);
        }

        // A captured photo is kept in place only when local saving is enabled and the user wants photos saved
        if (StorageService.getInstance().isImageSavedAtLocal() && media == 101) {
            if (!ApplicationSettings.getInstance(this).isSavePhoto() || media != 101) {
                file.delete();
            }
        } else {
            file.delete();
        }

        // When the source is still there, it is scanned into the media store, decoded with its
        // EXIF rotation applied, and recompressed at quality 90 over the app copy. A copy is also
        // saved through CapturePhotoUtils under the lower-cased name.
        if (file.exists()) {
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);

            Bitmap bitmap = getPic(file.getPath());
            String fileName = file.getName().toLowerCase(Locale.US);
            Bitmap.CompressFormat format = Bitmaps.getFormat(extension);
            try {
                FileOutputStream out = new FileOutputStream(newFile);
                bitmap.compress(format, 90, out);
                try {
                    CapturePhotoUtils.saveBitmap(this, bitmap, format, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // From here on file is the app-storage copy, and saveAttachment stores its path as the
        // local path.
        file = newFile;
    }

    /**
     * Creates the hyperlink entity that matches the entity type, marks it new, sets the current
     * user as creator, saves it and records its id for the result. Only a link that reports the
     * AUDIT type posts IsAnswerValueChangedEvent. The owner record is then updated and the list
     * reloaded.
     */
    @Subscribe
    public void onLinkSelected(LinkSelectedEvent event) {
        Date now = new Date();
        long userId = CmoApplication.getInstance().getLoggedInUser().userId;

        Hyperlink link;
        if (entityType == AttachEntityType.ACTION) {
            link = new ActionHyperlink();
        } else if (entityType == AttachEntityType.FINDING) {
            link = new FindingHyperlink();
        } else if (entityType == AttachEntityType.AUDIT) {
            link = new AuditHyperlink();
        } else {
            throw new IllegalStateException("unsupported attach entity type");
        }
        link.setOwnerEntityId(entityId);
        link.setTitle(event.getTitle());
        link.setHyperlink(event.getLink());
        link.setCreatedUser(userId);
        link.setIsNew(true);
        link.save();

        addedLinkIds.add(link.getHyperlinkId());

        if (link.getHyperlinkType() == Hyperlink.HyperlinkType.AUDIT) {
            eventBus.post(new IsAnswerValueChangedEvent(true));
        }

        updateAttachments();
        showAttachments();
    }

    /**
     * Does nothing when file is null. The attachment gets a fresh UUID id, an empty attachment
     * path, the local copy's path and the original name. Clearing file afterwards means a repeated
     * event does not save the same file again.
     */
    private void saveAttachment(int attachmentTypeCode) {
        if (file == null) {
            return;
        }
        MediaAttach attachment;
        if (entityType == AttachEntityType.ACTION) {
            attachment = new ActionAttachment();
        } else if (entityType == AttachEntityType.FINDING) {
            attachment = new FindingAttachment();
        } else if (entityType == AttachEntityType.AUDIT) {
            attachment = new AuditAttachment();
        } else {
            throw new IllegalStateException("unsupported attachment type");
        }
        attachment.setEntityId(entityId);
        attachment.setAttachmentId(UUID.randomUUID().toString());
        attachment.setAttachmentPath("");
        attachment.setLocalPath(file.getPath());
        attachment.setOrigFileName(origFileName);
        attachment.setMediaType(attachmentTypeCode);
        attachment.setUserId(CmoApplication.getInstance().getLoggedInUser().userId);
        attachment.setIsNew(true);
        attachment.save();

        addedAttachmentIds.add(attachment.getAttachmentId());
        file = null;
        updateAttachments();
        showAttachments();
    }

    /**
     * Builds one JSON-shaped record by string concatenation. For example, (53, "a.pdf", null,
     * null) gives { "HistoryFieldID": 53, "NewValue": "a.pdf", "OldValue": "null", "CustomData":
     * "null"}. For ActionProgress and AttachmentRequired, the new and old values are written
     * without quotes or escaping, so callers must pass literals that already fit the format.
     */
    private String createSerializedData(int typeOfField, String originalName, String oldValue, String customVal) {
        String data = "{ \"HistoryFieldID\": " + typeOfField;

        if (typeOfField == ActionProgress || typeOfField == AttachmentRequired) {
            data += ", \"NewValue\": " + originalName +
                    ", \"OldValue\": " + oldValue +
                    ", \"CustomData\": " + "\"" + customVal + "\"" +
                    "}";
        } else {
            data += ", \"NewValue\": " + "\"" + escapeJson(originalName) + "\"" +
                    ", \"OldValue\": " + "\"" + escapeJson(oldValue) + "\"" +
                    ", \"CustomData\": " + "\"" + escapeJson(customVal) + "\"" +
                    "}";
        }
        return data;
    }

    /**
     * Escapes only backslashes and double quotes, and does backslashes first so the ones it adds
     * for quotes are not doubled. A"B becomes A\"B, and null stays null.
     */
    private static String escapeJson(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * For an action, rebuilds the history list from all of its attachments and links and stamps
     * the action. It sets the attachment count to that list's size, resets three risk codes to -1,
     * and saves on a background task behind a loading dialog. For a finding, only the modified
     * time is updated. An audit is left untouched.
     */
    public void updateAttachments() {
        Date now = new Date();

        if (!Strings.isNullOrEmpty(entityId) && entityType == AttachEntityType.ACTION) {
            ActionHelper action = ActionHelper.getInstance();
            List<ActionAttachment> attachments = ActionAttachmentHelper
                    .getInstance()
                    .getByAction(entityId, false);
            attachmentHyperlink.clear();
            for (ActionAttachment temp : attachments) {
                String q = createSerializedData(ActionAttachment, temp.originalFileName, nullString, nullString);
                attachmentHyperlink.add(q);
            }

            List<ActionHyperlink> links = ActionHyperlinkHelper
                    .getInstance()
                    .getByActionId(entityId, false);
            for (ActionHyperlink temp : links) {
                String q = createSerializedData(ActionHyperlink, temp.title, nullString, nullString);
                attachmentHyperlink.add(q);
            }

            Action singleAction = action.queryForId(entityId);

            if (singleAction != null) {
                singleAction.modifiedDateTime = now;
                historyArray.clear();
                historyArray.addAll(attachmentHyperlink);
                // For example, two attachments and one link give a count of 3.
                singleAction.attachmentsCount = attachmentHyperlink.size();
                singleAction.rRConsequenceCode = -1;
                singleAction.rRLikelihoodCode = -1;
                singleAction.residualRiskCode = -1;
                // The workflow check and the database write run off the main thread. The loading
                // dialog opens before them and closes after them, on the main thread.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(AttachmentsActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        ActionService.checkActionWorkflowChangesOnActionUpdate(singleAction);
                        singleAction.changes = historyArray.toString();
                        ActionHelper.getInstance().createOrUpdate(singleAction);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void o) {
                        LoadingProgressDialog.getInstance().stopLoading();
                    }
                };
                task.execute();
            }
        }

        if (!Strings.isNullOrEmpty(entityId) && entityType == AttachEntityType.FINDING) {
            FindingHelper finding = FindingHelper.getInstance();
            Finding singleFinding = finding.queryForId(entityId);
            if (singleFinding != null) {
                singleFinding.modifiedDateTime = new Date();
                FindingHelper.getInstance().update(singleFinding);
            }
        }
    }

    /**
     * The first call builds the adapter with the entity, the removed-id lists and the read-only
     * flag, and attaches it with its click handlers. Later calls only ask the adapter to reload.
     */
    public void showAttachments() {
        if (adapter == null) {
            adapter = new AttachmentWrapperAdapter(this, entityId,
                    entityType, removedLinkIds,
                    removedAttachmentIds, readOnly);
            adapter.setOnImageClickedListener(imageClickedListener);
            viewHolder.attachments.setAdapter(adapter);
            // In read-only mode the rows get no click handler.
            viewHolder.attachments.setOnItemClickListener(readOnly ? null : attachmentClickedListener);
        } else {
            adapter.update();
        }
    }

    private void showSdCardError(Activity activity) {
        Toast.makeText(activity, R.string.mediaInstallSdCard, Toast.LENGTH_SHORT).show();
    }

    /**
     * A link opens in a browser when some app can handle the URL; a blank URL or no handler gives
     * a toast instead. Audio, video and other files open in a viewer chosen by mime type. An image
     * goes to annotation when it has a local path. Any other type code throws.
     */
    private void onAttachmentClicked(int position) {
        AttachmentWrapper item = (AttachmentWrapper) adapter.getItem(position);
        if (item.isHyperlink()) {
            if (Strings.isNullOrEmpty(item.getHyperlink())) {
                Toasts.showToastLong(getApplicationContext(), R.string.linkSelectDialogNoUrl);
            } else {
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getHyperlink()));
                if (openBrowser.resolveActivity(getPackageManager()) != null) {
                    startActivity(openBrowser);
                } else {
                    Toasts.showToastLong(getApplicationContext(), R.string.applicationNotFound);
                }
            }
        } else {
            MediaAttach mediaAttach = item.getMediaAttach();
            // Type codes: 1 image, 2 audio, 4 video, 5 other file
            switch (mediaAttach.getAttachmentTypeCode()) {
                case 2:
                case 4:
                case 5: {
                    Intent intent = buildIntent(item.getLocalFilePath());
                    if (intent != null) {
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toasts.showToastLong(getApplicationContext(), R.string.applicationNotFound);
                        }
                    }
                }
                break;
                case 1:
                    if (Strings.isNullOrEmpty(item.getLocalFilePath())) {
                        Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_SHORT).show();
                    } else {
                        openImageForAnnotate(mediaAttach);
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + mediaAttach.getAttachmentTypeCode());
            }
        }
    }


    /**
     * The mime type comes from the file extension, and an unknown extension leaves it null. From
     * API 24 on, the file is shared through the FileProvider with a read grant. Earlier versions
     * use a plain file URI.
     */
    private Intent buildIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String packageAsFileProvider = getPackageName() + ".provider";
            Uri apkURI = FileProvider.getUriForFile(
                    getApplicationContext(),
                    packageAsFileProvider,
                    file);
            intent.setDataAndType(apkURI, mimetype);

        } else
            intent.setDataAndType(Uri.fromFile(file), mimetype);

        return intent;
    }

    /**
     * Handles the annotation result here: a cancel changes nothing. Otherwise the edited
     * attachment's modified time is saved, the list reloads, and the result will report a change.
     * Every other request code goes to MediaHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1999: result of the image annotation screen
        if (requestCode == 1999) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (editedImage != null) {
                editedImage.setModifiedDateTime(new Date());
                editedImage.save();
                editedImage = null;
            }
            adapter.update();
            adapter.notifyDataSetInvalidated();
            wasAttachmentModified = true;
        } else {
            mediaHandler.consumeResult(requestCode, resultCode, data, this);
        }
    }

    /**
     * The home button prepares the same result as back, but without the login check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            prepareResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers with the application bus, the same one onStart stores. It registers at most once
     * for each activity instance.
     */
    private void registerInEventBus() {
        if (isThisRegisteredInEventBus) {
            return;
        }
        CmoApplication.getInstance()
                .getEventBus()
                .register(this);
        isThisRegisteredInEventBus = true;
    }

    /**
     * The extension is taken after the last dot of the lower-cased path, so /x/IMG.PNG gives png.
     * An extension that Bitmaps.getFormat does not map stops here with a toast. Otherwise the
     * attachment is backed up, kept in editedImage, and its file URI sent to CanvasActivity under
     * request 1999.
     */
    public void openImageForAnnotate(MediaAttach mediaAttach) {
        String filePath = mediaAttach.getLocalFilePath().toLowerCase(Locale.US);
        String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (Bitmaps.getFormat(fileExt) == null) {
            Toast.makeText(this, getString(R.string.unsupportedCompressFormat, fileExt), Toast.LENGTH_LONG).show();
            return;
        }
        AttachmentBackupService.backupAttachment(mediaAttach);

        editedImage = mediaAttach;

        Intent intent = new Intent(this, CanvasActivity.class);
        intent.putExtra("com.quaritra.compliance.android.intent.extra.DRAWABLE_URI", Uri.fromFile(new File(mediaAttach.getLocalFilePath())));
        startActivityForResult(intent, 1999);
    }

    /**
     * The platform delivers empty arrays when a request is cancelled, so that case is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            return;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean allPermissionsGranted = true;
        // A grant counts as full only when every entry is PERMISSION_GRANTED. An empty grant array
        // that comes with a non-empty permissions array also counts as full.
        if (grantResults.length > 0) {
            for (int permissionCode : grantResults) {
                if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        // A full grant starts the requested action. On a refusal, permissions are checked in
        // request order, and the first one not granted decides the dialog flag: false if a
        // rationale can still be shown, true otherwise.
        if (!allPermissionsGranted) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    handlePermissionDenied(requestCode, false);
                    break;
                } else if (ActivityCompat.checkSelfPermission(this,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    handlePermissionDenied(requestCode, true);
                    break;
                }
            }
        } else {
            handlePermissionGranted(requestCode);
        }
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels at a sample size based on the
     * smaller side, and finally rotates by the EXIF angle. For example, a 4000x3000 image gives
     * min(3, 2) = 2, so about 2000x1500 is decoded. A side under 1024 gives 0, which BitmapFactory
     * treats as 1. Returns null when decoding fails.
     */
    public static Bitmap getPic(String filePath) {
        int degree = AttachmentsActivity.getRotateDegreeFromExif(filePath);
        Matrix matrix = new Matrix();
        // Math.max turns the error value -1 from getRotateDegreeFromExif into no rotation.
        matrix.postRotate(Math.max(degree, 0));
        int maxSize = 1024;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // Downsample so the smaller side ends up around maxSize
        options.inSampleSize = Math.min(imageWidth / maxSize, imageHeight / maxSize);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap == null) return null;

        int outWidth = bitmap.getWidth();
        int outHeight = bitmap.getHeight();

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);

        return bitmap;
    }


    /**
     * Maps the three rotation orientations to 90, 180 and 270, and any other value to 0; -1 means
     * the EXIF data could not be read. When a rotation is found, the orientation tag is rewritten
     * and saved, so a second call on the same file returns 0. The caller must apply the returned
     * angle to the pixels itself.
     */
    private static int getRotateDegreeFromExif(String file) {
        try {
            ExifInterface exif = new ExifInterface(file);

            int degree = 0;
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

            if (degree != 0) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                exif.saveAttributes();
            }

            return degree;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Serializable so the value can travel as an intent extra; readExtras casts it back.
     */
    public enum AttachEntityType implements Serializable {
        ACTION,
        FINDING,
        AUDIT
    }

    /**
     * Collects the extras that readExtras expects. buildIntent throws NullPointerException for a
     * null context, a null type or an empty id, and adds the terminology only when it is
     * non-empty. For example, setEntityType(ACTION) with setEntityID("42") yields an editable
     * screen that is not read-only.
     */
    public static class Builder {

        private String attachmentTerminology;

        private AttachEntityType entityType = null;

        private String entityID;

        private boolean readOnly = false;

        private boolean isAllowEdit = true;

        public Intent buildIntent(Context from) {
            if (from == null) {
                throw new NullPointerException("specify context with 'from' parameter");
            }
            if (entityType == null) {
                throw new NullPointerException("attachment entity type");
            }
            if (Strings.isNullOrEmpty(entityID)) {
                throw new NullPointerException("attachment entity id");
            }
            Intent result = new Intent(from, AttachmentsActivity.class)
                    .putExtra(EXTRA_ENTITY_TYPE, entityType)
                    .putExtra(EXTRA_ENTITY_ID, entityID)
                    .putExtra(EXTRA_READONLY, readOnly)
                    .putExtra(EXTRA_ALLOW_EDIT, isAllowEdit);
            if (!Strings.isNullOrEmpty(attachmentTerminology)) {
                result.putExtra(EXTRA_ATTACHMENT_TERMINOLOGY, attachmentTerminology);
            }
            return result;
        }

        public Builder setAttachmentTerminology(String attachmentTerminology) {
            this.attachmentTerminology = attachmentTerminology;
            return this;
        }

        public Builder setEntityType(AttachEntityType attachEntityType) {
            entityType = attachEntityType;
            return this;
        }

        public Builder setEntityID(String entityID) {
            this.entityID = entityID;
            return this;
        }

        public Builder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public Builder setAllowEdit(boolean isAllowEdit) {
            this.isAllowEdit = isAllowEdit;
            return this;
        }
    }

    public class ViewHolder {

        public View root;

        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;

        @BindView(R.id.attachments)
        public ListView attachments;

        @BindView(R.id.attachments_controls)
        public LinearLayout attachmentsControls;

        @BindView(R.id.imageCapture)
        public ImageButton imageCapture;

        @BindView(R.id.videoCapture)
        public ImageButton videoCapture;

        @BindView(R.id.recordAudio)
        public ImageButton recordAudio;

        @BindView(R.id.gallery)
        public Button gallery;

        @BindView(R.id.link)
        public Button link;

        public ViewHolder(Context context) {
            root = LayoutInflater.from(context).inflate(R.layout.activity_attachments, null);
            ButterKnife.bind(this, root);
        }
    }
}
