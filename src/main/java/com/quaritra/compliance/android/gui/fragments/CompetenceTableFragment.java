/*
 * Shows one page of the competence matrix: a header of rotated competence names, and a table with
 * one row per filtered user and one cell per competence on that page. getFragment stores the page
 * number and a column count in the arguments. onCreateView reads them, works out a half-open range
 * of competence indexes, builds the header over that range, then builds the table rows over the
 * same range. Scroll position is shared through static fields on CompetenceService and the manager
 * held by HomeActivity, and the table's scrolling is mirrored onto the user list held statically
 * by CompetenceFragment. The fragment is registered with that manager from onResume until onPause.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.TableAdapter;
import com.quaritra.compliance.android.gui.views.VerticalTextView;
import com.quaritra.compliance.android.services.CompetenceService;
import com.quaritra.compliance.android.structures.UserCompetenceCells;
import com.quaritra.compliance.android.utils.CompetenceTableManager;

import java.util.ArrayList;
import java.util.List;

public class CompetenceTableFragment extends RegisteredFragment {

    private static final String TAG = "CompetenceTableFragment";
    private static final String KEY_COLUMN_COUNT = "CompetenceTableFragmentColumnCount";
    private static final String KEY_PAGE_NUMBER = "CompetenceTableFragmentPageNumber";

    private int pageNumber = 0;
    private int columnCount = 0;
    /**
     * View that began the current touch gesture. It is set on the first touch and cleared on
     * ACTION_UP, so only one view forwards events at a time.
     */
    private View touchSource;
    private ListView userListView = null;
    /**
     * First competence index of this page, inclusive. endI is the exclusive end and is clamped to
     * the competence list size.
     */
    private int startI = 0;
    private ListView tableListView;
    private int endI = 0;
    /**
     * Taken from HomeActivity in onCreateView, which runs before onResume uses it.
     */
    private CompetenceTableManager competenceTableManager = null;

    /**
     * The column count is read once here and stored in the arguments, so a fragment rebuilt from
     * its arguments keeps the same page split.
     */
    static Fragment getFragment(@NonNull final Context aContext, int aPageNumber) {
        Fragment result = new CompetenceTableFragment();
        int columnCount = CompetenceService.getColumnCount(aContext);

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COLUMN_COUNT, columnCount);
        bundle.putInt(KEY_PAGE_NUMBER, aPageNumber);

        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on onCreateView having assigned the manager, and is paired with the unregister
        // call in onPause.
        competenceTableManager.registerFragmentObserver(CompetenceTableFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        competenceTableManager.unregisteredFragmentObserver(CompetenceTableFragment.this);
    }

    @SuppressWarnings("AndroidUnresolvedRestoreInstanceStateKey")
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run first because the range below depends on pageNumber and columnCount. With
        // no arguments both stay 0, which gives an empty range and no columns.
        readArguments();

        competenceTableManager = ((HomeActivity) requireActivity()).getCompetenceTableManager();

        RelativeLayout mainElement = (RelativeLayout) inflater.inflate(R.layout.table_competence, container, false);
        LinearLayout header = mainElement.findViewById(R.id.header_table);
        // The user column is a list owned by CompetenceFragment and read through its static field.
        userListView = CompetenceFragment.userListView;

        competenceTableManager.setStartScrollPosition(CompetenceTableFragment.this);

        ViewGroup.LayoutParams headerParam = header.getLayoutParams();
        // The header uses the same shared legend height that is given to each title below.
        headerParam.height = CompetenceService.legendHight;
        header.setLayoutParams(headerParam);

        ViewGroup.LayoutParams paramTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A single LayoutParams instance, 68 px wide, is shared by every title view in this
        // header.
        paramTitle.width = 68;
        paramTitle.height = CompetenceService.legendHight;

        // This equals pageNumber * columnCount. Example: page 2 with 5 columns gives the range
        // 10..15; with 12 competences endI is clamped to 12, so only titles 10 and 11 are shown.
        startI = (pageNumber + 1) * columnCount - columnCount;
        endI = (pageNumber + 1) * columnCount;
        // A page that starts past the list adds no titles. When startI equals the size, none are
        // added either, because the loop body never runs.
        if (startI <= CompetenceService.filteringCompetenceList.size()) {
            if (endI > CompetenceService.filteringCompetenceList.size()) {
                endI = CompetenceService.filteringCompetenceList.size();
            }
            for (int i = startI; i < endI; i++) {
                // Each title is preceded by a 2 px separator.
                header.addView(getSeparator(inflater, container));
                VerticalTextView verticalTextView = getVerticalText(paramTitle);
                verticalTextView.setText(CompetenceService.filteringCompetenceList.get(i).name);
                header.addView(verticalTextView);
            }
        }
        // Rows are built after startI and endI are set, so the table uses the same columns as the
        // header.
        onCreateTable(mainElement);

        return mainElement;
    }

    /**
     * Moves this page to the shared position last saved by an idle table. It does nothing until
     * the table view exists.
     */
    public void onScroll() {
        if (tableListView != null)
            tableListView.setSelectionFromTop(CompetenceService.firstVisiblePosition, CompetenceService.scrollY);
    }

    /**
     * Forwards touches on the table to the user list, so dragging the table also drives the user
     * column.
     */
    private void syncTouch() {
        if (userListView == null) {
            userListView = CompetenceFragment.userListView;
        }
        tableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first view touched claims the gesture, and events are forwarded only from
                // that view until ACTION_UP releases it.
                if (touchSource == null)
                    touchSource = v;
                if (v == touchSource) {
                    userListView.dispatchTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        touchSource = null;
                }
                // Returning false leaves the event for the table's own handling as well.
                return false;
            }
        });
    }

    private View getSeparator(@NonNull LayoutInflater inflater,
                              @NonNull final ViewGroup container) {
        View result = inflater.inflate(R.layout.custom_vertical_separator, container, false);
        ViewGroup.LayoutParams params = result.getLayoutParams();
        // The width is forced to 2 px whatever the layout file sets.
        params.width = 2;
        result.setLayoutParams(params);
        return result;
    }

    private VerticalTextView getVerticalText(@NonNull final ViewGroup.LayoutParams aViewLayoutParam) {
        // The view is inflated with no parent, so its layout params are set explicitly below.
        VerticalTextView result = (VerticalTextView) LayoutInflater.from(requireActivity()).inflate(R.layout.vertical_text_column, null);
        result.rotateText(1);
        result.setTextSize(12f);
        result.setLayoutParams(aViewLayoutParam);
        return result;
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        pageNumber = getArguments().getInt(KEY_PAGE_NUMBER);
        columnCount = getArguments().getInt(KEY_COLUMN_COUNT);
    }

    private void onCreateTable(RelativeLayout rl) {

        tableListView = (ListView) rl.findViewById(R.id.table_list);

        tableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 0 is SCROLL_STATE_IDLE. Only when scrolling stops are the first row and its
                // pixel offset saved to the shared fields and the manager notified.
                if (scrollState == 0) {
                    CompetenceService.scrollY = tableListView.getChildAt(0).getTop();
                    CompetenceService.firstVisiblePosition = tableListView.getFirstVisiblePosition();

                    competenceTableManager.onFragmentScrolled();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Copies every scroll step onto the user list at the same row and pixel offset.
                // The check skips this while the table has no child views.
                if (tableListView.getChildAt(0) != null) {
                    userListView.setSelectionFromTop(tableListView.getFirstVisiblePosition(), tableListView.getChildAt(0).getTop());
                }

            }
        });

        // The table gets one row per filtered user.
        setTable(CompetenceService.filteringUserList);
    }

    public void setTable(List<User> l) {

        // One inner list per user, each holding one cell per competence in the range from startI
        // up to endI.
        List<List<UserCompetenceCells>> list = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            List<UserCompetenceCells> childList = new ArrayList<>();
            // Rows are only built when this page starts inside the competence list
            if (startI <= CompetenceService.filteringCompetenceList.size())
            {
                // Clamps again against the current competence list size, so the range never reads
                // past its end.
                if (endI > CompetenceService.filteringCompetenceList.size())
                    endI = CompetenceService.filteringCompetenceList.size();

                for (int j = startI; j < endI; j++) {

                    UserCompetenceCells userCompetence = new UserCompetenceCells();
                    userCompetence.setAll(CompetenceService.filteringCompetenceList.get(j), l.get(i));

                    childList.add(userCompetence);
                }
                list.add(childList);
            }
        }

        // The list is empty when there are no users or when the page starts past the competence
        // list. The adapter is still set afterwards, with no rows.
        if (list.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }

        // The adapter receives this fragment together with the row lists.
        TableAdapter adapter = new TableAdapter(CompetenceTableFragment.this, list);
        tableListView.setAdapter(adapter);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }
}
