/*
 * Tests rules on audit data. Visibility of questions and sections depends on leading answers and
 * template-class links. Answers can be excluded by role through AuditAnswerService.
 * AuditAnswerWrapper has rules for ordering, identity, activity and when it must be saved. The
 * first two tests log in through TestSession to get the seeded database. The first one also
 * creates an event with NewAuditActivity, opens it in PerformAuditFragment and polls until its
 * AuditBundle holds at least two sections. The third test builds its objects in memory only. The
 * app is released after each test.
 */
package com.quaritra.compliance.android.database.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.helpers.AnswerExcludedRoleHelper;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.services.AuditAnswerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Visibility by leading answers, and the order and identity of answers, in a loaded event. */
@RunWith(RobolectricTestRunner.class)
public class AuditRulesTest {

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void leadingAnswerShowsQuestionsAndTheirSection() {
        HomeActivity home = TestSession.loginToHome();
        // The event is built for template 1 and group 10; the test treats the activity finishing
        // as the sign that the audit row is stored, so queryForAll().get(0) can find it.
        NewAuditActivity created = Robolectric.buildActivity(NewAuditActivity.class, new NewAuditActivity.Builder().setQTemplate(1L).setGroupId(10L)
                .setAuditeeId("7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01").setFormResponseTransitionCode(0).build(home)).setup().get();
        TestSession.waitFor(created::isFinishing, 20000);
        PerformAuditFragment.replaceWithFragment(home.getSupportFragmentManager(), AuditHelper.getInstance().queryForAll().get(0), R.id.container);
        // The fragment is looked up by tag on every poll because the bundle fills in after the
        // fragment is attached; polling stops once two sections exist or 20000 ms pass.
        TestSession.waitFor(() -> {
            PerformAuditFragment f = (PerformAuditFragment) home.getSupportFragmentManager().findFragmentByTag(PerformAuditFragment.TAG);
            return f != null && f.getAuditBundle() != null && f.getAuditBundle().getAuditSectionsList().size() > 1;
        }, 20000);
        AuditBundle bundle = ((PerformAuditFragment) home.getSupportFragmentManager().findFragmentByTag(PerformAuditFragment.TAG)).getAuditBundle();
        AuditQSection first = bundle.getAuditSectionsList().get(0);
        AuditQSection second = bundle.getAuditSectionsList().get(1);
        AuditQuestion lead = bundle.getQuestions(first).get(0);
        AuditAnswerWrapper leadAnswer = bundle.getAnswers(lead).get(0);
        List<AuditQuestion> driven = bundle.getQuestions(second);
        // With no rule linked yet, the second section must start out visible.
        assertTrue(second.isVisible(true));

        // as the bundle links a QuestionLeadingQuestion rule: every question of the second section follows the answer
        for (AuditQuestion question : driven) {
            question.addLeadingAnswer(leadAnswer);
            leadAnswer.addFollowingQuestion(question);
        }
        // A null value counts as no answer, so the driven question hides, and the second section
        // hides with it because its questions are not shown.
        leadAnswer.setAnswerValue(null);
        assertFalse(driven.get(0).isVisible(true));
        assertFalse(second.isVisible(true));
        leadAnswer.setAnswerValue("|12"); // a composite value without its value part is not an answer
        assertFalse(driven.get(0).isVisible(true));

        // A plain non-empty value such as Checked satisfies the lead, so the question and its
        // section show again.
        leadAnswer.setAnswerValue("Checked");
        assertTrue(driven.get(0).isVisible(true));
        assertTrue(second.isVisible(true));
        // a section linked to a class that the event did not pick is hidden, with no category links too
        QSectionQTemplateClass classLink = new QSectionQTemplateClass();
        classLink.qSectionId = second.qSectionId;
        classLink.qTemplateClassId = 99;
        bundle.getQSectionQTemplateClasses().add(classLink);
        assertFalse(second.isVisible(true));
        bundle.getQSectionQTemplateClasses().remove(classLink);
        // questions leading each other: the checks end, each coming back gets the last result
        AuditAnswerWrapper back = bundle.getAnswers(driven.get(0)).get(0);
        // The driven question now leads back to lead, which makes a cycle; the true results show
        // the visibility check ends instead of recursing forever.
        lead.addLeadingAnswer(back);
        back.setAnswerValue("Checked");
        assertTrue(driven.get(0).isVisible(true));
        assertTrue(lead.isVisible(true));

        // without refresh the parts computed before are reused
        leadAnswer.setAnswerValue(null);
        // With false, the result computed by the previous refreshing call (true) is reused even
        // though the lead was just cleared; only the refreshing call sees the null and returns
        // false.
        assertTrue(driven.get(0).isVisible(false));
        assertFalse(driven.get(0).isVisible(true));
    }

    @Test
    public void answerRoleExclusionsFollowTheAnswersTemplate() {
        TestSession.loginToHome();
        AuditAnswerService service = AuditAnswerService.getInstance();
        Answer first = AnswerHelper.getInstance().getByQTemplateId(1L).get(0);
        Answer other = AnswerHelper.getInstance().getByQTemplateId(2L).get(0);
        // One exclusion row is added for each role the user holds, all on the template-2 answer.
        // That answer is thus excluded for every role of the user, while the template-1 answer has
        // no exclusions.
        for (Long role : CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().keySet()) {
            AnswerExcludedRole excluded = new AnswerExcludedRole();
            excluded.answerId = other.answerId;
            excluded.roleCode = role;
            AnswerExcludedRoleHelper.getInstance().create(excluded);
        }
        assertTrue(service.checkAnswerByRoleRestricition(first));
        assertFalse(service.checkAnswerByRoleRestricition(other)); // every role of the user is excluded
    }

    @Test
    public void answerWrappersSortBySeqAndKeepIdentity() {
        AuditAnswerWrapper yes = wrapper(2, "Checked");
        AuditAnswerWrapper no = wrapper(1, null);
        AuditAnswerWrapper twin = wrapper(2, "Checked");
        // The input order is yes, twin, no. Sorting by seq moves no (seq 1) to the front, and yes
        // stays before twin (both seq 2) because Collections.sort is stable.
        List<AuditAnswerWrapper> answers = new ArrayList<>(Arrays.asList(yes, twin, no));
        Collections.sort(answers);
        assertEquals(Arrays.asList(no, yes, twin), answers); // stable by seq
        // The two wrappers have the same seq and value but are not equal. Changing yes's value
        // still finds its map entry, so its hash does not depend on the value, and twin finds
        // nothing.
        assertNotEquals(yes, twin);
        Map<AuditAnswerWrapper, String> byAnswer = new HashMap<>();
        byAnswer.put(yes, "kept");
        yes.setAnswerValue("changed");
        assertEquals("kept", byAnswer.get(yes));
        assertEquals(null, byAnswer.get(twin));

        // a following answer is active only while one of its leads is answered
        AuditQuestion question = new AuditQuestion();
        question.isMandatory = true;
        question.answers.addAll(Arrays.asList(no, yes));
        no.isMandatory = true;
        no.getLeadingAuditAnswers().add(yes);
        assertEquals(Arrays.asList(no, yes), question.getActiveAnswers());
        assertFalse(question.isMandatoryAnswersFilled()); // the active mandatory answer is empty
        yes.setAnswerValue("");
        assertEquals(Collections.singletonList(yes), question.getActiveAnswers());
        assertFalse(question.isMandatoryAnswersFilled()); // nothing active is answered
        question.isNotApplicable = true;
        assertTrue(question.isMandatoryAnswersFilled());

        // a stored answer keeps its time; it needs saving only when changed after the audit
        AuditAnswerWrapper loaded = new AuditAnswerWrapper(twin);
        assertEquals(twin.modifiedDateTime, loaded.modifiedDateTime);
        loaded.setAuditModifiedDate(new Date(twin.modifiedDateTime.getTime() + 1000));
        assertFalse(loaded.isNeedToBeSaved());
        loaded.setAuditModifiedDate(new Date(twin.modifiedDateTime.getTime() - 1000));
        assertTrue(loaded.isNeedToBeSaved());
        loaded.setIsGenerated(true);
        assertFalse(loaded.isNeedToBeSaved());
    }

    /**
     * Builds an unsaved wrapper with only seq and the answer value set, for the in-memory checks.
     */
    private static AuditAnswerWrapper wrapper(long seq, String value) {
        AuditAnswerWrapper answer = new AuditAnswerWrapper();
        answer.seq = seq;
        answer.setAnswerValue(value);
        return answer;
    }
}
