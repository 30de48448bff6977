/*
 * Builds a two-field form in code, with the title above the address, and on OK posts the link on
 * the application event bus and closes. The OK click handler is replaced once the dialog is shown,
 * so onOk decides whether the dialog closes. A blank address leaves the dialog open with an error
 * on the field, and a blank title falls back to the address. The static factory stores the entity
 * id and link type on the instance before showing it.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.events.LinkSelectedEvent;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.google.common.base.Strings;

/**
 * Asks for the title and the address of a new hyperlink of an action, finding or audit. OK posts
 * a LinkSelectedEvent on the application bus; an empty address is refused with a message.
 */
public class LinkSelectDialog extends DialogFragment {

    private static final String TAG = LinkSelectDialog.class.getSimpleName();

    private String entityId;
    private Hyperlink.HyperlinkType type;

    private EditText titleText;
    private EditText urlText;

    public static void showForNewHyperlink(FragmentManager fragmentManager, String entityId, Hyperlink.HyperlinkType type) {
        LinkSelectDialog dialog = new LinkSelectDialog();
        dialog.entityId = entityId;
        dialog.type = type;
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The dimension resource is read in pixels and used as equal padding on all four sides.
        int spacing = getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        layout.setPadding(spacing, spacing, spacing, spacing);

        titleText = new EditText(getActivity());
        titleText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(titleText);

        urlText = new EditText(getActivity());
        urlText.setHint("https://");
        // The URI variation is combined with the text class, so the keyboard suits typing
        // addresses.
        urlText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        layout.addView(urlText);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.commonOk, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The OK button is wired after showing, so an invalid entry keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onOk()));
        return dialog;
    }

    /**
     * This runs in place of the button's default handler, so the dialog only closes through the
     * dismiss call at the end.
     */
    private void onOk() {
        String url = urlText.getText().toString().trim();
        // An address made only of spaces trims to empty and is refused here; returning early skips
        // dismiss, so the typed text stays.
        if (Strings.isNullOrEmpty(url)) {
            urlText.setError(getString(R.string.linkSelectDialogNoUrl));
            return;
        }
        String title = titleText.getText().toString().trim();
        // An address entered with no title becomes its own title.
        if (title.isEmpty()) {
            title = url;
        }
        // The event goes out before dismiss, using the trimmed title and address.
        CmoApplication.getInstance().getEventBus().post(new LinkSelectedEvent(title, url));
        dismiss();
    }
}
