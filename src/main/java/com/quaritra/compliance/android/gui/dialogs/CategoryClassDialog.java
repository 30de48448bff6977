/*
 * Shows a non-cancelable dialog for editing the category/class pairs of the template held in a
 * DataBundle. A CategoryClassAdapter loaded from the bundle fills the list, and a footer button
 * appends new rows to it. The Done button is rewired in onResume so that it checks the rows before
 * anything is saved. The rows are written back to the bundle and the dialog closes only when no
 * row lacks a required class and no two rows are the same. The caller's dismiss listener runs
 * after that.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.gui.adapters.CategoryClassAdapter;
import com.quaritra.compliance.android.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.gui.utils.Fragments;

import java.util.List;
import java.util.Objects;

public class CategoryClassDialog extends DialogFragment {

    private static final String FRAGMENT_TAG = "categoryClass";

    private DataBundle dataBundle;
    private OnDialogDismissListener listener;
    private AlertDialog dialog;
    private CategoryClassAdapter categoryClassAdapter;

    /**
     * Sets the bundle and listener straight on the new instance rather than through fragment
     * arguments. Because setCancelable(false) blocks back-press and outside taps, Done is the only
     * way to close the dialog.
     */
    public static void show(FragmentActivity activity, DataBundle dataBundle, OnDialogDismissListener listener) {
        CategoryClassDialog dialog = new CategoryClassDialog();

        dialog.dataBundle = dataBundle;
        dialog.listener = listener;
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_category_class, null);

        // The adapter is created here and kept in a field, because the footer button and the Done
        // handler both read the same instance.
        categoryClassAdapter = new CategoryClassAdapter(activity, dataBundle);

        Button addNew = new Button(activity);
        addNew.setText(getString(R.string.categoryClassDialogAdd));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addNew.setLayoutParams(layoutParams);

        // Appends a row through the adapter; nothing is saved to the bundle until Done passes its
        // checks.
        addNew.setOnClickListener(view1 -> {
            categoryClassAdapter.addNewItem();
        });

        ListView listView = view.findViewById(android.R.id.list);

        // The footer is added before setAdapter, so the button sits at the end of the list after
        // the last row.
        listView.addFooterView(addNew);
        listView.setAdapter(categoryClassAdapter);

        // The neutral button gets a null listener here; its real handler is attached in onResume.
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setNeutralButton(R.string.commonDone, null)
                .create();
        return (dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.filter_dialog_height));

        // Sizes the window to full width and the filter_dialog_height dimension; the window exists
        // only after the dialog is created.
        Objects.requireNonNull(dialog.getWindow()).setLayout(params.width, params.height);
        // AlertDialog creates its buttons only once the dialog is shown, so the lookup happens in
        // onResume. Setting the button's own click listener replaces the default dismiss-on-click,
        // which lets validation keep the dialog open.
        Button closeBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        closeBtn.setOnClickListener(new DoneClickListener());
    }

    /**
     * Checks the rows, and only if every check passes saves them to the bundle, dismisses and
     * notifies the listener. Any failure shows a toast and leaves the dialog open with nothing
     * saved.
     */
    private class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            List<QTemplateClassCategory> classCategories = categoryClassAdapter.getItems();

            // dif is always one past the index of the current item, so each item is compared only
            // with the items after it. With three rows, item 0 is checked against 1 and 2, item 1
            // against 2, and item 2 against none.
            int dif = 1;
            for (QTemplateClassCategory item : classCategories) {
                // A class id of -1 counts as no class; this is rejected only when the template in
                // the bundle marks the class as mandatory.
                if (QTemplateHelper.getObjectFromBundle(dataBundle).isClassMandatory && item.qTemplateClassId == -1) {
                    Toast.makeText(getActivity(), R.string.toastTypeNotSelected, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = dif; i < classCategories.size(); i++) {
                    QTemplateClassCategory neighbor = classCategories.get(i);
                    // Two rows are duplicates only when both the category id and the class id
                    // match.
                    if (item.qTemplateCategoryId == neighbor.qTemplateCategoryId && item.qTemplateClassId ==
                            neighbor.qTemplateClassId) {
                        Toast.makeText(getActivity(), R.string.toastDuplicatesNotAllowed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                dif++;
            }

            // The whole edited list, new rows included, goes back into the bundle before the
            // dialog closes.
            QTemplateClassCategoryHelper.putListToBundle(dataBundle, classCategories);

            dialog.dismiss();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }

}
