/*
 * Checks the uncaught exception handling. A thread that throws makes the app start the crash
 * activity. Its restart button opens the login activity in a new, cleared task and finishes, while
 * its close button only finishes. The crash activity is built twice from the same intent, once for
 * each button.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** An uncaught exception brings the crash screen; restart opens the login, close just closes. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenJobTest {

    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void crashShowsScreenThatRestartsOrCloses() throws Exception {
        TestSession.resetSingletons();
        // The exception is thrown on a separate thread, and join waits for that thread to end, so
        // the handler has run before any started activity is checked.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        // The crash screen is started from the application context, so the application's shadow
        // holds its intent.
        Intent shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionHandleActivity.class.getName(), shown.getComponent().getClassName());
        ExceptionHandleActivity crash = Robolectric.buildActivity(ExceptionHandleActivity.class, shown).setup().get();
        crash.findViewById(R.id.buttonRestartApp).performClick();
        Intent restart = Shadows.shadowOf(crash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags must be set on the restart intent; the mask ignores any other flags it
        // carries.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clear, restart.getFlags() & clear);
        assertTrue(crash.isFinishing());

        // A second instance built from the same intent tests close separately from restart.
        ExceptionHandleActivity again = Robolectric.buildActivity(ExceptionHandleActivity.class, shown).setup().get();
        again.findViewById(R.id.buttonCloseApp).performClick();
        assertTrue(again.isFinishing());
        // Close must start no further activity.
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
    }
}
