/*
 * Keeps the app's login credentials as an Android account of ACCOUNT_TYPE in AccountManager: the
 * account name is the login, its password is the password, and a user-data entry flags whether to
 * remember credentials. Every accessor looks the account up again through getAccount, which takes
 * the first account of that type, and addAccount deletes existing ones first so only one is kept.
 * With no account, reads return null or false and setRememberCredentials does nothing, while
 * changePassword throws.
 */
package com.quaritra.compliance.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;

public class AccountProvider{
    public static final String ACCOUNT_TYPE = "com.quaritra.compliance.android.account_type";
    private static final String REMEMBER_CREDENTIALS = "rememberCredentials";
    private static AccountProvider instance;
    private AccountManager accountManager;

    private AccountProvider(Context ctx){
        accountManager = (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Lazily created singleton; the Context from the first call supplies the AccountManager and
     * later contexts are ignored.
     */
    public static AccountProvider getInstance(Context ctx){
        if(instance == null){
            instance = new AccountProvider(ctx);
        }
        return instance;
    }
    
    public String getLogin(){
        final Account account = getAccount();
        return account == null ? null : account.name;
    }

    public String getPassword(){
        final Account account = getAccount();
        return account == null ? null : accountManager.getPassword(account);
    }

    public void changePassword(String newPassword){
        final Account account = getAccount();
        if(account == null){
            throw new NullPointerException("cannot change password bacause account is null");
        }
        accountManager.setPassword(account, newPassword);
    }

    public boolean addAccount(String login, String password){
        removeAllAccounts();
        final Account account = new Account(login,ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account cannot be added, for example when
        // one with the same name and type already exists.
        return accountManager.addAccountExplicitly(account, password, null);
    }

    public boolean isRememberCredentials(){
        final Account account= getAccount();
        if(account==null){
            return false;
        }
        String userData=accountManager.getUserData(account, REMEMBER_CREDENTIALS);
        // Only a stored "true", in any letter case, counts as remembered; a missing entry reads as
        // false.
        return !Strings.isNullOrEmpty(userData) && Boolean.parseBoolean(userData);
    }

    public void setRememberCredentials(boolean val){
        final Account account=getAccount();
        if(account!=null){
            accountManager.setUserData(account, REMEMBER_CREDENTIALS, Boolean.toString(val));
        }
    }

    @Nullable
    private Account getAccount(){
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    public void removeAllAccounts(){
        final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if(accounts.length>0){
            for (int i = accounts.length-1; i >= 0; i--) {
                // removeAccountExplicitly needs API 22; older releases use removeAccount, which
                // runs asynchronously with no callback here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(accounts[i]);
                } else {
                    accountManager.removeAccount(accounts[i], null, null);
                }
            }
        }
    }
}
