/*
 * Checks that the app exposes an account authenticator to Android's account settings and that
 * adding an account leads to a working login. A bind intent for the authenticator action, limited
 * to this package, must resolve to AccountAuthenticatorService, and the authenticator XML must
 * declare the app's account type. The service is then bound, and addAccount is called with a
 * response stub that stores whatever bundle arrives. The first bundle must carry an intent for
 * LoginActivity. The test builds that activity, types the session credentials and polls until a
 * second bundle names the new account. Singletons are reset at the start and the app is released
 * after the test.
 */
package com.quaritra.compliance.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.gui.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** Android's account settings find the app's authenticator, and adding an account opens the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorJobTest {

    /**
     * Runs after the test and pairs with the resetSingletons call at its start, so no session
     * state reaches the next test class.
     */
    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void addingAnAccountFromSettingsOpensLogin() throws Exception {
        TestSession.resetSingletons();
        // Setting the package limits resolution to this app's own services, so another installed
        // authenticator cannot be the first match; get(0) throws IndexOutOfBoundsException if
        // nothing matches.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        bind.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(AccountAuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        // The parser starts before the first tag, where getName() is null, so the loop advances
        // event by event until it stands on the account-authenticator element.
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.authenticator);
        while (xml.getName() == null || !xml.getName().equals("account-authenticator")) {
            xml.next();
        }
        // The attribute is looked up by the Android resource namespace URI plus its local name and
        // comes back as the raw string written in the XML.
        String type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
        assertEquals("com.quaritra.compliance.android.account_type", type);

        // The framework's authenticator transport checks the ACCOUNT_MANAGER permission on each
        // incoming call, so addAccount would throw a SecurityException without this grant.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // asInterface on an in-process binder returns the local stub, so addAccount runs on this
        // thread and the response can fill result[0] before the call returns.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
        // A one-element array lets the anonymous response, and later the lambda, write the bundle,
        // since captured locals must be effectively final.
        Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        }, type, null, null, new Bundle());

        // KEY_INTENT holds the activity the account manager would start to let the user add the
        // account.
        Intent open = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        assertNotNull(login.findViewById(R.id.loginButton));

        // once logged in, the request hears of the account made
        result[0] = null;
        TestSession.typeCredentials(login, TestSession.LOGIN, TestSession.PASSWORD);
        // Each poll first answers the document offer and then checks for a result; the condition
        // is retried for up to 180000 ms.
        TestSession.waitFor(() -> {
            TestSession.answerDocumentOffer();
            return result[0] != null;
        }, 180000);
        // The final bundle must name the login that was typed and the same account type that was
        // read from the XML.
        assertEquals(TestSession.LOGIN, result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, result[0].getString(AccountManager.KEY_ACCOUNT_TYPE));
    }
}
