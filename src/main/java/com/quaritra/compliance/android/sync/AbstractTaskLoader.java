package com.quaritra.compliance.android.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader doing one task in the background and reporting its progress to the UI thread.
 */
public abstract class AbstractTaskLoader extends AsyncTaskLoader<Object> {

    /**
     * Receives the progress on the UI thread.
     */
    public interface OnProgressListener {
        void onProgress(int value);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnProgressListener progressListener;
    private boolean delivered;

    protected AbstractTaskLoader(Context context) {
        super(context);
    }

    public abstract Bundle getArguments();

    public abstract void setArguments(Bundle arguments);

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Called from the background thread; the value reaches the listener on the UI thread.
     */
    public void publishProgress(final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(value);
                }
            }
        });
    }

    /**
     * The task runs once; a restarted loader only delivers again.
     */
    @Override
    protected void onStartLoading() {
        if (!delivered) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Object data) {
        delivered = true;
        super.deliverResult(data);
    }
}
