/*
 * Replaces the spinner's drop-down with a multi-choice dialog. The adapter holds a single entry,
 * the chosen names joined by commas. items and selection are parallel arrays of equal length that
 * setItems recreates together, and setItems clears every choice. A tap works on a copy of
 * selection, so Cancel leaves the choices as they were, and OK copies the copy back and refreshes
 * the text.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.android.gui.listeners.OnDialogDismissListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that picks several items. A tap opens a multi-choice dialog; the spinner shows the
 * chosen names joined by commas, and the dismiss listener is told when the dialog closes.
 */
public class MultiSelectionSpinner extends Spinner {

    /**
     * selection[i] is true when items[i] is chosen; both arrays are empty until setItems is
     * called.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    /**
     * The adapter is the spinner's display: one entry holding the joined text.
     */
    private final ArrayAdapter<String> simpleAdapter;
    private OnDialogDismissListener dialogDismissListener;

    public MultiSelectionSpinner(Context context) {
        super(context);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // The adapter is set through super here.
        super.setAdapter(simpleAdapter);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        simpleAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simpleAdapter);
    }

    @Override
    public boolean performClick() {
        // Toggles go into this clone, so closing with Cancel or Back leaves selection unchanged.
        final boolean[] checked = selection.clone();
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Copies into the existing array; the lengths match because both come from the
                    // same items.
                    System.arraycopy(checked, 0, selection, 0, selection.length);
                    refreshDisplay();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Runs on every close, whether by OK, Cancel or Back, after any OK handler.
        dialog.setOnDismissListener(d -> {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDismiss(dialog);
            }
        });
        dialog.show();
        // Reports the click as handled; the default spinner popup is never opened.
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new array clears earlier choices: after setting three names none is chosen and the
        // spinner shows an empty entry.
        this.selection = new boolean[items.length];
        refreshDisplay();
    }

    /**
     * Selects exactly the items with these names.
     */
    public void setSelection(List<String> selection) {
        // Names not among items are ignored, and an item listed twice is chosen in both places.
        for (int i = 0; i < items.length; i++) {
            this.selection[i] = selection.contains(items[i]);
        }
        refreshDisplay();
    }

    /**
     * Results follow the order of items, not the order in which they were chosen.
     */
    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * Items A, B, C with selection {true, false, true} give the text "A, C"; with nothing chosen
     * the text is empty.
     */
    private void refreshDisplay() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(items[i]);
            }
        }
        // Clearing first keeps the adapter at exactly one entry, even when that entry is empty.
        simpleAdapter.clear();
        simpleAdapter.add(text.toString());
        simpleAdapter.notifyDataSetChanged();
    }
}
