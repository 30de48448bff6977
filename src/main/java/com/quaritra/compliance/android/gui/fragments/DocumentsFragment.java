/*
 * Shows a browsable tree of documents and folders through DocumentsAdapter, with a breadcrumb bar
 * for going back up. Opening a document either launches it (hyperlink, online document or local
 * file) or, in PICK mode, reports the chosen id to HomeActivity and leaves. Two lists hold the
 * navigation state and must stay in step with the breadcrumb container's children:
 * previousFoldersID is a stack of folder ids with root -1 at the bottom, and breadCrumbs is the
 * matching TextViews with the home crumb first. onAttach must store the context before
 * onCreateView builds the ViewHolder, reads the arguments and creates the adapter. onResume
 * installs the back-key handling and the title.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.DocumentFolder;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.OnlineDocumentActivity;
import com.quaritra.compliance.android.gui.adapters.DocumentsAdapter;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.interfaces.FileFolder;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jactiveresource.Inflector;

public class DocumentsFragment extends RegisteredFragment {

    public static final String TAG = DocumentsFragment.class.getSimpleName();

    private static final String KEY_CUSTOM_TITLE = "DocumentsFragmentCustomTitle";
    private static final String KEY_MODE_ID = "DocumentsFragmentModeId";
    private static final String KEY_EXCLUDED_DOCUMENTS_ID_LIST = "DocumentsFragmentExcludedDocumentsIdList";

    private ViewHolder viewHolder;

    private Context context;

    private List<Long> excludedDocumentsIdList;

    private String customTitle;

    private Mode mode = Mode.DEFAULT;

    private DocumentsAdapter documentsAdapter;

    private List<Long> previousFoldersID = new ArrayList<>();

    private List<TextView> breadCrumbs = new ArrayList<>();

    /**
     * Jumps back to the clicked crumb's folder by trimming both stacks above it. Example: ids
     * [-1,5,9] with crumbs Home, A(5), B(9); clicking A leaves ids [-1,5] and crumbs Home, A, and
     * loads folder 5.
     */
    private View.OnClickListener breadCrumbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DocumentFolder documentFolder = (DocumentFolder) v.getTag();
            // Scans from the top and pops ids until it reaches the clicked folder's id; the ids
            // below it stay.
            for (int i = previousFoldersID.size() - 1; i >= 0; i--) {
                if (previousFoldersID.get(i) != documentFolder.documentFolderId) {
                    previousFoldersID.remove(i);
                    continue;
                }
                break;
            }
            int viewsNr = breadCrumbs.size();
            for (int i = breadCrumbs.size() - 1; i >= 0; i--) {
                TextView view = breadCrumbs.get(i);
                // The matching crumb is found by its tag, which holds the folder it was created
                // for.
                if (view.getTag().equals(documentFolder)) {
                    // Removes every container child after the matched crumb, which relies on the
                    // container holding exactly the crumbs in the same order.
                    viewHolder.breadCrumbsContainer.removeViews(i + 1, viewsNr - (i + 1));
                    break;
                } else {
                    breadCrumbs.remove(i);
                }
            }
            // Id -1 marks the home crumb, so the root list is rebuilt with a fresh adapter and the
            // stack is reset to the root alone.
            if (documentFolder.documentFolderId == -1) {
                initAdapter();
                previousFoldersID = new ArrayList<>();
                // the root folder always stays as the first entry
                previousFoldersID.add((long) -1);
            } else documentsAdapter.selectFolder(documentFolder.documentFolderId, viewHolder.list);
        }
    };

    /**
     * Builds the fragment for PICK mode with its title and mode id, plus the ids of documents
     * already referenced by the audit question, which are later passed to the adapter.
     */
    public static DocumentsFragment prepareFragmentForSelectReference(String customTitle, AuditBundle auditBundle,
                                                                     String auditQuestionId) {
        Bundle args = new Bundle();
        args.putString(KEY_CUSTOM_TITLE, customTitle);
        args.putInt(KEY_MODE_ID, Mode.PICK.getId());
        DocumentsFragment documentsFragment = new DocumentsFragment();
        prepareDocumentsExcludedIdList(args, auditBundle, auditQuestionId);
        documentsFragment.setArguments(args);
        return documentsFragment;
    }

    /**
     * Seeds the root id so the stack is never empty, even before the view exists; the ViewHolder
     * seeds it again when it is built.
     */
    public DocumentsFragment() {
        previousFoldersID.add((long) -1);
    }

    /**
     * Collects dependentLongId from each non-deleted reference of document type for the question.
     * The key is written only for a non-empty list, so when it is absent readArguments leaves the
     * excluded list null.
     */
    private static void prepareDocumentsExcludedIdList(Bundle args,
                                                       AuditBundle auditBundle, String auditQuestionId
    ) {
        List<Long> documentsList = new ArrayList<>();
        for (Reference reference : auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true)) {
            if (!reference.isDeleted
                    && reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
                documentsList.add(reference.dependentLongId);
            }
        }

        if (documentsList.isEmpty()) {
            return;
        }

        // The TypeToken keeps the generic List<Long> type for Gson; readArguments parses with the
        // same type and builder settings.
        Type type = new TypeToken<List<Long>>() { }.getType();
        String gsonString = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build()
                                                 .toJson(documentsList, type);
        args.putString(KEY_EXCLUDED_DOCUMENTS_ID_LIST, gsonString);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView();
        // Making the root focusable and giving it focus lets it receive back-key events through
        // the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled, chosen by stack depth. Above 2 it goes to
                // the parent folder: [-1,5,9] loads 5 and drops the last id and crumb. At exactly
                // 2 it rebuilds the root. At 1 it leaves the fragment.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (previousFoldersID.size() > 2) {
                        documentsAdapter.selectFolder(previousFoldersID.get(previousFoldersID.size() - 2), viewHolder.list);
                        previousFoldersID.remove(previousFoldersID.size() - 1);
                        int viewsNr = breadCrumbs.size();
                        viewHolder.breadCrumbsContainer.removeViews(viewsNr - 1, 1);
                        breadCrumbs.remove(viewsNr - 1);
                    } else if (previousFoldersID.size() == 2) {
                        // At depth 2 only the home entry is kept, so index 1 is removed from both
                        // lists and from the container.
                        initAdapter();
                        breadCrumbs.remove(1);
                        previousFoldersID.remove(1);
                        viewHolder.breadCrumbsContainer.removeViews(1, 1);
                    } else {
                        getParentFragmentManager().popBackStack();
                    }
                    return true;
                }
                return false;
            }
        });

        String title;
        if (customTitle != null) {
            title = customTitle;
        } else {
            // Without a custom title, the plural of the configured document name is used.
            title = Inflector.pluralize(CustomNames.DOCUMENT.toString());
        }
        super.requireActivity().setTitle(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored here because the ViewHolder and adapter in onCreateView need it to create views.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_documents, container, false);

        // The holder must exist before initAdapter, which uses its list. readArguments must also
        // run first so the excluded ids reach the adapter.
        viewHolder = new ViewHolder(root);
        readArguments();
        initAdapter();
        viewHolder.progressBar.setVisibility(View.GONE);
        return viewHolder.root;
    }

    /**
     * Without arguments the defaults stay: DEFAULT mode, no custom title and no excluded ids.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        customTitle = args.getString(KEY_CUSTOM_TITLE);

        // getModeById throws for an id that matches no mode.
        mode = Mode.getModeById(args.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));

        String gsonString = args.getString(KEY_EXCLUDED_DOCUMENTS_ID_LIST);
        if (!Strings.isNullOrEmpty(gsonString)) {
            Type type = new TypeToken<List<Long>>() { }.getType();
            CMOGsonBuilder gsonBuilder = new CMOGsonBuilder();
            excludedDocumentsIdList = gsonBuilder.setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                                                 .build().fromJson(gsonString, type);
        }
    }

    /**
     * Each call makes a new adapter, which is how the root level is reloaded. The breadcrumb
     * scroll bar is shown only when the adapter has items.
     */
    private void initAdapter() {
        documentsAdapter = new DocumentsAdapter(context, excludedDocumentsIdList);
        if (documentsAdapter != null && documentsAdapter.getCount() > 0)
            viewHolder.horizontalScrollView.setVisibility(View.VISIBLE);
        else viewHolder.horizontalScrollView.setVisibility(View.GONE);
        viewHolder.list.setAdapter(documentsAdapter);
    }

    /**
     * Opens the fragment in DEFAULT mode without arguments and adds it to the back stack under
     * TAG.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, @IdRes int containerId) {
        Fragment newFragment = new DocumentsFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, containerId, newFragment, TAG);
    }

    public static Intent buildIntent(String type, Context context) {
        return new Intent();
    }

    private void openFileIntent(String url) {
        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
        File file = new File(url);
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = requireActivity().getPackageName() + ".provider";
            Uri photoURI = FileProvider.getUriForFile(requireContext(), authority, file);
            myIntent.setDataAndType(photoURI, type);
        } else {
            Uri path = Uri.fromFile(file);
            myIntent.setDataAndType(path, type);
        }
        if (myIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(myIntent);
        } else {
            Toast.makeText(requireActivity(), getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the bound views, and on creation resets the breadcrumb state to the home entry only.
     */
    class ViewHolder {

        public final View root;

        @BindView(R.id.documentsList)
        public ListView list;

        @BindView(R.id.progressBar)
        public ProgressBar progressBar;

        @BindView(R.id.breadCrumbsContainer)
        public LinearLayout breadCrumbsContainer;

        @BindView(R.id.horizontalScrollView)
        public HorizontalScrollView horizontalScrollView;

        public ViewHolder(View root) {            this.root = root;

            // Binding must come first because the breadcrumb container is used below.
            ButterKnife.bind(this, root);

            TextView homeText = new TextView(context);
            homeText.setText(R.string.home_view_for_documents);
            homeText.setTextColor(Color.WHITE);
            // An anonymous DocumentFolder with id -1 tags the home crumb, which is the marker the
            // breadcrumb listener checks for.
            homeText.setTag(new DocumentFolder() {{
                documentFolderId = -1;
            }});
            homeText.setOnClickListener(breadCrumbsClickListener);
            // Rebuilding the view always restarts navigation at home, whatever depth the fragment
            // had reached before.
            breadCrumbs.clear();
            previousFoldersID.clear();
            previousFoldersID.add((long) -1);
            breadCrumbs.add(homeText);
            breadCrumbsContainer.addView(homeText);
        }

        @OnItemClick(R.id.documentsList)
        void onListItemClick(int position, long id) {
            // Type 0 is handled as a folder: a crumb is pushed, the row id is pushed as its folder
            // id, and the folder is loaded. Breadcrumb matching therefore relies on the row id
            // equalling the folder's documentFolderId. Any other type is treated as a Document.
            if (((FileFolder) documentsAdapter.getItem(position)).getType() == 0) {
                TextView crumb = createCrumb((DocumentFolder) documentsAdapter.getItem(position));
                breadCrumbs.add(crumb);
                breadCrumbsContainer.addView(crumb);
                previousFoldersID.add(id);
                documentsAdapter.selectFolder(id, list);
            } else
                handleDocumentClick(position);
        }

        /**
         * In DEFAULT mode a hyperlink opens its path with ACTION_VIEW, an online document opens
         * OnlineDocumentActivity, and a local file goes through openFileIntent; otherwise a
         * file-not-found toast is shown. In PICK mode the host must be a HomeActivity: it receives
         * the document id and the fragment is popped.
         */
        private void handleDocumentClick(int itemPosition) {
            Document item = (Document) documentsAdapter.getItem(itemPosition);
            if (mode == Mode.DEFAULT) {
                if ((item.isHyperlink)) {
                    Uri location = Uri.parse(String.valueOf(item.documentPath));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
                    }
                } else if (item.onlineDocument) {
                    OnlineDocumentActivity.startActivity(context, item.documentId);
                } else if (!Strings.isNullOrEmpty(item.getLocalPath())) {
                    try {
                        openFileIntent(item.getLocalPath());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (mode == Mode.PICK) {
                Objects.requireNonNull((HomeActivity) requireActivity()).onDocumentPicked(item.documentId);
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }

        /**
         * The label is the path_folder string followed by the folder name, and the folder is
         * stored as the tag for the breadcrumb listener.
         */
        TextView createCrumb(DocumentFolder folder) {
            TextView folderPath = new TextView(context);
            String text = context.getString(R.string.path_folder) + folder.documentFolderName;
            folderPath.setText(text);
            folderPath.setTextColor(Color.WHITE);
            folderPath.setOnClickListener(breadCrumbsClickListener);
            folderPath.setTag(folder);
            return folderPath;
        }
    }

    /**
     * The mode travels in the arguments bundle as its integer id; getModeById maps it back.
     */
    public enum Mode {
        DEFAULT(0),
        PICK(1);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        public static Mode getModeById(int id) {
            for (Mode mode : values()) {
                if (id == mode.id) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("unknown mode");
        }

        public int getId() {
            return id;
        }
    }
}
