/*
 * Dialog for adding a single involved party. Tapping the user field opens a user chooser and
 * tapping the type field opens a filter list of involvement types; their callbacks store the picks
 * in the view holder's selectedUser and selectedType fields. OK passes both picks to the listener
 * and closes the dialog, but a toast refuses it until a user is chosen. When the type is hidden,
 * no type adapter is built and the type label is made invisible.
 */
package com.quaritra.compliance.android.gui.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.android.gui.adapters.InvolvementTypesAdapter;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.dialogs.UserDialog;
import com.quaritra.compliance.android.gui.listeners.PartyInvolvedDialogListener;
import com.quaritra.compliance.android.utils.DataBundle;

public class AddPartyInvolvedSimpleModePopup extends Dialog {
    private PartyInvolvedDialogListener dialogListener;
    private InvolvementTypesAdapter typesAdapter;
    private ViewHolder viewHolder;
    private AdvancedSettingsForPartyInvolved advancedSettings;
    private Audit audit;

    public AddPartyInvolvedSimpleModePopup(Context context, PartyInvolvedDialogListener dialogListener, AdvancedSettingsForPartyInvolved advancedSettings, Audit audit, boolean hideInvolvementType) {
        super(context);
        this.dialogListener = dialogListener;
        this.audit = audit;
        this.advancedSettings = advancedSettings;
        // When the type is hidden, typesAdapter stays null.
        if (!hideInvolvementType) {
            this.typesAdapter = new InvolvementTypesAdapter(context, advancedSettings, new DataBundle());
            this.typesAdapter.update();
            this.typesAdapter.setResourceId(android.R.layout.simple_list_item_1);
        }
        // The holder's type-click lambda reads typesAdapter only when clicked, so it sees the
        // adapter assigned above.
        viewHolder = new ViewHolder(context, hideInvolvementType);
        setTitle(context.getResources().getString(R.string.titlePartyInvolvedPopup));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(viewHolder.root);
    }

    private class ViewHolder {
        private final View root;
        private final Button cancel;
        private final Button ok;
        private final TextView partyInvolved;
        private final TextView involvementType;
        /**
         * Null until the user chooser reports a pick, and OK is refused while it stays null.
         */
        private User selectedUser;
        /**
         * Null until a type is picked, and it is passed to the listener as it stands. In that case
         * the label still shows the all-types text.
         */
        private InvolvementType selectedType;

        private ViewHolder(Context context, boolean hideInvolvementType) {
            root = LayoutInflater.from(context).inflate(R.layout.party_involved_simple_mode_popup, null);

            partyInvolved = (TextView) root.findViewById(R.id.party_involved);
            partyInvolved.setText(context.getString(R.string.performAuditScreenSelectUser));
            partyInvolved.setOnClickListener(v -> {
                final UserDialog dialog = new UserDialog(context, audit, advancedSettings);
                // requestWindowFeature must run before the dialog's content is set, so it has to
                // come before show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                dialog.setListener(new UserDialog.PartyInvolvedAdapterListener() {
                    @Override
                    public void onUserSelected(User user) {
                        // The label shows the first name, a space and the last name, and the user
                        // object is kept so that OK can pass it on.
                        ViewHolder.this.partyInvolved.setText(user.firstName + " " + user.lastName);
                        selectedUser = user;
                    }
                });
            });
            involvementType = (TextView) root.findViewById(R.id.involvement_type);
            if (hideInvolvementType) {
                // INVISIBLE rather than GONE keeps the space these views take in the layout.
                involvementType.setVisibility(View.INVISIBLE);
                root.findViewById(R.id.involvement_type_textView).setVisibility(View.INVISIBLE);
            } else {
                involvementType.setText(context.getString(R.string.performAuditScreenAllTypes));
            }
            involvementType.setOnClickListener(v -> {
                // The context must be a FragmentActivity, otherwise this cast throws
                // ClassCastException.
                FilterDialog.show(((FragmentActivity)context), typesAdapter, (parent, view, position, id) -> {
                    // The item is read from the adapter by its position, and the label is updated
                    // to the chosen type's name.
                    selectedType = (InvolvementType) typesAdapter.getItem(position);
                    ViewHolder.this.involvementType.setText(selectedType.involvementTypeName);
                });
            });
            cancel = (Button) root.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> {
                dismiss();
            });
            ok = (Button) root.findViewById(R.id.ok);
            ok.setOnClickListener(v -> {
                // A user is required, but a type is optional.
                if (selectedUser != null) {
                    dialogListener.refreshPartyInvolvedSimpleMode(selectedUser, selectedType);
                    dismiss();
                } else {
                    Toast.makeText(context, R.string.selectUser, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
