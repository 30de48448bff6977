/*
 * Lists the references attached to one audit question in an AuditBundle, and lets the user attach
 * an existing action, finding or document, or create a new action or finding to attach. Picking an
 * existing item replaces the activity's container with a selection fragment and leaves a one-shot
 * listener on HomeActivity; that listener builds the Reference and appends it to the bundle's
 * list. Creating goes through startActivityForResult with request codes 105 (action) and 106
 * (finding), which onActivityResult turns into references. The static show displays the dialog,
 * while run only configures an instance and, in JUMP_TO_SELECT mode, opens the matching picker
 * directly. READONLY hides the select, create and remove buttons.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.fragments.ActionsFragment;
import com.quaritra.compliance.android.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.android.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.android.gui.fragments.FindingsFragment;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.interfaces.OnActionPickedListener;
import com.quaritra.compliance.android.interfaces.OnDocumentPickedListener;
import com.quaritra.compliance.android.interfaces.OnFindingPickedListener;
import com.quaritra.compliance.android.services.ReferenceService;
import com.google.common.base.Strings;

import java.util.List;

import timber.log.Timber;

public class ReferencesDialogFragment extends DialogFragment {

    public static final String TAG = ReferencesDialogFragment.class.getSimpleName();

    @BindView(R.id.referencesList)
    ListView list;
    /**
     * Inflated layout, kept so switchButtons can reach the select and create buttons.
     */
    View root;
    private FragmentManager fragmentManager;
    private Resources resources;
    /**
     * Filled either by run or by onCreateDialog, because the show path sets only the bundle,
     * question id and mode.
     */
    private FragmentActivity activity;
    private AuditBundle auditBundle;
    private ReferencesAdapter referencesAdapter;
    private String auditQuestionId;
    private Mode mode = Mode.DEFAULT;

    /**
     * Type passed to run; run also hands it straight to jumpToSelect.
     */
    private ReferenceTypeCode preselectedReferenceType;

    /**
     * State is written into fields rather than an arguments bundle, so it exists only on this
     * instance.
     */
    public static void show(AuditBundle auditBundle, FragmentManager fm, String auditQuestionId, Mode mode) {
        ReferencesDialogFragment dialog = new ReferencesDialogFragment();
        dialog.auditBundle = auditBundle;
        dialog.auditQuestionId = auditQuestionId;
        dialog.mode = mode;
        dialog.show(fm, TAG);
    }

    /**
     * Configures an instance without calling show on it; the only navigation happens through
     * jumpToSelect when mode is JUMP_TO_SELECT, and every other mode leaves the screen unchanged.
     */
    public static void run(AuditBundle auditBundle, FragmentActivity activity, String auditQuestionId, Mode mode, ReferenceTypeCode type) {
        ReferencesDialogFragment dialog = new ReferencesDialogFragment();
        dialog.preselectedReferenceType = type;
        dialog.auditBundle = auditBundle;
        dialog.auditQuestionId = auditQuestionId;
        dialog.mode = mode;
        dialog.activity = activity;
        dialog.fragmentManager = activity.getSupportFragmentManager();
        dialog.resources = activity.getResources();
        if (mode == Mode.JUMP_TO_SELECT) {
            jumpToSelect(activity, type, auditBundle, auditQuestionId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Looked up again here because a dialog created through show has none of these fields set
        // yet.
        activity = requireActivity();
        fragmentManager = activity.getSupportFragmentManager();
        resources = activity.getResources();
        // With a null root the attach flag has no effect, and the inflated view itself is
        // returned.
        root = LayoutInflater.from(activity).inflate(R.layout.dialog_references, null, true);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(new CustomNameFormatter(activity.getResources()).formatPlural(R.string.performAuditScreenReferences, CustomNames.REFERENCE))
                .setView(root)
                .create();
        // Binding must follow inflation so the list exists for setAdapter, and so the cancel,
        // select and create clicks are routed to the annotated methods.
        ButterKnife.bind(this, root);
        // The adapter reads the bundle's list in its constructor, so auditBundle and
        // auditQuestionId must already be set.
        referencesAdapter = new ReferencesAdapter();
        list.setAdapter(referencesAdapter);
        switchButtons();
        return dialog;
    }

    private void switchButtons() {
        if (mode == Mode.READONLY) {
            root.findViewById(R.id.selectButton).setVisibility(View.GONE);
            root.findViewById(R.id.createButton).setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.cancelButton)
    void onCancelButtonClicked() {
        dismiss();
    }

    @OnClick(R.id.selectButton)
    void onSelectButtonClicked() {
        // Repeats the READONLY guard, so a click that still reaches this method does nothing.
        if (mode == Mode.READONLY) {
            return;
        }
        AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(activity);
        // Label order defines the click indices below: 0 is action, 1 is finding, 2 is document.
        String[] labels = new String[]{
                resources.getString(R.string.commonSelect, CustomNames.ACTION.toString()),
                resources.getString(R.string.commonSelect, CustomNames.FINDING.toString()),
                resources.getString(R.string.commonSelect, CustomNames.DOCUMENT.toString()),
        };
        chooserDialogBuilder.setTitle(R.string.selectReferenceDialogTitle)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each branch opens a picker and then dismisses this dialog. The pick is
                        // recorded later by the listener left on HomeActivity, not by this
                        // fragment.
                        if (which == 0) {
                            showActionsFragment(activity, auditBundle, auditQuestionId);
                            dismiss();
                        } else if (which == 1) {
                            showFindingsFragment(activity, auditBundle, auditQuestionId);
                            dismiss();
                        } else if (which == 2) {
                            showDocumentsFragment(activity, auditBundle, auditQuestionId);
                            dismiss();
                        } else {
                            Timber.e("onClick: clicked not supported entity to create");
                        }
                    }
                }).show();
    }

    /**
     * Maps a reference type to its picker. A null type or any other type is only logged, and
     * nothing opens.
     */
    private static void jumpToSelect(FragmentActivity activity, ReferenceTypeCode type, AuditBundle auditBundle, String auditQuestionId) {
        if (type == null) {
            Timber.e("jumpToSelect: type not selected");
        } else if (type == ReferenceTypeCode.DOCUMENT) {
            showDocumentsFragment(activity, auditBundle, auditQuestionId);
        } else if (type == ReferenceTypeCode.ACTION) {
            showActionsFragment(activity, auditBundle, auditQuestionId);
        } else if (type == ReferenceTypeCode.FINDING) {
            showFindingsFragment(activity, auditBundle, auditQuestionId);
        } else {
            Timber.e("jumpToSelect: unsupported reference type");
        }
    }

    /**
     * Replaces R.id.container with a back-stack entry, so Back returns to the previous screen,
     * then arms the listener that records the pick.
     */
    private static void showDocumentsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        DocumentsFragment fragment = DocumentsFragment.prepareFragmentForSelectReference(
                activity.getResources().getString(R.string.selectDocumentToReferTitle),
                auditBundle,
                auditQuestionId
        );
        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(), R.id.container, fragment, DocumentsFragment.TAG);
        leaveDocumentPickedListener(activity, auditBundle, auditQuestionId);
    }

    private static void leaveDocumentPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        // The activity must be a HomeActivity, because the listener is stored on it; any other
        // FragmentActivity fails this cast.
        final HomeActivity homeActivity = ((HomeActivity) activity);
        // The list is fetched once here and captured, so the listener appends to this same
        // instance.
        final List<Reference> references = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        homeActivity.documentPickedListener = new OnDocumentPickedListener() {
            @Override
            public void onDocumentPicked(long documentId) {
                Reference reference = ReferenceService.createQuestionToDocument(auditQuestionId, documentId);
                references.add(reference);
                // Clears itself after the first pick, so one picker session adds at most one
                // reference.
                homeActivity.documentPickedListener = null;
            }
        };
    }

    private static void showFindingsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        FindingsFragment fragment = FindingsFragment.prepareFragmentForSelectReference(
                activity.getResources().getString(R.string.selectFindingToReferTitle),
                auditBundle,
                auditQuestionId
        );
        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(), R.id.container, fragment, FindingsFragment.TAG);
        leaveFindingPickedListener(activity, auditBundle, auditQuestionId);
    }

    /**
     * Same flow as the document listener, but the id is a String and it creates a
     * question-to-finding reference.
     */
    private static void leaveFindingPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        final HomeActivity homeActivity = ((HomeActivity) activity);
        final List<Reference> references = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        homeActivity.findingPickedListener = new OnFindingPickedListener() {
            @Override
            public void onFindingPicked(String findingId) {
                Reference reference = ReferenceService.createQuestionToFinding(auditQuestionId, findingId);
                references.add(reference);
                homeActivity.findingPickedListener = null;
            }
        };
    }

    private static void showActionsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        ActionsFragment fragment = ActionsFragment.prepareFragmentForSelectReference(
                activity.getResources().getString(R.string.selectActionToReferTitle),
                auditBundle,
                auditQuestionId
        );
        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(), R.id.container, fragment, ActionsFragment.TAG);
        leaveActionPickedListener(activity, auditBundle, auditQuestionId);
    }

    /**
     * Same flow again for actions, using createQuestionToAction.
     */
    private static void leaveActionPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        final HomeActivity homeActivity = ((HomeActivity) activity);
        final List<Reference> references = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        homeActivity.actionPickedListener = new OnActionPickedListener() {
            @Override
            public void onActionPicked(String actionId) {
                Reference reference = ReferenceService.createQuestionToAction(auditQuestionId, actionId);
                references.add(reference);
                homeActivity.actionPickedListener = null;
            }
        };
    }

    /**
     * Offers only two creation choices, action at index 0 and finding at index 1; documents can be
     * picked but not created here.
     */
    @OnClick(R.id.createButton)
    void onCreateButtonClicked() {
        if (mode == Mode.READONLY) {
            return;
        }
        AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(activity);
        String[] labels = new String[]{
                resources.getString(R.string.commonCreate, CustomNames.ACTION.toString()),
                resources.getString(R.string.commonCreate, CustomNames.FINDING.toString())
        };
        chooserDialogBuilder.setTitle(R.string.createReferenceDialogTitle)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            EditActionActivity.Builder builder = new EditActionActivity.Builder();
                            Intent intent = builder.setNew(true)
                                    .buildIntent(activity);
                            // Request code 105 is matched in onActivityResult, which reads the new
                            // action id from the result.
                            startActivityForResult(intent, 105);
                        } else if (which == 1) {
                            // Creating a finding needs the logged-in user's AllowCreateFinding
                            // right; without it a toast is shown and nothing is launched.
                            if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding"))  {
                                // The static flag is set before launching FindingActivity, so it
                                // is already in place when that screen starts.
                                EditFindingFragment.isNew = true;
                                FindingActivity.Builder builder = new FindingActivity.Builder();
                                Intent intent = builder.buildIntent(activity);
                                startActivityForResult(intent, 106);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.cannotCreateFinding, CustomNames.FINDING), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Timber.e("onClick: clicked not supported entity to create");
                        }
                    }
                }).show();
    }

    /**
     * For 105 and 106 with RESULT_OK, the returned id becomes a new Reference appended to the
     * question's list, and the adapter is refreshed. Any other request code goes straight to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (105 == requestCode) {
            // A cancelled or failed result returns early and also skips the super call for this
            // request code.
            if (resultCode != Activity.RESULT_OK) return;
            String actionId = data.getStringExtra("com.quaritra.compliance.android.intent.extra.RESULT_ACTION_ID");
            // A null or empty id is both treated as an error and thrown as NullPointerException,
            // instead of adding an empty reference.
            if (Strings.isNullOrEmpty(actionId)) throw new NullPointerException("actionId");
            Reference reference = ReferenceService.createQuestionToAction(auditQuestionId, actionId);
            auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true).add(reference);
            // The adapter's override re-reads the list from the bundle before the views redraw.
            referencesAdapter.notifyDataSetChanged();
        } else if (106 == requestCode) {
            if (resultCode != Activity.RESULT_OK) return;
            String findingId = data.getStringExtra("com.quaritra.compliance.android.intent.extra.RESULT_FINDING_ID");
            if (Strings.isNullOrEmpty(findingId)) throw new NullPointerException("findingId");
            Reference reference = ReferenceService.createQuestionToFinding(auditQuestionId, findingId);
            auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true).add(reference);
            referencesAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Controls which buttons show; each constant also carries an integer id (0, 1, 2) exposed
     * through getId.
     */
    public enum Mode {
        DEFAULT(0),
        READONLY(1),
        JUMP_TO_SELECT(2);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Adapts the question's references from the bundle to the list rows and reloads them on each
     * notifyDataSetChanged.
     */
    private class ReferencesAdapter extends BaseAdapter {

        private List<Reference> filteredReferences;

        public ReferencesAdapter() {
            refresh();
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshing before super ensures the redraw that follows counts and reads the
            // reloaded list.
            refresh();
            super.notifyDataSetChanged();
        }

        private void refresh() {
            filteredReferences = auditBundle.getReferencesByAuditQuestionID(auditQuestionId, true);
        }

        @Override
        public int getCount() {
            return filteredReferences.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredReferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given and inflates only otherwise; the content is
            // then rebound every time.
            if (view == null) {
                view = LayoutInflater.from(ReferencesDialogFragment.this.activity).inflate(R.layout.reference_item, viewGroup, false);
            }

            Reference reference = filteredReferences.get(position);
            fillReferenceView(view, reference);
            return view;
        }

        private void fillReferenceView(View view, Reference reference) {
            TextView referenceText = view.findViewById(R.id.referenceText);
            String ref_text = ReferenceService.getReferenceText(reference);
            referenceText.setText(ref_text);

            ImageView referenceIcon = view.findViewById(R.id.referenceItemIcon);
            referenceIcon.setImageResource(ReferenceService.getReferenceIconResource(reference));

            // One listener from ReferenceService is shared by the icon and the text, so tapping
            // either opens the same referenced item.
            View.OnClickListener referenceClickListener = ReferenceService.getExistingReferenceClickListener(reference, activity);
            referenceIcon.setOnClickListener(referenceClickListener);
            referenceText.setOnClickListener(referenceClickListener);

            ImageButton removeItemButton = view.findViewById(R.id.referenceRemoveItemButton);
            if (mode == Mode.READONLY) {
                removeItemButton.setVisibility(View.GONE);
            } else {
                removeItemButton.setOnClickListener(v -> {
                    String title_dialog = requireContext().getString(R.string.referenceDialogTitle);
                    // Makes the title singular by dropping a final 's': a title of "References"
                    // becomes "Reference", which gives "<delete> Reference" as the dialog title.
                    String character_s = title_dialog.substring(title_dialog.length() - 1);
                    if (character_s.charAt(0) == 's') {
                        // Drop the trailing plural "s" only
                        title_dialog = title_dialog.substring(0, title_dialog.length() - 1);
                    }

                    String dialog_title = activity.getString(R.string.delete) + " " + title_dialog;
                    String dialog_message = activity.getString(R.string.delete_message) + " " + title_dialog + "?";

                    // Only the positive button deletes; afterwards notifyDataSetChanged re-reads
                    // the list from the bundle, so the removed row disappears.
                    new AlertDialogs().showDeleteAlertDialog(dialog_title, dialog_message, activity, (dialog, i) -> {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ReferenceService.deleteReference(reference);
                            notifyDataSetChanged();
                        }
                    });
                });
            }
        }
    }
}
