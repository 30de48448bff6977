/*
 * Shows a full-width popup that lists an audit's sections. Tapping a row asks the caller to jump
 * to that section, and two bulk buttons mark the checked sections as complying or not applicable.
 * The constructor inflates the layout through ViewHolder, wires the buttons only while the audit
 * is neither closed nor completed, and builds the list adapter through showSection. Each bulk
 * action first asks for confirmation in an AlertDialog and then hands the checked sections, the
 * bundle, the change listener and the adapter to KeepExistingResponsesDialog. The popup registers
 * on the shared event bus in showAtCenter and unregisters in onDismiss, so those two calls pair up
 * only when it is shown through showAtCenter.
 */
package com.quaritra.compliance.android.gui.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.gui.adapters.SectionsListAdapter;
import com.quaritra.compliance.android.gui.dialogs.KeepExistingResponsesDialog;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.google.common.eventbus.EventBus;

import java.util.List;

public class SectionsListPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    public static final String TAG = SectionsListPopup.class.getSimpleName();

    private final AuditBundle auditBundle;
    private final Context context;
    private final PerformAuditFragment.OnJumpToSectionListener onJumpToSectionListener;

    /**
     * The application-wide Guava EventBus; this popup is subscribed to it only between
     * showAtCenter and dismissal.
     */
    private final EventBus eventBus = CmoApplication.getInstance().getEventBus();
    private final ViewHolder viewHolder;
    /**
     * Created lazily by showSection during construction; the button listeners read it only when
     * clicked, by which time it is set.
     */
    private SectionsListAdapter adapter;

    public SectionsListPopup(Context context, AuditBundle auditBundle,
                             PerformAuditFragment.AuditSectionsChangedListener auditSectionsChangedListener,
                             PerformAuditFragment.OnJumpToSectionListener onJumpToSectionListener) {
        // Width matches the parent and height wraps the content, so the popup spans the screen
        // horizontally.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;
        this.auditBundle = auditBundle;
        this.onJumpToSectionListener = onJumpToSectionListener;

        // ViewHolder is an inner class that reads auditBundle in its constructor, so auditBundle
        // must be assigned before this line.
        viewHolder = new ViewHolder(context);

        Audit audit = auditBundle.getAudit();
        // For a closed or completed audit no click listeners are attached, and ViewHolder also
        // disables both buttons.
        if (!audit.isClosed && !audit.isCompleted()) {
            viewHolder.setToComply.setOnClickListener(view -> {
                // With nothing checked the click does nothing and no warning appears.
                List sections = adapter.getCheckedItems();
                if (!sections.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // "Yes" opens KeepExistingResponsesDialog with the checked sections and a
                    // label naming the action. "No" closes this popup as well as the warning. The
                    // context passed to the constructor must be a FragmentActivity, or the cast
                    // fails when "Yes" is pressed.
                    builder.setTitle(R.string.commonWarning)
                            .setMessage(R.string.performAuditSetToComplyWarning)
                            .setPositiveButton(R.string.commonYes, (dialogInterface, i) ->
                                    KeepExistingResponsesDialog.show((FragmentActivity) context,
                                            sections, auditBundle, auditSectionsChangedListener,
                                            adapter, "from set to comply"))
                            .setNegativeButton(R.string.no, (dialogInterface, i) -> dismiss());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            viewHolder.setToNotApp.setOnClickListener(view -> {
                List sections = adapter.getCheckedItems();
                if (!sections.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Same flow as the comply button, but with the not-applicable warning text and
                    // label.
                    builder.setTitle(R.string.commonWarning)
                            .setMessage(R.string.performAuditSetToNAWarning)
                            .setPositiveButton(R.string.commonYes, (dialogInterface, i) ->
                                    KeepExistingResponsesDialog.show((FragmentActivity) context,
                                            sections, auditBundle, auditSectionsChangedListener,
                                            adapter, "from set to na"))
                            .setNegativeButton(R.string.no, (dialogInterface, i) -> dismiss());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
        // This is the only call, so adapter is still null here and showSection takes its creating
        // branch.
        showSection();

        setContentView(viewHolder.root);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
        setOnDismissListener(this);
        // With outside touches and focus enabled, a tap outside or Back closes the popup, which
        // runs onDismiss.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void onDismiss() {
        // Balances the register call in showAtCenter; Guava's EventBus throws if asked to
        // unregister an object that is not registered.
        eventBus.unregister(this);
    }

    public void showAtCenter(View view) {
        // Registration happens on every show and is undone by onDismiss.
        eventBus.register(this);
        super.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The first call builds the adapter and attaches the row click listener; later calls only
     * refresh the existing adapter through update.
     */
    private void showSection() {
        if (null == adapter) {
            adapter = new SectionsListAdapter(context, auditBundle);
            viewHolder.sections.setAdapter(adapter);
            viewHolder.sections.setOnItemClickListener(sectionClickedListener);
        } else {
            adapter.update();
        }
    }

    private final AdapterView.OnItemClickListener sectionClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is passed as the section to jump to, and the popup closes only if
            // the listener runs the supplied callback.
            onJumpToSectionListener.onJumpToSection(position, () -> dismiss());
        }
    };


    /**
     * Holds the inflated popup layout, its section list and the two bulk-action buttons.
     */
    private class ViewHolder {
        private final View root;
        private final ListView sections;
        private final Button setToComply;
        private final Button setToNotApp;

        ViewHolder(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because the view becomes the PopupWindow's content
            // rather than a child of an existing hierarchy.
            root = inflater.inflate(R.layout.popup_perform_audit_info, null);
            sections = root.findViewById(R.id.sections);
            Audit audit = auditBundle.getAudit();
            setToComply = root.findViewById(R.id.setToComply);
            setToNotApp = root.findViewById(R.id.setToNotApplicable);
            // Uses the same open-audit test as the constructor, so the buttons appear disabled
            // exactly when they have no click listener.
            setToComply.setEnabled(!audit.isClosed && !audit.isCompleted());
            setToNotApp.setEnabled(!audit.isClosed && !audit.isCompleted());
        }
    }
}
