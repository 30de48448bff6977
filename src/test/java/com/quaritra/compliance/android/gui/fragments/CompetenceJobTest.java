/*
 * Drives the competence screen from a logged-in home screen and checks four things: the user list,
 * the competence header, the row cells of the table, and the dialog a cell opens, plus the filter
 * choices of the options menu. The static helpers read state back from views. users reads the user
 * list adapter, while header and row read the resumed CompetenceTableFragment that page finds.
 * filter and clearFilter work the filter menu's AlertDialog and then run the main looper, so the
 * next read sees the result. Each test logs in afresh, and tearDown releases the app afterwards.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.TableAdapter;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The competence table of the seed users, its filters and the cell dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h800dp")
public class CompetenceJobTest {

    @After
    public void tearDown() {
        // As an @After method this runs after every test, including failed ones, so the next
        // test's login does not meet state left by this one.
        TestSession.releaseApp();
    }

    static List<String> users(CompetenceFragment fragment) {
        // getView is dereferenced without a check, so the fragment's view must already exist when
        // this is called.
        ListView list = fragment.getView().findViewById(R.id.user_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are turned into strings through String.valueOf, in adapter order, so the list
            // is compared by its display text.
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    static Fragment page(HomeActivity home) {
        // The table sits in its own CompetenceTableFragment, so the helpers wait for one that is
        // resumed and take the first. This keeps them from reading a paused copy, such as the old
        // instance during recreation. If the wait returns without one, get on the empty Optional
        // throws NoSuchElementException.
        TestSession.waitFor(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CompetenceTableFragment && f.isResumed()), 5000);
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompetenceTableFragment && f.isResumed()).findFirst().get();
    }

    static List<String> header(HomeActivity home) {
        ViewGroup header = page(home).getView().findViewById(R.id.header_table);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            // Only TextView children count, so any other view in the header row is skipped and the
            // result is just the column titles in order.
            if (header.getChildAt(i) instanceof TextView) {
                names.add(((TextView) header.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    /** The cells of one row as "status/mark". */
    static List<String> row(HomeActivity home, int index) {
        // The row view is built fresh from the adapter with a null convertView instead of reading
        // an attached child, so rows that are not on screen can be read too. Each child is cast to
        // CellTextView, so a row holding another view type fails here. For example, a cell whose
        // cellInfo is In Training with text R gives "In Training/R", and an empty cell gives "/".
        ListView table = page(home).getView().findViewById(R.id.table_list);
        ViewGroup row = (ViewGroup) table.getAdapter().getView(index, null, table);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            TableAdapter.CellTextView cell = (TableAdapter.CellTextView) row.getChildAt(i);
            cells.add(cell.cellInfo + "/" + cell.getText());
        }
        return cells;
    }

    static void filter(HomeActivity home, int item) {
        // Opens the filter menu and clicks the dialog's list entry at position item. Position 4 is
        // the status list used at the end of the second test.
        Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // performItemClick with a null view passes item as both the position and the id.
        dialog.getListView().performItemClick(null, item, item);
        // Idling the main looper delivers the work the click posted, so the list read that follows
        // sees the filtered data.
        ShadowLooper.idleMainLooper();
    }

    static void clearFilter(HomeActivity home) {
        Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        // The positive button of the filter dialog is the clear action, and the test relies on it
        // resetting every filter choice at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tableShowsStatusesAndCellOpensDialog() {
        HomeActivity home = TestSession.loginToHome();
        CompetenceFragment fragment = (CompetenceFragment) TestSession.tapHomeTile(home, HomeScreenItem.COMPETENCE);

        // All four seed users are listed before any filter is set.
        assertEquals(List.of("Anna Auditor", "Victor Viewer", "Walter Crane", "Wendy Consultant"), users(fragment));
        assertEquals(List.of("Fire warden", "First aid", "Forklift licence"), header(home));
        // A cell reads status/mark. A competent cell carries no mark text, while an empty cell is
        // just "/".
        assertEquals("Competent/", row(home, 0).get(0));
        assertEquals(List.of("/", "/", "In Training/R"), row(home, 1));
        assertEquals("Competent/", row(home, 2).get(2)); // valid until more than 90 days ahead

        ListView table = page(home).getView().findViewById(R.id.table_list);
        ((ViewGroup) table.getAdapter().getView(0, null, table)).getChildAt(1).performClick();
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("First aid", ((TextView) dialog.findViewById(R.id.competence)).getText().toString());
        // The user field joins the name without the space the user list shows.
        assertEquals("AnnaAuditor", ((TextView) dialog.findViewById(R.id.user)).getText().toString());
        assertEquals("01 Jun 2023", ((TextView) dialog.findViewById(R.id.fDate)).getText().toString());
        assertEquals("01 Jun 2026", ((TextView) dialog.findViewById(R.id.tDate)).getText().toString());
        // The in-training field holds the localized no string, so it is compared through getString
        // rather than a literal.
        assertEquals(home.getString(R.string.no), ((TextView) dialog.findViewById(R.id.inTraining)).getText().toString());

        // a rotation closes the re-created dialog and the table is shown again
        HomeActivity rotated = TestSession.recreate(home);
        // Idling lets the recreated activity finish restoring its fragments before they are
        // inspected.
        ShadowLooper.idleMainLooper();
        // The cell dialog is looked up by its tag. Null means it was not brought back after
        // recreation.
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("CompetenceDialog"));
        // row goes through page again, so it finds the resumed table of the new activity, not the
        // old one.
        assertEquals("Competent/", row(rotated, 0).get(0));
    }

    @Test
    public void filtersNarrowUsersAndCompetences() {
        HomeActivity home = TestSession.loginToHome();
        CompetenceFragment fragment = (CompetenceFragment) TestSession.tapHomeTile(home, HomeScreenItem.COMPETENCE);
        row(home, 1); // the drawn cells feed the status choices

        // after clear filter, a pick filters the whole table, not the cleared org unit and auditee
        filter(home, 0);
        // Picks by visible text in the dialog that the filter entry just opened.
        FindingsJobTest.pick(home, "Plant North");
        filter(home, 1);
        FindingsJobTest.pick(home, "North Plant");
        // The org unit and auditee choices together leave two users.
        assertEquals(List.of("Anna Auditor", "Victor Viewer"), users(fragment));
        clearFilter(home);
        filter(home, 2);
        TestSession.pickFromFilterDialog(home, "Crane operator");
        // After the clear, only the choice at position 2 is in effect, and it leaves a single
        // user.
        assertEquals(List.of("Walter Crane"), users(fragment));
        clearFilter(home);
        filter(home, 1); // offers the auditees of all org units again
        // The auditee choices for all org units may load after the dialog shows. The pick is
        // therefore retried until it stops throwing AssertionError.
        TestSession.waitFor(() -> {
            try {
                FindingsJobTest.pick(home, "Warehouse East");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 5000);
        // The auditee choice alone gives the same two users as the earlier org unit and auditee
        // pair.
        assertEquals(List.of("Anna Auditor", "Victor Viewer"), users(fragment));

        filter(home, 2);
        // This choice stacks on the auditee choice still in force and narrows two users to one.
        TestSession.pickFromFilterDialog(home, "Operator");
        assertEquals(List.of("Victor Viewer"), users(fragment));

        // clear filter brings everybody back
        clearFilter(home);
        assertEquals(List.of("Anna Auditor", "Victor Viewer", "Walter Crane", "Wendy Consultant"), users(fragment));

        // The choice at position 3 narrows the header columns rather than the users.
        filter(home, 3);
        TestSession.pickFromFilterDialog(home, "Emergency response");
        assertEquals(List.of("Fire warden"), header(home));

        filter(home, 4);
        AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < statuses.getListView().getAdapter().getCount(); i++) {
            items.add(String.valueOf(statuses.getListView().getAdapter().getItem(i)));
        }
        // The index of In Training is looked up rather than written in, so the test does not
        // depend on the order of the status choices.
        int inTraining = items.indexOf("In Training");
        statuses.getListView().performItemClick(null, inTraining, inTraining);
        ShadowLooper.idleMainLooper();
        // Only one user has an In Training cell, as the second row of the first test shows.
        assertEquals(List.of("Victor Viewer"), users(fragment));
    }
}
