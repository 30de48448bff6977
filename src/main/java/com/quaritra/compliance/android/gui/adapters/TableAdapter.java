/*
 * Renders a grid of competence cells, with one row per list in tableList and one coloured cell per
 * entry. For each cell, getView asks CompetenceStatus for the user/competence status string and
 * colours the cell from it. It marks required pairs with "R" and opens CompetenceDialog on click
 * when the cell carries a UserCompetence. Statuses seen while a CompetenceFragment was found are
 * added to the static CompetenceStatus.allStatuses list. Backgrounds come from a per-adapter
 * cache, so cells with the same status share one drawable.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.CompetenceStatus;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.gui.dialogs.CompetenceDialog;
import com.quaritra.compliance.android.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.android.structures.UserCompetenceCells;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableAdapter extends BaseAdapter {

    LayoutInflater inflater;
    LinearLayout view;
    Context context;
    private CompetenceFragment competenceFragment;
    /**
     * Holds one drawable per status string. newGd creates it on first use, and it is reused
     * afterwards.
     */
    private Map<String, GradientDrawable> drawableMap = new HashMap<>();
    private final FragmentManager fragmentManager;

    private List<List<UserCompetenceCells>> tableList;
    private CompetenceStatus competenceStatus;

    public TableAdapter(Fragment parentFragment, List<List<UserCompetenceCells>> tableList) {
        // requireActivity throws if the fragment is not attached, so the adapter must be built
        // while it is.
        this.context = parentFragment.requireActivity();
        this.fragmentManager = parentFragment.getParentFragmentManager();
        this.tableList = tableList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The fragment is looked up once by tag. If it is absent at construction, status
        // collection stays off for this adapter's lifetime.
        Fragment competenceFragment = fragmentManager.findFragmentByTag(CompetenceFragment.TAG);
        if (competenceFragment != null) {
            this.competenceFragment = (CompetenceFragment) competenceFragment;
        }
    }

    /**
     * Cell background: fill colour from the status's colour resource, square corners and a 1 px
     * black border.
     */
    private GradientDrawable newGd(String status) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(context, CompetenceStatus.getColorResource(status)));
        gd.setCornerRadius(0f);
        gd.setStroke(1, Color.BLACK);
        return gd;
    }

    @Override
    public int getCount() {
        return tableList.size();
    }

    @Override
    public Object getItem(int position) {
        return tableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int row, View itemView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) itemView;

        List<UserCompetenceCells> list = tableList.get(row);

        // A fresh row gets one CellTextView per column. A recycled row keeps the cells it already
        // has, and only their content is rewritten below.
        if (layout == null) {
            //inflate \res\layout\item_layout.xml
            layout = (LinearLayout) inflater.inflate(R.layout.item_layout, parent, false);

            for (int col = 0; col < list.size(); col++) {
                CellTextView textView = new CellTextView(context);
                textView.setTextSize(10);
                textView.setTextColor(Color.WHITE);
                layout.addView(textView);
            }
        }

        for (int col = 0; col < list.size(); col++) {
            String status = CompetenceStatus.getUserCompetence(list.get(col).getUser(), list.get(col).getCompetence());
            if (competenceFragment != null) {
                // Empty statuses are never recorded, and the contains check keeps the shared list
                // free of duplicates.
                if (!status.equals("")) {
                    if (!CompetenceStatus.allStatuses.contains(status)) {
                        CompetenceStatus.allStatuses.add(status);
                    }
                }
            }

            CellTextView textView;

            if ((textView = (CellTextView) layout.getChildAt(col)) == null) {
                textView = new CellTextView(context);
            }

            GradientDrawable gd;

            if (drawableMap.containsKey(status)) {
                gd = drawableMap.get(status);
            } else {
                gd = newGd(status);
                drawableMap.put(status, gd);
            }

            if (CompetenceStatus.getRequered(list.get(col).getUser(), list.get(col).getCompetence())) {
                textView.setText("R");
            } else {
                textView.setText("");
            }

            // Keeps the raw status on the cell so it can be read back from the view.
            textView.cellInfo = status;
            textView.setBackground(gd);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams sizes are in pixels, so every cell is 70 by 50 px whatever the screen
            // density.
            layoutParams.width = 70;
            layoutParams.height = 50;
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);

            // Captured per cell. A null UserCompetence makes the click do nothing.
            final UserCompetence userCompetence = list.get(col).getUserCompetence();
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userCompetence != null) {
                        CompetenceDialog.show(fragmentManager, userCompetence);
                    }
                }
            });
        }
        // view is left holding the last row returned.
        view = layout;
        return layout;
    }

    public class CellTextView extends TextView {

        public String cellInfo;

        public CellTextView(Context context) {
            super(context);
        }

        public CellTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CellTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    }
}
