/*
 * A search dialog around a list whose adapter is both a BaseAdapter and Filterable. The static
 * show methods build the ListView, optionally with a footer, attach the adapter and wrap the
 * item-click listener. onCreateDialog then puts that list under a filter EditText. Each text
 * change runs the adapter's Filter. A row click calls the caller's listener and then closes the
 * dialog. When the view is destroyed, the filter is cleared and the list is detached from its
 * parent so it can be attached again.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.utils.Fragments;

import java.util.Objects;

public class FilterDialog<T extends BaseAdapter & Filterable> extends DialogFragment implements TextWatcher {
	private LinearLayout layout;
	private EditText editTextFilter;
	/**
	 * The list and filter are created once by the private constructors and live beyond any single
	 * dialog view.
	 */
	private final ListView list;
	private final Filter filter;

	private static final String FRAGMENT_TAG = "filter";

	public static <T extends BaseAdapter & Filterable> void show(FragmentActivity activity,
	                                                             T adapter,
	                                                             AdapterView.OnItemClickListener itemClickListener) {
		FilterDialog<T> filterDialog = new FilterDialog<>(new ListView(activity), adapter,
				itemClickListener);
		filterDialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
	}

	public static <T extends BaseAdapter & Filterable> FilterDialog<T> show(FragmentActivity activity,
	                                            T adapter,
	                                            AdapterView.OnItemClickListener itemClickListener,
	                                            View footerView) {
		FilterDialog<T> filterDialog = new FilterDialog<>(new ListView(activity), adapter,
				itemClickListener, footerView);
		filterDialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);

		// Returning the instance lets the caller call notifyDataSetChanged when the data changes.
		return filterDialog;
	}

	/**
	 * Leaves the list and filter null. onCreate hands the saved state to
	 * Fragments.dismissIfRecreated, and onCreateDialog would otherwise add a null list.
	 */
	public FilterDialog() {
		list = null;
		filter = null;
	}

	private FilterDialog(ListView list,
	                     T adapter,
	                     AdapterView.OnItemClickListener itemClickListener) {
        this.list = list;
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new OnItemClickListenerDecorator(itemClickListener));
        filter = adapter.getFilter();
    }

    private FilterDialog(ListView list,
                         T adapter,
                         AdapterView.OnItemClickListener itemClickListener,
                         View footerView){
        this(list, adapter, itemClickListener);
        // The footer is added after the adapter is set, so it follows the last filtered row.
        this.list.addFooterView(footerView);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragments.dismissIfRecreated(this, savedInstanceState);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        layout = (LinearLayout) inflater.inflate(R.layout.dialog_filter, null);
        editTextFilter = layout.findViewById(R.id.filter);
        editTextFilter.addTextChangedListener(this);
        // The same ListView instance is added each time a dialog view is built; onDestroyView
        // detaches it first.
        layout.addView(list);
        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setNeutralButton(android.R.string.cancel, null)
                .create();
    }

	@Override
	public void onResume() {
		super.onResume();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.filter_dialog_height));
		// getDialog and its window are both required to be non-null; the window is given full
		// width and the filter_dialog_height dimension.
		Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setLayout(params.width, params.height);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (filter != null) {
			// Filtering with an empty string puts back the adapter's unfiltered rows for the next
			// user of the adapter.
			filter.filter("");
		}
		// A view can have only one parent, so the list must leave the old layout before the next
		// onCreateDialog adds it again.
		layout.removeView(list);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// no implementation
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (filter != null) {
			filter.filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// no implementation
	}

	/**
	 * Runs the filter again with the text in the box, so new data is shown with the current query
	 * applied. editTextFilter must already exist, which means onCreateDialog has run.
	 */
	public void notifyDataSetChanged() {
		CharSequence cs = editTextFilter.getText().toString();
		onTextChanged(cs, 0, 0, 0);
	}

	/**
	 * Dismisses after every row click, even when no listener was given; the caller's listener runs
	 * first.
	 */
	private class OnItemClickListenerDecorator implements AdapterView.OnItemClickListener {
		private final AdapterView.OnItemClickListener listener;

		private OnItemClickListenerDecorator(AdapterView.OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				listener.onItemClick(parent, view, position, id);
			}
			dismiss();
		}
	}
}
