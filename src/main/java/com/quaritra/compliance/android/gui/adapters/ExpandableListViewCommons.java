/*
 * Builds the header row for expandable-list groups. It reuses the given view when there is one, or
 * inflates the platform's single-line expandable item. It then applies the app's group background,
 * highlighted text colour, large text size and vertical spacing.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quaritra.compliance.android.R;

public class ExpandableListViewCommons {
    static TextView createGroupView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent) {
        TextView textView;
        if(convertView == null){
            textView = (TextView)inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        } else {
            textView = (TextView)convertView;
        }
        // Layout params are replaced with list-view params so the header fills the row width
        // whatever the view carried before.
        textView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setBackgroundResource(R.color.list_group);
        textView.setTextColor(context.getResources().getColor(R.color.text_highlighted));
        // Pixel units are used because getDimension already returns pixels; a scaled unit would
        // enlarge the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.text_size_large));
        int elementSpacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        // Keeps the layout's left padding, which leaves room for the expand indicator, and sets
        // vertical spacing with no right padding.
        textView.setPadding(textView.getPaddingLeft(), elementSpacing,
                0, elementSpacing);
        return textView;
    }
}
