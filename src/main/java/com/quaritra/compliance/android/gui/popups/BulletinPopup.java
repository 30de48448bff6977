/*
 * Full-width popup that shows a bulletin's description and drops down directly below a given view.
 * It is focusable and is dismissed by touches outside it.
 */
package com.quaritra.compliance.android.gui.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Bulletin;

public class BulletinPopup extends PopupWindow {

    public BulletinPopup(Context context, Bulletin bulletin) {
        // Full width with a height that wraps the text; the content view is set after this call.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_bulletin, null);
        TextView textView = (TextView) contentView.findViewById(R.id.popupTextView);
        textView.setText(bulletin.description);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        // The background drawable is what allows the outside touch set above to dismiss the popup.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
    }

    public void show(View targetView) {
        // Zero offsets align the popup's left edge with the target and place it directly under it.
        super.showAsDropDown(targetView, 0, 0);
    }
}
