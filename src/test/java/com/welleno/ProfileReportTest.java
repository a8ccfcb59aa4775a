/*
 * Exercises the profile editor, the problem report and the support mail under Robolectric, with
 * the test itself playing the camera and gallery apps. takePhoto writes a bitmap to the URI a
 * capture intent names and returns RESULT_OK. pick registers a one-row cursor on the content
 * resolver for a made-up gallery URI, so the app can look up a file path from it. The tests click
 * the screens' buttons, wait for their toasts and read what the server stored in its users and
 * reports. writePicture makes JPEGs of chosen sizes, so the scaling of sent copies can be measured
 * by decoded width.
 */
package com.welleno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.welleno.activity.CameraActivityForProfile;
import com.welleno.activity.ModifyActivity;
import com.welleno.activity.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, a problem report, a support email.
 */
public class ProfileReportTest extends AppTest {

    @Test
    public void profileWithCameraPhotoReachesTheServer() throws Exception {
        // Setting up the activity already starts the capture intent, so the next started activity
        // is read straight after setup().
        CameraActivityForProfile camera = Robolectric.buildActivity(CameraActivityForProfile.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Once the photo arrives, the camera screen must hand over to ModifyActivity and set
        // profilepicupdated to "1". That is why the update below carries a picture without one
        // being picked.
        takePhoto(camera, capture);
        assertEquals(ModifyActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", pref("profilepicupdated").getString("profilepicupdated", null));

        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.name)).setText("Ana Cruz");
        ((EditText) modify.findViewById(R.id.contact)).setText("999");
        modify.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> ana = server.users.get(ANA);
        assertEquals("Ana Cruz", ana.get("name"));
        assertEquals("999", ana.get("contact"));
        // profpic holds the path of the file the server received. A non-empty file shows the photo
        // itself was uploaded, not just named.
        assertTrue(new File(ana.get("profpic")).length() > 0);
    }

    @Test
    public void profileWithAGalleryPhotoReachesTheServer() throws Exception {
        File photo = new File(app.getCacheDir(), "me.jpg");
        writePicture(photo, 1600, 1200);
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        // The first pick has no file path and the second has a real one. A path-less pick must not
        // stop the later pick from being used, since only the second can supply the uploaded file.
        for (Uri picked : new Uri[] {pickWithoutPath(), pick(photo)}) {
            modify.findViewById(R.id.imageView).performClick();
            // Item 1 of the image-source dialog is the gallery. Choosing it starts the picker
            // intent that receiveResult then answers.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        }
        modify.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(server.users.get(ANA).get("profpic")).length() > 0);
    }

    @Test
    public void profileOfAnUnknownEmailOrUnsentAfterASuccessFails() throws Exception {
        // There is no server user for this email, so the update must end in the failure toast.
        pref("email").edit().putString("email", "nobody@example.com").commit();
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        modify.findViewById(R.id.btnUpdate).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while no
        // toast has been shown yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to update profile"));

        // Back on ANA the update succeeds. Stopping the server afterwards checks that a later
        // failure still shows the failure toast rather than the earlier success.
        pref("email").edit().putString("email", ANA).commit();
        modify.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        modify.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to update profile"));
    }

    @Test
    public void reportCarriesTheDeviceAndAnEmptyOneSendsNothing() throws Exception {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.reportproblem).performClick();
        // No toast at all: with the message box empty, the click sends nothing and shows nothing.
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.reportet)).setText("The meter glass is broken");
        report.findViewById(R.id.reportproblem).performClick();
        waitFor(() -> "Report submitted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.reports.size());
        Map<String, String> sent = server.reports.get(0);
        assertEquals(ANA, sent.get("email"));
        assertEquals("The meter glass is broken", sent.get("report_message"));
        // Only the MODEL line of phone_specs is checked, against the Build value Robolectric
        // reports.
        assertTrue(sent.get("phone_specs").contains("MODEL: " + android.os.Build.MODEL));
        // There is no image key because no picture was attached.
        assertNull(sent.get("image"));
    }

    @Test
    public void aReportThatWasNotSentSaysSo() throws Exception {
        server.stop();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.reportet)).setText("No water since noon");
        report.findViewById(R.id.reportproblem).performClick();
        // The server is down before the screen opens, so the submit must end in a toast starting
        // "Failed".
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed"));
    }

    @Test
    public void reportWithAGalleryPictureSendsItsScaledCopy() throws Exception {
        File photo = new File(app.getCacheDir(), "broken.jpg");
        writePicture(photo, 2000, 1000);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        for (Uri picked : new Uri[] {pickWithoutPath(), pick(photo)}) {
            // Here OpenCamera goes straight to the picker with no source dialog, unlike the
            // profile's image view.
            report.findViewById(R.id.OpenCamera).performClick();
            shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        }
        ((EditText) report.findViewById(R.id.reportet)).setText("Leaking pipe");
        report.findViewById(R.id.reportproblem).performClick();
        waitFor(() -> "Report submitted.".equals(ShadowToast.getTextOfLatestToast()));
        File sent = new File(server.reports.get(0).get("image"));
        // The sent file is a new copy whose name ends with a prefix joined to the picked name.
        assertTrue(sent.getName().endsWith("-broken.jpg"));
        // For this 2000 by 1000 picture the sent copy is 1000 wide.
        assertEquals(1000, BitmapFactory.decodeFile(sent.getPath()).getWidth());
    }

    @Test
    public void picturesWhoseScaledCopyCannotBeWrittenAreSentWhole() throws Exception {
        // A plain file takes the name of the copies' folder in Pictures, so no scaled copy can be
        // written there. The report and the profile must then send the original picture.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        assertTrue(new File(pictures, "PULP Meter").createNewFile()); // a file where the copies' folder goes
        File photo = new File(app.getCacheDir(), "large.jpg");
        writePicture(photo, 2000, 1000);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.OpenCamera).performClick();
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pick(photo)));
        ((EditText) report.findViewById(R.id.reportet)).setText("Leaking pipe");
        report.findViewById(R.id.reportproblem).performClick();
        waitFor(() -> "Report submitted.".equals(ShadowToast.getTextOfLatestToast()));
        // The width is 2000, so the original was sent unscaled.
        assertEquals(2000, BitmapFactory.decodeFile(server.reports.get(0).get("image")).getWidth());

        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
        modify.findViewById(R.id.imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pick(photo)));
        modify.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2000, BitmapFactory.decodeFile(server.users.get(ANA).get("profpic")).getWidth());
        // The profile falls back the same way, and filePathProfile keeps the picked file's own
        // path.
        assertEquals(photo.getPath(), pref("filePathProfile").getString("filePathProfile", null));
    }

    @Test
    public void supportMailCarriesTheMeterNumber() {
        // Holder_Meter_no supplies the number that must appear in both the subject and the body.
        pref("Holder_Meter_no").edit().putString("Holder_Meter_no", "1001").commit();
        WriteMessageActivity write = Robolectric.buildActivity(WriteMessageActivity.class).setup().get();
        write.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(write).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so the one with the subject and body is the
        // chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Issue with #1001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Meter Number: 1001\nRegistered Email: " + ANA));
        assertEquals("support@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a JPEG at quality 90. Only its pixel size
     * matters to the tests.
     */
    static void writePicture(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static Uri pick(File picture) {
        // The file name becomes the URI's last segment and the file path becomes the cursor's
        // value.
        return pick(picture.getName(), picture.getPath());
    }

    /**
     * A gallery whose picked picture has no file path.
     */
    static Uri pickWithoutPath() {
        // A null path makes the cursor's getString return null, as for a gallery entry with no
        // file behind it.
        return pick("elsewhere", null);
    }

    /**
     * The gallery's part: the picked picture's address, whose one row holds the file's path.
     */
    private static Uri pick(String name, final String path) {
        Uri picked = Uri.parse("content://gallery.example/images/" + name);
        // The shadow resolver answers queries on this URI with the cursor. moveToFirst always
        // succeeds and every column name maps to index 0. getString returns path for any column,
        // so the app's path lookup gets path from the first row.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            @Override
            public void close() {
            }
        });
        return picked;
    }

    /**
     * The camera app's part: a picture written where the capture intent asks, then the result.
     */
    static void takePhoto(Activity camera, Intent capture) throws Exception {
        // The capture intent must carry EXTRA_OUTPUT. The picture is written through the content
        // resolver to that URI before the result is delivered, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent, because the photo is already at the output URI.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
