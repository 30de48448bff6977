package com.quaritra.compliance.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): the server stand-in and the app on this machine, Robolectric as the host. It
 * does the host's part only: points the server URL at the stand-in, types the seed user's login and
 * password into the login screen, and prints what each screen shows, ending on the home screen.
 * Not a test: run it by name (mvn -B -q test -Dtest=StartExample).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSession.resetSingletons();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        TestSession.typeCredentials(login, TestSession.LOGIN, TestSession.PASSWORD);
        TestSession.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                System.out.println("== dialog: " + Shadows.shadowOf(dialog).getTitle());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            return Shadows.shadowOf(login).peekNextStartedActivity() != null;
        }, 120000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        TestSession.waitFor(() -> true, 0);
        print(home);
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text instanceof EditText && text.getText().length() == 0 ? "[" + text.getHint() + "]" : text.getText().toString();
            if (!shown.isEmpty()) {
                System.out.println("   " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
