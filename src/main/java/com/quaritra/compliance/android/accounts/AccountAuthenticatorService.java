/*
 * Exposes an AccountAuthenticator's binder to the system, with one authenticator created per
 * service instance.
 */
package com.quaritra.compliance.android.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
    private AccountAuthenticator authenticator = new AccountAuthenticator(this);
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
