/*
 * Asks whether to keep editing an entity or to leave it without saving. The title travels in the
 * fragment arguments and is read back in onAttach, where the host activity is also cast to
 * ActivityWithAskSavingFunction. The Yes button calls onSaveRejected on the host, while Resume
 * only closes the dialog.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;

import timber.log.Timber;

public class SaveEntityDialog extends DialogFragment {
    private static final String TAG = SaveAuditDialog.class.getSimpleName();
    private static final String DIALOG_TITLE = "dialog title";

    private ActivityWithAskSavingFunction activity;

    String title;

    /**
     * Putting the title in arguments lets it be read again when the fragment is attached.
     */
    public static void showSaveEntityDialog(@NonNull FragmentManager fragmentManager, String title) {
        SaveEntityDialog dialog = new SaveEntityDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActivityWithAskSavingFunction, or this cast throws.
        this.activity = (ActivityWithAskSavingFunction) activity;

        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle bundle = getArguments();

        // Without arguments the title stays null, and the dialog is shown with no title.
        if(bundle == null) {
            Timber.w("getArgumentsFromBundle: bundle is null");
            return;
        }

        title = bundle.getString(DIALOG_TITLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.commonResume, myClickListener)
                .setNegativeButton(R.string.commonYes, myClickListener)
                .create();
    }

    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                // Продолжить создание.
                case AlertDialog.BUTTON_POSITIVE:
                    // Resume does nothing beyond the AlertDialog's own dismissal, so the user goes
                    // back to editing.
                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    activity.onSaveRejected();
                    break;
            }
        }
    };

    /**
     * Replaces the callback target; onAttach assigns it again each time the fragment attaches.
     */
    public void setActivity(ActivityWithAskSavingFunction activity) {
        this.activity = activity;
    }

    public interface ActivityWithAskSavingFunction {
        void onSaveConfirmed();
        void onSaveRejected();
    }
}
