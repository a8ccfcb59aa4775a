package com.welleno.activity;

import android.content.SharedPreferences;

import java.io.File;

/**
 * Takes the profile photo the same way, then goes back to ModifyActivity, which uploads it.
 */
public class CameraActivityForProfile extends CameraActivityForUpdate {

    @Override
    void storePhoto(File photo) {
        SharedPreferences.Editor editor = getSharedPreferences("filePathProfile", MODE_PRIVATE).edit();
        editor.putString("filePathProfile", photo.getPath());
        editor.commit();
        editor = getSharedPreferences("imageforprofile", MODE_PRIVATE).edit();
        editor.putString("imageforprofile", photo.getName());
        editor.commit();
        editor = getSharedPreferences("profilepicupdated", MODE_PRIVATE).edit();
        editor.putString("profilepicupdated", "1");
        editor.commit();
    }

    @Override
    Class<?> nextScreen() {
        return ModifyActivity.class;
    }
}
