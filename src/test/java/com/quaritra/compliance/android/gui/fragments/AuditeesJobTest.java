/*
 * Exercises the auditee screens of the home activity: the list reached from the drawer, and the
 * details fragment opened through a row's popup. From there it covers the multi-choice type
 * dialog, custom field inputs, barcode entry and scan results, saving, and upload through a full
 * sync. openList, openDetails and customFieldInputs are package helpers that navigate as a user
 * would and wait for the adapter. collect walks the view tree and picks out custom field
 * EditTexts, which stand apart by having no id. Saved values are checked by reading the database
 * helpers by the PLANT and TRUCK ids rather than the views.
 */
package com.quaritra.compliance.android.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.gui.activities.BarcodeCaptureActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.AuditeesAdapter;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Auditees list, details, types, custom fields and barcode. */
@RunWith(RobolectricTestRunner.class)
public class AuditeesJobTest {

    /**
     * Ids of the seeded auditees opened below as North Plant and Truck 12-AB-34.
     */
    static final String PLANT = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e01";
    static final String TRUCK = "7c2a9e41-0b3d-4f6a-9e2b-5d8c1a4f3e03";

    /** Home, drawer "entities", then a tap on the row with that name and "details" in its popup. */
    static AuditeeDetailsFragment openDetails(HomeActivity home, String name) {
        ListView list = openList(home);
        // Every row is scanned and the last match is kept; with no match, row stays -1.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Auditee) list.getAdapter().getItem(i)).auditeeName.equals(name)) {
                row = i;
            }
        }
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, row);
        // The row click opens a PopupWindow, found through the application's shadow. Its header
        // must carry the name before Details is clicked.
        PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(name, ((TextView) popup.getContentView().findViewById(R.id.popupHeader)).getText().toString());
        popup.getContentView().findViewById(R.id.popupDetails).performClick();
        // Runs the pending fragment transaction now, so findFragmentByTag can find the details
        // fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        return (AuditeeDetailsFragment) home.getSupportFragmentManager().findFragmentByTag(AuditeeDetailsFragment.TAG);
    }

    /** Home, drawer "entities": the auditees list once its adapter is attached. */
    static ListView openList(HomeActivity home) {
        ListView drawer = home.findViewById(R.id.drawerListItems);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Compares with ==, so it matches only the exact content object the drawer adapter
            // holds.
            if (drawer.getAdapter().getItem(i) == HomeScreenItem.AUDITEES.getContent()) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The list and its adapter may not exist right after the drawer click, so the test waits
        // for both for up to 10 s.
        TestSession.waitFor(() -> home.findViewById(R.id.auditeesList) != null
                && ((ListView) home.findViewById(R.id.auditeesList)).getAdapter() != null, 10000);
        return home.findViewById(R.id.auditeesList);
    }

    /** The EditTexts the custom fields added below the fixed rows (views without an id). */
    static List<EditText> customFieldInputs(View details) {
        List<EditText> out = new ArrayList<>();
        collect(details.findViewById(R.id.auditee_details_layout), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        // Only EditTexts without an id are collected. A ViewGroup is searched child by child, and
        // any other view is ignored.
        if (view instanceof EditText && view.getId() == View.NO_ID) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void editAnAuditeeTypesCustomFieldAndBarcode() {
        HomeActivity home = TestSession.loginToHome();
        AuditeeDetailsFragment details = openDetails(home, "Truck 12-AB-34");
        View view = details.getView();
        assertEquals("Truck 12-AB-34", ((EditText) view.findViewById(R.id.auditee_name_value)).getText().toString());
        assertEquals("12AB34", ((TextView) view.findViewById(R.id.barcode_value)).getText().toString());
        Spinner types = view.findViewById(R.id.auditee_type_value);
        assertEquals("Vehicle", types.getAdapter().getItem(0));
        assertEquals(1, customFieldInputs(view).size()); // "Licence plate", brought by Vehicle

        // types: add "Site" in the multi-choice dialog
        types.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking item 0, Site, and confirming adds it to the chosen Vehicle. The spinner's single
        // item then shows the selection joined with a comma.
        typeDialog.getListView().performItemClick(null, 0, 0);
        typeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Site, Vehicle", types.getAdapter().getItem(0));

        // barcode: the typed code goes through the scanner stand-in, whose result (9867) is shown
        view.findViewById(R.id.barcode_scan_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> scanInput = new ArrayList<>();
        collect(scan.getWindow().getDecorView(), scanInput);
        scanInput.get(0).setText("99XY77");
        scan.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult scanner;
        // Started activities are drained until one has a real request code, since plain starts
        // carry -1. The scanner's request code must be 9867.
        do {
            scanner = Shadows.shadowOf(home).getNextStartedActivityForResult();
        } while (scanner.requestCode == -1); // plain starts
        assertEquals(9867, scanner.requestCode);
        // The created BarcodeCaptureActivity's result goes back to home under that request, and
        // the details then show the typed code.
        FindingsJobTest.returnResult(home, scanner, Robolectric.buildActivity(BarcodeCaptureActivity.class, scanner.intent).create().get());
        assertEquals("99XY77", ((TextView) view.findViewById(R.id.barcode_value)).getText().toString());

        // The single custom input is the plate field brought by Vehicle.
        customFieldInputs(view).get(0).setText("12-AB-34");
        EditText phone = view.findViewById(R.id.phone_value);
        phone.requestFocus();
        Shadows.shadowOf(home).setCurrentFocus(phone); // the user tapped the field
        phone.setText("+31 6 1234 5678");
        // Saving writes to the database and removes the details fragment, as the null lookup below
        // checks.
        Shadows.shadowOf(home).clickMenuItem(R.id.saveAuditee);
        ShadowLooper.idleMainLooper();

        Auditee saved = AuditeeHelper.getInstance().queryForId(TRUCK);
        assertEquals("+31 6 1234 5678", saved.phone);
        assertEquals("99XY77", saved.auditeeBarcode);
        // Two type links remain for the truck, Site and Vehicle. The plate value is stored with
        // updatedByUserId 100.
        assertEquals(2, AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(TRUCK).size());
        AuditeeCustomField plate = AuditeeCustomFieldHelper.getInstance().getByAuditee(TRUCK).get(0);
        assertEquals("12-AB-34", plate.auditeeCustomFieldValue);
        assertEquals(100L, plate.updatedByUserId);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(AuditeeDetailsFragment.TAG));

        // the full sync uploads it: the auditees come back from the server with it
        home.onBackPressed();
        SyncFragment sync = SyncJobTest.openSync(home);
        CmoApplication.getSettings().setSyncStatus(SyncType.FULL, SyncStatus.UNKNOWN);
        sync.getView().findViewById(R.id.syncFull).performClick();
        // A full sync first asks for confirmation. The wait then runs for up to 60 s, until the
        // status is SUCCESS and no sync is running.
        SyncJobTest.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSession.waitFor(() -> CmoApplication.getSettings().getLastSyncStatus(SyncType.FULL) == SyncStatus.SUCCESS
                && !sync.isSyncInProcess(), 60000);
        // After the round trip, the database still holds the uploaded barcode as it came back from
        // the server.
        assertEquals("99XY77", AuditeeHelper.getInstance().queryForId(TRUCK).auditeeBarcode);
    }

    @Test
    public void emptyNameTypeChangesAndScannerResult() {
        HomeActivity home = TestSession.loginToHome();
        AuditeeDetailsFragment details = openDetails(home, "North Plant");
        View view = details.getView();
        TextView barcode = view.findViewById(R.id.barcode_value);
        // North Plant has no barcode, so the value is hidden, and it has no custom field inputs.
        assertEquals(View.GONE, barcode.getVisibility());
        assertEquals(0, customFieldInputs(view).size());

        // the scanner answers request 9867 on the home screen; a cancelled scan changes nothing
        ReflectionHelpers.callInstanceMethod(home, "onActivityResult", ClassParameter.from(int.class, 9867),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        assertEquals(View.GONE, barcode.getVisibility());
        // onActivityResult is reached by reflection. With RESULT_OK and a Barcode under the
        // "Barcode" extra, the value becomes visible and shows NP-01.
        Intent scanned = new Intent().putExtra("Barcode", new Barcode(0, "NP-01", "NP-01"));
        ReflectionHelpers.callInstanceMethod(home, "onActivityResult", ClassParameter.from(int.class, 9867),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, scanned));
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertEquals("NP-01", barcode.getText().toString());

        // Site -> Vehicle: the Vehicle field appears as soon as the dialog closes
        Spinner types = view.findViewById(R.id.auditee_type_value);
        types.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 unticks Site and item 1 ticks Vehicle, so after OK exactly one Vehicle field
        // input appears.
        typeDialog.getListView().performItemClick(null, 0, 0);
        typeDialog.getListView().performItemClick(null, 1, 1);
        typeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, customFieldInputs(view).size());

        // an empty name is refused: nothing is written and the screen stays
        EditText name = view.findViewById(R.id.auditee_name_value);
        name.setText("");
        // With an empty name, saving turns the name title red and stores nothing: the stored types
        // are still just Site.
        Shadows.shadowOf(home).clickMenuItem(R.id.saveAuditee);
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.auditee_name_title)).getCurrentTextColor());
        assertEquals("Site", typeNames(AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(PLANT)));

        // With a non-empty name, both the rename and the switch to Vehicle reach the database.
        name.setText("North Plant 2");
        name.requestFocus();
        Shadows.shadowOf(home).setCurrentFocus(name);
        Shadows.shadowOf(home).clickMenuItem(R.id.saveAuditee);
        assertEquals("North Plant 2", AuditeeHelper.getInstance().queryForId(PLANT).auditeeName);
        assertEquals("Vehicle", typeNames(AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(PLANT)));
        // a field the auditee never had, left empty, is not stored
        assertTrue(AuditeeCustomFieldHelper.getInstance().getByAuditee(PLANT).isEmpty());
    }

    @Test
    public void removingTheLastAuditeeEmptiesTheList() {
        ListView list = openList(TestSession.loginToHome());
        // One list row is expected per stored auditee. After all of them are deleted, update
        // reloads the adapter and the count drops to 0.
        assertEquals(AuditeeHelper.getInstance().queryForAll().size(), list.getCount());
        AuditeeHelper.getInstance().delete(AuditeeHelper.getInstance().queryForAll());
        ((AuditeesAdapter) list.getAdapter()).update();
        assertEquals(0, list.getCount());
    }

    private static String typeNames(List<AuditeeAuditeeType> links) {
        // Joins the type names of the links in order with no separator, so a single link yields
        // just its name, for example Site.
        StringBuilder names = new StringBuilder();
        for (AuditeeAuditeeType link : links) {
            names.append(AuditeeTypeHelper.getInstance().queryForId(link.auditeeTypeId).auditeeTypeName);
        }
        return names.toString();
    }
}
