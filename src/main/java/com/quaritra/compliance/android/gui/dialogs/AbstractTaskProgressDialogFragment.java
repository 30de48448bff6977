package com.quaritra.compliance.android.gui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.quaritra.compliance.android.sync.AbstractTaskLoader;

/**
 * A horizontal progress dialog that runs a task loader: it shows the loader's progress, and when
 * the task is done it closes and calls {@link #onLoadComplete}; when the user cancels it stops
 * the loader and calls {@link #onCancelLoad}.
 */
public abstract class AbstractTaskProgressDialogFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Object> {
    private static final int LOADER_ID = 0;

    private AbstractTaskLoader loader;
    private String message;
    private int max;
    private boolean completed;

    public void setLoader(AbstractTaskLoader loader) {
        this.loader = loader;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMax(int max) {
        this.max = max;
    }

    protected abstract void onLoadComplete(Object data);

    protected abstract void onCancelLoad();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is handed in by the builder, so the instance is kept over configuration
        // changes.
        setRetainInstance(true);
        if (message == null && getArguments() != null) {
            message = getArguments().getString("message");
        }
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        dialog.setMax(max);
        dialog.setProgress(0);
        loader.setOnProgressListener(new AbstractTaskLoader.OnProgressListener() {
            @Override
            public void onProgress(int value) {
                dialog.setProgress(value);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        loader.cancelLoad();
        onCancelLoad();
    }

    @Override
    public void onDestroyView() {
        // keeps a retained dialog from being dismissed on rotation
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Closes the dialog if it is shown.
     */
    public void hideDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> finishedLoader, Object data) {
        if (completed) {
            return;
        }
        completed = true;
        loader.setOnProgressListener(null);
        onLoadComplete(data);
        // posted, so work the subclass posted on completion still finds the fragment attached
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> resetLoader) {
    }
}
