/*
 * Builds one row widget for a party involved in an audit, pairing a user with an optional
 * involvement type and a remove button. One public constructor wraps a stored AuditPartyInvolved
 * record and looks up its user. The other builds a new record from a chosen user and type, stamps
 * both times with the same instant and marks it new. Both run the private constructor first, so
 * the context and delete listener are set before ViewHolder inflates the layout. getView hands the
 * inflated root to the caller.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.InvolvementTypeHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;

import java.util.Date;

public class PartyInvolvedItemView {

	ViewHolder viewHolder;
	User user;
	AuditPartyInvolved auditPartyInvolved;

	private Audit audit;
	private Context context;
	private View.OnClickListener deleteItemListener;

	private PartyInvolvedItemView(Context context, View.OnClickListener deleteItemListener) {
        this.context = context;
	    this.deleteItemListener = deleteItemListener;
    }

	public PartyInvolvedItemView(Context context, View.OnClickListener deleteItemListener, AuditPartyInvolved auditPartyInvolved) {
	   this(context, deleteItemListener);
	   this.auditPartyInvolved = auditPartyInvolved;
	   UserHelper userHelper = UserHelper.getInstance();
	   // The user must be loaded before ViewHolder is built, because
	   // ViewHolder(AuditPartyInvolved) reads this outer user field for the row text.
	   user = userHelper.queryForId(auditPartyInvolved.userId);
		viewHolder = new ViewHolder(auditPartyInvolved);
    }

	public PartyInvolvedItemView(Context context, View.OnClickListener deleteItemListener, Audit auditValue, final User user, final InvolvementType involvementType) {
		this(context, deleteItemListener);
		this.user = user;
		this.audit = auditValue;
		viewHolder = new ViewHolder(user, involvementType);
		final Date now = new Date();
		// Anonymous subclass whose initializer block fills the record's fields. createdDateTime
		// and modifiedDateTime share one Date, so a fresh record starts with equal times.
		auditPartyInvolved = new AuditPartyInvolved() {
			{
				involvementTypeId = involvementType == null ? null : Long.valueOf(involvementType.involvementTypeId);
				userId = user.userId;
				auditId = auditValue.auditId;
				createdDateTime = now;
				modifiedDateTime = now;
				isNew = true;
			}
		};
	}

	View getView() {
		return viewHolder.root;
	}

	class ViewHolder {

		RelativeLayout root;

		TextView partyInvolved;
		TextView involvementType;
		public ImageButton removePartyInvolved;

		private ViewHolder() {
	        // Inflation uses the outer context, and the listener set below is the outer
	        // deleteItemListener, so both must be set before any ViewHolder constructor runs.
	        root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.party_involved__item, null);
		    partyInvolved = (TextView)root.findViewById(R.id.party_involved);
		    involvementType = (TextView)root.findViewById(R.id.involvement_type);
		    removePartyInvolved = (ImageButton)root.findViewById(R.id.removePartyInvolved);
            // The tag carries this item, so the single shared delete listener can tell which row
            // was pressed.
            removePartyInvolved.setTag(PartyInvolvedItemView.this);
		    removePartyInvolved.setOnClickListener(deleteItemListener);
	    }

		public ViewHolder(AuditPartyInvolved auditPartyInvolved) {
			this();
			partyInvolved.setText(user.toString());
			// With no involvement type id, the type text keeps whatever the layout sets. An id
			// whose record is not found falls back to the all-types string.
			if (auditPartyInvolved.involvementTypeId != null) {
				InvolvementType existingInvolvementType = InvolvementTypeHelper.getInstance().queryForId(auditPartyInvolved.involvementTypeId);
				if (existingInvolvementType != null) {
					involvementType.setText(existingInvolvementType.involvementTypeName);
                }
                else {
					involvementType.setText(context.getResources().getString(R.string.performAuditScreenAllTypes));
                }
			}
		}

		public ViewHolder(User user, InvolvementType involvementType) {
			this();
			partyInvolved.setText(user.toString());
			// A null type leaves the layout's text in place, matching the null involvementTypeId
			// the new record gets.
			if (involvementType != null) {
				this.involvementType.setText(involvementType.involvementTypeName);
	        }
	    }
	}

}
