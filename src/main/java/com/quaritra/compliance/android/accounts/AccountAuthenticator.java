/*
 * Plugs the app's account type into Android's AccountManager. When an account is added, addAccount
 * does not finish the request itself: it answers with an Intent for LoginActivity, and the
 * request's response object travels inside that Intent. Token, credential and property calls are
 * either refused with UnsupportedOperationException or answered with null. Every feature check
 * reports false.
 */
package com.quaritra.compliance.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaritra.compliance.android.gui.activities.LoginActivity;

/**
 * The authenticator of the app's account type. Adding an account opens the login screen; the app
 * stores the password with the account and gets server tokens itself, so no auth tokens are
 * handed out here.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    /**
     * The context is kept only to build the login Intent in addAccount.
     */
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The response object lets the login screen complete the pending AccountManager request
        // once the user is done.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        // A bundle holding KEY_INTENT tells AccountManager to start that activity instead of
        // treating the account as already added.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Answers false for any feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
