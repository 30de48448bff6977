/*
 * Answer view that attaches a list of involved parties, each a user plus an optional involvement
 * type, to an answer. initData reads the answer's advanced-settings JSON and rebuilds item views
 * from stored record ids and from records pending in the bundle. Popups in simple or advanced mode
 * add parties through addDialogListener, and each item's delete button removes one party through
 * deleteItemListener. Parallel lists track the item views, users, records and ids, while the
 * AuditBundle's per-answer new and deleted lists collect the records added and removed. Every
 * change rewrites the answer value as a JSON array of record ids through saveValue.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.listeners.PartyInvolvedDialogListener;
import com.quaritra.compliance.android.gui.popups.AddPartyInvolvedAdvancedModePopup;
import com.quaritra.compliance.android.gui.popups.AddPartyInvolvedSimpleModePopup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class PartyInvolvedAnswerView extends TextAnswerView {

    @Override
    public void resetValue() {
        // Every local list and the container are emptied and null is stored. The bundle's new and
        // deleted lists for this answer are left as they are.
        items.clear();
        partyInvolvedContainer.removeAllViewsInLayout();
        answerValueArray.clear();
        auditPartyInvolvedArray.clear();
        selectedUsers.clear();
        involvementTypes.clear();
        saveValue(null);
    }

    /**
     * One view per party, in display order. hideButton compares its size with the configured
     * maximum.
     */
    private List<PartyInvolvedItemView> items = new ArrayList<>();
    /**
     * Records resolved from the stored ids in initData, and entries may be null. Advanced mode
     * moves the non-null ones to the bundle's deleted list.
     */
    private List<AuditPartyInvolved> auditPartyInvolvedArray = new ArrayList<>();
    /**
     * Record ids written out by saveValue. Deleting removes them by id string value.
     */
    private List<String> answerValueArray = new ArrayList<>();
    /**
     * selectedUsers and involvementTypes are filled together, so entry i of each belongs to the
     * same party. The duplicate check in refreshPartyInvolvedSimpleMode reads them by index.
     */
    private List<User> selectedUsers = new ArrayList<>();
    private List<AuditPartyInvolved> involvementTypes = new ArrayList<>();
    private final Audit audit;
    private Activity activity;
    private Button addPartyInvolved;
    private LayoutInflater inflater;
    private LinearLayout partyInvolvedContainer;
    Gson gson;
    LinearLayout layout;
    AdvancedSettingsForPartyInvolved advancedSettings;

    AuditBundle bundle;
    private boolean isSimple;

    public PartyInvolvedAnswerView(
            Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle, boolean isSimple) {
        super(context, answer, question, bundle);
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(context);
        this.audit = bundle.getAudit();
        this.bundle = bundle;
        this.isSimple = isSimple;
        // createView reads advancedSettings and items, and initData is what fills them.
        initData();
    }

    private PartyInvolvedDialogListener addDialogListener = new PartyInvolvedDialogListener() {
        @Override
        public void refreshPartyInvolvedSimpleMode(User addedUser, InvolvementType involvementType) {
            //Add the item to the arrays and to the container
            PartyInvolvedItemView partyInvolvedItemView = new PartyInvolvedItemView(
                    context, deleteItemListener, audit, addedUser, involvementType);

            // A party is rejected with a warning when the same userId is already present and both
            // involvement type ids are null or equal. For example, if user 7 is listed with no
            // type, adding user 7 without a type is refused, but adding user 7 with type 3 is
            // accepted.
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).userId == addedUser.userId) {
                    if (involvementTypes.get(i).involvementTypeId == null && partyInvolvedItemView.auditPartyInvolved.involvementTypeId == null) {
                        showUserWithSameInvolvementExists();
                        return;
                    } else if (involvementTypes.get(i).involvementTypeId != null && partyInvolvedItemView.auditPartyInvolved.involvementTypeId != null
                            && involvementTypes.get(i).involvementTypeId.equals(partyInvolvedItemView.auditPartyInvolved.involvementTypeId)) {
                        showUserWithSameInvolvementExists();
                        return;
                    }
                }
            }
            //If everything went ok, add the new item to the creation array
            items.add(partyInvolvedItemView);
            //Add the user to the selected users array
            selectedUsers.add(addedUser);
            //Add the involvement type to the involvement type array
            involvementTypes.add(partyInvolvedItemView.auditPartyInvolved);
            //Add the audit party involved as part of the answer value array
            answerValueArray.add(partyInvolvedItemView.auditPartyInvolved.auditPartyInvolvedId);
            // The per-answer list in the bundle is created on first use. The delete listener takes
            // this record out of it again.
            if (bundle.getNewAuditPartyInvolvedList().get(answer) == null) {
                bundle.getNewAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }
            ((List) bundle.getNewAuditPartyInvolvedList().get(answer)).add(partyInvolvedItemView.auditPartyInvolved);
            partyInvolvedContainer.addView(partyInvolvedItemView.getView());
            // Called after the id has been appended, so the saved JSON array includes it.
            saveValue();
            //After we added the new values, check if it's necessary to hide the button or not.
            hideButton();
        }

        @Override
        public void refreshPartyInvolvedAdvancedMode(Set<User> users) {
            // Advanced mode replaces the whole selection. Previously stored records are queued in
            // the bundle's deleted list, and the local lists and this answer's new-record list are
            // emptied and rebuilt from users, each with no involvement type.
            if (bundle.getDeletedAuditPartyInvolvedList().get(answer) == null) {
                bundle.getDeletedAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }
            // Null entries, which come from ids that did not resolve, are skipped.
            for (AuditPartyInvolved stored : auditPartyInvolvedArray) {
                if (stored != null) {
                    ((List) bundle.getDeletedAuditPartyInvolvedList().get(answer)).add(stored);
                }
            }
            auditPartyInvolvedArray.clear();
            items.clear();
            selectedUsers.clear();
            involvementTypes.clear();
            answerValueArray.clear();
            // The whole selection is rebuilt below, so the old item views are all dropped here.
            partyInvolvedContainer.removeAllViewsInLayout();

            if(bundle.getNewAuditPartyInvolvedList().get(answer) == null) {
                bundle.getNewAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }

            ((List) bundle.getNewAuditPartyInvolvedList().get(answer)).clear();

            for(User u : users) {
                // Parties added in advanced mode carry no involvement type.
                PartyInvolvedItemView piv = new PartyInvolvedItemView(
                        context, deleteItemListener, audit, u, null);

                //Add the new item to the creation array
                items.add(piv);

                //Add the user to the selected users array
                selectedUsers.add(u);

                //Add the involvement type to the involvement type array
                involvementTypes.add(piv.auditPartyInvolved);

                //Add the audit party involved as part of the answer value array
                answerValueArray.add(piv.auditPartyInvolved.auditPartyInvolvedId);
                ((List) bundle.getNewAuditPartyInvolvedList().get(answer)).add(piv.auditPartyInvolved);
                partyInvolvedContainer.addView(piv.getView());
            }

            // hideButton is not needed here, because it hides the button only when
            // PartyInvolvedMode is 0.
            saveValue();
        }

        private void showUserWithSameInvolvementExists() {
            final AlertDialogs alertDialogs = new AlertDialogs();
            alertDialogs.confirmationDialog(
                    context.getString(R.string.warning),
                    context.getString(R.string.userWithSameInvolvementTypeAlreadyExists),
                    context
            );
        }
    };

    private View.OnClickListener addItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mode 0 opens the simple popup with the isSimple flag. Any other mode opens the
            // advanced popup, which receives the current selectedUsers.
            if (advancedSettings.PartyInvolvedMode == 0) {
                new AddPartyInvolvedSimpleModePopup(
                        context,
                        addDialogListener,
                        advancedSettings,
                        audit,
                        isSimple
                ).show();
            } else {
                new AddPartyInvolvedAdvancedModePopup(
                        context,
                        addDialogListener,
                        advancedSettings,
                        audit,
                        selectedUsers
                ).show();
            }
        }
    };

    private View.OnClickListener deleteItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This relies on each delete button carrying its PartyInvolvedItemView as its tag.
            PartyInvolvedItemView itemToDelete = (PartyInvolvedItemView) v.getTag();

            // The removed record is queued in the bundle's deleted list for this answer and is
            // taken out of the new-record list.
            if (bundle.getNewAuditPartyInvolvedList().get(answer) != null) {
                ((List) bundle.getNewAuditPartyInvolvedList().get(answer)).remove(itemToDelete.auditPartyInvolved);
            }
            if (bundle.getDeletedAuditPartyInvolvedList().get(answer) == null) {
                bundle.getDeletedAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }

            ((List) bundle.getDeletedAuditPartyInvolvedList().get(answer)).add(itemToDelete.auditPartyInvolved);
            items.remove(itemToDelete);
            partyInvolvedContainer.removeView(itemToDelete.getView());
            answerValueArray.remove(itemToDelete.auditPartyInvolved.auditPartyInvolvedId);
            auditPartyInvolvedArray.remove(itemToDelete.auditPartyInvolved);
            // List.remove(Object) drops only the first equal entry from each list.
            selectedUsers.remove(itemToDelete.user);
            involvementTypes.remove(itemToDelete.auditPartyInvolved);
            saveValue();
            hideButton();

        }
    };

    private void hideButton() {
        // The button is hidden only in mode 0, with a non-zero maximum (0 means no limit), once
        // the item count reaches that maximum. With a maximum of 3, three items hide the button,
        // and deleting one (2 < 3) shows it again.
        if (advancedSettings != null
                && advancedSettings.getMaxPartyInvolved() <= items.size()
                && advancedSettings.getMaxPartyInvolved() != 0
                && advancedSettings.PartyInvolvedMode == 0) {
            hideButtonAddItem(true);
        } else {
            hideButtonAddItem(false);
        }
    }

    @Override
    protected View createView() {
        // Because inflate is called with attachToRoot true, it returns layout itself, and the
        // findViewById calls below search the whole wrapper.
        layout = getLinearLayout(super.createView());
        View partyInvolved = inflater.inflate(R.layout.party_involved, layout, true);
        partyInvolvedContainer = (LinearLayout) partyInvolved.findViewById(R.id.partyInvolvedContainer);
        addPartyInvolved = (Button) partyInvolved.findViewById(R.id.addParty);
        addPartyInvolved.setOnClickListener(addItemListener);

        if (advancedSettings.PartyInvolvedMode == 0) {
            hideButton();
        }

        // Items rebuilt by initData get their views attached here, since the container did not
        // exist before.
        for (PartyInvolvedItemView item : items) {
            partyInvolvedContainer.addView(item.getView());
        }
        return layout;
    }

    private void hideButtonAddItem(boolean hide) {
        if (hide) {
            // INVISIBLE keeps the button's space in the layout, so the rows do not shift.
            addPartyInvolved.setVisibility(View.INVISIBLE);
        } else {
            addPartyInvolved.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyReadOnly() {
        for (PartyInvolvedItemView item : items) {
            item.viewHolder.partyInvolved.setEnabled(false);
            item.viewHolder.involvementType.setEnabled(false);
            item.viewHolder.removePartyInvolved.setVisibility(View.INVISIBLE);
        }
        // In read-only mode the add button is hidden whatever the limit, and each item loses its
        // delete button.
        addPartyInvolved.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        gson = new GsonBuilder().create();
        if (answer.advancedSettings == null) {
            // With no settings JSON, the default-constructed settings apply, including its
            // PartyInvolvedMode and maximum.
            advancedSettings = new AdvancedSettingsForPartyInvolved();
        } else {
            advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettingsForPartyInvolved.class);
        }
        UserHelper uh = UserHelper.getInstance();

        if (answer.isAnswered()) {
            String newvalue = answer.getAnswerValue();
            // The stored value, for example ["a","b"], is stripped of brackets and quotes and
            // split on commas to give [a, b]. Spaces are not trimmed.
            newvalue = newvalue.replace("[", "");
            newvalue = newvalue.replace("]", "");
            newvalue = newvalue.replace("\"", "");
            answerValueArray.addAll(Arrays.asList(newvalue.split(",")));

            // Unresolved ids give null entries, which the loop below skips.
            auditPartyInvolvedArray = AuditPartyInvolvedHelper.getInstance().queryForId(answerValueArray);

            for (AuditPartyInvolved pi : auditPartyInvolvedArray) {
                if (pi == null) {
                    continue;
                }
                PartyInvolvedItemView piv = new PartyInvolvedItemView(context, deleteItemListener, pi);

                items.add(piv);

                //Add the user to the selected array
                selectedUsers.add(uh.queryForId(pi.userId));
                //Add the involvement type to the involvement type array
                involvementTypes.add(pi);
            }

            // Records still pending in the bundle's new list for this answer are shown as well,
            // but only when the answer is already answered.
            if (bundle.getNewAuditPartyInvolvedList().get(answer) != null) {
                for (AuditPartyInvolved pi : (List<AuditPartyInvolved>) (List) bundle.getNewAuditPartyInvolvedList().get(answer)) {
                    if (pi == null) {
                        continue;
                    }
                    PartyInvolvedItemView piv = new PartyInvolvedItemView(context, deleteItemListener, pi);

                    items.add(piv);

                    //Add the user to the selected array
                    selectedUsers.add(uh.queryForId(pi.userId));
                    //Add the involvement type to the involvement type array
                    involvementTypes.add(pi);
                }
            }
        }
    }

    void saveValue() {
        // An empty selection stores null instead of "[]". Otherwise the value is a JSON array such
        // as ["a","b"].
        if (answerValueArray.size() > 0) {
            super.saveValue(new JSONArray(answerValueArray).toString());
        } else {
            super.saveValue(null);
        }
    }
}
