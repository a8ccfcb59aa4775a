/*
 * Tests the Update meter screen reached from MainActivity's menu, with a seed that adds meter
 * 4004, registered today, for the seeded user. The helpers walk the app the way a user would.
 * myMeters hands a push token to the messaging service and opens MainActivity until both swipe
 * lists stop refreshing. updateMeter picks the menu item and returns the fragment in R.id.frame,
 * typeAndChoose enters a reading through the dialog, and choose picks a meter by position from the
 * list dialog. The tests then read the server's readings and uploads and the metersdata
 * preference.
 */
package com.welleno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.welleno.activity.CameraActivityForUpdate;
import com.welleno.fragments.AccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new reading, typed or a photo, for a chosen meter; once a day, and not on a meter's
 * first day; My meters after it.
 */
public class UpdateMeterTest extends AppTest {
    /**
     * Today's date is built in the same month-day-year form as the seed's cdate. That way meter
     * 4004 counts as registered today on any day the test runs.
     */
    static final String TODAY = new SimpleDateFormat("MM-dd-yyyy").format(new Date());

    @Override
    String seed() {
        // Appends one tab-separated meter line to SEED. This meter sits at position 2 of the meter
        // list, as aMeterRegisteredTodayCannotBeUpdated checks.
        return SEED + "\nmeter\temail=ana@example.com\tmeter_id=13\tmeterno=4004\tname=Water\tcompany=City Water\tmetertype=Digital\tcdate=" + TODAY + "\trate=20";
    }

    @Test
    public void aTypedReadingIsRecordedOnceADayThenAGalleryPhotoForAnotherMeter() throws Exception {
        MainActivity main = myMeters();
        Update_Meter update = updateMeter(main);
        // Counted first, so that only the readings this test adds are compared.
        int before = server.readings.size();
        typeAndChoose(update, "57", 0);
        update.submit.performClick();
        waitFor(() -> "Meter Updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(before + 1, server.readings.size());
        Map<String, String> reading = server.readings.get(before);
        assertEquals("1001", reading.get("meterno"));
        assertEquals("57", reading.get("presrdg"));
        assertEquals("33", reading.get("prevrdg"));
        // The token handed over in myMeters must travel with the upload as regId.
        assertEquals("token-1", server.uploads.get(0).get("regId"));
        // metersdata stores today's date under the meter number, in the default DateFormat. The
        // second update of the same meter below is refused while it is set.
        assertEquals(DateFormat.getDateInstance().format(new Date()), pref("metersdata").getString("1001", null));
        waitForMyMeters(main);

        update = updateMeter(main);
        typeAndChoose(update, "60", 0);
        update.submit.performClick();
        assertEquals("Meter update is limited to once a day only per registered meter.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal shows only a dialog. The short sleep gives any stray send time to reach the
        // server before the count is checked again.
        Thread.sleep(300);
        assertEquals(before + 1, server.readings.size());

        // the typed reading given up for a gallery photo of the second meter, after a picture
        // without a file path
        update.prestv.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(ProfileReportTest.pickWithoutPath()));
        update.OpenCamera.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = new File(app.getCacheDir(), "meter.jpg");
        ProfileReportTest.writePicture(photo, 1600, 1200);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(ProfileReportTest.pick(photo)));
        // Index 1 is meter 2002, which has nothing in metersdata yet, so its photo is accepted on
        // the same day.
        choose(update, 1);
        update.submit.performClick();
        waitFor(() -> "Meter Updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        Map<String, String> upload = server.uploads.get(1);
        assertEquals("2002", upload.get("meter_number"));
        // A photo upload carries pres "0" and adds no entry to readings, so the count stays at
        // before + 1.
        assertEquals("0", upload.get("pres"));
        assertTrue(new File(upload.get("image")).length() > 0);
        assertEquals(before + 1, server.readings.size());
    }

    @Test
    public void aMeterRegisteredTodayCannotBeUpdated() throws Exception {
        Update_Meter update = updateMeter(myMeters());
        typeAndChoose(update, "5", 2);
        // Index 2 is the seeded meter 4004.
        assertEquals("4004", update.chosenmeter);
        update.submit.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("newly registered meter"));
        Thread.sleep(300);
        // Nothing is recorded for the refused update, so metersdata stays empty.
        assertEquals(0, pref("metersdata").getAll().size());
    }

    @Test
    public void aCameraPhotoIsUploadedForTheChosenMeter() throws Exception {
        updateMeter(myMeters());
        CameraActivityForUpdate camera = Robolectric.buildActivity(CameraActivityForUpdate.class).setup().get();
        // The camera screen is set up on its own after the menu choice. It reports back by
        // starting MainActivity and setting loadimageForUpdate to "1".
        ProfileReportTest.takePhoto(camera, shadowOf(camera).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", pref("loadimageForUpdate").getString("loadimageForUpdate", null));

        MainActivity main = openMain();
        // A new MainActivity must reopen straight on Update meter with the photo loaded, which is
        // why the fragment in R.id.frame is cast without a menu click.
        Update_Meter update = (Update_Meter) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        int before = server.readings.size();
        choose(update, 0);
        update.submit.performClick();
        waitFor(() -> "Meter Updated".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(before, server.readings.size());
        Map<String, String> upload = server.uploads.get(0);
        assertEquals("1001", upload.get("meter_number"));
        assertEquals("0", upload.get("pres"));
        assertTrue(new File(upload.get("image")).length() > 0);
        // filePathForUpdate is emptied once the upload is done.
        assertEquals("", pref("filePathForUpdate").getString("filePathForUpdate", null));
    }

    @Test
    public void aUserWithNoMeterIsSentToMyMeters() throws Exception {
        // This email has no meters, so opening the camera from Update meter must ask for a meter
        // to be registered first.
        pref("email").edit().putString("email", "cara@example.com").commit();
        MainActivity main = myMeters();
        Update_Meter update = updateMeter(main);
        update.OpenCamera.performClick();
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Register a meter first", shadowOf(register).getTitle());
        // The negative button must lead to My meters.
        register.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForMyMeters(main);
    }

    /**
     * The app's way there: the registration token has come, then My meters, shown once its
     * meters have come.
     */
    private MainActivity myMeters() throws Exception {
        // The token is handed over before MainActivity opens, so it is stored before any reading
        // is uploaded.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        MainActivity main = openMain();
        waitForMyMeters(main);
        return main;
    }

    private static void waitForMyMeters(MainActivity main) throws Exception {
        // Idling runs the pending fragment transactions, so R.id.frame holds AccountFragment
        // before the swipe views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AccountFragment);
        final SwipeRefreshLayout water = (SwipeRefreshLayout) main.findViewById(R.id.swipe);
        final SwipeRefreshLayout electric = (SwipeRefreshLayout) main.findViewById(R.id.swipe2);
        waitFor(() -> !water.isRefreshing() && !electric.isRefreshing());
    }

    /**
     * The menu's "Update meter".
     */
    private static Update_Meter updateMeter(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // Idling commits the fragment replacement that the menu choice queued.
        shadowOf(main.getMainLooper()).idle();
        return (Update_Meter) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void typeAndChoose(final Update_Meter update, String reading, int meter) throws Exception {
        update.OpenCamera.performClick();
        // Item 2 of the source dialog is typing a reading. It shows the dialog held in
        // update.reading, whose EditText is filled and then confirmed with the negative button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) shadowOf(update.reading).getView()).setText(reading);
        update.reading.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reading: " + reading, update.prestv.getText().toString());
        choose(update, meter);
    }

    private static void choose(Update_Meter update, int meter) throws Exception {
        update.selectmeternumber.performClick();
        // The meter list is a support AlertDialog that shows after a load, hence the wait until it
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog meters = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The click passes a null view, so only the position picks the meter. The dialog is then
        // dismissed so the next choice opens a fresh one.
        meters.getListView().performItemClick(null, meter, meter);
        meters.dismiss();
    }
}
