/*
 * Drives the risk matrix screen under Robolectric in two ways. In the first test it is opened from
 * a finding editor reached through the findings list, and the picked cell comes back as an
 * activity result that is then saved. In the second it is opened on its own, and selections are
 * watched on the application event bus. The test instance subscribes itself to that bus, so the
 * events list is state that onCell fills while the second test runs. TestSession supplies login
 * and the rule, FindingsJobTest supplies the list, table and result helpers, and each test ends
 * with TestSession.releaseApp.
 */
package com.quaritra.compliance.android.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.events.RiskMatrixCellSelectedEvent;
import com.quaritra.compliance.android.gui.fragments.FindingsJobTest;
import com.google.common.eventbus.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The risk matrix of the seed data, from a finding's risk rows and as the answer view opens it. */
@RunWith(RobolectricTestRunner.class)
public class RiskMatrixJobTest {
    @Rule
    public final TestRule spinners = TestSession.realSpinnerSelection();

    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void residualRiskOfSeedFindingIsPickedInMatrixAndSaved() {
        HomeActivity home = TestSession.loginToHome();
        ListView list = FindingsJobTest.openFindings(home);
        // Row 0 is clicked with a view freshly taken from the adapter, so the click does not
        // depend on the list having laid out children. Home then records the FindingActivity
        // intent it tried to start.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric only records the started intent, so the editor is built by hand from it and
        // taken through setup.
        FindingActivity editor = Robolectric.buildActivity(FindingActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // Editor labels read as the level, a space, then the code in parentheses; the matrix cells
        // below have no space before the parenthesis.
        assertEquals("High (6)", text(editor, R.id.intrinsicRiskValue));
        assertEquals("Low (1)", text(editor, R.id.residualRiskValue));

        // Tapping the residual value starts the matrix for a result. The recorded request is kept
        // so the answer can be sent back under its request code.
        editor.findViewById(R.id.residualRiskValue).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                Shadows.shadowOf(editor).getNextStartedActivityForResult();
        RiskMatrixActivity matrix = Robolectric.buildActivity(RiskMatrixActivity.class, request.intent).setup().get();
        assertEquals("Residual_risk", matrix.getTitle().toString());
        // Cells are addressed as row child, then column child. In this orientation consequence
        // labels run down column 0 and likelihood labels along row 1, so (3, 2) is Moderate
        // against Possible.
        ViewGroup table = FindingsJobTest.findTable(matrix);
        assertEquals("Consequence", cell(table, 0, 0).getText().toString());
        assertEquals("Possible", cell(table, 1, 2).getText().toString());
        assertEquals("Moderate", cell(table, 3, 0).getText().toString());
        TextView moderatePossible = cell(table, 3, 2);
        assertEquals("Medium(4)", moderatePossible.getText().toString());
        // The background is compared as the packed color int held by the cell's ColorDrawable.
        assertEquals(-23296, ((ColorDrawable) moderatePossible.getBackground()).getColor());
        moderatePossible.performClick();
        // returnResult hands the matrix's result back to the editor under the original request,
        // and the editor's label updates from it.
        FindingsJobTest.returnResult(editor, request, matrix);
        assertEquals("Medium (4)", text(editor, R.id.residualRiskValue));

        // Saving through the menu writes to the database, so the finding is read back by id
        // instead of from the editor.
        Shadows.shadowOf(editor).clickMenuItem(R.id.save_finding);
        Finding saved = FindingHelper.getInstance().queryForId(FindingsJobTest.SEED_FINDING);
        // Moderate and Possible are stored as code 2 on both axes, while findingRiskCode is
        // expected to read 6.
        assertEquals(2, saved.getRRConsequenceCode());
        assertEquals(2, saved.getRRLikelihoodCode());
        assertEquals(6, saved.findingRiskCode);
    }

    /**
     * Filled only by onCell. JUnit makes a new instance for each test, so the list starts empty in
     * every test.
     */
    private final List<RiskMatrixCellSelectedEvent> events = new ArrayList<>();

    /**
     * Guava subscriber; it receives events only after the test registers this instance on the
     * application's bus.
     */
    @Subscribe
    public void onCell(RiskMatrixCellSelectedEvent event) {
        events.add(event);
    }

    @Test
    public void transposedMatrixSwapsAxesAndTellsTheBusOnce() {
        TestSession.loginToHome();
        // The flag is set on the live company object before the activity is built, so the axes are
        // swapped. Likelihood labels now run down column 0 and consequence labels along row 1.
        CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed = true;
        CmoApplication.getInstance().getEventBus().register(this);
        RiskMatrixActivity matrix = Robolectric.buildActivity(RiskMatrixActivity.class).setup().get();
        ViewGroup table = FindingsJobTest.findTable(matrix);
        assertEquals("Likelihood", cell(table, 0, 0).getText().toString());
        assertEquals("Major", cell(table, 1, 3).getText().toString());
        assertEquals("Likely", cell(table, 4, 0).getText().toString());
        // Cell (4, 1) is Likely against the first consequence column. The single event carries
        // consequence code 1 and likelihood code 3, and the click also finishes the activity.
        cell(table, 4, 1).performClick();
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).getCell().consequence.code);
        assertEquals(3, events.get(0).getCell().likelihood.code);
        assertTrue(matrix.isFinishing());

        // A second matrix is finished without any click and then driven through pause, stop and
        // destroy. It still posts one event, flagged as nothing selected, so the count goes from 1
        // to 2.
        ActivityController<RiskMatrixActivity> left = Robolectric.buildActivity(RiskMatrixActivity.class).setup();
        left.get().finish();
        left.pause().stop().destroy();
        assertEquals(2, events.size());
        assertTrue(events.get(1).isNothingSelected());
    }

    /**
     * Reads the column-th child of the row-th child of the table, cast to TextView.
     */
    private static TextView cell(ViewGroup table, int row, int column) {
        return (TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column);
    }

    private static String text(FindingActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
