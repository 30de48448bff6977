/*
 * Shows the login screen, with the app version in its title and the saved user language applied,
 * and adds the login fragment on first creation. When a task reports completion through
 * onLoadFinished, it opens the home screen and finishes itself.
 */
package com.quaritra.compliance.android.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.fragments.LoginFragment;
import com.quaritra.compliance.android.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.android.utils.AppSharedPreferences;

import timber.log.Timber;

public class LoginActivity extends AccountAuthenticatorActivity
    implements ITaskLoaderListener {

  private static final String TAG = LoginActivity.class.getSimpleName();

  public static void startActivity(final Context context) {
    context.startActivity(new Intent(context, LoginActivity.class));
  }

  /**
   * Finishing removes login from the task, so Back from home does not return here.
   */
  public void startHomeActivity() {
    HomeActivity.startActivity(this);
    finish();
  }

  public void onLoadFinished(final Object result) {
    // Any completion, even with a null result, moves on to home; only String results are logged.
    startHomeActivity();
    if (result != null) {
      if (result instanceof String) {
        Timber.d("task result: " + result);
      }
    }
  }

  public void onCancelLoad() {
    Timber.d("task canceled");
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final CmoApplication application = CmoApplication.getInstance();
    try {
      // If the version lookup fails, the default title stays and the error is only printed.
      PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
      String version = pInfo.versionName;
      setTitle(getString(R.string.appNameToDisplay, version));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    String languagePref = new AppSharedPreferences(application.getApplicationContext()).getStringPrefs("userLanguage");
    // With no saved language the current one is kept.
    if (languagePref != null) {
      application.setLanguage(languagePref);
    }

    setContentView(R.layout.activity_login);
    // Only on first creation, because after recreation the fragment manager restores the existing
    // LoginFragment and adding it again would put a second one in the container.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment(), LoginFragment.TAG).commit();
    }
  }
}
