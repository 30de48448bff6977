package com.quaritra.compliance.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.SeverityHelper;
import com.quaritra.compliance.android.parsers.ResponseParser;
import com.quaritra.compliance.android.utils.AppSharedPreferences;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The core rules the sync and the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        // Clears the DAO helper instances, so each getInstance call below builds a helper for this
        // test's database.
        TestSession.resetSingletons();
    }

    @After
    public void tearDown() {
        TestSession.releaseApp();
    }

    @Test
    public void syncZipFillsTablesThatTheHelpersQuery() throws Exception {
        // Group 4 names parent 99, which is not among the groups, and group 3 sits two levels
        // below group 1.
        parseZip("{\"Groups\":["
                + "{\"GroupID\":1,\"GroupName\":\"North\",\"IsTour\":false,\"ModifiedDateTime\":\"2024-05-01T10:00:00Z\"},"
                + "{\"GroupID\":2,\"GroupName\":\"Plant\",\"ParentGroupID\":1,\"IsTour\":false,\"ModifiedDateTime\":\"2024-05-01T10:00:00Z\"},"
                + "{\"GroupID\":3,\"GroupName\":\"Line\",\"ParentGroupID\":2,\"IsTour\":false,\"ModifiedDateTime\":\"2024-05-01T10:00:00Z\"},"
                + "{\"GroupID\":4,\"GroupName\":\"Orphan\",\"ParentGroupID\":99,\"IsTour\":false,\"ModifiedDateTime\":\"2024-05-01T10:00:00Z\"}],"
                + "\"Severity\":[{\"SeverityID\":\"s1\",\"Name\":\"High\"}],"
                + "\"QTemplateClassCategory\":[{\"QTemplateCategoryID\":3,\"QTemplateClassID\":7,\"SeverityID\":\"s1\"}],"
                + "\"RestrictToSingleOrgUnitOnMobile\":true}");

        // BushTree links children by parent id; an unknown parent makes a root.
        assertEquals(List.of(1L, 2L), ids(GroupHelper.getInstance().queryForId(1L, true)));
        // Parent 99 is absent, so group 4 is a root and its query returns only itself.
        assertEquals(List.of(4L), ids(GroupHelper.getInstance().queryForId(4L, true)));
        // SqlQueryHelper's selectAll and select build the severity lookup.
        assertEquals("High", SeverityHelper.getInstance().getSeverity(3, 7).name);
        // The lookup needs both category 3 and class 7 to match; class 8 has no row, so the result
        // is null.
        assertNull(SeverityHelper.getInstance().getSeverity(3, 8));
    }

    @Test
    public void dataBundleKeepsObjectListAndTreeOfOneKeyApart() {
        // All three puts use GroupHelper's bundle slots; assertSame checks identity, showing that
        // no put overwrote another.
        DataBundle bundle = new DataBundle();
        Group group = new Group();
        List<Group> groups = Collections.singletonList(group);
        BushTree<Group> tree = new BushTree<>(groups);
        GroupHelper.putObjectToBundle(bundle, group);
        GroupHelper.putListToBundle(bundle, groups);
        GroupHelper.putBushTreeToBundle(bundle, tree);

        assertSame(group, GroupHelper.getObjectFromBundle(bundle));
        assertSame(groups, GroupHelper.getListFromBundle(bundle));
        assertSame(tree, GroupHelper.getBushTreeFromBundle(bundle));
    }

    @Test
    public void prepareUrlJoinsTheServerSettingAndPathWithOneSlash() throws Exception {
        CmoApplication app = CmoApplication.getInstance();
        try {
            // No "server" preference is set yet, so prepareUrl must throw ConnectException; fail
            // runs only if it returns.
            app.prepareUrl("/api/sync/");
            fail("no server url set");
        } catch (ConnectException expected) {
        }
        new AppSharedPreferences(app).setStringPrefs("server", " http://127.0.0.1:8080/ ");
        assertEquals("http://127.0.0.1:8080/api/sync/Authorize", app.prepareUrl("/api/sync/Authorize"));
        // A path without a leading slash still gets exactly one slash.
        assertEquals("http://127.0.0.1:8080/api/sync/", app.prepareUrl("api/sync/"));
    }

    /**
     * Builds a one-entry zip in memory. getNextEntry must run before parse, because a
     * ZipInputStream returns no data until it is positioned on an entry.
     */
    private static void parseZip(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.getNextEntry();
        new ResponseParser().parse(in);
    }

    /**
     * Keeps the list's order, so the List equality checks above also check result order.
     */
    private static List<Long> ids(List<Group> groups) {
        List<Long> ids = new ArrayList<>();
        for (Group group : groups) {
            ids.add(group.groupId);
        }
        return ids;
    }
}
