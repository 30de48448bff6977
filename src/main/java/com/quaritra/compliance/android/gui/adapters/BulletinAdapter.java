/*
 * Shows a non-empty list of bulletins, one row per item with its start date formatted in the
 * user's time zone and its description; tapping a row opens a BulletinPopup for that bulletin.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Bulletin;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.popups.BulletinPopup;

import java.util.List;

/**
 * Adapter for bulletins.
 */
public class BulletinAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Bulletin> bulletinItems;
    private Context context;

    /**
     * @param ctx     - context
     * @param bulletinItems - list of bulletins
     * @param view    - view
     */
    public BulletinAdapter(Context ctx, List<Bulletin> bulletinItems, View view) {
        this.context = ctx;
        inflater = LayoutInflater.from(ctx);
        // A null or empty list is rejected with an exception, so a built adapter always has at
        // least one row.
        if(bulletinItems == null || bulletinItems.isEmpty()){
            throw new IllegalStateException("list bulletin items is empty or not exist");
        }
        this.bulletinItems = bulletinItems;
    }

    @Override
    public int getCount() {
        return bulletinItems.size();
    }

    @Override
    public Object getItem(int position) {
        return bulletinItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(final int position, View reuse, ViewGroup parent) {
        View view = (reuse != null) ? reuse : inflater.inflate(R.layout.bulletin_item, parent, false);

        // The listener is set on every bind, so a recycled row opens the popup for the position it
        // now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BulletinPopup(context, bulletinItems.get(position)).show(v);
            }
        });

        // The bulletin_item root is cast to LinearLayout and the two text views are looked up
        // inside it.
        LinearLayout layout = (LinearLayout) view;
        TextView date = (TextView) layout.findViewById(R.id.bulletinDate);
        TextView text = (TextView) layout.findViewById(R.id.bulletinText);

        Bulletin bulletin = bulletinItems.get(position);

        // Formatted with the medium date format in the user's time zone; only the date part is
        // shown.
        date.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(bulletin.startDate));
        text.setText(bulletin.description);

        return view;
    }
}
