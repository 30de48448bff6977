/*
 * Lets the user pick a user for an audit from a searchable list. onCreate inflates the layout,
 * finds the views, creates both lists and the adapter, adds the listeners, and then starts
 * LoadData. LoadData queries users in the background, either with the unrestricted query or
 * limited by the audit's group and auditee and the configured user type, then sorts them and
 * copies them into the backup list. Typing filters the backup list into users by a
 * case-insensitive match on the full name, and tapping a row dismisses the dialog and passes that
 * user to the listener.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.android.gui.adapters.PartyInvolvedAdapter;
import com.quaritra.compliance.android.gui.utils.recycler.ItemDividerDecoration;
import com.quaritra.compliance.android.gui.utils.recycler.RecyclerViewClickListener;
import com.quaritra.compliance.android.gui.utils.recycler.RecyclerViewTouchListener;
import com.quaritra.compliance.android.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UserDialog extends Dialog {

    /**
     * users holds what the adapter shows, possibly filtered, and backUpUserList holds the full
     * sorted result that each filter pass reads from.
     */
    private List<User> users;
    private List<User> backUpUserList;
    private Context context;
    private RecyclerView recyclerView;
    private PartyInvolvedAdapter usersAdapter;
    private EditText searchText;
    private ProgressBar loader;
    private TextView progressBarMessage;
    private TextView cancelText;
    private PartyInvolvedAdapterListener listener;
    private Audit audit;
    private AdvancedSettingsForPartyInvolved advancedSettings;


    public UserDialog(@NonNull Context context, Audit audit,
                      AdvancedSettingsForPartyInvolved advancedSettings) {
        super(context);
        this.context = context;
        this.audit = audit;
        this.advancedSettings = advancedSettings;
    }

    public void setListener(PartyInvolvedAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_spinner);
        initViews();
        iniObjects();
        initListeners();
        new LoadData().execute();
    }

    /**
     * Both lists are emptied whenever the dialog stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        users.clear();
        backUpUserList.clear();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        searchText = findViewById(R.id.searchText);
        loader = findViewById(R.id.loader);
        progressBarMessage = findViewById(R.id.progress_bar_message);
        cancelText = findViewById(R.id.dialogCancel);
    }

    /**
     * The adapter starts with an empty list; LoadData later replaces users with the query result
     * and pushes it in through updateAdapter.
     */
    private void iniObjects() {
        users = new ArrayList<>();
        backUpUserList = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDividerDecoration(context, DividerItemDecoration.VERTICAL));
        usersAdapter = new PartyInvolvedAdapter(users);
        recyclerView.setAdapter(usersAdapter);
    }

    private void initListeners() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Rebuilds the visible list from the backup on every keystroke, so filters never
                // narrow an already filtered list.
                users.clear();
                // An empty query restores the full list. Otherwise "first last" is matched as a
                // substring, so "a s" matches Anna Smith through the space.
                if (charSequence.length() == 0) {
                    users.addAll(backUpUserList);
                } else {
                    for (User user : backUpUserList) {
                        if ((user.firstName + " " + user.lastName)
                                .toLowerCase(Locale.getDefault())
                                .contains(charSequence.toString()
                                        .toLowerCase(Locale.getDefault()))) {
                            users.add(user);
                        }
                    }
                }
                usersAdapter.updateAdapter(users);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(context, recyclerView,
                new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The position indexes the current users list, which is what the adapter
                        // last received.
                        User clickedUser = users.get(position);
                        // The dialog is dismissed before the listener is called, and the listener
                        // may be null.
                        dismiss();
                        if (listener != null) {
                            listener.onUserSelected(clickedUser);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        cancelText.setOnClickListener(v -> dismiss());
    }

    /**
     * While loading, the spinner and message are shown and the search box and cancel text are
     * hidden; onPostExecute reverses this.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loader.setVisibility(View.VISIBLE);
            progressBarMessage.setVisibility(View.VISIBLE);
            searchText.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The advanced settings choose between the helper's unrestricted query and one scoped
            // to the audit's group and auditee and to TypeOfUserID.
            if (advancedSettings.isNotRestrictPartyInvolved()) {
                users = UserHelper
                        .getInstance()
                        .getAllUsersWithOriginalUserIDsNullAndCreatedByUserIDNotNull();
            } else {
                users = UserHelper.getInstance().getUsers(audit.groupId,
                        audit.auditeeId, false, advancedSettings.TypeOfUserID);
            }

            // Sorting happens before the backup copy, so filtered results keep the NameComparator
            // order.
            Collections.sort(users, new NameComparator());

            // The backup list is refilled here on the background thread, and onPostExecute then
            // hands the result to the adapter.
            backUpUserList.clear();
            backUpUserList.addAll(users);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            usersAdapter.updateAdapter(users);
            loader.setVisibility(View.GONE);
            progressBarMessage.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the user tapped in the list.
     */
    public interface PartyInvolvedAdapterListener {
        void onUserSelected(User user);
    }

}
