/*
 * Tests the comments screen, which is reached in two ways from the actions list. From the editor,
 * the comments activity reads and writes the stored comments of the door action, and the editor
 * shows the new count once the result comes back. From a transition request, the comment is not
 * stored as a row. It travels back as JSON in the result intent and ends up in the action's
 * requestTransitionData once the request dialog is confirmed. Helpers from EditActionJobTest open
 * rows, pick transitions and press dialog buttons.
 */
package com.quaritra.compliance.android.gui.activities;

import static com.quaritra.compliance.android.gui.activities.EditActionJobTest.openRow;
import static com.quaritra.compliance.android.gui.activities.EditActionJobTest.press;
import static com.quaritra.compliance.android.gui.activities.EditActionJobTest.text;
import static com.quaritra.compliance.android.gui.activities.EditActionJobTest.transition;
import static com.quaritra.compliance.android.gui.fragments.ActionsJobTest.DOOR_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.gui.fragments.ActionsJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The comments of an action, listed and added from the action editor or a transition request. */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest {

    @After
    public void releaseApp() {
        TestSession.releaseApp();
    }

    @Test
    public void listAndAddCommentFromEditor() {
        HomeActivity home = TestSession.loginToHome();
        EditActionActivity edit = openRow(home, ActionsJobTest.openActions(home), 0);
        edit.findViewById(R.id.commentsAction).performClick();
        // The editor starts the comments screen for a result; the same IntentForResult is needed
        // later to deliver that result back.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, request.intent).setup().get();
        // The test data starts the door action with exactly one comment.
        assertEquals("[Anna Auditor: The door closer is broken.]", shown(comments));

        // An empty note adds nothing: the stored count stays at 1.
        add(comments, "");
        assertEquals(1, ActionHistoryCommentsHelper.getInstance().select(DOOR_ID).size());
        add(comments, "Closer replaced");
        assertEquals("[Anna Auditor: The door closer is broken., Anna Auditor: Closer replaced]", shown(comments));
        List<ActionComments> stored = ActionHistoryCommentsHelper.getInstance().select(DOOR_ID);
        assertEquals(2, stored.size());
        // The added comment is the second stored row and carries user id 100.
        assertEquals(100L, (long) stored.get(1).getUserId());

        // Back finishes the comments screen with RESULT_OK. Its result is then fed to the editor
        // by hand, because Robolectric does not pass it between activities.
        comments.onBackPressed();
        Shadows.shadowOf(edit).receiveResult(request.intent, Shadows.shadowOf(comments).getResultCode(),
                Shadows.shadowOf(comments).getResultIntent());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(comments).getResultCode());
        // The editor updates its comments summary from the result, now counting the seeded comment
        // and the new one.
        assertEquals("2 comments", text(edit, R.id.commentsValue));
    }

    @Test
    public void commentOfRequestGoesWithTheRequestNotToTheTable() {
        HomeActivity home = TestSession.loginToHome();
        ExpandableListView list = ActionsJobTest.openActions(home);
        AlertDialog request = transition(list, 0, "Request Start");
        // From the request dialog, the comments screen is read as the next activity started by the
        // home activity.
        request.findViewById(R.id.commentsRow).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        add(comments, "Please start on Monday");
        comments.onBackPressed();
        // Still only the seeded row: a comment added for a request is kept out of the comments
        // table.
        assertEquals(1, ActionHistoryCommentsHelper.getInstance().select(DOOR_ID).size());
        // The comment comes back as JSON in the RESULT_COMMENTS extra instead.
        String json = Shadows.shadowOf(comments).getResultIntent().getStringExtra(CommentsActivity.RESULT_COMMENTS);
        assertTrue(json, json.contains("Please start on Monday"));

        // Delivering the result to the home activity hands the comment to the open request dialog;
        // confirming that dialog writes it into the stored request data under the Comment key.
        Shadows.shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(comments).getResultIntent());
        press(request, AlertDialog.BUTTON_POSITIVE);
        String data = ActionHelper.getInstance().queryForId(DOOR_ID).requestTransitionData;
        assertTrue(data, data.contains("\"Comment\":\"Please start on Monday\""));
    }

    /**
     * Types the note and taps add; whether an empty note is kept is up to the activity.
     */
    private static void add(CommentsActivity comments, String note) {
        ((EditText) comments.findViewById(R.id.commentText)).setText(note);
        comments.findViewById(R.id.addComment).performClick();
    }

    /** The rows of the comments list as "user: text". */
    private static String shown(CommentsActivity comments) {
        // Each row is built by the adapter with no recycled view. The result reads like
        // List.toString, for example "[user: text]" for a single row and "[]" for none.
        ListView list = comments.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.user)).getText())
                    .append(": ").append(((TextView) row.findViewById(R.id.text)).getText());
        }
        return out.append("]").toString();
    }
}
