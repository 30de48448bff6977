/*
 * Lists every auditee in rows showing the name, the comma-joined type names, the contact and the
 * phone number. update() reloads all auditees from the database and redraws; getView binds each
 * row through a ViewHolder that inflates the row or reuses a recycled one. Type names are taken
 * from allTypes in its own order, keeping each type that the auditee links to.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class AuditeesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final DataBundle dataBundle;
    private static final String TAG = AuditeesAdapter.class.getSimpleName();

    private List<Auditee> filteredAuditeesItems;

    private final Fragment fragment;

    private final Context context;

    LinkedList<AuditeeType> allTypes;

    public AuditeesAdapter(Fragment fragment, DataBundle dataBundle, Context context, LinkedList<AuditeeType> allTypes) {
        Timber.d("AuditeesAdapter: instantiated");
        this.fragment = fragment;
        LayoutInflater inflater = null;
        // If LayoutInflater.from throws, inflater stays null; the finally block still assigns
        // every final field exactly once, as Java requires.
        try {
            inflater = LayoutInflater.from(fragment.getActivity());
        } catch (Exception e) {
            Timber.e("cannot inflate Actions adapter layout.");
        } finally {
            this.inflater = inflater;
            this.dataBundle = dataBundle;
            this.context = context;
            this.allTypes = allTypes;
        }
    }

    /**
     * Reloads every auditee and redraws, also when the query returns nothing.
     */
    public void update() {
        filteredAuditeesItems = AuditeeHelper.getInstance().queryForAll();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list stays null until update() runs, so update must be called before the list view
        // asks for the count.
        return filteredAuditeesItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredAuditeesItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list is reloaded in a different
        // order.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created on each bind and not cached, so the view lookups repeat even for a
        // recycled row.
        ViewHolder viewHolder = new ViewHolder(filteredAuditeesItems.get(position), convertView, parent);
        return viewHolder.root;
    }


    private class ViewHolder {
        private final TextView auditeeName;
        private final TextView type;
        private final TextView contactPerson;
        private final TextView phone;

        private final View root;

        ViewHolder(Auditee auditee, View convertView, ViewGroup parent) {
            this.root = convertView == null
                    ? inflater.inflate(R.layout.auditees_item, parent, false)
                    : convertView;
            this.auditeeName = (TextView) root.findViewById(R.id.auditeesColumnName);
            this.type = (TextView) root.findViewById(R.id.typeColumnName);
            this.contactPerson = (TextView) root.findViewById(R.id.contactPersonColumnName);
            this.phone = (TextView) root.findViewById(R.id.phoneColumnName);
            // A null name is shown as a single space, while contact and phone are passed to
            // setText as they are.
            this.auditeeName.setText(auditee.auditeeName == null ? " " : auditee.auditeeName);
            this.type.setText(getType(auditee.auditeeId));
            this.contactPerson.setText(auditee.contact);
            this.phone.setText(auditee.phone);
        }
    }

    /**
     * Walks allTypes in order and, for each type, looks for a link with the same id; each match
     * appends the type name, with ", " before every name after the first. For example, allTypes
     * A(1), B(2), C(3) with links to 3 and 1 give "A, C". An auditee with no links gets an empty
     * string.
     */
    private String getType(String auditeeId) {
        StringBuilder typesStr = new StringBuilder();
        List<AuditeeAuditeeType> typesForAuditee = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(auditeeId);
        boolean multiple = false;
        for (int i = 0; i < allTypes.size(); i++) {
            AuditeeType auditeeType = allTypes.get(i);
            for (AuditeeAuditeeType auditeeAuditeeType : typesForAuditee) {
                if (auditeeType.auditeeTypeId != auditeeAuditeeType.auditeeTypeId) {
                    continue;
                }
                if (multiple) {
                    typesStr.append(", ");
                    typesStr.append(auditeeType.auditeeTypeName);
                } else {
                    typesStr.append(auditeeType.auditeeTypeName);
                }
                multiple = true;
                // Stops at the first matching link, so a type is named only once even if several
                // links point to it.
                break;
            }
        }
        return typesStr.toString();
    }
}
