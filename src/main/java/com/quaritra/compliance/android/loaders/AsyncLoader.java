/*
 * Runs one Loader's load method on the application's background executor. Afterwards it runs an
 * optional Runnable on the main thread through onPostExecute.
 */
package com.quaritra.compliance.android.loaders;

import android.os.AsyncTask;

import com.quaritra.compliance.android.CmoApplication;

public class AsyncLoader extends AsyncTask<Loader, Void, Void> {
    private Runnable onPostExecute;

    public void load(Loader loader) {
        load(loader, null);
    }

    public void load(Loader loader, Runnable preExecute) {
        // Whatever the parameter name, this Runnable runs in onPostExecute, after load has
        // finished.
        onPostExecute = preExecute;
        // An AsyncTask executes only once, so each AsyncLoader instance can take just one load
        // call.
        this.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor(), loader);
    }

    @Override
    protected Void doInBackground(Loader... loaders) {
        Loader loader = loaders[0];
        loader.load();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (onPostExecute != null) {
            onPostExecute.run();
            onPostExecute = null;
        }
    }
}
