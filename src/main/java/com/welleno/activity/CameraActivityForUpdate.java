package com.welleno.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welleno.MainActivity;
import com.welleno.app.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo of a meter with the device's camera app into the public Pictures folder, then
 * goes back to MainActivity, which shows Update_Meter with it.
 */
public class CameraActivityForUpdate extends Activity {
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    File mediaFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Config.IMAGE_DIRECTORY_NAME);
        mFolder.mkdirs();
        mediaFile = new File(mFolder, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mediaFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            storePhoto(mediaFile);
        }
        startActivity(new Intent(this, nextScreen()));
        finish();
    }

    void storePhoto(File photo) {
        SharedPreferences.Editor editor = getSharedPreferences("filePathForUpdate", MODE_PRIVATE).edit();
        editor.putString("filePathForUpdate", photo.getPath());
        editor.commit();
        editor = getSharedPreferences("image", MODE_PRIVATE).edit();
        editor.putString("image", photo.getName());
        editor.commit();
        editor = getSharedPreferences("loadimageForUpdate", MODE_PRIVATE).edit();
        editor.putString("loadimageForUpdate", "1");
        editor.commit();
        editor = getSharedPreferences("currentpage", MODE_PRIVATE).edit();
        editor.putInt("currentpage", 1);
        editor.commit();
    }

    Class<?> nextScreen() {
        return MainActivity.class;
    }
}
