package com.quaritra.compliance.android.gui.views;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.fragments.SectionFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Test support: the seed auditor logs in and opens a new event on the seed form "Answer types" (one
 * question per answer type, a page per group of types) for North Plant, as a form response does.
 */
final class AuditScreen {
    final HomeActivity home;
    final Audit audit;

    private AuditScreen(HomeActivity home, Audit audit) {
        this.home = home;
        this.audit = audit;
    }

    static AuditScreen open() {
        return open(10L);
    }

    /** As open(), in the org unit given (none when null). */
    static AuditScreen open(Long groupId) {
        HomeActivity home = TestSession.loginToHome();
        NewAuditActivity created = Robolectric.buildActivity(NewAuditActivity.class, new NewAuditActivity.Builder().setQTemplate(3L).setGroupId(groupId)
                .setAuditeeId("7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01").setFormResponseTransitionCode(0).build(home)).setup().get();
        TestSession.waitFor(created::isFinishing, 20000);
        Audit audit = AuditHelper.getInstance().queryForAll().get(0);
        PerformAuditFragment.replaceWithFragment(home.getSupportFragmentManager(), audit, R.id.container);
        ShadowLooper.idleMainLooper();
        return new AuditScreen(home, audit);
    }

    /** Opens the event again from the database, as the events list does. */
    void reopen() {
        PerformAuditFragment.replaceWithFragment(home.getSupportFragmentManager(), AuditHelper.getInstance().queryForId(audit.auditId), R.id.container);
        ShadowLooper.idleMainLooper();
    }

    /** Turns to the page (numbered as on screen) and returns the row of the question ending with the text. */
    ViewGroup question(int page, String text) {
        ViewPager pager = home.findViewById(R.id.sectionsViewPager);
        pager.setCurrentItem(page - 1);
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SectionFragment && f.getView() != null && f.getView().getParent() == pager) {
                ListView list = ((SectionFragment) f).getSectionListView();
                Shadows.shadowOf(list).populateItems();
                for (int i = 0; i < list.getChildCount(); i++) {
                    String shown = ((TextView) list.getChildAt(i).findViewById(R.id.questionText)).getText().toString();
                    if (shown.startsWith(page + ".") && shown.endsWith(text)) {
                        return (ViewGroup) list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no question " + text);
    }

    <T extends View> T in(int page, String question, Class<T> type, int index) {
        return find(question(page, question), type, index);
    }

    /** The index-th view of the class under the root, depth first; null when there is none. */
    static <T extends View> T find(View root, Class<T> type, int index) {
        return type.cast(walk(root, type, new int[]{index}));
    }

    private static View walk(View v, Class<?> type, int[] left) {
        if (type.isInstance(v) && left[0]-- == 0) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = walk(((ViewGroup) v).getChildAt(i), type, left);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Whether a visible text view under the root shows exactly the text. */
    static boolean shows(View root, String text) {
        for (int i = 0; find(root, TextView.class, i) != null; i++) {
            TextView v = find(root, TextView.class, i);
            if (v.getVisibility() == View.VISIBLE && text.equals(v.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static View dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a button of the open alert (or picker) dialog. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the entry of a spinner as a tap does: the spinner lays out and reports it. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(spinner.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(spinner.getHeight(), View.MeasureSpec.EXACTLY));
        spinner.layout(spinner.getLeft(), spinner.getTop(), spinner.getRight(), spinner.getBottom());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row showing the text in the open pick list (FilterDialog). */
    void pick(String text) {
        ShadowLooper.idleMainLooper();
        ListView list = find(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("filter"))
                .getDialog().getWindow().getDecorView(), ListView.class, 0);
        for (int i = 0; i < list.getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Clears the question through its overflow menu, confirming the warning. */
    void clear(ViewGroup row) {
        row.findViewById(R.id.overflowButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.clear));
        ShadowLooper.idleMainLooper();
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps Save in the menu. */
    void save() {
        Shadows.shadowOf(home).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();
    }

    /** The value stored in the database for the seed answer id. */
    String stored(long answerId) {
        AuditAnswer a = AuditAnswerHelper.getInstance().getSpecificAuditAnswer(answerId, audit.auditId);
        return a == null ? null : a.getAnswerValue();
    }
}
