package com.quaritra.compliance.android.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.services.AlarmService;

/**
 * Asks whether the automatic sync announced by an alarm should run now. The alarm id comes in the
 * extra "ID" (AlarmService.ID_EVENTS_SYNC, ID_DOCUMENTS_SYNC or ID_ADMIN_SYNC). Yes returns
 * RESULT_OK with the same "ID"; no, back or touching outside returns RESULT_CANCELED.
 */
public class AutoSyncConfirmationActivity extends FragmentActivity {

    public static final String EXTRA_ID = "ID";

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);

        final int syncId = getIntent().getIntExtra(EXTRA_ID, 0);

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sync_title)
                .setMessage(getString(R.string.sync_message) + "\n\n" + getSyncName(syncId))
                .setPositiveButton(R.string.yes, (d, which) -> {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_ID, syncId);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                })
                .setNegativeButton(R.string.no, (d, which) -> {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                })
                .setOnCancelListener(d -> {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                })
                .create();
        dialog.show();
    }

    /**
     * The same names the sync screen gives its three sync buttons.
     */
    private String getSyncName(int syncId) {
        CustomNameFormatter formatter = new CustomNameFormatter(getResources());
        if (syncId == AlarmService.ID_EVENTS_SYNC) {
            return formatter.formatPlural(R.string.syncScreenQuickSync, CustomNames.AUDIT, CustomNames.ACTION);
        } else if (syncId == AlarmService.ID_DOCUMENTS_SYNC) {
            return formatter.formatPlural(R.string.syncScreenDocsSync, CustomNames.DOCUMENT);
        } else {
            return getString(R.string.syncScreenAll);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
