/*
 * Tests AccountProvider on top of the Robolectric AccountManager. After all accounts are removed,
 * the provider must report no login and the remember flag off. Two accounts are then added, and
 * exactly one account of the app's type must remain, holding the second login and password. The
 * test also reads back the remember flag and a changed password. Singletons are reset before each
 * test.
 */
package com.quaritra.compliance.android.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.quaritra.compliance.android.TestSession;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {

    @Before
    public void setUp() {
        TestSession.resetSingletons();
    }

    @Test
    public void keepsOneAccountWithItsPasswordAndRememberFlag() {
        AccountProvider provider = AccountProvider.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first makes the null and false checks independent of any account left by an
        // earlier test.
        provider.removeAllAccounts();
        assertNull(provider.getLogin());
        assertFalse(provider.isRememberCredentials());

        assertTrue(provider.addAccount("first", "secret1"));
        // Both adds report success, yet the count below expects a single account, so a new add
        // replaces the stored one rather than adding to it.
        assertTrue(provider.addAccount("second", "secret2"));
        provider.setRememberCredentials(true);

        // The count is read straight from the system AccountManager, not from the provider, so it
        // shows what Android actually stores for the type.
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals(1, manager.getAccountsByType("com.quaritra.compliance.android.account_type").length);
        assertEquals("second", provider.getLogin());
        assertEquals("secret2", provider.getPassword());
        assertTrue(provider.isRememberCredentials());

        provider.changePassword("secret3");
        assertEquals("secret3", provider.getPassword());
    }
}
