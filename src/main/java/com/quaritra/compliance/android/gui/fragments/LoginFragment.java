package com.quaritra.compliance.android.gui.fragments;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.common.base.Strings;
import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.accounts.AccountProvider;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.CompanyHelper;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.events.ApiVersionEvent;
import com.quaritra.compliance.android.events.ServerUrlChangedEvent;
import com.quaritra.compliance.android.gui.activities.AccountAuthenticatorActivity;
import com.quaritra.compliance.android.gui.adapters.CompaniesAdapter;
import com.quaritra.compliance.android.gui.dialogs.DownloadDocumentsDialog;
import com.quaritra.compliance.android.gui.dialogs.SyncServerDialogFragment;
import com.quaritra.compliance.android.interfaces.DialogClickListener;
import com.quaritra.compliance.android.json.entities.ApiVersionDetail;
import com.quaritra.compliance.android.json.entities.AuthCredentials;
import com.quaritra.compliance.android.json.entities.Companies;
import com.quaritra.compliance.android.json.entities.Company;
import com.quaritra.compliance.android.listeners.OnGroupsSyncedListener;
import com.quaritra.compliance.android.listeners.OnSyncFinishedListener;
import com.quaritra.compliance.android.services.AutoSyncSettingsService;
import com.quaritra.compliance.android.sync.ApiVersionRequest;
import com.quaritra.compliance.android.sync.CompaniesRequest;
import com.quaritra.compliance.android.sync.SyncTask;
import com.quaritra.compliance.android.sync.SyncType;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.Encrypter;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * The login screen: server URL, login, password and remember-credentials. The server is checked
 * (API version), the companies of the login are fetched (a wrong password gets none), one is taken
 * or picked from the list, the account is stored and the initial sync runs; a group is picked when
 * the server restricts the user to one, and the document offer ends in LoginActivity.onLoadFinished.
 * A changed server or login with local data asks first (SyncServerDialogFragment).
 */
public class LoginFragment extends Fragment implements DialogClickListener, OnSyncFinishedListener,
        OnGroupsSyncedListener {

    public static final String TAG = LoginFragment.class.getSimpleName();

    /** Passed as the company of the companies request: no company chosen yet. */
    private static final long NO_COMPANY_ID = -2L;
    private static final long ALL_GROUPS_ID = -2L;

    private EditText serverUrl;
    private EditText login;
    private EditText password;
    private CheckBox rememberCredentials;
    private Button loginButton;
    private View companiesLayout;
    private EditText companySearch;
    private ListView companiesList;
    private CompaniesAdapter companiesAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        serverUrl = view.findViewById(R.id.loginServerUrl);
        login = view.findViewById(R.id.loginLogin);
        password = view.findViewById(R.id.loginPassword);
        rememberCredentials = view.findViewById(R.id.loginRememberCredentials);
        loginButton = view.findViewById(R.id.loginButton);
        companiesLayout = view.findViewById(R.id.loginCompaniesLayout);
        companySearch = view.findViewById(R.id.loginCompanySearch);
        companiesList = view.findViewById(R.id.loginCompanies);

        serverUrl.setText(CmoApplication.getSettings().getServerUrl());
        AccountProvider accountProvider = CmoApplication.getAccountProvider();
        if (accountProvider.isRememberCredentials()) {
            login.setText(accountProvider.getLogin());
            password.setText(accountProvider.getPassword());
            rememberCredentials.setChecked(true);
        }

        loginButton.setOnClickListener(v -> onLoginClicked());
        companiesList.setOnItemClickListener((parent, itemView, position, id) ->
                onCompanySelected((Company) companiesAdapter.getItem(position)));
        companySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (companiesAdapter != null) {
                    companiesAdapter.getFilter().filter(editable);
                }
            }
        });
        return view;
    }

    /**
     * Empty fields are marked and nothing else happens. A server or login other than the stored
     * ones, while the database holds data, asks first whether to drop that data.
     */
    private void onLoginClicked() {
        companiesLayout.setVisibility(View.GONE);
        if (isEmpty(serverUrl, R.string.loginScreenEmptyServerUrl)
                | isEmpty(login, R.string.loginScreenEmptyLogin)
                | isEmpty(password, R.string.loginScreenEmptyPassword)) {
            return;
        }
        String previousServer = CmoApplication.getSettings().getServerUrl();
        String previousLogin = CmoApplication.getAccountProvider().getLogin();
        boolean serverChanged = previousServer != null && !previousServer.equals(text(serverUrl));
        boolean loginChanged = previousLogin != null && !previousLogin.equals(text(login));
        if ((serverChanged || loginChanged) && !CompanyHelper.getInstance().getCompanyList().isEmpty()) {
            SyncServerDialogFragment dialog = new SyncServerDialogFragment();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), SyncServerDialogFragment.class.getSimpleName());
            return;
        }
        checkServer();
    }

    private boolean isEmpty(EditText field, int errorResId) {
        if (text(field).isEmpty()) {
            field.setError(getString(errorResId));
            return true;
        }
        field.setError(null);
        return false;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * Continue: the local data of the previous server or login is dropped.
     */
    @Override
    public void onPositiveClick() {
        HelperFactory.getHelper().dropDatabase(CmoApplication.getInstance());
        checkServer();
    }

    /**
     * Sync first: the local data goes up to the server it came from with the stored account (the
     * quick sync); once that succeeds the login goes on as Continue does (onSyncFinished).
     */
    @Override
    public void onNeutralClick() {
        startSync(SyncType.QUICK, false);
    }

    /**
     * Saves the server URL (the "server" preference that prepareUrl reads) and asks the server
     * for its API version, so an unreachable server is told apart from refused credentials.
     */
    private void checkServer() {
        String url = text(serverUrl);
        if (!url.equals(CmoApplication.getSettings().getServerUrl())) {
            new AppSharedPreferences(requireContext()).setStringPrefs("server", url);
            CmoApplication.getInstance().getEventBus().post(new ServerUrlChangedEvent());
        }
        loginButton.setEnabled(false);
        new ApiVersionRequest().fetchApiVersion(new ApiVersionRequest.OnApiVersionResponseListener() {
            @Override
            public void onSuccessResponse(ApiVersionDetail apiVersion) {
                runOnMainThread(() -> {
                    CmoApplication.getInstance().getEventBus().post(new ApiVersionEvent(apiVersion));
                    fetchCompanies();
                });
            }

            @Override
            public void onFailedResponse(IOException exeption) {
                Timber.w(exeption, "api version request failed");
                runOnMainThread(() -> showError(R.string.toastSyncServerConnectionProblem));
            }
        });
    }

    /**
     * The server answers with the companies of the login; refused credentials give none.
     */
    private void fetchCompanies() {
        AuthCredentials credentials;
        try {
            credentials = new AuthCredentials(NO_COMPANY_ID, text(login),
                    Encrypter.encrypt(password.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER"), true);
        } catch (Exception e) {
            Timber.w(e, "cannot encrypt the password");
            showError(R.string.loginScreenError);
            return;
        }
        new CompaniesRequest(credentials).fetchCompanies(new CompaniesRequest.OnCompaniesResponseListener() {
            @Override
            public void onSuccessResponse(Companies companies) {
                runOnMainThread(() -> onCompaniesReceived(companies.getCompanies()));
            }

            @Override
            public void onFailedResponse(IOException exeption) {
                Timber.w(exeption, "companies request failed");
                runOnMainThread(() -> showError(R.string.toastSyncServerConnectionProblem));
            }
        });
    }

    private void onCompaniesReceived(List<Company> companies) {
        if (companies == null || companies.isEmpty()) {
            showError(R.string.loginScreenError);
        } else if (companies.size() == 1) {
            onCompanySelected(companies.get(0));
        } else {
            companiesAdapter = new CompaniesAdapter(requireContext(), companies);
            companiesList.setAdapter(companiesAdapter);
            companySearch.setText("");
            companiesLayout.setVisibility(View.VISIBLE);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Stores the account and the chosen company, then runs the initial sync from all groups.
     */
    private void onCompanySelected(Company company) {
        companiesLayout.setVisibility(View.GONE);
        AccountProvider accountProvider = CmoApplication.getAccountProvider();
        accountProvider.addAccount(text(login), password.getText().toString());
        // an add-account request from Android's account settings hears of the new account
        Bundle account = new Bundle();
        account.putString(AccountManager.KEY_ACCOUNT_NAME, text(login));
        account.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountProvider.ACCOUNT_TYPE);
        ((AccountAuthenticatorActivity) requireActivity()).setAccountAuthenticatorResult(account);
        accountProvider.setRememberCredentials(rememberCredentials.isChecked());
        ApplicationSettings settings = CmoApplication.getSettings();
        settings.setMasterCompany(company.getCompanyId());
        settings.setSyncGroupId(ALL_GROUPS_ID);
        startSync(SyncType.INIT, false);
    }

    private void startSync(SyncType type, boolean isGroupSelected) {
        ApplicationSettings settings = CmoApplication.getSettings();
        SyncUpParameters parameters = new SyncUpParameters()
                .setCompanyId(settings.getMasterCompany())
                .setGroupId(settings.getSyncGroupId())
                .setAuditeeId(settings.getSyncAuditeeId())
                .setCredentials("YOUR_SYNC_CREDENTIALS")
                .setSyncAllFindings(settings.isSyncAll())
                .setFromDate(AutoSyncSettingsService.getFromDate())
                .setThroughDate(AutoSyncSettingsService.getToDate());
        new SyncTask(requireActivity(), type, this, this, isGroupSelected).execute(parameters);
    }

    /**
     * The server restricts the user to one group: the picked group is stored as the sync group and
     * the initial sync runs again without SETTINGS and GROUPS.
     */
    @Override
    public void onGroupsSyncFinished(List<Group> groups) {
        SelectGroupFragment.replaceWithFragment(getParentFragmentManager(), requireActivity(), R.id.container, groups,
                groupId -> {
                    CmoApplication.getSettings().setSyncGroupId(groupId);
                    startSync(SyncType.INIT, true);
                });
    }

    /**
     * After a successful initial sync the documents and logos are offered; the loader then calls
     * back LoginActivity, which opens the home screen. After a successful quick sync (Sync first)
     * the login goes on as Continue does. A failed sync (SyncTask shows the error) leaves the user
     * here, the local data kept.
     */
    @Override
    public void onSyncFinished(SyncType syncType, boolean success) {
        if (syncType == SyncType.QUICK && success) {
            onPositiveClick();
        }
        if (syncType != SyncType.INIT) {
            return;
        }
        if (success) {
            DownloadDocumentsDialog.show(getParentFragmentManager(), requireActivity());
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void showError(int messageResId) {
        loginButton.setEnabled(true);
        new AlertDialog.Builder(requireActivity())
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * OkHttp calls back on its own thread; the views are touched on the main thread, and only
     * while this fragment is still attached.
     */
    private void runOnMainThread(Runnable runnable) {
        CmoApplication.getInstance().getMainThreadExecutor().execute(() -> {
            if (isAdded()) {
                runnable.run();
            }
        });
    }
}
