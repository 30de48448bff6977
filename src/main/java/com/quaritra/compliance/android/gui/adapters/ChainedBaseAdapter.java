/*
 * Base class for adapters that ChainedAdapters refreshes: subclasses load their data in update(),
 * off the main thread, and read their input from the shared DataBundle.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.widget.Filter;

import com.quaritra.compliance.android.utils.DataBundle;

public abstract class ChainedBaseAdapter extends ExtendedBaseAdapter {

    protected final DataBundle dataBundle;

    public ChainedBaseAdapter(Context context, DataBundle dataBundle) {
        super(context);
        this.dataBundle = dataBundle;
    }

    @Override
    public Filter getFilter() {
        // Chained adapters do not filter their data.
        return null;
    }

    public abstract void update();
}
