/*
 * Shows a single column of user names, one bordered, one-line cell per row. Each cell is
 * CompetenceService.legendWidth wide and 50 px high. A new row inflates item_layout and adds one
 * TextView. A recycled row keeps its children and only has their text replaced with the current
 * name.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.services.CompetenceService;

import java.util.LinkedList;

public class UserColumnAdapter extends BaseAdapter {

    LayoutInflater inflater;
    LinearLayout view;
    TextView textView;
    Context context;
    private LinkedList<String> userList;

    public UserColumnAdapter(Context context, LinkedList<String> users){
        this.context = context;
        this.userList = users;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        // A non-null convertView is assumed to be a row built here, whose children are all
        // TextViews.
        if(layout == null){
            //inflate \res\layout\item_layout.xml
            layout = (LinearLayout) inflater.inflate(R.layout.item_layout, parent, false);

            // textView and view end up referring to the most recently built cell and row.
            textView = new TextView(context);
            textView.setTextSize(9);
            // Long names are cut to one line ending in an ellipsis.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLines(1);
            textView.setText(getItem(position).toString());

            // No fill colour is set, so the drawable contributes only the black border.
            GradientDrawable gd = new GradientDrawable();

            gd.setCornerRadius(0f);
            gd.setStroke(1, Color.BLACK);
            textView.setBackground(gd);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = 50;
            layoutParams.width = CompetenceService.legendWidth;

            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);
            layout.addView(textView);
        }
        else {
            // Every child gets the same name, so a recycled row shows this position's user.
            for(int index = 0; index < layout.getChildCount(); index++) {
                ((TextView) layout.getChildAt(index)).setText(getItem(position).toString());
            }
        }

        view = layout;
        return layout;
    }

}
