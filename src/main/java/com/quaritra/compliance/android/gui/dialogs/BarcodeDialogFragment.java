package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.fragments.AuditeeDetailsFragment;
import com.google.common.base.Strings;

/**
 * Takes a barcode for the auditee screen. No camera scanner is available, so the code is typed
 * in; OK hands it to the AuditeeDetailsFragment shown in the same activity.
 */
public class BarcodeDialogFragment extends DialogFragment {

    public BarcodeDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);

        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    if (Strings.isNullOrEmpty(value)) {
                        return;
                    }
                    AuditeeDetailsFragment fragment = (AuditeeDetailsFragment) requireActivity()
                            .getSupportFragmentManager().findFragmentByTag(AuditeeDetailsFragment.TAG);
                    if (fragment != null) {
                        fragment.consumeBarcode(new Barcode(0, value, value));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
