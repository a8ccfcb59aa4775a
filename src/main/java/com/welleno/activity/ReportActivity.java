/*
 * Lets the user type a problem report, optionally attach a gallery picture, and post it as a
 * multipart request with the saved email and a text dump of device build details. Picking an image
 * stores its path under "filePathForReport" and its file name under "imageforReport". Sending runs
 * UploadFileToServer off the main thread, which shrinks a large image to fit 1000x1000 through
 * decodeFile and reads back a "status" value. The task writes that value into the shared status
 * field, and showAlert reads it once the task finishes. Cancel and the first back press both
 * return to MainActivity.
 */
package com.welleno.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

public class ReportActivity extends Activity {

    private static final String TAG = ReportActivity.class.getSimpleName();
    Button btnCancel,btnUpdate;
    EditText reportet;
    /**
     * Byte count of the whole multipart body, used by the upload task as the divisor for progress
     * percentages.
     */
    long totalSize = 0;
    /**
     * Written by the upload task on its background thread and read on the main thread by
     * showAlert, which decides success from this field only.
     */
    public String status;
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private String filePathProfile = null;
    private String filePathForReport=null;
    /**
     * True for two seconds after the first back press; see onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;
    private ProgressDialog pDialog;
    ImageView img_prof;
    /**
     * Device description built once in onCreate and sent unchanged with every report.
     */
    String specs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        btnCancel=(Button)findViewById(R.id.cancel);
        btnUpdate=(Button)findViewById(R.id.reportproblem);
        reportet=(EditText)findViewById(R.id.reportet);
        img_prof=(ImageView)findViewById(R.id.OpenCamera);
        final TextView meterno =(TextView)findViewById(R.id.meterno);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Tapping the picture opens the gallery picker, whose result arrives in onActivityResult.
        img_prof.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        final RelativeLayout contentView = (RelativeLayout)findViewById(R.id.relativeLayout);
        // Runs on every layout pass so that the picture and the meter label hide while the soft
        // keyboard takes space and come back when it closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d("", "keypadHeight = " + keypadHeight);

                // For example, a root height of 2000 and a visible bottom of 1200 give 800, which
                // is above 300 (15%), so both views are hidden.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    img_prof.setVisibility(View.GONE);
                    meterno.setVisibility(View.GONE);
                }
                else {
                    img_prof.setVisibility(View.VISIBLE);
                    meterno.setVisibility(View.VISIBLE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before returning to MainActivity, writes currentpage 0 and modify 1 into their
                // own preference files.
                SharedPreferences.Editor editor = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
                editor.putInt("currentpage", 0);
                editor.commit();
                SharedPreferences.Editor editDel= getSharedPreferences("modify", MODE_PRIVATE).edit();
                editDel.putInt("modify", 1);
                editDel.commit();
                Intent intent = new Intent(ReportActivity.this, MainActivity.class);
                startActivity(intent);
                ReportActivity.this.finish();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty report sends nothing and shows no message. Text made only of spaces is
                // not empty and is sent.
                if(!reportet.getText().toString().isEmpty()) {

                    new UploadFileToServer().execute();
                    // The toast appears as soon as the task is started, before any reply.
                    Toast.makeText(ReportActivity.this,"Sending report...",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clears the stored image path on each creation, so a picture picked in an earlier visit
        // is not attached unless it is picked again.
        SharedPreferences.Editor editFile= getSharedPreferences("filePathForReport", MODE_PRIVATE).edit();
        editFile.putString("filePathForReport", "");
        editFile.commit();

        // Sent as "phone_specs".
        specs="SERIAL: "+ Build.SERIAL +
                     "\n ==== MODEL: "+ Build.MODEL +
                     "\n ==== ID: "   + Build.ID +
                     "\n ====Manufacture: "+ Build.MANUFACTURER +
                     "\n ==== brand: "   + Build.BRAND +
                     "\n ==== type: "    +  Build.TYPE +
                     "\n ==== user: "   +    Build.USER    +
                     "\n ==== BASE: " +   Build.VERSION_CODES.BASE +
                     "\n ==== INCREMENTAL "  +  Build.VERSION.INCREMENTAL  +
                     "\n ==== SDK  "  +  Build.VERSION.SDK +
                     "\n ==== BOARD: "+  Build.BOARD +
                     "\n ==== BRAND "+Build.BRAND +
                     "\n ==== HOST "+ Build.HOST +
                     "\n ==== FINGERPRINT: "+ Build.FINGERPRINT+
                     "\n ==== Version Code: " + Build.VERSION.RELEASE;
        Log.e(TAG, "Specsss" + specs);

    }

    /**
     * No status (the request failed) or "not ok" shows the failure toast. Otherwise the stored
     * image name and path are cleared, and the picker shows the gallery icon again.
     */
    private void showAlert(String s) {
        // A null status covers both a network exception and a reply without a readable "status"
        // string.
        if(status == null || status.equals("not ok"))
        {
            Toast.makeText(ReportActivity.this,"Failed to update profile. Please check your internet connection.",Toast.LENGTH_LONG).show();

        }else{
            Toast.makeText(ReportActivity.this,"Report submitted.",Toast.LENGTH_LONG).show();
            // On success, clearing both the name and the path means the next report goes without a
            // picture unless a new one is picked.
            SharedPreferences.Editor editFile= getSharedPreferences("imageforReport", MODE_PRIVATE).edit();
            editFile.putString("imageforReport", "");
            editFile.commit();
            editFile= getSharedPreferences("filePathForReport", MODE_PRIVATE).edit();
            editFile.putString("filePathForReport", "");
            editFile.commit();
            Glide.with(this).load(R.drawable.gallery).thumbnail(0.5f).crossFade().placeholder(R.drawable.gallery).transform(new CircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_prof);

        }

    }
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

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            // Reset before each request so that a failed request leaves null rather than the
            // previous report's status.
            status = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(AppConfig.URL_REPORTMESSAGE);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // For example, 500 bytes written out of a totalSize of 2000 gives
                                // 25. onProgressUpdate ignores the value.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                SharedPreferences preferences = getSharedPreferences("filePathForReport", MODE_PRIVATE);
                // An empty string here means no picture was picked since onCreate or since the
                // last successful send.
                filePathForReport = preferences.getString("filePathForReport", "No name defined");
                // Runs even when no picture was picked. Any failure inside decodeFile falls back
                // to the path it was given.
                String toBeUpdated=decodeFile(filePathForReport,1000,1000);
                File sourceFile = new File(toBeUpdated);
                // The check uses the stored path, not the result of decodeFile, so the image part
                // is added only after a pick.
                if(!filePathForReport.isEmpty()) {
                    entity.addPart("image", new FileBody(sourceFile));

                }
                // Replaces the stored path with the scaled copy when one was written, so a later
                // send in this visit starts from that copy.
                SharedPreferences.Editor editFile= getSharedPreferences("filePathForReport", MODE_PRIVATE).edit();
                editFile.putString("filePathForReport", toBeUpdated);
                editFile.commit();
                preferences = getSharedPreferences("email", MODE_PRIVATE);
                String email=preferences.getString("email", "No name defined");
                // Extra parameters passed to the server
                entity.addPart("email", new StringBody(email));
                entity.addPart("report_message", new StringBody(reportet.getText().toString()));
                entity.addPart("phone_specs", new StringBody(specs));
                // Read after all parts are added and before the request runs, so progress is
                // measured against the full body.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                // A body that is not JSON or has no "status" string is only logged, which leaves
                // status null.
                if(r_entity!=null)
                {
                    try {
                        // Read the status field from the JSON response
                        String retSrc = EntityUtils.toString(r_entity);
                        JSONObject result = new JSONObject(retSrc);
                        status=result.getString("status");
                        Log.e(TAG, "Response" + result.toString());
                    } catch (Exception e) {
                        Log.e(TAG,e.toString());
                    }
                }
                // Both branches return the parsed status, so an HTTP error code with a valid
                // status body still counts by its status.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = status;
                } else {
                    responseString =status;
                }

            } catch (ClientProtocolException e) {
                // On these exceptions the result is the exception text, but status stays null, so
                // showAlert still shows the failure toast.
                responseString = e.toString();
                Log.e(TAG,"ClientProtocol"+e.toString());
            } catch (IOException e) {
                responseString = e.toString();
                Log.e(TAG,"IOException"+e.toString());
            }

            // Runs after both success and the two caught exceptions, releasing the client's
            // connections.
            httpclient.getConnectionManager().shutdown();
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);

            // showing the result to the user
            showAlert(result);

            super.onPostExecute(result);
        }

    }
    /**
     * Returns the path unchanged when the image already fits, for example 800x600 within
     * 1000x1000, or when decoding or writing the copy fails. Otherwise it writes a JPEG at quality
     * 100 into Pictures/"PULP Meter" and returns that new path.
     */
    private String decodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            // The size check is done on the decoded bitmap. For example, a 1200x900 result exceeds
            // the 1000 width and goes on to be scaled.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Store to tmp file

            File mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PULP Meter");
            if (!mFolder.exists()) {
                // mkdir creates only the last folder level. If it fails, the write below throws
                // and the original path is kept.
                mFolder.mkdir();
            }

            SharedPreferences preferences = getSharedPreferences("imageforReport", MODE_PRIVATE);
            // The file name is the picked image's own, from the "imageforReport" preference.
            String fileName=preferences.getString("imageforReport", "No name defined");
            // The copy takes the picked image's own file name, so picking two images with the same
            // name replaces the earlier copy.
            File f = new File(mFolder.getAbsolutePath(), fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // Always written as JPEG, whatever format or extension the picked file had.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                strMyImagePath = f.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) fos.close();
            }

            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        // Stays null when decoding, scaling or writing failed, and then the original path is used.
        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the picker's own request is handled, and a result with no data, such as a cancelled
        // pick, is ignored.
        if (requestCode == RESULT_LOAD_IMAGE && null != data) {
            Uri selectedImage = data.getData();

            // Asks the media store for the picture's file system path, which is stored for
            // decodeFile and the upload.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row. A pick without one, or without a file path, is ignored as a
            // cancelled one is.
            if (!cursor.moveToFirst() || cursor.getString(cursor.getColumnIndex(filePathColumn[0])) == null) {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            SharedPreferences.Editor editFile= getSharedPreferences("filePathForReport", MODE_PRIVATE).edit();
            editFile.putString("filePathForReport",imgDecodableString);
            filePathForReport=imgDecodableString;
            // The path is kept both in the field and in preferences. The upload reads the
            // preference value, not the field.
            editFile.commit();

            // File name of the picked image
            String lastOne=imgDecodableString.substring(imgDecodableString.lastIndexOf("/") + 1);
            getSharedPreferences("imageforReport", MODE_PRIVATE).edit().putString("imageforReport",lastOne).commit();
            cursor.close();

            // Shows the picked picture as a round thumbnail in place of the gallery icon.
            Glide.with(this).load(filePathForReport).thumbnail(0.5f).crossFade().placeholder(R.drawable.gallery).transform(new CircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_prof);
        }



    }
    @Override
    public void onBackPressed() {
        // Within two seconds of the first back press, the default back handling runs.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

        } else {
            // The first press opens MainActivity and finishes this screen without running the
            // default back handling.
            Intent intent = new Intent(ReportActivity.this, MainActivity.class);
            startActivity(intent);
            ReportActivity.this.finish();

            doubleBackToExitPressedOnce = true;

            // Clears the flag after 2000 ms, so a later press is again treated as a first press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }
}
