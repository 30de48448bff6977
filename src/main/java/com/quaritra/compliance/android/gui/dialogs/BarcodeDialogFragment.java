package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.activities.BarcodeCaptureActivity;
import com.google.common.base.Strings;

/**
 * Takes a barcode for the auditee screen. No camera scanner is available, so the code is typed
 * in; OK hands it to the scanner stand-in, whose result (request 9867) the activity passes to
 * the AuditeeDetailsFragment.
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
                    requireActivity().startActivityForResult(new Intent(getActivity(), BarcodeCaptureActivity.class)
                            .putExtra("Barcode", new Barcode(0, value, value)), 9867);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
