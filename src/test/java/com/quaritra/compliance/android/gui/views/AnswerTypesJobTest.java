/*
 * Exercises every answer type of the event screen under Robolectric through the AuditScreen
 * helper. open() starts an event, and question() and in() locate a question's views by section
 * number, label, widget class and index. The test then types, clicks or picks values, and save()
 * writes them. stored(id) returns the saved answer text for an answer id, and reopen() checks that
 * values survive a new screen. Pickers and popups are driven through ShadowDialog, dialog() and
 * press(); activities the screen starts are taken from the home activity's shadow and built with
 * Robolectric; background work is awaited with TestSession.waitFor or by idling the main looper.
 */
package com.quaritra.compliance.android.gui.views;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.quaritra.compliance.android.gui.views.AuditScreen.find;
import static com.quaritra.compliance.android.gui.views.AuditScreen.press;
import static com.quaritra.compliance.android.gui.views.AuditScreen.select;
import static com.quaritra.compliance.android.gui.views.AuditScreen.shows;
import static com.quaritra.compliance.android.gui.views.AuditScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.StorageService;
import com.quaritra.compliance.android.TestSession;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHoursWorkedHelper;
import com.quaritra.compliance.android.gui.activities.HeatMapFragment;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.android.gui.activities.VimeoActivity;
import com.quaritra.compliance.android.structures.VimeoVideo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Each answer type keeps what the user gives on the event screen; Save stores it. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTypesJobTest {
    @Rule
    public final TestRule spinners = TestSession.realSpinnerSelection();

    @After
    public void releaseApp() {
        // Runs after each test, passed or failed, so every test opens its own AuditScreen on a new
        // session.
        TestSession.releaseApp();
    }

    @Test
    public void answersGivenOnTheEventScreenAreSaved() {
        AuditScreen screen = AuditScreen.open();
        // in(section, label, class, index) returns the index-th view of that class inside the
        // labelled question of that section; here it is the first checkbox of section 1.
        screen.in(1, "Check box", CheckBox.class, 0).performClick();
        screen.in(1, "Radio or not applicable", RadioButton.class, 1).performClick();
        select(screen.in(1, "Drop-down", Spinner.class, 0), 2);
        screen.in(2, "Single-line text", EditText.class, 0).setText("A-12");
        // The date picker's month is zero-based, so updateDate(2024, 2, 5) is 5 March 2024: the
        // button shows "05 Mar 2024" and the answer is stored as "3/5/24 12:00:00 AM", with time
        // of day midnight.
        screen.in(2, "Date", Button.class, 0).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        press(BUTTON_POSITIVE);
        assertEquals("05 Mar 2024", text(screen.in(2, "Date", Button.class, 0)));
        screen.save();

        // Each stored(id) reads back the saved answer for one answer id; a checked box and a
        // picked radio are both stored as "Checked".
        assertEquals("Checked", screen.stored(3011));
        assertEquals("Checked", screen.stored(3022));
        assertEquals("Green", screen.stored(3031));
        assertEquals("A-12", screen.stored(3091));
        assertEquals("3/5/24 12:00:00 AM", screen.stored(3161));
    }

    /** 1, 19, 2, 10, 46, 78, 20, 59, 11: the picked value is kept; N/A excludes the other answers. */
    @Test
    public void choiceAnswersKeepThePickedValue() {
        AuditScreen screen = AuditScreen.open();
        ViewGroup radio = screen.question(1, "Radio or not applicable");
        // Clicking the checkbox after the first radio must uncheck the radio, and clicking the
        // second radio must uncheck the checkbox, so the two kinds of answer exclude each other.
        find(radio, RadioButton.class, 0).performClick();
        find(radio, CheckBox.class, 0).performClick();
        assertFalse(find(radio, RadioButton.class, 0).isChecked());
        find(radio, RadioButton.class, 1).performClick();
        assertFalse(find(radio, CheckBox.class, 0).isChecked());

        ViewGroup list = screen.question(1, "Editable list");
        find(list, Button.class, 0).performClick();
        // dialog() returns the content of the open popup; the value typed in newValue is added
        // with addValue and then picked by its text.
        View dialog = AuditScreen.dialog();
        ((EditText) dialog.findViewById(R.id.newValue)).setText("Weekend");
        dialog.findViewById(R.id.addValue).performClick();
        screen.pick("Weekend");
        assertEquals("Weekend", text(find(list, Button.class, 0)));
        select(screen.in(1, "Improved drop-down", Spinner.class, 0), 2);
        screen.in(1, "Multi-level drop-down", EditText.class, 0).performClick();
        screen.pick("Floor 1");
        screen.in(1, "Score", Button.class, 0).performClick();
        // Clicks position 2 of the score list, the third row, which is stored as "High".
        find(AuditScreen.dialog(), ListView.class, 0).performItemClick(null, 2, 2);
        // through the row the screen shows after each pick (the list builds its rows again)
        select(screen.in(1, "Item and sub-item", Spinner.class, 0), 1);
        // The second spinner of "Item and sub-item" is read after the first pick because the list
        // rebuilds its rows; both picks are saved as one value, checked below for id 3061.
        select(screen.in(1, "Item and sub-item", Spinner.class, 1), 1);
        screen.save();
        // Reopening before the checks means the values come from storage, and the sub-item spinner
        // is checked on the new screen.
        screen.reopen();

        // The first radio and the checkbox both end unchecked and are stored as empty strings.
        assertEquals("", screen.stored(3021));
        assertEquals("", screen.stored(3023));
        assertEquals("Weekend", screen.stored(3041));
        assertEquals("Store", screen.stored(3051));
        assertEquals("Pump@Seal_0", screen.stored(3061));
        assertEquals("Seal", screen.in(1, "Item and sub-item", Spinner.class, 1).getSelectedItem());
        assertEquals("Floor 1", screen.stored(3071));
        assertEquals("High", screen.stored(3081));
    }

    /** 48, 4, 42, 15, 21, 30, 22 keep what is typed or picked; 25, 53, 31, 60 only show; clear empties. */
    @Test
    public void typedAnswersAreKeptAndDisplayAnswersOnlyShow() {
        AuditScreen screen = AuditScreen.open();
        screen.in(2, "Party as text", EditText.class, 0).setText("ACME");
        screen.in(2, "Multi-line text", EditText.class, 0).setText("one\ntwo");
        screen.in(2, "Numeric", EditText.class, 0).setText("-3.5");
        ViewGroup percent = screen.question(2, "Percent");
        // Numerator 1 and denominator 4 give 1/4, shown in the third field as "25.00 %" and stored
        // as JSON with 1.0 and 4.0.
        find(percent, EditText.class, 0).setText("1");
        find(percent, EditText.class, 1).setText("4");
        assertEquals("25.00 %", text(find(percent, EditText.class, 2)));
        ViewGroup range = screen.question(2, "Range");
        find(range, EditText.class, 0).setText("7");
        find(range, Button.class, 0).performClick();
        ViewGroup address = screen.question(2, "Address");
        // Focus moves onto the first address field before typing and onto field 7 afterwards, as a
        // user moving between fields would.
        find(address, EditText.class, 0).requestFocus();
        find(address, EditText.class, 0).setText("1");
        find(address, EditText.class, 3).setText("Main St");
        find(address, EditText.class, 7).requestFocus();
        ViewGroup time = screen.question(2, "Time");
        assertTrue(shows(time, "Inspected at"));
        find(time, Button.class, 0).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
        // The time picker set to 14:30 is stored in 12-hour form as "2:30 PM".
        press(BUTTON_POSITIVE);
        // Clearing the numeric question replaces the "-3.5" typed above, so it is stored as "".
        screen.clear(screen.question(2, "Numeric"));

        ViewGroup display = screen.question(2, "Display only");
        assertTrue(shows(display, "Read the notice") && shows(display, "More"));
        // The display question shows the unsupported-answer text among its texts.
        assertTrue(shows(display, screen.home.getString(R.string.unsupported_answer)));
        // The fifth TextView of the display question is the link; clicking it starts an activity
        // whose data is the guide address.
        find(display, TextView.class, 4).performClick();
        assertEquals("https://example.org/guide", Shadows.shadowOf(screen.home).getNextStartedActivity().getDataString());
        screen.save();

        assertEquals("ACME", screen.stored(3101));
        assertEquals("one\ntwo", screen.stored(3111));
        assertEquals("", screen.stored(3121));
        assertEquals("{\"Numerator\":1.0,\"Denumerator\":4.0}", screen.stored(3131));
        assertEquals("7", screen.stored(3141));
        // The address joins its eight fields with "|": field 0 holds "1", field 3 holds "Main St",
        // and the six empty fields give "1|||Main St||||".
        assertEquals("1|||Main St||||", screen.stored(3151));
        assertEquals("2:30 PM", screen.stored(3171));
        // Id 3181 has no stored value at all, unlike the empty string the cleared numeric answer
        // leaves.
        assertNull(screen.stored(3181));
    }

    /** 7 stores the drawn signature, 9 the cell picked in RiskMatrixActivity, 29 the device's position. */
    @Test
    public void signatureRiskAndGpsStoreWhatTheDeviceGives() throws Exception {
        AuditScreen screen = AuditScreen.open();
        ViewGroup risk = screen.question(3, "Risk assessment");
        find(risk, Button.class, 0).performClick();
        // The risk button starts RiskMatrixActivity; the test builds it from the intent the home
        // activity recorded.
        RiskMatrixActivity matrix = Robolectric.buildActivity(RiskMatrixActivity.class,
                Shadows.shadowOf(screen.home).getNextStartedActivity()).setup().get();
        // Walks the matrix's TextViews by index until find returns null and clicks the cell
        // labelled "High(9)". The pick must finish the activity; the button then shows "High (9)",
        // and the answer is stored as "3,3".
        for (int i = 0; find(matrix.getWindow().getDecorView(), TextView.class, i) != null; i++) {
            TextView cell = find(matrix.getWindow().getDecorView(), TextView.class, i);
            if (text(cell).equals("High(9)")) {
                cell.performClick();
            }
        }
        assertTrue(matrix.isFinishing());
        assertEquals("High (9)", text(find(risk, Button.class, 0)));

        // Granting fine location and enabling the GPS provider lets the click request a fix;
        // simulateLocation then delivers one, and one second of looper time lets it reach the
        // button.
        Shadows.shadowOf(screen.home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) screen.home.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Button gps = screen.in(3, "GPS", Button.class, 0);
        gps.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.4416);
        fix.setLongitude(5.4697);
        Shadows.shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The fix is shown and stored with six decimals, as "51.441600,5.469700".
        assertEquals("51.441600,5.469700", text(gps));
        CanvasView canvas = screen.in(3, "Signature", CanvasView.class, 0);
        // One down, move and up stroke from (10,10) to (60,40) is drawn; the signature is written
        // to "3191.PNG" in the signatures directory.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        File signature = new File(StorageService.getInstance().getSignaturesDir(), "3191.PNG");
        // Polls up to 200 times 50 ms, about 10 s, until the signature file has content.
        for (int i = 0; i < 200 && signature.length() == 0; i++) {
            Thread.sleep(50);
        }
        // Robolectric's legacy Bitmap.compress writes a stub its BitmapFactory cannot read back
        // (so no redraw may run before this); a device writes a real PNG, which the redrawn view loads.
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_ARGB), "png", signature);
        screen.save();

        // The answer text is "signature", and the answer row's localPath holds the file's path.
        assertEquals("signature", screen.stored(3191));
        assertEquals(signature.getPath(), AuditAnswerHelper.getInstance().getSpecificAuditAnswer(3191, screen.audit.auditId).localPath);
        assertEquals("3,3", screen.stored(3201));
        assertEquals("51.441600,5.469700", screen.stored(3231));
    }

    /** The heat map shows the image the sync downloaded; taps become points "x y;x y"; clear empties them. */
    @Test
    public void heatMapShowsTheDownloadedImageAndStoresTheTappedPoints() throws Exception {
        AuditScreen screen = AuditScreen.open();
        HeatMapView map = openHeatMap(screen);
        // heatMapBitmap is private and read by reflection; renaming the field breaks this test.
        // sameAs compares it pixel by pixel with the image decoded from the answer's
        // localHeatMapPath.
        Field shown = HeatMapView.class.getDeclaredField("heatMapBitmap");
        shown.setAccessible(true);
        String downloaded = AnswerHelper.getInstance().queryForId(3211L).localHeatMapPath;
        assertTrue(((Bitmap) shown.get(map)).sameAs(BitmapFactory.decodeFile(downloaded)));
        // Two taps and OK make the button show "2", and the stored value must match two points of
        // the form "x y", separated by ";".
        tap(map, 5, 5);
        tap(map, 20, 10);
        screen.home.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", text(screen.in(3, "Heat map", Button.class, 0)));
        screen.save();
        assertTrue(screen.stored(3211).matches("[0-9.]+ [0-9.]+;[0-9.]+ [0-9.]+"));

        openHeatMap(screen);
        // Clear followed by OK stores an empty string.
        screen.home.findViewById(R.id.clear).performClick();
        screen.home.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        screen.save();
        assertEquals("", screen.stored(3211));

        // the heat map is re-created, as on a rotation, over the re-created event screen
        openHeatMap(screen);
        // The heat map must sit in the container before the recreate, and after it the new
        // activity must still hold a HeatMapFragment under its TAG.
        assertTrue(screen.home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HeatMapFragment);
        HomeActivity again = TestSession.recreate(screen.home);
        ShadowLooper.idleMainLooper();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag(HeatMapFragment.TAG));
    }

    /**
     * Clicks the heat-map button and idles the looper so the fragment is shown before the view is
     * looked up in the home activity.
     */
    private static HeatMapView openHeatMap(AuditScreen screen) {
        screen.in(3, "Heat map", Button.class, 0).performClick();
        ShadowLooper.idleMainLooper();
        return screen.home.findViewById(R.id.heatMap);
    }

    /**
     * A down and an up at the same point 5 ms apart, with no move in between, so the view receives
     * a tap.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Without the Vimeo service the unable-to-load text shows; a cached video shows its thumbnail and opens. */
    @Test
    public void vimeoShowsTheCachedVideoOrTheUnableToLoadText() throws Exception {
        AuditScreen screen = AuditScreen.open();
        // These system properties apply to the whole JVM: HTTP is routed through a local proxy
        // port that does not answer, so loading the video fails. The finally block clears them
        // even if the wait fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            ViewGroup video = screen.question(3, "Video");
            String unable = screen.home.getString(R.string.performAuditScreenUnableToLoadVimeoVideo);
            TestSession.waitFor(() -> shows(video, unable), 20000);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        // Puts a cached video into the Vimeo directory: the serialized VimeoVideo under its id,
        // and a thumbnail under "thumbnails/" named after the end of its URL, "4.png".
        File vimeo = StorageService.getInstance().getVimeoDir();
        VimeoVideo cached = new VimeoVideo();
        cached.videoId = "76979871";
        cached.thumbnailUrl = "http://i.vimeocdn.com/video/4.png";
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(vimeo, "76979871")))) {
            out.writeObject(cached);
        }
        try (FileOutputStream out = new FileOutputStream(new File(vimeo, "thumbnails/4.png"))) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The second ImageView of the video question is the thumbnail; it must become visible from
        // the cache and open VimeoActivity with the video id in its extras.
        ImageView thumbnail = screen.in(3, "Video", ImageView.class, 1);
        TestSession.waitFor(() -> thumbnail.getVisibility() == View.VISIBLE, 20000);
        thumbnail.performClick();
        Intent play = Shadows.shadowOf(screen.home).getNextStartedActivity();
        assertEquals(VimeoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getExtras().toString().contains("76979871"));
    }

    /** 26, 63 write AuditPartyInvolved rows and keep their ids; 51 keeps type and hours, also for the auditee; 64 the codes picked. */
    @Test
    public void partiesHoursAndSeverityAreStored() throws Exception {
        AuditScreen screen = AuditScreen.open();
        screen.question(4, "Parties involved (advanced)").findViewById(R.id.addParty).performClick();
        View popup = AuditScreen.dialog();
        // populateItems makes the ListView create its rows, so the first user's checkbox exists to
        // click.
        Shadows.shadowOf((ListView) popup.findViewById(R.id.users_list)).populateItems();
        find(popup.findViewById(R.id.users_list), CheckBox.class, 0).performClick();
        popup.findViewById(R.id.ok).performClick();

        screen.question(4, "Parties involved (simple)").findViewById(R.id.addParty).performClick();
        View simple = AuditScreen.dialog();
        simple.findViewById(R.id.party_involved).performClick();
        RecyclerView people = AuditScreen.dialog().findViewById(R.id.recyclerView);
        // The person list fills asynchronously; the RecyclerView is then measured and laid out by
        // hand at 400x600 so its first child has bounds to tap.
        TestSession.waitFor(() -> people.getAdapter().getItemCount() > 0, 10000);
        people.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        people.layout(0, 0, 400, 600);
        // Taps half-way down the first row's height.
        tap(people, 10, people.getChildAt(0).getBottom() / 2f);
        ShadowLooper.idleMainLooper();
        simple.findViewById(R.id.ok).performClick();

        screen.in(4, "Hours worked", Button.class, 0).performClick();
        screen.pick("Regular");
        // The "Regular" hours type and 7.5 hours are stored as JSON with the type id, and also as
        // an AuditeeHoursWorked row for the event's auditee.
        screen.in(4, "Hours worked", EditText.class, 0).setText("7.5");
        ViewGroup actual = screen.question(5, "Actual severity");
        // The second and fourth severity radios are clicked; the stored JSON must then hold 3 for
        // both Consequence and Likelihood.
        find(actual, RadioButton.class, 1).performClick();
        find(actual, RadioButton.class, 3).performClick();
        screen.save();
        screen.reopen();

        // Both party answers create an AuditPartyInvolved row, and each row's id must appear in
        // one of the two stored answers.
        assertEquals(2, AuditPartyInvolvedHelper.getInstance().select(screen.audit).size());
        for (AuditPartyInvolved party : AuditPartyInvolvedHelper.getInstance().select(screen.audit)) {
            assertTrue((screen.stored(3241) + screen.stored(3251)).contains(party.auditPartyInvolvedId));
        }
        assertEquals("{\"HoursTypeID\":\"4b0e5a10-0000-4000-8000-000000000001\",\"Hours\":7.5}", screen.stored(3261));
        AuditeeHoursWorked worked = AuditeeHoursWorkedHelper.getInstance().queryForAll().get(0);
        assertEquals(screen.audit.auditeeId, worked.auditeeId);
        assertEquals(7.5, worked.hours, 0);
        JSONObject severity = new JSONObject(screen.stored(3271));
        assertEquals(3, severity.getInt("Consequence"));
        assertEquals(3, severity.getInt("Likelihood"));
    }

    /** 54 stores "True" once, 43 sets the event's status, 27 starts the workflow stage and 41 reverts it, each answered once. */
    @Test
    public void buttonStatusAndWorkflowAnswersChangeTheEvent() {
        AuditScreen screen = AuditScreen.open();
        Button button = screen.in(6, "Button", Button.class, 0);
        button.performClick();
        // The button can be answered once: it disables itself after the click and is stored as
        // "True".
        assertFalse(button.isEnabled());
        screen.in(6, "Status", Button.class, 0).performClick();
        screen.save();
        assertEquals("True", screen.stored(3291));
        assertEquals("True", screen.stored(3301));
        // The status answer sets the event's specificStatusID to 4.
        assertEquals(4L, (long) AuditHelper.getInstance().queryForId(screen.audit.auditId).specificStatusID);

        screen.in(6, "Workflow", Button.class, 0).performClick();
        // A user is picked and the following dialog answered with the negative button; the event
        // then lists the "Manager review" stage, with responsible party 100.
        screen.pick("Anna Auditor");
        press(BUTTON_NEGATIVE);
        Audit started = AuditHelper.getInstance().queryForId(screen.audit.auditId);
        assertTrue(started.stages.contains("Manager review"));
        assertEquals(100L, (long) started.workflowActionResponsibleParty);

        screen.reopen();
        assertEquals("Manager review", screen.stored(3311));
        // After reopening, the start button is disabled, and the second workflow button reverts
        // the stage.
        assertFalse(screen.in(6, "Workflow", Button.class, 0).isEnabled());
        screen.in(6, "Workflow", Button.class, 1).performClick();
        press(BUTTON_NEGATIVE);
        assertFalse(AuditHelper.getInstance().queryForId(screen.audit.auditId).stages.contains("Manager review"));
        screen.reopen();
        // After the revert, id 3312 holds the value checked here and the revert button is
        // disabled, so each workflow button works once.
        assertEquals("e7a1c0de-0000-4000-8000-000000000021", screen.stored(3312));
        assertFalse(screen.in(6, "Workflow", Button.class, 1).isEnabled());
    }

    /** 27 on an event without an org unit (so without a workflow) shows the workflow message. */
    @Test
    public void workflowWithoutOrgUnitShowsTheWorkflowMessage() {
        // open(null) gives an event without an org unit, so the workflow button shows the message
        // instead of starting a stage.
        AuditScreen screen = AuditScreen.open(null);
        screen.in(6, "Workflow", Button.class, 0).performClick();
        String message = screen.home.getString(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps);
        assertTrue(shows(AuditScreen.dialog(), message));
    }

    /** 27 left without a responsible user (the "All users" row) starts nothing and can be pressed again. */
    @Test
    public void workflowLeftWithoutAResponsibleUserCanBePressedAgain() {
        AuditScreen screen = AuditScreen.open();
        screen.in(6, "Workflow", Button.class, 0).performClick();
        // Picking the all-users row leaves no responsible user, so the workflow button must stay
        // enabled.
        screen.pick(screen.home.getString(R.string.actionsScreenFilterAllUsers));

        assertTrue(screen.in(6, "Workflow", Button.class, 0).isEnabled());
    }

    /** 24 saves and opens a new event on the linked form, storing its id; 52 completes the event, read-only after. */
    @Test
    public void formAnswerOpensANewEventAndCompleteFormCompletesIt() {
        AuditScreen screen = AuditScreen.open();
        // The follow-up button saves the event and starts NewAuditActivity, which the test builds
        // and waits up to 20 s to finish.
        screen.in(6, "Follow-up form", Button.class, 0).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(screen.home).getNextStartedActivity();
        assertEquals(NewAuditActivity.class.getName(), next.getComponent().getClassName());
        NewAuditActivity created = Robolectric.buildActivity(NewAuditActivity.class, next).setup().get();
        TestSession.waitFor(created::isFinishing, 20000);
        ShadowLooper.idleMainLooper();
        // The event created on template 1 must have its id stored in answer 3321, and the
        // follow-up button is then disabled.
        for (Audit audit : AuditHelper.getInstance().queryForAll()) {
            if (audit.qTemplateId == 1) {
                assertEquals(audit.auditId, screen.stored(3321));
            }
        }
        assertFalse(screen.in(6, "Follow-up form", Button.class, 0).isEnabled());

        screen.in(6, "Complete", Button.class, 0).performClick();
        // Confirming completion marks the event completed with sync status code 4 and disables the
        // answer views of earlier sections.
        press(BUTTON_POSITIVE);
        Audit completed = AuditHelper.getInstance().queryForId(screen.audit.auditId);
        assertTrue(completed.isCompleted());
        assertEquals(4, completed.syncStatusCode);
        assertFalse(screen.in(1, "Check box", CheckBox.class, 0).isEnabled());
        assertFalse(screen.in(2, "Single-line text", EditText.class, 0).isEnabled());
    }
}
