/*
 * Inserts rows directly through each helper into the app's database and checks which ids the list
 * queries return. The results are compared as unordered sets built by ids and of. setUp resets
 * singletons, stores three groups with group 2 under group 1, and builds a BushTree over them. The
 * audit and finding queries take this tree to include a group's subgroups. In the calls, ALL as
 * the auditee and -2 as the group act as no restriction. The app is released after each test.
 */
package com.quaritra.compliance.android.database.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.GroupQTemplate;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateUser;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.quaritra.compliance.android.utils.BushTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

/** The list queries of the screens and the sync, on the app's SQLite, with rows that must and must not come back. */
@RunWith(RobolectricTestRunner.class)
public class HelperQueriesTest {
    /**
     * This auditee argument returns rows of auditees A and B alike, so it acts as "every auditee"
     * in the queries.
     */
    private static final String ALL = "7743cf90-dd11-4be9-b915-41cc047bc062";
    /**
     * Built again in every setUp from the groups just stored, so it matches what the database
     * holds.
     */
    private BushTree<Group> tree;

    @Before
    public void setUp() {
        TestSession.resetSingletons();
        // Each pair is an id and its parent; a parent of 0 is stored as null to mark a root group.
        for (long[] g : new long[][]{{1, 0}, {2, 1}, {3, 0}}) { // group 2 lies under group 1
            Group group = new Group();
            group.groupId = g[0];
            // The cast keeps a root's parent null in the column instead of a parent id of zero.
            group.parentGroupId = g[1] == 0 ? null : g[1];
            group.groupName = "G" + g[0];
            group.modifiedDateTime = new Date();
            GroupHelper.getInstance().create(group);
        }
        tree = new BushTree<>(GroupHelper.getInstance().queryForAll());
    }

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void auditsByGroupTreeAuditeeStatusDatesAndTemplate() {
        // The three audits are: a1 in group 2 for A on day 10, completed, status 5; a2 in group 3
        // for A on day 20, completed, status 6; a3 in group 1 for B with no dates, status 6. Each
        // one starts on day 40.
        audit("a1", 2L, "A", 1, day(10), day(10), 5L);
        audit("a2", 3L, "A", 1, day(20), day(20), 6L);
        audit("a3", 1L, "B", 2, null, null, 6L); // listed by its start: no audit date
        AuditHelper h = AuditHelper.getInstance();
        // Group 1 through the tree covers groups 1 and 2, so a1 (group 2) and a3 (group 1) come
        // back and a2 in group 3 does not.
        assertEquals(ids("a1", "a3"), of(h.getAuditsModern(tree, 1, ALL, null, null, null), a -> a.auditId));
        assertEquals(ids("a1", "a2"), of(h.getAuditsModern(tree, -2, "A", null, null, null), a -> a.auditId));
        SpecificAuditStatus status = new SpecificAuditStatus();
        status.specificAuditStatusId = 5;
        status.auditStatusCode = 1;
        // With status code 1, only audits with status id 5 match, which is a1. Code -2 ignores the
        // status, so all three return.
        assertEquals(ids("a1"), of(h.getAuditsModern(tree, -2, ALL, status, null, null), a -> a.auditId));
        status.auditStatusCode = -2; // all statuses
        assertEquals(ids("a1", "a2", "a3"), of(h.getAuditsModern(tree, -2, ALL, status, null, null), a -> a.auditId));
        // From day 30 on, only a3 is left: it has no audit date, so its start on day 40 is used,
        // while a1 and a2 fall on days 10 and 20.
        assertEquals(ids("a3"), of(h.getAuditsModern(tree, -2, ALL, null, day(30), null), a -> a.auditId));
        // The range from day 5 to day 25 takes a1 (day 10) and a2 (day 20) but not a3, which
        // starts on day 40.
        assertEquals(ids("a1", "a2"), of(h.getAuditsModern(tree, -2, ALL, null, day(5), day(25)), a -> a.auditId));
        // the previous completed event of the same group, auditee and form
        assertEquals("a2", h.getAuditByGroupAuditeeQtemplateID(3L, "A", 1).auditId);
        assertEquals("a1", h.getAuditByGroupAuditeeQtemplateID(2L, "A", 1).auditId);
        // a3 matches group 1, auditee B and template 2 but has no completion time, so no earlier
        // completed event exists.
        assertNull(h.getAuditByGroupAuditeeQtemplateID(1L, "B", 2));
    }

    @Test
    public void auditeesByGroupUserAndType() {
        for (String id : new String[]{"A", "B", "C"}) {
            Auditee auditee = new Auditee();
            auditee.auditeeId = id;
            auditee.auditeeName = id;
            AuditeeHelper.getInstance().create(auditee);
        }
        // A and B belong to group 1 and C to group 3. A and C are in user group ug1 and B is in
        // ug2. User 100 is a member of ug1 only.
        link(1, 1L, "A", "ug1");
        link(2, 1L, "B", "ug2");
        link(3, 3L, "C", "ug1");
        UserUserGroup member = new UserUserGroup();
        member.userId = 100;
        member.userGroupId = "ug1";
        UserUserGroupHelper.getInstance().create(member);
        typed("A", 7);
        typed("C", 8);
        AuditeeHelper h = AuditeeHelper.getInstance();
        // User 100 in group 1 reaches only A: B is in the wrong user group and C is in group 3.
        // User 101 belongs to no user group and gets nothing.
        assertEquals(ids("A"), of(h.getAuditeeList(100, 1), a -> a.auditeeId));
        assertEquals(ids(), of(h.getAuditeeList(101, 1), a -> a.auditeeId));
        assertEquals(ids("A", "B"), of(h.getByGroupId(1), a -> a.auditeeId));
        assertEquals(ids("A", "B", "C"), of(h.getByGroupId(-2), a -> a.auditeeId));
        assertEquals(ids("A"), of(AuditeeAuditeeTypeHelper.getInstance().getForAuditeeType(7), t -> t.auditeeId));
    }

    @Test
    public void findingsByGroupTreeAuditeeTypeDatesAndExclusions() {
        // f1 is in group 2 for A on day 10, f2 in group 3 for C on day 40, and f3 in group 1 for A
        // on day 10 but deleted. Only A gets type 7.
        finding("f1", 2L, "A", day(10), false);
        finding("f2", 3L, "C", day(40), false);
        finding("f3", 1L, "A", day(10), true);
        typed("A", 7);
        FindingHelper h = FindingHelper.getInstance();
        // Group 1 through the tree reaches f1 (group 2) and f3 (group 1), but f3 is deleted, so
        // only f1 comes back. A type of -1 applies no type filter.
        assertEquals(ids("f1"), of(h.getFindings(tree, 1, ALL, -1, null, null, null), f -> f.findingId));
        assertEquals(ids("f1"), of(h.getFindings(tree, -2, ALL, 7, null, null, null), f -> f.findingId));
        // A type of -2 also filters nothing: C has no type row, yet f2 comes back.
        assertEquals(ids("f2"), of(h.getFindings(tree, -2, "C", -2, null, null, null), f -> f.findingId));
        assertEquals(ids("f2"), of(h.getFindings(tree, -2, ALL, -1, day(30), null, null), f -> f.findingId));
        assertEquals(ids("f1"), of(h.getFindings(tree, -2, ALL, -1, null, day(30), null), f -> f.findingId));
        // The last argument lists finding ids to leave out, so excluding f1 leaves f2 as the only
        // live finding.
        assertEquals(ids("f2"), of(h.getFindings(tree, -2, ALL, -1, null, null, Collections.singletonList("f1")), f -> f.findingId));
    }

    @Test
    public void actionsOfAuditsFindingsAndStandaloneForUpload() {
        // q1 belongs to au1 and q2 to au2. x2 has no question, so it is standalone. x4 and x5 also
        // point to finding f1, and x4 is deleted. The action dates are day 10 for x1 and day 20
        // for the others.
        Audit au1 = audit("au1", 1L, "A", 1, null, null, null);
        Audit au2 = audit("au2", 1L, "A", 1, null, null, null);
        question("q1", "au1");
        question("q2", "au2");
        action("x1", "q1", null, day(10), false);
        action("x2", null, null, day(20), false);
        action("x3", "q2", null, day(20), false);
        action("x4", "q2", "f1", day(20), true);
        action("x5", "q2", "f1", day(20), false);
        ActionHelper h = ActionHelper.getInstance();
        // With no date, au1's action x1 comes back together with standalone x2. From day 15 on, x1
        // (day 10) drops out.
        assertEquals(ids("x1", "x2"), of(h.getByAuditListAndYoungerThanDate(Collections.singletonList(au1), null), a -> a.actionId));
        assertEquals(ids("x2"), of(h.getByAuditListAndYoungerThanDate(Collections.singletonList(au1), day(15)), a -> a.actionId));
        // The deleted x4 is still returned by this upload query, together with x3 and x5 of au2.
        assertEquals(ids("x2", "x3", "x4", "x5"), of(h.getByAuditListAndYoungerThanDate(Arrays.asList(au1, au2), day(15)), a -> a.actionId));
        assertEquals(ids("x3", "x4", "x5"), of(h.getByRelatedAudit("au2"), a -> a.actionId));
        Finding f1 = new Finding();
        f1.findingId = "f1";
        // The finding query drops the deleted x4 and leaves x5.
        assertEquals(ids("x5"), of(h.getByRelatedFinding(f1), a -> a.actionId));
        assertEquals(ids("x2"), of(h.getStandaloneActions(), a -> a.actionId));
    }

    @Test
    public void templatesOfferedByGroupTypeAuditeeAndUser() {
        template(1, null, false, true);
        template(2, 1L, true, true);   // group 1 and its sub groups
        template(3, 1L, false, true);  // group 1 only
        template(4, 3L, false, true);  // group 3, linked to group 2
        template(5, null, false, false); // not an active revision
        template(6, null, false, true);  // user 101 only
        template(7, null, false, true);  // auditee type 8 only
        GroupQTemplate linked = new GroupQTemplate();
        linked.groupId = 2;
        linked.qTemplateID = 4;
        GroupQTemplateHelper.getInstance().create(linked);
        QTemplateUser user = new QTemplateUser();
        user.qTemplateId = 6;
        user.userId = 101;
        QTemplateUserHelper.getInstance().create(user);
        AuditeeTypeQTemplate type = new AuditeeTypeQTemplate();
        type.qTemplateID = 7;
        type.auditeeTypeId = 8;
        AuditeeTypeQTemplateHelper.getInstance().create(type);
        QTemplateHelper h = QTemplateHelper.getInstance();
        // Group 2 with type -1 and user 100, active revisions only, gives: 1 (no group); 2 (group
        // 1 with subgroups); 4 (linked to group 2 through GroupQTemplate); and 7 (no type filter).
        // Left out are 3 (group 1 only), 5 (inactive) and 6 (user 101).
        assertEquals(ids(1L, 2L, 4L, 7L), of(h.getQTemplates(2, -1, ALL, 100, true), t -> t.qTemplateId));
        // Group 1 with type 7 and user 101, with false, also admits inactive 5 and user-bound 6.
        // It drops 4, which belongs to group 3 and is linked to group 2, and 7, which needs type
        // 8.
        assertEquals(ids(1L, 2L, 3L, 5L, 6L), of(h.getQTemplates(1, 7, ALL, 101, false), t -> t.qTemplateId));
        // All groups with type 8 and user 100 bring in 3, 4 and 7. Inactive 5 and 6, which is
        // bound to user 101, stay out.
        assertEquals(ids(1L, 2L, 3L, 4L, 7L), of(h.getQTemplates(-2, 8, ALL, 100, true), t -> t.qTemplateId));
    }

    /**
     * Adds whole days of 86400000 ms to a fixed base instant, so day(10) is exactly ten days after
     * day(0).
     */
    private static Date day(int day) {
        return new Date(1714521600000L + day * 86400000L); // 2024-05-01 + days
    }

    private static Set<Object> ids(Object... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Collects the ids into a set, so row order and duplicate rows do not affect the comparisons.
     */
    private static <T> Set<Object> of(Collection<T> rows, Function<T, Object> id) {
        Set<Object> ids = new HashSet<>();
        for (T row : rows) ids.add(id.apply(row));
        return ids;
    }

    private static Audit audit(String id, Long group, String auditee, long template, Date date, Date completed, Long status) {
        Audit audit = new Audit();
        audit.auditId = id;
        audit.groupId = group;
        audit.auditeeId = auditee;
        audit.qTemplateId = template;
        audit.auditDate = date;
        // Every audit starts on day 40, which is the date that date filters fall back on when
        // auditDate is null.
        audit.startAuditDate = day(40);
        audit.completedDateTime = completed;
        audit.specificStatusID = status;
        AuditHelper.getInstance().create(audit);
        return audit;
    }

    private static void link(long id, Long group, String auditee, String userGroup) {
        AuditeeUserGroup link = new AuditeeUserGroup();
        link.auditeeUserGroupId = id;
        link.groupId = group;
        link.auditeeId = auditee;
        link.userGroupId = userGroup;
        AuditeeUserGroupHelper.getInstance().create(link);
    }

    private static void typed(String auditee, long type) {
        AuditeeAuditeeType row = new AuditeeAuditeeType();
        row.auditeeId = auditee;
        row.auditeeTypeId = type;
        AuditeeAuditeeTypeHelper.getInstance().create(row);
    }

    private static void finding(String id, Long group, String auditee, Date date, boolean deleted) {
        Finding finding = new Finding();
        finding.findingId = id;
        finding.groupId = group;
        finding.auditeeId = auditee;
        finding.findingDate = date;
        finding.isDeleted = deleted;
        FindingHelper.getInstance().create(finding);
    }

    private static void question(String id, String audit) {
        AuditQuestion question = new AuditQuestion();
        question.auditQuestionId = id;
        question.auditId = audit;
        AuditQuestionHelper.getInstance().create(question);
    }

    private static void action(String id, String question, String finding, Date modified, boolean deleted) {
        Action action = new Action();
        action.actionId = id;
        action.actionText = id;
        action.auditeeId = "A";
        action.auditQuestionId = question;
        action.findingId = finding;
        action.modifiedDateTime = modified;
        action.dueDate = modified;
        action.isDeleted = deleted;
        ActionHelper.getInstance().create(action);
    }

    private static void template(long id, Long group, boolean subGroups, boolean active) {
        QTemplate template = new QTemplate();
        template.qTemplateId = id;
        template.qTemplateName = "T" + id;
        template.uniqueTemplateId = "u" + id;
        template.groupId = group;
        template.allowSubGroups = subGroups;
        // Active templates get revision state 1 and all others get 2.
        template.revisionState = active ? 1 : 2;
        template.modifiedDateTime = new Date();
        QTemplateHelper.getInstance().create(template);
    }
}
