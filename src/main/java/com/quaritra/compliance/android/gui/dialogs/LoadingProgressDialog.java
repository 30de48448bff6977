package com.quaritra.compliance.android.gui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

/**
 * One modal "loading" dialog for the whole app. Showing it for a new screen replaces the one
 * shown before; stopping may be called from any thread and when nothing is shown.
 */
public class LoadingProgressDialog {

    private static LoadingProgressDialog instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    private LoadingProgressDialog() {
    }

    public static synchronized LoadingProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadingProgressDialog();
        }
        return instance;
    }

    public void showLoading(Context context, String message) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss();
        } else {
            mainHandler.post(this::dismiss);
        }
    }

    public boolean isLoaderShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private void dismiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window it belonged to is already gone
                Timber.w(e, "loading dialog already detached");
            }
            progressDialog = null;
        }
    }
}
