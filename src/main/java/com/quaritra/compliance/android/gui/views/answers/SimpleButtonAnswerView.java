/*
 * Presents a question as a button whose press records the answer "True", governed by optional JSON
 * advanced settings read from the answer. A single-use button is disabled after one press, and it
 * already starts disabled when the answer is recorded. With close-after-click set, a press runs a
 * background task that shows a loading dialog and saves the audit structure from the bundle. It
 * then pops the back stack through the PerformAuditFragment entry. Tapping the info control shows
 * the question's guidance in a confirmation dialog.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.services.AuditStructureService;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class SimpleButtonAnswerView extends TextAndButtonAnswerView {

    /**
     * One task instance per view. An AsyncTask can execute only once, so the reusable-button
     * branch checks that the task is still PENDING. The single-use branch depends on the button
     * being disabled after its first press.
     */
    private CloseEventAsync closeEventAsync = new CloseEventAsync();
    private FragmentActivity activity;

    private AdvancedSettings advancedSettings;

    public SimpleButtonAnswerView(final Activity context, final AuditAnswerWrapper answer, final AuditQuestion question, final AuditBundle bundle) {
        super(context, answer, question, bundle);
        activity = (FragmentActivity) context;

        if(!Strings.isNullOrEmpty(answer.advancedSettings))
        {
            // Gson fills the private fields by name, so the JSON keys must be exactly
            // ButtonSingleUse and EventCloseAfterClick; a missing key leaves its flag false. Gson
            // returns null for JSON text "null", which is why the result is checked before use.
            advancedSettings = new Gson().fromJson(answer.advancedSettings, AdvancedSettings.class);

            if (advancedSettings != null && advancedSettings.isButtonSingleUse() && answer.isAnswered()) {
                button.setEnabled(false);
            }
        }
        else
        {
            // With no settings text, the view acts as a plain reusable button that only records
            // "True" and never closes the audit.
            advancedSettings = new AdvancedSettings();
            advancedSettings.ButtonSingleUse = false;
            advancedSettings.EventCloseAfterClick = false;
        }
    }

    @Override
    protected void onButtonClicked() {

        if(advancedSettings != null) {

            if (advancedSettings.isButtonSingleUse()) {
                saveValue("True");
                button.setEnabled(false);

                if (advancedSettings.isEventCloseAfterClick()) {
                    closeEventAsync.execute();
                }
            } else {
                saveValue("True");
                if (advancedSettings.isEventCloseAfterClick()
                        && closeEventAsync.getStatus() == AsyncTask.Status.PENDING) {
                    closeEventAsync.execute();
                }
            }
        }

    }

    @Override
    protected String getButtonText() {
        return formatAnswerText();
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void onClick(View view) {
        AlertDialogs dialogs = new AlertDialogs();
        dialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and the save runs on a worker thread.
     * Popping by name with POP_BACK_STACK_INCLUSIVE removes the PerformAuditFragment entry and
     * every entry above it.
     */
    private class CloseEventAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            LoadingProgressDialog progressDialog = LoadingProgressDialog.getInstance();
            progressDialog.showLoading(context, context.getString(R.string.syncDialogInitialMessage));
        }

        @Override
        protected Void doInBackground(Void... params) {
            AuditStructureService auditStructureService = AuditStructureService.getInstance();
            auditStructureService.saveAuditStructureToDb(bundle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LoadingProgressDialog.getInstance().stopLoading();
            activity.getSupportFragmentManager().popBackStack(PerformAuditFragment.class.getSimpleName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Deserialisation target for the advanced settings JSON. Its field names double as the
     * case-sensitive JSON keys, so renaming them changes the expected format.
     */
    private class AdvancedSettings{
        private boolean ButtonSingleUse;
        private boolean EventCloseAfterClick;

        private boolean isButtonSingleUse(){
            return this.ButtonSingleUse;
        }

        private boolean isEventCloseAfterClick(){
            return this.EventCloseAfterClick;
        }
    }
}
