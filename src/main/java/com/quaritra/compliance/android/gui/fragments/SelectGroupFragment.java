/*
 * Presents a searchable list of groups and reports the one the user taps. replaceWithFragment
 * copies the given groups, keeps the activity and listener, and swaps the fragment into the holder
 * view with a back stack entry. The first onCreateView inflates and wires the views once, and
 * later calls reuse them. Text typed into the search field goes to the adapter's filter, and a tap
 * on the right-hand clear icon empties the field. A tapped group is parsed to its id and handed to
 * the listener, then the back stack is popped to leave this page.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.adapters.SelectGroupAdapter;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.listeners.OnGroupSelectedListener;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupFragment extends RegisteredFragment implements SelectGroupAdapter.GroupClicked {

  private static final String TAG = "selectGroupFragment";

  private Activity activity;
  private View view;
  /**
   * Filled by addAll in replaceWithFragment, so it is a separate list from the caller's.
   */
  private List<Group> groupList = new ArrayList<>();
  private SelectGroupAdapter adapter;
  private OnGroupSelectedListener onGroupSelectedListener;
  private RecyclerView recyclerView;
  private EditText searchGroup;
  /**
   * Latest search text; set to an empty string when the field is cleared.
   */
  private String searchString;

  public static void replaceWithFragment(FragmentManager fragmentManager, FragmentActivity activity, int holderViewId, List<Group> groupList, OnGroupSelectedListener onGroupSelectedListener) {
    SelectGroupFragment newFragment = new SelectGroupFragment();
    newFragment.activity = activity;
    newFragment.groupList.addAll(groupList);
    newFragment.onGroupSelectedListener = onGroupSelectedListener;
    Fragments.replaceAddingToBackStack(fragmentManager, holderViewId, newFragment, TAG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The view is kept across back stack trips, so the adapter and listeners are set up only on
    // first inflation and are never added twice.
    if (view == null) {
      view = inflater.inflate(R.layout.dialog_group_list, container, false);
      initViews();
    }
    return view;
  }

  private void initViews() {
    TextView titleTV = view.findViewById(R.id.select_single_group_title);
    titleTV.setText(getText(R.string.select_single) + " " + CustomNames.GROUP);
    searchGroup = view.findViewById(R.id.searchGroup);
    recyclerView = view.findViewById(R.id.select_single_group_list);

    initView();
  }

  @Override
  public void onGroupClicked(Object group) {
    // The group's string form must be a decimal number, e.g. "42" gives id 42; anything else
    // throws NumberFormatException before the listener runs.
    long id = Long.parseLong(group.toString());
    // The listener is optional; the back stack is popped either way, closing this page.
    if (onGroupSelectedListener != null) {
      onGroupSelectedListener.onGroupSelected(id);
    }
    ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
  }

  private void initView() {
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireContext());
    recyclerView.setLayoutManager(layoutManager);

    this.adapter = new SelectGroupAdapter(groupList, this);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    setupSearchBar();
  }

  private void setupSearchBar() {
    searchGroup.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        // The right-hand clear icon is shown only while there is text; the touch listener below
        // relies on that.
        if (editable.length() == 0) {
          searchGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
          searchString = "";
        } else {
          searchString = editable.toString();
          searchGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_clear_black, 0);
        }
        // Runs on every edit, including the clear from the touch listener, and passes an empty
        // string when the field is empty.
        adapter.filterList(searchString);
      }
    });

    // Filtering already happened as the text changed, so the editor action only stores the text
    // and hides the keyboard; returning true consumes the action.
    searchGroup.setOnEditorActionListener((v, actionId, event) -> {
      searchString = v.getText().toString();
      searchGroup.clearFocus();
      InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchGroup.getWindowToken(), 0);

      return true;
    });

    searchGroup.setOnTouchListener((v, event) -> {
      // getCompoundDrawables returns left, top, right, bottom, so index 2 is the clear icon.
      final int DRAWABLE_RIGHT = 2;   // referencing right drawable

      // With no text no right icon is set, so the width check below would have no drawable to
      // measure.
      if (Strings.isNullOrEmpty(searchGroup.getText().toString())) {
        return false;
      }

      if (event.getAction() == MotionEvent.ACTION_UP) {
        // A lift counts as a clear tap when it falls within the icon's width of the right edge,
        // e.g. a field 600 wide with a 48 wide icon needs x of 552 or more.
        if (event.getX() >= (searchGroup.getWidth() - searchGroup.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
          // The logic of clearing the search view and filter
          searchGroup.clearFocus();
          InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(searchGroup.getWindowToken(), 0);
          searchString = "";
          // setText triggers afterTextChanged, which resets the icon and refilters; returning true
          // consumes the touch.
          searchGroup.setText("");

          return true;
        }
      }

      return false;
    });
  }

  @Override
  protected String getFragmentTag() {
    return TAG;
  }
}
