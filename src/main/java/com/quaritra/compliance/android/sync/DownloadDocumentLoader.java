/*
 * Runs one of two DownloadManager jobs on a loader's background thread, chosen by a static mode
 * value, and pairs it with a dialog that cannot be cancelled. execute records the mode and hands a
 * new loader to a DownloadingDialogFragment builder whose maximum is the item count, then shows
 * it. loadInBackground later reads the mode to decide which job to run.
 */
package com.quaritra.compliance.android.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.dialogs.DownloadingDialogFragment;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;

/**
 * Process loading data on background thread.
 */

public class DownloadDocumentLoader extends AbstractTaskLoader {

    private static final String TAG = DownloadDocumentLoader.class.getSimpleName();

    static DownloadingDialogFragment.Builder builder;
    /**
     * Shared by all instances: a loader reads whatever value the latest execute stored, -1 for
     * documents and -2 for the company logo, and any other value runs nothing.
     */
    public static int flag;

    protected DownloadDocumentLoader(Context context) {
        super(context);
    }

    @Override
    public Bundle getArguments() {
        return null;
    }

    @Override
    public void setArguments(Bundle arguments) {
    }

    @Override
    public Object loadInBackground() {
        if (-1 == flag) {
            DownloadManager.downloadDocuments(this);
        } else if (-2 == flag) {
            DownloadManager.downloadCompanyLogo(this);
        }
        return null;
    }

    /**
     * Returns the builder from the most recent execute, or null if execute has not run yet.
     */
    public static DownloadingDialogFragment.Builder getDocumentDialog()
    {
        return builder;
    }

    /**
     * Initializing class data.
     *  @param activity        Activity.
     * @param taskLoaderListener Listener.
     * @param countToDowload countToDowload.
     * @param mod -2- downloadCompanyLogo; -1- downloadDocuments
     */
    public static synchronized void execute(FragmentActivity activity,
                                            ITaskLoaderListener taskLoaderListener, int countToDowload, int mod) {
        DownloadDocumentLoader loader = new DownloadDocumentLoader(activity);
        flag = mod;
        builder = new DownloadingDialogFragment.Builder(activity, loader,
                activity.getString(R.string.commonDownloadDocument));
        builder.setCancelable(false);
        builder.setMax(countToDowload);
        builder.setTaskLoaderListener(taskLoaderListener);
        builder.show();
    }
}
