package com.quaritra.compliance.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.quaritra.compliance.android.accounts.AccountProvider;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ComplianceServer;

/**
 * Test helper: the server stand-in (one per test JVM, on an ephemeral port), the reset of the
 * app's static singletons between Robolectric tests, and a login through the app's own screen.
 */
public final class TestSession {
    public static final String LOGIN = "auditor";
    public static final String PASSWORD = "Audit#2024";

    private static ComplianceServer server;

    private TestSession() {
    }

    public static synchronized String serverUrl() {
        if (server == null) {
            server = ComplianceServer.start(0);
        }
        return "http://127.0.0.1:" + server.port();
    }

    /** Each test starts on a fresh server stand-in holding the seed data alone. */
    private static synchronized void restartServer() {
        if (server != null) {
            server.stop();
        }
        server = ComplianceServer.start(0);
    }

    /** Static singletons that keep the previous test's application or database. */
    public static void resetSingletons() {
        if (Boolean.getBoolean("test.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
        restartServer();
        clearStatic(ApplicationSettings.class, "instance");
        clearStatic(AccountProvider.class, "instance");
        resetDaoHelpers();
        resetServices();
        clearStatic(com.quaritra.compliance.android.sync.SyncErrorsStat.class, "instance");
        clearStatic(com.quaritra.compliance.android.sync.LastCompletedAuditRequest.class, "instance");
        clearStatic(StorageService.class, "instance");
        try {
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (HelperFactory.getHelper() != null) {
            HelperFactory.getHelper().onDbConnectionClosed();
            if (!DBHelper.getDbFilePath().equals(HelperFactory.getHelper().getDatabaseName())) {
                forgetUnreleasedApp();
            }
        }
    }

    /**
     * An earlier test that did not call releaseApp leaves ORMLite's OpenHelperManager (and so this
     * application) on its closed database: this application gets its own.
     */
    private static void forgetUnreleasedApp() {
        clearStatic(com.j256.ormlite.android.apptools.OpenHelperManager.class, "helper");
        try {
            Field count = com.j256.ormlite.android.apptools.OpenHelperManager.class.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.set(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        clearServices();
        HelperFactory.setHelper(CmoApplication.getInstance());
    }

    /**
     * Clears every DAO helper and service singleton (static field instance), also those a
     * background task of an earlier test opened on its database after that test's reset.
     */
    public static void resetDaoHelpers() {
        resetSingletonsIn("database/helpers");
        resetSingletonsIn("services");
    }

    private static void resetSingletonsIn(String path) {
        String pkg = "com.quaritra.compliance.android." + path.replace('/', '.');
        try {
            java.io.File dir = new java.io.File(HelperFactory.class.getResource(path).toURI());
            for (String name : dir.list()) {
                if (name.endsWith(".class") && !name.contains("$")) {
                    Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                            HelperFactory.class.getClassLoader());
                    try {
                        clearStatic(type, "instance");
                    } catch (IllegalStateException noSingleton) {
                        // not a singleton
                    }
                }
            }
        } catch (java.net.URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears the service singletons (static field instance) that keep DAO helpers or the event
     * bus of an earlier test's application; call before a second login in the same JVM.
     */
    public static void resetServices() {
        clearStatic(com.quaritra.compliance.android.services.AuditAnswerService.class, "instance");
        clearStatic(com.quaritra.compliance.android.services.AuditService.class, "instance");
        clearStatic(com.quaritra.compliance.android.services.AuditStructureService.class, "instance");
        clearStatic(com.quaritra.compliance.android.services.AuditWorkflowService.class, "instance");
        clearStatic(com.quaritra.compliance.android.structures.RiskMatrix.class, "instance");
        clearStatic(com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; background threads do real work meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static ActivityController<LoginActivity> openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Types the credentials into the login screen and taps login. */
    public static void typeCredentials(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginServerUrl)).setText(serverUrl());
        ((EditText) login.findViewById(R.id.loginLogin)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Logs the seed auditor in through the login screen and returns the home screen it reaches. */
    public static HomeActivity loginToHome() {
        return loginToHomeAs(LOGIN, PASSWORD);
    }

    /** Logs another seed user in (e.g. viewer / View#2024) and returns the home screen it reaches. */
    public static HomeActivity loginToHomeAs(String user, String password) {
        resetSingletons();
        LoginActivity login = openLogin().get();
        typeCredentials(login, user, password);
        waitFor(() -> {
            answerDocumentOffer();
            return Shadows.shadowOf(login).getNextStartedActivity() != null || login.isFinishing();
        }, 180000);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Re-creates the activity as a rotation does and returns the new instance. */
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /**
     * Re-creates the shown dialog fragment as the system does after a rotation or process restore:
     * a new instance from the no-argument constructor with the saved state. The screen under it is
     * left as it is.
     */
    public static void recreateDialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        androidx.fragment.app.FragmentManager fragments = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment shown = fragments.findFragmentByTag(tag);
        androidx.fragment.app.Fragment again = fragments.getFragmentFactory().instantiate(shown.getClass().getClassLoader(), shown.getClass().getName());
        again.setInitialSavedState(fragments.saveFragmentInstanceState(shown));
        fragments.beginTransaction().remove(shown).add(again, tag).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /** A @Rule: spinners report a selection after layout as on a device, not inside setSelection. */
    public static org.junit.rules.TestRule realSpinnerSelection() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() {
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** Says no to the document download offer when it is shown. */
    public static void answerDocumentOffer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()
                && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    /**
     * For an @After where a class logs in more than once: OpenHelperManager would hand this test's
     * closed database to the next test's app, and these services keep its DAO helpers.
     */
    public static void releaseApp() {
        if (HelperFactory.getHelper() != null) {
            HelperFactory.releaseHelper();
        }
        clearServices();
    }

    private static void clearServices() {
        for (Class<?> type : new Class<?>[]{com.quaritra.compliance.android.services.AuditAnswerService.class,
                com.quaritra.compliance.android.services.AuditService.class,
                com.quaritra.compliance.android.services.AuditWorkflowService.class,
                com.quaritra.compliance.android.services.AuditStructureService.class,
                com.quaritra.compliance.android.sync.SyncErrorsStat.class,
                com.quaritra.compliance.android.sync.LastCompletedAuditRequest.class,
                com.quaritra.compliance.android.structures.RiskMatrix.class,
                com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog.class, StorageService.class}) {
            clearStatic(type, "instance");
        }
    }

    /** Taps a home screen tile and returns the fragment it puts into the container. */
    public static androidx.fragment.app.Fragment tapHomeTile(HomeActivity home, com.quaritra.compliance.android.gui.utils.HomeScreenItem item) {
        android.widget.ListView tiles = home.findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (((com.quaritra.compliance.android.gui.utils.HomeScreenItem.Content) tiles.getAdapter().getItem(i)).nameResource
                    == item.getContent().nameResource) {
                tiles.performItemClick(null, i, i);
            }
        }
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the FilterDialog of the activity and taps the row showing the text. */
    public static void pickFromFilterDialog(androidx.fragment.app.FragmentActivity activity, String text) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("filter") != null, 10000);
        Dialog dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter")).getDialog();
        android.widget.ListView list = findView(dialog.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row instanceof android.widget.TextView && text.equals(((android.widget.TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                activity.getSupportFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static <T> T findView(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findView(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
