/*
 * Lets the user edit a profile's name, address and contact and pick a profile photo, then posts
 * the profile to the server. onCreate fills the fields from SharedPreferences, and a gallery pick
 * returns through onActivityResult, which records the photo path, its file name and an updated
 * flag in preferences. Update writes the fields to preferences and starts UploadFileToServer,
 * whose background work reads everything back from preferences rather than from the views. It
 * scales the photo with decodeFile when the flag is set, sends a multipart POST, and stores the
 * server's status in the shared status field, which onPostExecute hands to showAlert on the UI
 * thread.
 */
package com.welleno.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welleno.AndroidMultiPartEntity;
import com.welleno.CircleTransform;
import com.welleno.MainActivity;
import com.welleno.R;
import com.welleno.ScalingUtilities;
import com.welleno.app.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each preference lives in its own file, named after its key, so every read and write below opens
 * the file with the same name as the key.
 */
public class ModifyActivity extends Activity{
    private static final String TAG = ModifyActivity.class.getSimpleName();
    Button btnUpdate, btnCancel;
    TextView textView;
    String Fname,mycontact,myadd;
    EditText name,address,contact;
    ImageView img_prof;
    /**
     * Built once in onCreate and reused on each photo tap; setTitle and setItems overwrite the
     * previous values before every show().
     */
    AlertDialog.Builder builders;

    private ProgressDialog pDialog;
    /**
     * Byte length of the multipart body, set just before the request runs; the progress listener
     * divides by it.
     */
    long totalSize=0;
    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Holds the chosen photo path, mirroring the "filePathProfile" preference so the Glide load
     * and the upload can use it.
     */
    private String filePathProfile = null;

    CharSequence [] photoOptions ={"Take a photo", "Select from gallery"};
    /**
     * Written on the background thread by uploadFile and read on the UI thread by showAlert after
     * the task ends.
     */
    public String status;

    /**
     * Wires the photo chooser, loads the saved photo and text, and hooks the keyboard detector and
     * both buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyprofile);

        btnCancel=(Button) findViewById(R.id.btnCancel);
        btnUpdate=(Button) findViewById(R.id.btnUpdate);
        name=(EditText)findViewById(R.id.name);
        address=(EditText)findViewById(R.id.address);
        contact=(EditText)findViewById(R.id.contact);
        img_prof=(ImageView)findViewById(R.id.imageView);
        textView=(TextView) findViewById(R.id.textView);

        // A holo light themed dialog builder that shows the two photo options.
        builders=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        pDialog = new ProgressDialog(ModifyActivity.this);
        pDialog.setCancelable(false);


        // Tapping the photo offers the camera or the gallery.
        img_prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builders.setTitle("Change Profile Photo");
                builders.setItems(photoOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        switch (which) {
                            case 0:
                                // Opens the camera screen and finishes this one, so text typed
                                // into the fields but not yet saved by Update is not kept.
                                Intent myIntent = new Intent(ModifyActivity.this, CameraActivityForProfile.class);
                                ModifyActivity.this.startActivity(myIntent);
                                ModifyActivity.this.finish();
                                break;

                            case 1: //SELECT FROM GALLERY
                                Intent i = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The picked image comes back in onActivityResult with this
                                // request code.
                                startActivityForResult(i, RESULT_LOAD_IMAGE);
                                break;
                        }
                    }
                });

                builders.show();
            }
        });

        // Shows the last stored photo path, circle-cropped, with the default picture as
        // placeholder while it loads.
        SharedPreferences prefforprofilepic = getSharedPreferences("filePathProfile", MODE_PRIVATE);
        String image2 = prefforprofilepic.getString("filePathProfile","No name defined");

        Glide.with(this).load(image2)
                .thumbnail(0.5f)
                .crossFade()
                .placeholder(R.drawable.profilepic)
                .transform(new CircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_prof);


            final RelativeLayout contentView = (RelativeLayout)findViewById(R.id.sssmod);
        // Runs on every layout pass and hides the photo and its label while the soft keyboard
        // takes up space, leaving room for the fields.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        Log.d("", "keypadHeight = " + keypadHeight);

                        // Example: a root height of 1920 gives a threshold of 288, so a
                        // keypadHeight of 800 hides the views, while a keypadHeight of 100 from
                        // navigation buttons keeps them shown.
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            img_prof.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                        }
                        else {
                            // keyboard is closed

                            img_prof.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });


      //loading

            SharedPreferences preffullname = getSharedPreferences("fullname", MODE_PRIVATE);
            // "No name defined" is the default when the key was never saved; it is treated like an
            // empty value and shows a blank field rather than the placeholder text.
            Fname = preffullname.getString("fullname","No name defined");

            SharedPreferences prefaddress = getSharedPreferences("address", MODE_PRIVATE);
            myadd = prefaddress.getString("address","No name defined");

            SharedPreferences prefcontact = getSharedPreferences("contact", MODE_PRIVATE);
            mycontact = prefcontact.getString("contact","No name defined");



        if (!(Fname.equals("") || Fname.equals("No name defined"))) {
            name.setText(Fname);
        } else {
            name.setText("");
        }

        if (!(myadd.equals("") || myadd.equals("No name defined"))) {
            address.setText(myadd);
        } else {
            address.setText("");
        }

        if (!(mycontact.equals("") || mycontact.equals("No name defined"))) {
            contact.setText(mycontact);
        } else {
            contact.setText("");
        }



        // Cancel stores currentpage 0 and modify 1, then returns to MainActivity without saving
        // the edits.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor0 = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
                editor0.putInt("currentpage", 0);
                editor0.commit();

                SharedPreferences.Editor editor3 = getSharedPreferences("modify", MODE_PRIVATE).edit();
                editor3.putInt("modify", 1);
                editor3.commit();

                Intent intent = new Intent(ModifyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });



       // The fields are committed first because uploadFile reads fullname and contact from
       // preferences, not from the views; address is stored locally but is not among the uploaded
       // parts.
       btnUpdate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               SharedPreferences.Editor editor = getSharedPreferences("fullname", MODE_PRIVATE).edit();
               editor.putString("fullname", name.getText().toString());
               editor.commit();

               SharedPreferences.Editor editor2 = getSharedPreferences("address", MODE_PRIVATE).edit();
               editor2.putString("address", address.getText().toString());
               editor2.commit();

               SharedPreferences.Editor editor3 = getSharedPreferences("contact", MODE_PRIVATE).edit();
               editor3.putString("contact", contact.getText().toString());
               editor3.commit();


           // Runs in the background, and its result reaches showAlert through onPostExecute.
           new UploadFileToServer().execute();

             Toast.makeText(ModifyActivity.this, "Uploading photo...", Toast.LENGTH_LONG).show();
           }
       });
    }






    /**
     * The message argument is not consulted; the outcome comes only from status, which the
     * background upload sets from the server's JSON "status". Any status other than "not ok",
     * even an unexpected one, is shown as success.
     */
    private void showAlert(String message) {

            // no status is received when the request itself failed
            if (status == null || status.equals("not ok")) {
                Toast.makeText(ModifyActivity.this, "Failed to update profile. Please check your internet connection.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ModifyActivity.this, "Updated.", Toast.LENGTH_LONG).show();
            }
    }




    /**
     * Returns a path to an image that fits within DESIREDWIDTH by DESIREDHEIGHT. An image that
     * already fits comes back as its own path. A larger one is scaled with FIT, written as a JPEG
     * at quality 100 into a subfolder of the public Pictures directory, and that new path is
     * returned. Any failure along the way also yields the original path.
     */
    private String decodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            // Example: with a 1000 by 1000 bound, a 4000 by 3000 decode is scaled down, while an
            // 800 by 600 one is recycled and its path returned unchanged.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Store the scaled image in the pictures folder

            File mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PULP Meter");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            // The output file name is the photo's own, from the "imageforprofile" preference.
            SharedPreferences prefs = getSharedPreferences("imageforprofile", MODE_PRIVATE);
            String s = prefs.getString("imageforprofile", "No name defined");//"No name defined" is the default value.

            // Because the name is the picked file's own name, re-scaling the same photo overwrites
            // the earlier copy in this folder.
            File f = new File(mFolder.getAbsolutePath(), s);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                strMyImagePath = f.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again in finally covers the case where compress or flush threw before
                // the close in the try.
                if (fos != null) fos.close();
            }

            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        // Still null when writing failed, so the caller falls back to the unscaled source file.
        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }


    /**
     * Handles only the gallery pick; a cancelled pick arrives with null data and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // The file path comes from the MediaStore DATA column of the first row. A pick without
            // one, or without a path in it, is ignored as a cancelled one is.
            if (!cursor.moveToFirst() || cursor.getString(cursor.getColumnIndex(filePathColumn[0])) == null) {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
             String picturePath = cursor.getString(columnIndex);

            // Committed before the upload so uploadFile, which reads this key, sees the new photo.
            SharedPreferences.Editor editor = getSharedPreferences("filePathProfile", MODE_PRIVATE).edit();
            editor.putString("filePathProfile", picturePath);
            filePathProfile=picturePath;
            editor.commit();

            // Example: "/storage/emulated/0/DCIM/a.jpg" yields "a.jpg"; a path with no slash gives
            // lastIndexOf -1, so substring(0) keeps the whole string.
            String fileName=picturePath.substring(picturePath.lastIndexOf("/")+1);

            SharedPreferences.Editor editor_image = getSharedPreferences("imageforprofile", MODE_PRIVATE).edit();
            editor_image.putString("imageforprofile", fileName);
            editor_image.commit();
            // The flag "1" tells uploadFile to attach the photo; without it only the text parts
            // are sent.
            editor_image = getSharedPreferences("profilepicupdated", MODE_PRIVATE).edit();
            editor_image.putString("profilepicupdated", "1");
            editor_image.commit();

           cursor.close();

            Glide.with(this).load(filePathProfile)
                    .thumbnail(0.5f)
                    .crossFade()
                    .placeholder(R.drawable.profilepic)
                    .transform(new CircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_prof);

        }

    }

    /**
     * Set for 2000 ms after a back press so a second press within that window reaches the default
     * back handling.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The first press opens MainActivity and finishes this screen, and a further press within two
     * seconds is passed to super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {


            Intent intent = new Intent(ModifyActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }


    /**
     * Uploading the file to server
     * */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Builds a multipart POST from preferences, sends it, and returns the parsed status, or
         * the exception text if the request fails.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            // Cleared so a status left from an earlier upload cannot be reported for this one.
            status = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(AppConfig.URL_UPDATEPROFILE);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Example: 500 of 2000 bytes sent gives (500 / 2000.0) * 100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });



                SharedPreferences prefpicupdated = getSharedPreferences("profilepicupdated", MODE_PRIVATE);
                String picupdated = prefpicupdated.getString("profilepicupdated", "No name defined");

                // Only a photo picked through onActivityResult sets this flag to "1", so other
                // updates carry no profpic part.
                if (picupdated.equals("1")) {



                    SharedPreferences pref22 = getSharedPreferences("filePathProfile", MODE_PRIVATE);
                    filePathProfile = pref22.getString("filePathProfile", "No name defined");

                    // Scales the stored photo to at most 1000 by 1000 and saves the resulting path
                    // back to the preference, so a later upload gets the scaled copy, which
                    // already fits and is returned unchanged by decodeFile.
                    String scaledPath = decodeFile(filePathProfile, 1000, 1000);


                    SharedPreferences.Editor editor222 = getSharedPreferences("filePathProfile", MODE_PRIVATE).edit();
                    editor222.putString("filePathProfile", scaledPath);
                    editor222.commit();

                    File sourceFile = new File(scaledPath);
                    entity.addPart("profpic", new FileBody(sourceFile));
                }
                SharedPreferences prefemail = getSharedPreferences("email", MODE_PRIVATE);
                String email2 = prefemail.getString("email", "No name defined");

                entity.addPart("email", new StringBody(email2));

                SharedPreferences preffullname = getSharedPreferences("fullname", MODE_PRIVATE);
                String fullname = preffullname.getString("fullname", "No name defined");

                entity.addPart("fname", new StringBody(fullname));

                SharedPreferences prefcontact = getSharedPreferences("contact", MODE_PRIVATE);
                String contact = prefcontact.getString("contact", "No name defined");

                entity.addPart("contact", new StringBody(contact));

                // Set after all parts are added, so the progress percentages use the full body
                // size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                if (r_entity != null) {
                    try {
                        String retSrc = EntityUtils.toString(r_entity);

                        // parsing JSON
                        JSONObject result = new JSONObject(retSrc);
                        // status, reset before each send, stays null when the body is missing, is
                        // not JSON or has no "status" key, and showAlert then reports failure.
                        // AsyncTask makes this write visible to onPostExecute.
                        status = result.getString("status");
                        Log.e(TAG, "Response" + result.toString());

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }


                // The HTTP status code does not change the result: both branches return status, so
                // a non-200 reply with a readable status is judged by that status alone.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response

                    responseString = status;

                } else {
                    responseString = status;
                }

            } catch (ClientProtocolException e) {
                 responseString = e.toString();
                Log.e(TAG, "ClientProtocol" + e.toString());
            } catch (IOException e) {
                 responseString = e.toString();
                Log.e(TAG, "IOException" + e.toString());
            }

            // Shuts down the client's connection manager on the normal and exception paths alike,
            // releasing its connections.
            httpclient.getConnectionManager().shutdown();
            return responseString ;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);

            showAlert(result);

            super.onPostExecute(result);
        }

    }
}
