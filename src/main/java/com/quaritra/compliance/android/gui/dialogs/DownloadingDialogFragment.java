/*
 * A progress dialog fragment that hands loader results and cancellation to an ITaskLoaderListener
 * and stops SyncTimeService once either has been delivered. Its Builder gathers the loader,
 * message, cancelable flag, maximum and listener. When shown, it swaps out any earlier instance
 * registered under the class-name tag. The dialog is displayed only while document files are
 * pending and DownloadDocumentLoader.flag is -1; otherwise the listener is told straight away that
 * loading finished.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.services.SyncTimeService;
import com.quaritra.compliance.android.sync.AbstractTaskLoader;
import com.quaritra.compliance.android.sync.DownloadDocumentLoader;

import java.util.UUID;

public class DownloadingDialogFragment extends AbstractTaskProgressDialogFragment {
    private ITaskLoaderListener taskLoaderListener;
    /**
     * The no-argument Handler is tied to the looper of the thread that creates the fragment, so
     * the posted callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    protected void setTaskLoaderListener(ITaskLoaderListener taskLoaderListener) {
        this.taskLoaderListener = taskLoaderListener;
    }

    @Override
    protected void onLoadComplete(final Object data) {
        if (taskLoaderListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    taskLoaderListener.onLoadFinished(data);
                    // requireActivity throws if the fragment is no longer attached when the posted
                    // task runs.
                    requireActivity().stopService(new Intent(getActivity(), SyncTimeService.class));

                }
            });
        }
    }

    @Override
    protected void onCancelLoad() {
        if (taskLoaderListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    taskLoaderListener.onCancelLoad();
                    requireActivity().stopService(new Intent(getActivity(), SyncTimeService.class));
                }
            });
        }
    }

    public static class Builder {
        FragmentActivity activity;
        DownloadingDialogFragment fragment;
        AbstractTaskLoader loader;
        Boolean cancelable;
        String progressMsg;
        ITaskLoaderListener taskLoaderListener;
        int max;

        public Builder(FragmentActivity activity, AbstractTaskLoader loader, String progressMsg) {
            this.activity = activity;
            this.loader = loader;
            this.progressMsg = progressMsg;
        }

        public Builder setTaskLoaderListener(ITaskLoaderListener taskLoaderListener) {
            this.taskLoaderListener = taskLoaderListener;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        /**
         * Must be called before close, because close uses the fragment created here.
         */
        public void show() {
            // The same tag is used on every call.
            String missedTags = DownloadingDialogFragment.class.getName();
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Remove a fragment already registered under this tag, if any
            Fragment oldFragment = fm.findFragmentByTag(missedTags);
            if (oldFragment != null) {
                // The removal goes into the same transaction that show commits, so the old and new
                // dialogs are never registered under the tag together.
                ft.remove(oldFragment);
            }

            // Create and show the dialog.
            fragment = new DownloadingDialogFragment();
            fragment.setLoader(loader);
            fragment.setMessage(progressMsg);
            fragment.setTaskLoaderListener(taskLoaderListener);
            fragment.setCancelable(cancelable);
            fragment.setMax(max);
            // Supply metadata as an argument.
            Bundle args = new Bundle();
            args.putString("message", progressMsg);
            fragment.setArguments(args);
            // When this condition is false, the loader itself is passed to onLoadFinished as the
            // result. The listener is dereferenced without a null check, so setTaskLoaderListener
            // is required on this path.
            if (DocumentHelper.getInstance().getDocumentsFilesToDownload().size() > 0 &&
                    DownloadDocumentLoader.flag == -1) {
                fragment.show(ft, missedTags);
            } else {
                fragment.taskLoaderListener.onLoadFinished(loader);
            }
        }

        public void close() {
            fragment.hideDialog();
        }
    }
}
