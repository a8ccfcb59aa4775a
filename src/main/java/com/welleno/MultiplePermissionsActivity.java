package com.welleno;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welleno.activity.LoginActivity;

/**
 * Asks for the camera and storage permissions. Once the camera is granted it goes on to sign-in;
 * while it is refused it says so and lets the user ask again.
 */
public class MultiplePermissionsActivity extends Activity {

    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    String[] permissionsRequired = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    TextView txtPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        txtPermissions = (TextView) findViewById(R.id.txtPermissions);
        Button btnAllow = (Button) findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(MultiplePermissionsActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
        });
        ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(MultiplePermissionsActivity.this, LoginActivity.class));
            finish();
        } else {
            txtPermissions.setText("The camera is needed to take photos of your meters. Tap Allow to grant it.");
        }
    }
}
