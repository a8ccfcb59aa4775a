/*
 * Lets a user submit a meter update, either a photo of a chosen meter (taken in a camera activity
 * or picked from the gallery) or a typed reading, and uploads it as a multipart POST. Most state
 * passes through SharedPreferences rather than fields: "loadimageForUpdate" marks an update as
 * ready, "filePathForUpdate" and "image" hold the picked file's path and name, "fetch", "meters"
 * and "numberofmeters" record the meter-list fetch, and "metersdata" maps each meter number to the
 * day it was last updated. The expected order is to add a photo or reading, then choose a meter
 * (the first tap runs fetchMeters, whose response taps the selector again), then submit. Submit
 * checks connectivity, the once-a-day limit and the registration date, then runs
 * UploadFileToServer, whose onPostExecute calls showAlert to record the outcome and reset the
 * screen. A one-second timer keeps resetting the image and meter label while the "currentpage"
 * preference is not 1.
 */
package com.welleno;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welleno.activity.CameraActivityForUpdate;
import com.welleno.app.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment screen for one meter update. Its fields hold the views, three parallel adapters and the
 * choices carried between dialogs and the upload task.
 */
public class Update_Meter extends Fragment {
    private static final String TAG = Update_Meter.class.getSimpleName();
    /**
     * Ends with "?" so fetchMeters can append the query parameters directly.
     */
    private String URL_GET_METERS = "https://service.example/web-mobile/public/mobile/api/get-meters?";
    View rootView;
    ImageView OpenCamera;
    TextView prestv;
    Button selectmeternumber, submit;
    String date;
    AlertDialog.Builder builderSingle;
    TextView meterno;
    /**
     * The three adapters are filled together in fetchMeters, so one index refers to the same meter
     * in each: the display label here, the meter number in arrayAdapter2 and the registration date
     * in arrayAdapter3.
     */
    ArrayAdapter<String> arrayAdapter;
    ArrayAdapter<String> arrayAdapter2;
    ArrayAdapter<String> arrayAdapter3;
    String checker;
    int flagforimages = 0;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    String chosenmeter;
    /**
     * The order matters: positions 0, 1 and 2 are the cases of the switch in the photo options
     * dialog.
     */
    CharSequence[] photoOptions = {"Take a photo", "Select from gallery", "Update meter manually"};
    android.app.AlertDialog.Builder builders;
    private ProgressDialog pDialog;
    long totalSize = 0;
    /**
     * Starts true and is set back to true at the start of every upload, so only a server reply
     * whose "errors" field parses as false leads showAlert down its success path.
     */
    public Boolean errors = true;
    private String filePathForUpdate = null;
    String chosendate;
    /**
     * "0" means a photo upload. A manual reading replaces it with the typed digits, and a gallery
     * pick sets it back to "0". uploadFile attaches the image only while it equals "0" and always
     * sends it as the "pres" part.
     */
    String pres = "0";
    private String is_new;
    android.app.AlertDialog reading;
    /**
     * Counts every meter added to the adapters during this fragment's life and is written to the
     * "meters" preference after each one.
     */
    int meterCount = 0;
    /**
     * Created in callAsynchronousTask from onCreateView and cancelled in onDestroyView.
     */
    private Timer timer;

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and dialog builders are created once per view and are reused by the click
        // listeners below.
        rootView = inflater.inflate(R.layout.activity_updatemeter, container, false);
        builderSingle = new AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        OpenCamera = (ImageView) rootView.findViewById(R.id.OpenCamera);
        prestv = (TextView) rootView.findViewById(R.id.pres);
        submit = (Button) rootView.findViewById(R.id.submit);
        meterno = (TextView) rootView.findViewById(R.id.meterno);
        arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter3 = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice);
        builders = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Starts the per-second reset timer as soon as the view is built.
        callAsynchronousTask();

        // Today's date in the default locale's format. It is compared with the values stored in
        // "metersdata" and with the reformatted registration date, so all of them must come from
        // the same DateFormat.getDateInstance() formatting.
        date = DateFormat.getDateInstance().format(new Date());
        OpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "numberofmeters" is set to 1 by fetchMeters once any meter has been read. Until
                // then, the camera button shows the register-a-meter prompt instead of the photo
                // options.
                SharedPreferences prefsnumber = getActivity().getSharedPreferences(
                        "numberofmeters", Context.MODE_PRIVATE);
                int numberofmeters = prefsnumber.getInt("numberofmeters", 0);
                builders.setTitle("ADD A PHOTO OF THE METER");
                if (numberofmeters > 0) {
                    builders.setItems(photoOptions, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {

                                // The camera path hands over to its own activity and finishes the
                                // host activity, so this fragment does not receive the captured
                                // photo directly.
                                case 0: {
                                    Intent myIntent = new Intent(getActivity(), CameraActivityForUpdate.class);
                                    startActivity(myIntent);
                                    getActivity().finish();
                                    break;
                                }

                                // The picked image comes back through onActivityResult under
                                // RESULT_LOAD_IMAGE.
                                case 1: {
                                    Intent i = new Intent(
                                            Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                                    flagforimages = 0;
                                    break;
                                }

                                // Builds an in-code numeric-only field for a manual reading, shown
                                // in a dialog that cannot be dismissed by tapping outside.
                                case 2: {
                                    final EditText txtUrl = new EditText(getContext());
                                    txtUrl.setHint("(ENTER THE METER READING HERE)");
                                    txtUrl.setTextSize(13);
                                    txtUrl.setAllCaps(true);
                                    txtUrl.setTextColor(ContextCompat.getColor(getContext(), R.color.gree));
                                    txtUrl.setHintTextColor(ContextCompat.getColor(getContext(), R.color.gree));
                                    txtUrl.setGravity(Gravity.CENTER);
                                    txtUrl.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    final TextView msg = new TextView(getContext());
                                    msg.setText("(Tap on 'SUPPORT' for analog meter users.)");
                                    // CANCEL sits in the positive slot and only closes the dialog.
                                    // UPDATE, in the negative slot, stores the reading, and
                                    // SUPPORT opens the help page.
                                    reading = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                            .setTitle("UPDATE METER MANUALLY")
                                            .setMessage("Please enter the latest reading of your meter to update.\n" + msg.getText().toString())
                                            .setView(txtUrl)
                                            .setCancelable(false)
                                            .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                                                @SuppressLint("SetTextI18n")
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                                            .setNegativeButton("UPDATE", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The typed text replaces pres, so the upload sends
                                                    // this reading and skips the image part. The label
                                                    // is shown only for a non-empty entry, but the
                                                    // camera button is hidden either way.
                                                    pres = txtUrl.getText().toString();
                                                    if (!pres.isEmpty()) {
                                                        prestv.setVisibility(View.VISIBLE);
                                                    }
                                                    prestv.setText("Reading: " + pres);
                                                    OpenCamera.setVisibility(View.GONE);
                                                    // Writing "1" marks an update as ready, which both
                                                    // the meter selector and submit require before they
                                                    // do anything.
                                                    SharedPreferences.Editor editorload = getActivity().getSharedPreferences(
                                                            "loadimageForUpdate", Context.MODE_PRIVATE).edit();
                                                    editorload.putString("loadimageForUpdate", "1");
                                                    editorload.commit();
                                                }
                                            }).setNeutralButton("SUPPORT", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Opens the analog-meter help page in whatever app
                                                    // handles web links.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.service.example/faq/?toggle=read-electric#readAnalogMeter")));
                                                }
                                            })
                                            .create();
                                    reading.show();
                                    break;
                                }
                            }
                        }
                    });
                    builders.show();
                } else {
                    // Shown when no meter has been fetched yet. REGISTER A METER only writes 0 to
                    // "currentpage", the same preference the reset timer reads.
                    android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    bld.setTitle("Register a meter first");
                    bld.setMessage("Looks like you haven't registered a meter yet. Register a water or electricity meter before updating.");
                    bld.setNegativeButton("REGISTER A METER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                    "currentpage", Context.MODE_PRIVATE).edit();
                            editor.putInt("currentpage", 0);
                            editor.commit();
                        }
                    });
                    bld.setPositiveButton("CLOSE", null);
                    bld.create().show();
                }
            }
        });

        // Tapping the reading label drops the typed reading from view, shows the camera button
        // again and reopens the photo options.
        prestv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenCamera.setVisibility(View.VISIBLE);
                prestv.setVisibility(View.GONE);
                OpenCamera.performClick();
            }
        });
        // Hidden until a non-empty manual reading is entered.
        prestv.setVisibility(View.GONE);

        // A single non-cancellable progress dialog, shared by the meter fetch and the upload
        // through showDialog and hideDialog.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        builderSingle.setTitle("SELECT A METER TO UPDATE");
        selectmeternumber = (Button) rootView.findViewById(R.id.selectmeternumber);
        selectmeternumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefsq = getActivity().getSharedPreferences(
                        "loadimageForUpdate", Context.MODE_PRIVATE);
                String sloadimage2 = prefsq.getString("loadimageForUpdate", "No name defined");

                SharedPreferences prefsnumber = getActivity().getSharedPreferences(
                        "numberofmeters", Context.MODE_PRIVATE);
                int numberofmeters = prefsnumber.getInt("numberofmeters", 0);
                // The selector does nothing until a photo or reading is ready.
                if (sloadimage2.equals("1")) {
                    SharedPreferences prefsfetch = getActivity().getSharedPreferences(
                            "fetch", Context.MODE_PRIVATE);
                    int fetched = prefsfetch.getInt("fetch", 0);
                    // While "fetch" is 0 the meter list is loaded from the server. The response
                    // handler sets "fetch" to 1 and taps this button again, so the list dialog
                    // opens once the data has arrived.
                    if (fetched == 0) {
                        fetchMeters();
                    } else {
                        if (numberofmeters > 0) {
                            SharedPreferences w = getActivity().getSharedPreferences("meters", Context.MODE_PRIVATE);
                            int meters = w.getInt("meters", 0);
                            // "meters" holds the count from earlier fetches. Zero means the server
                            // returned no meters, so "fetch" goes back to 0 and the next tap asks
                            // the server again.
                            if (meters > 0) {
                                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same position picks the label, the meter number and
                                        // the registration date from the three parallel adapters.
                                        String strName = arrayAdapter.getItem(which);
                                        chosenmeter = arrayAdapter2.getItem(which);
                                        chosendate = arrayAdapter3.getItem(which);
                                        SharedPreferences.Editor editord = getActivity().getSharedPreferences(
                                                "chosendate", Context.MODE_PRIVATE).edit();
                                        // The registration date is stored because submit reads it
                                        // from preferences rather than from the field.
                                        editord.putString("chosendate", chosendate);
                                        editord.commit();
                                        meterno.setText(strName);
                                    }
                                });
                                builderSingle.show();
                            } else {
                                Toast.makeText(getActivity(), "Failed to fetch data...", Toast.LENGTH_LONG).show();
                                SharedPreferences.Editor editorfetch = getActivity().getSharedPreferences(
                                        "fetch", Context.MODE_PRIVATE).edit();
                                editorfetch.putInt("fetch", 0);
                                editorfetch.commit();
                            }
                        } else {
                            android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            bld.setTitle("Register a meter first");
                            bld.setMessage("Looks like you haven't registered a meter yet. Register a water or electricity meter before updating.");
                            bld.setNegativeButton("REGISTER A METER", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                            "currentpage", Context.MODE_PRIVATE).edit();
                                    editor.putInt("currentpage", 0);
                                    editor.commit();
                                }
                            });
                            bld.setPositiveButton("CLOSE", null);
                            bld.create().show();
                        }
                    }
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefsq = getActivity().getSharedPreferences(
                        "loadimageForUpdate", Context.MODE_PRIVATE);
                String sloadimage2 = prefsq.getString("loadimageForUpdate", "No name defined");
                // Connectivity is checked before anything else, so offline taps only show the
                // warning.
                boolean isConnectedStartrecording = isConnectingToInternet(getActivity());
                if (!isConnectedStartrecording) {
                    android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    bld.setTitle("Connect to the Internet");
                    bld.setMessage("It seems you are not online. PULP Meter requires an internet connection.");
                    bld.setNeutralButton("CLOSE", null);
                    bld.create().show();
                } else {
                    // Submit is ignored until a photo or manual reading is ready.
                    if (sloadimage2.equals("1")) {
                        // "Meter" is the placeholder that showAlert and the timer restore, so an
                        // unchanged label means no meter has been chosen.
                        if (!meterno.getText().toString().equals("Meter")) {
                            SharedPreferences prefsdata = getActivity().getSharedPreferences(
                                    "metersdata", Context.MODE_PRIVATE);
                            // "metersdata" maps a meter number to the date showAlert stored after
                            // its last successful update. If that equals today, the once-a-day
                            // message is shown instead of uploading.
                            checker = prefsdata.getString(chosenmeter, "No name defined");
                            if(checker.equals(date)){
                                android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                bld.setMessage("Meter update is limited to once a day only per registered meter.");
                                bld.setNeutralButton("OK", null);
                                bld.create().show();
                            } else {
                                SharedPreferences prefsdate = getActivity().getSharedPreferences(
                                        "chosendate", Context.MODE_PRIVATE);
                                String chosendated = prefsdate.getString("chosendate", "No name defined");

                                // Reorder the registration date parts into yyyy-MM-dd before formatting
                                String[] s = chosendated.split("-");
                                String regdate = null;
                                try {
                                    // With the stored value split on "-" into parts a, b and c,
                                    // the string c-a-b is parsed as yyyy-MM-dd. The stored value
                                    // is therefore read as month, day, year, and then formatted
                                    // the same way as date so the two can be compared.
                                    regdate = DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(s[2] + "-" + s[0] + "-" + s[1]));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A meter registered today cannot be updated. Any other day starts
                                // the background upload, shows the progress dialog and sets
                                // "flagfornew" to "1", which showAlert later changes to "2" on
                                // success.
                                if (!regdate.equals(date)) {
                                    new UploadFileToServer().execute();
                                    pDialog.setMessage("Uploading photo ...");
                                    showDialog();
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                            "flagfornew", Context.MODE_PRIVATE).edit();
                                    editor.putString("flagfornew", "1");
                                    editor.commit();
                                } else {
                                    android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    bld.setMessage("It seems you're trying to update a newly registered meter. Please wait at least 24 hours before updating");
                                    bld.setNeutralButton("OK", null);
                                    bld.create().show();
                                }
                            }
                        } else {
                            android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            bld.setTitle("Select a meter to update first");
                            bld.setMessage("Looks like you haven't selected a meter to update yet. Do this before tapping \"Update Meter\".");
                            bld.setNeutralButton("SELECT METER", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectmeternumber.performClick();
                                }
                            });
                            bld.setPositiveButton("CLOSE", null);
                            bld.create().show();
                        }
                    }
                }
            }
        });

        // When a view is recreated while an update is still ready, the stored photo path is loaded
        // back into the camera button as a circular thumbnail.
        SharedPreferences prefsloadimage = getActivity().getSharedPreferences(
                "loadimageForUpdate", Context.MODE_PRIVATE);
        String loadimageForUpdate = prefsloadimage.getString("loadimageForUpdate", "No name defined");

        SharedPreferences prefsfile = getActivity().getSharedPreferences(
                "filePathForUpdate", Context.MODE_PRIVATE);
        filePathForUpdate = prefsfile.getString("filePathForUpdate", "No name defined");
        if (loadimageForUpdate.equals("1")) {
            Glide.with(this).load(filePathForUpdate)
                    .thumbnail(0.5f)
                    .crossFade()
                    .placeholder(R.drawable.gallery)
                    .transform(new CircleTransform(getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(OpenCamera);
        }
        return rootView;
    }

    /**
     * Returns true only when there is an active network that is connected or connecting, and false
     * when there is no active network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @SuppressLint("SetTextI18n")
    private void showAlert(String message) {
        if (errors) {
            Toast.makeText(getActivity(), "Failed to upload meter. Please check your internet connection.", Toast.LENGTH_LONG).show();
        } else {
            android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            bld.setTitle("Meter Updated");
            bld.setMessage("Given various factors to calculate rates, usage information will be available after a while.");
            bld.setNeutralButton("OK", null);
            bld.create().show();

            SharedPreferences.Editor editors = getActivity().getSharedPreferences(
                    "metersdata", Context.MODE_PRIVATE).edit();
            editors.putString(chosenmeter, date);
            editors.commit();
            editors.commit();

            SharedPreferences.Editor editorfile = getActivity().getSharedPreferences(
                    "filePathForUpdate", Context.MODE_PRIVATE).edit();
            editorfile.putString("filePathForUpdate", "");
            editorfile.commit();

            SharedPreferences.Editor editorflag = getActivity().getSharedPreferences(
                    "flagfornew", Context.MODE_PRIVATE).edit();
            editorflag.putString("flagfornew", "2");
            editorflag.commit();

            SharedPreferences.Editor editorload = getActivity().getSharedPreferences(
                    "loadimageForUpdate", Context.MODE_PRIVATE).edit();
            editorload.putString("loadimageForUpdate", "0");
            editorload.commit();

            SharedPreferences.Editor editorpages = getActivity().getSharedPreferences(
                    "currentpage", Context.MODE_PRIVATE).edit();
            editorpages.putInt("currentpage", 0);
            editorpages.commit();
        }
        // Both outcomes reset the camera button to the gallery icon, restore the "Meter"
        // placeholder and close the progress dialog.
        Glide.with(this).load(R.drawable.gallery)
                .thumbnail(0.5f)
                .crossFade()
                .placeholder(R.drawable.gallery)
                .transform(new CircleTransform(getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(OpenCamera);
        meterno.setText("Meter");
        hideDialog();
    }

    /**
     * Produces the path to upload. The original path is returned when the image already fits the
     * bounds or when anything fails. Otherwise a scaled copy is written as a full-quality JPEG
     * into a folder under the public Pictures directory, and its path is returned.
     */
    private String decodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;
        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            // Scaling happens only when the width or the height exceeds its bound. An image within
            // both bounds is uploaded as it is.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Store the scaled image in the public pictures folder

            File mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PULP Meter");
            // The folder is created on first use, and the result of mkdir is not checked.
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "image", Context.MODE_PRIVATE);
            // The file name stored by onActivityResult is reused, so the scaled copy keeps the
            // picked file's name inside this folder.
            String tmpFilename = prefs.getString("image", "No name defined");

            File f = new File(mFolder.getAbsolutePath(), tmpFilename);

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
                if (fos != null) fos.close();
            }

            // Any Throwable from decoding, scaling or writing is swallowed, which leaves
            // strMyImagePath null so the original path is returned below.
            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled. A cancelled pick arrives with null data and is
        // skipped.
        if (requestCode == RESULT_LOAD_IMAGE && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Queries the MediaStore DATA column to turn the content URI into a file path.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A pick without a row, or without a file path in it, is ignored as a cancelled one is
            if (!cursor.moveToFirst() || cursor.getString(cursor.getColumnIndex(filePathColumn[0])) == null) {
                cursor.close();
                return;
            }
            // A new photo takes over from any earlier manual reading, so the upload will attach
            // the image.
            pres = "0";

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);

            SharedPreferences.Editor editord = getActivity().getSharedPreferences(
                    "filePathForUpdate", Context.MODE_PRIVATE).edit();
            editord.putString("filePathForUpdate", picturePath);
            editord.commit();

            // The file name is the text after the last "/", for example "img1.jpg" from
            // ".../DCIM/img1.jpg". decodeFile reuses it for the scaled copy.
            String name = picturePath.substring(picturePath.lastIndexOf("/") + 1);
            cursor.close();

            SharedPreferences.Editor editore = getActivity().getSharedPreferences(
                    "image", Context.MODE_PRIVATE).edit();
            editore.putString("image", name);
            editore.commit();

            Glide.with(this).load(picturePath)
                    .thumbnail(0.5f)
                    .crossFade()
                    .transform(new CircleTransform(getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(OpenCamera);

            SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                    "loadimageForUpdate", Context.MODE_PRIVATE).edit();
            // Marks an update as ready, which enables the meter selector and submit.
            editor.putString("loadimageForUpdate", "1");
            editor.commit();
        }
    }

    /**
     * Loads the user's meters for the stored email at offset 0 and fills the three parallel
     * adapters in the order the server returns them. The progress dialog stays up until either
     * callback runs.
     */
    private void fetchMeters() {
        SharedPreferences prefso = getActivity().getSharedPreferences(
                "email", Context.MODE_PRIVATE);
        String email2 = prefso.getString("email", "No name defined");

        // The email is URI-encoded because it goes into the query string.
        String url = URL_GET_METERS + "email=" + Uri.encode(email2) + "&offset=" + 0;
        Log.d(TAG, url);
        pDialog.setMessage("Fetching Meters ...");

        showDialog();

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        hideDialog();
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject meterObj = response.getJSONObject(i);
                                    SharedPreferences prefsfetch = getActivity().getSharedPreferences(
                                            "fetch", Context.MODE_PRIVATE);
                                    // "fetch" is read for every element, and items are added only
                                    // while it is 0. A response handled after "fetch" became 1
                                    // adds nothing, so the adapters are not filled twice.
                                    int fetched = prefsfetch.getInt("fetch", 0);

                                    if (fetched == 0) {
                                        // Any missing key throws JSONException, so that meter is
                                        // skipped. Meters already added stay in the adapters.
                                        String meterno = meterObj.getString("meterno");
                                        String name = meterObj.getString("name");
                                        String company = meterObj.getString("company");
                                        String cdate = meterObj.getString("cdate");
                                        arrayAdapter.add(company + " \n(" + meterno + ")");
                                        arrayAdapter2.add(meterno);
                                        arrayAdapter3.add(cdate);
                                        meterCount++;
                                        SharedPreferences.Editor editor1 = getActivity().getSharedPreferences(
                                                "numberofmeters", Context.MODE_PRIVATE).edit();
                                        // This is a flag, not a count: any fetched meter writes 1,
                                        // and the camera button checks only that it is above 0.
                                        editor1.putInt("numberofmeters", 1);
                                        editor1.commit();

                                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                                "meters", Context.MODE_PRIVATE).edit();
                                        editor.putInt("meters", meterCount);
                                        editor.commit();

                                        // Records whether the user has water or electricity
                                        // meters, based on each meter's "name" value.
                                        if (name.equals("Water")) {
                                            SharedPreferences.Editor editorwater = getActivity().getSharedPreferences(
                                                    "water", Context.MODE_PRIVATE).edit();
                                            editorwater.putInt("water", 1);
                                            editorwater.commit();
                                        }
                                        if (name.equals("Electricity")) {
                                            SharedPreferences.Editor editorelectric = getActivity().getSharedPreferences(
                                                    "electric", Context.MODE_PRIVATE).edit();
                                            editorelectric.putInt("electric", 1);
                                            editorelectric.commit();
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                                }
                            }
                        }
                        selectmeternumber.performClick();
                        // After this is set to 1, later selector taps show the list from the
                        // adapters instead of fetching again.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                "fetch", Context.MODE_PRIVATE).edit();
                        editor.putInt("fetch", 1);
                        editor.commit();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Server Error: " + error.getMessage());
                hideDialog();
            }
        });
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // Sent on the app-wide Volley queue. Volley delivers both callbacks on the main thread,
        // where the adapters and views can be touched.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * The Handler is created on the main thread in onCreateView, so the timer thread's ticks are
     * posted back to the UI thread. The first tick runs at once and then every 1000 ms.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        timer = new Timer();
        // Every second, reset the meter image and label unless the current page is 1
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    public void run() {
                        // Exceptions are swallowed, for example when a tick lands after the
                        // fragment has left its activity and getActivity() returns null.
                        try {
                            SharedPreferences prefssQ = getActivity().getSharedPreferences(
                                    "currentpage", Context.MODE_PRIVATE);
                            int currentpage = prefssQ.getInt("currentpage", 0);

                            // On any page other than 1, the photo preview and meter label go back
                            // to their defaults every second.
                            if (currentpage != 1) {
                                Glide.with(getActivity()).load(R.drawable.gallery)
                                        .thumbnail(0.5f)
                                        .crossFade()
                                        .placeholder(R.drawable.gallery)
                                        .transform(new CircleTransform(getContext()))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(OpenCamera);
                                meterno.setText("Meter");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 1000);
    }

    /**
     * Runs the multipart upload off the main thread and passes the result to onPostExecute on the
     * main thread. Progress values are published but not shown.
     */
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

        private String uploadFile() {
            String responseString = null;
            // errors is reset before every attempt, so a network failure or an unreadable reply
            // counts as a failed upload.
            errors = true;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://service.example/web-mobile/public/mobile/api/upload-meter");

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // The percentage is bytes sent over the total. For example, 512 of
                                // 2048 bytes gives 25. totalSize is set from the entity before the
                                // request runs.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // Photo mode scales the picked image, saves the path that will be used and
                // attaches that file as the "image" part. A manual reading sends no file.
                if (pres.equals("0")) {
                    SharedPreferences prefsfile = getActivity().getSharedPreferences(
                            "filePathForUpdate", Context.MODE_PRIVATE);
                    filePathForUpdate = prefsfile.getString("filePathForUpdate", "No name defined");
                    String scaledPath = decodeFile(filePathForUpdate, 1000, 1000);
                    SharedPreferences.Editor editord = getActivity().getSharedPreferences(
                            "filePathForUpdate", Context.MODE_PRIVATE).edit();
                    editord.putString("filePathForUpdate", scaledPath);
                    editord.commit();
                    File sourceFile = new File(scaledPath);
                    entity.addPart("image", new FileBody(sourceFile));
                }

                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "email", Context.MODE_PRIVATE);
                String email2 = prefs.getString("email", "No name defined");
                // Identifies the user by the stored email and sends the messaging registration id
                // from the "ah_firebase" preferences.
                entity.addPart("email", new StringBody(email2));

                SharedPreferences prefsq = getActivity().getSharedPreferences(
                        "ah_firebase", Context.MODE_PRIVATE);
                String regId = prefsq.getString("regId", null);
                entity.addPart("regId", new StringBody(regId));
                entity.addPart("pres", new StringBody(pres));
                entity.addPart("is_new", new StringBody("0"));
                // chosenmeter is the meter number picked in the selector. submit only starts the
                // task when the label shows a chosen meter.
                entity.addPart("meter_number", new StringBody(chosenmeter));

                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                String xml = null;
                if (r_entity != null) {
                    try {
                        // The body must be a JSON object with a boolean "errors". If reading or
                        // parsing fails, the exception is logged and errors stays true.
                        xml = EntityUtils.toString(r_entity);
                        JSONObject result = new JSONObject(xml);
                        errors = result.getBoolean("errors");
                        Log.e(TAG, "Response" + result.toString());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // Both branches return the string form of errors, so the status code does not
                // change the result that is passed on.
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = errors.toString();
                } else {
                    responseString = errors.toString();
                }

                // After any request that gets a response, the stored image name and path are
                // cleared, so the next update needs a new photo. The exception paths below skip
                // this clearing.
                SharedPreferences.Editor editor11 = getActivity().getSharedPreferences(
                        "image", Context.MODE_PRIVATE).edit();
                editor11.putString("image", "");
                editor11.commit();

                SharedPreferences.Editor editorx2 = getActivity().getSharedPreferences(
                        "filePathForUpdate", Context.MODE_PRIVATE).edit();
                editorx2.putString("filePathForUpdate", "");
                editorx2.commit();

            } catch (ClientProtocolException e) {
                responseString = e.toString();
                Log.e(TAG, "ClientProtocol" + e.toString());
            } catch (IOException e) {
                responseString = e.toString();
                Log.e(TAG, "IOException" + e.toString());
            }
            // The client's connections are shut down after both a completed request and a caught
            // exception.
            httpclient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so showAlert can update the views and preferences directly.
            Log.e(TAG, "Response from server: " + result);

            showAlert(result);
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroyView() {
        // The timer started with this view stops with it
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Shows the shared dialog only if it is not already visible. Exceptions, for example when the
     * window is gone, are ignored.
     */
    private void showDialog() {
        try {
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses only a visible dialog, so it can be called from any callback, whether or not the
     * dialog was shown. Exceptions are ignored.
     */
    private void hideDialog() {
        try {
            if (pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
