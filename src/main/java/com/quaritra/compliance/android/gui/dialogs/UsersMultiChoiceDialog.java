/*
 * Shows a multi-select list of users in an AlertDialog fragment, backed by an adapter the caller
 * supplies, and can ask the caller for more rows as the user nears the end of the list. A static
 * show method creates the fragment, puts the activity, adapter and listeners straight into fields,
 * and shows it under TAG. onCreateDialog then builds the list view and wraps it in the dialog.
 * When a load-more listener is given, a footer progress bar is added and scroll stops near the
 * bottom call onLoadMore, while the caller switches the footer with showProgressBar and
 * hideProgressBar.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.adapters.ExtendedBaseAdapter;
import com.quaritra.compliance.android.gui.utils.Fragments;

import java.util.Objects;

public class UsersMultiChoiceDialog extends DialogFragment implements AbsListView.OnScrollListener {

    private static final String TAG = "multiChoiceDialog";
    /**
     * These fields are set directly by show rather than through fragment arguments, so a fragment
     * the system recreates from saved state does not have them.
     */
    private ExtendedBaseAdapter adapter;
    private Activity activity;
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener listener;
    private ProgressBar progressBarFooter;
    private LoadMoreItemsListener loadMoreItemsListener;

    public static void show(
            FragmentActivity activity,
            ExtendedBaseAdapter adapter,
            DialogInterface.OnDismissListener listener
    ) {
        UsersMultiChoiceDialog fragment = new UsersMultiChoiceDialog();
        fragment.activity = activity;
        fragment.adapter = adapter;
        fragment.listener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Works like the three-argument show but also turns on paging, and returns the fragment so the
     * caller can drive the footer progress bar.
     */
    public static UsersMultiChoiceDialog show(
            FragmentActivity activity,
            ExtendedBaseAdapter adapter,
            DialogInterface.OnDismissListener listener,
            LoadMoreItemsListener loadMoreItemsListener
    ) {
        UsersMultiChoiceDialog fragment = new UsersMultiChoiceDialog();
        fragment.activity = activity;
        fragment.adapter = adapter;
        fragment.listener = listener;
        fragment.loadMoreItemsListener = loadMoreItemsListener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = new AlertDialog
                .Builder(activity)
                .setTitle(R.string.newAuditScreenSelectUsers)
                .setView(initialiseListView())
                .setNeutralButton(R.string.commonDone, null)
                .create();
        return this.dialog;
    }

    @SuppressLint("InflateParams")
    private ListView initialiseListView() {
        ListView lv = new ListView(activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The footer and scroll listener are attached only when paging was requested, and that is
        // also the only case in which progressBarFooter gets assigned.
        if (loadMoreItemsListener != null){
            View footerView = activity.getLayoutInflater().inflate(R.layout.footer_progress, null);
            progressBarFooter = footerView.findViewById(R.id.pbFooterLoading);;
            lv.addFooterView(footerView);
            lv.setOnScrollListener(this);
        }
        lv.setAdapter(adapter);
        return lv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the full screen width and a fixed height taken from dimens; the dialog field is
        // only set once onCreateDialog has run.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_dialog_height));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.onDismiss(dialog);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int threshold = 5; //Starts fetching when the last visible item is 5th from the last
        int count = view.getCount();
        if (scrollState == SCROLL_STATE_IDLE) {
            // For example, with a count of 40 (the ListView count includes the footer), loading
            // starts once the last visible position reaches 35. It fires on every stop in that
            // range, so onLoadMore can be called again before new rows arrive.
            if (view.getLastVisiblePosition() >= count - threshold) {
                // Never null here, because this scroll listener is registered only when a
                // load-more listener was given.
                this.loadMoreItemsListener.onLoadMore();
            }
        }
    }

    public void showProgressBar(){
        progressBarFooter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        progressBarFooter.setVisibility(View.GONE);
    }

    public interface LoadMoreItemsListener{
        void onLoadMore();
    }
}
