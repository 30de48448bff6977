package com.quaritra.compliance.android.gui.utils.recycler;

import android.view.View;

/**
 * allows click events to be caught
 */
public interface RecyclerViewClickListener {
    /**
     * Both callbacks receive the touched view and its position in the list.
     */
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
