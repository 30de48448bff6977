/*
 * Decides how the document download runs. show checks whether any document files are waiting for
 * download. If none are, it starts DownloadDocumentLoader right away with the company count;
 * otherwise it shows a yes/no dialog whose title gives the number of pending documents. The chosen
 * button starts the loader with either the document count and -1, or the company count and -2. In
 * every path the activity itself is cast to ITaskLoaderListener.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.helpers.CompanyHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.sync.DownloadDocumentLoader;

import java.util.List;

import org.jactiveresource.Inflector;

public class DownloadDocumentsDialog extends DialogFragment {
    private static final String TAG = DownloadDocumentsDialog.class.getSimpleName();

    FragmentActivity activity;

    private List<Document> documents;
    private List<Company> companies;

    public static void show(FragmentManager fragmentManager, FragmentActivity activity) {
        List<Document> documents = DocumentHelper.getInstance().getDocumentsFilesToDownload();
        // No dialog is needed with zero pending documents, so the loader starts at once with the
        // company count.
        if (documents.size() > 0) {
            new DownloadDocumentsDialog().show(fragmentManager, TAG);
        } else {
            List<Company> companies = CompanyHelper.getInstance().getCompanyList();
            DownloadDocumentLoader.execute(activity, (ITaskLoaderListener) activity, companies.size(), -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = requireActivity();

        String warningDownload = activity.getString(R.string.warningDownloadDocuments);
        // The lists are fetched again here, so the count in the title and in the click handler
        // reflects the state when the dialog is built, not when show ran.
        documents = DocumentHelper.getInstance().getDocumentsFilesToDownload();
        companies = CompanyHelper.getInstance().getCompanyList();

        // The format string gets the pending count and the pluralized name of the document entity.
        String downloadMessage = String.format(warningDownload, documents.size(),
                Inflector.pluralize(CustomNames.DOCUMENT.toString()));

        return new AlertDialog.Builder(activity)
                .setTitle(downloadMessage)
                .setPositiveButton(R.string.commonYes, myClickListener)
                .setNegativeButton(R.string.no, myClickListener)
                .create();
    }

    /**
     * The field initializer runs at construction, so the listener exists before onCreateDialog
     * uses it. It reads the activity, documents and companies fields, which onCreateDialog has
     * already set by the time a button can be tapped.
     */
    private DialogInterface.OnClickListener myClickListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == Dialog.BUTTON_NEGATIVE) {
                        DownloadDocumentLoader.execute(activity, (ITaskLoaderListener) activity, companies.size(), -2);
                    } else if (which == Dialog.BUTTON_POSITIVE) {
                        DownloadDocumentLoader.execute(activity, (ITaskLoaderListener) activity, documents.size(), -1);
                    }
                }
            };

}
