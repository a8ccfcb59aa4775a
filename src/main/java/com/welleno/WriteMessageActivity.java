/*
 * Lets the user write a support email about the selected meter and hands it to an email app.
 * onCreate reads the meter number and the registered email from their preference files and
 * prefills the text box. The send button calls sendEmail, which builds the mail intent from the
 * box's current text.
 */
package com.welleno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class WriteMessageActivity extends Activity{
    EditText etmessage;
    TextView tvmeternum;
    String mete,email2;
    String nameofmeter,metername;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox);
        SharedPreferences Holder = getSharedPreferences("Holder", MODE_PRIVATE);
        nameofmeter = Holder.getString("Holder","No name defined");

        SharedPreferences Holder_Meter_no = getSharedPreferences("Holder_Meter_no", MODE_PRIVATE);
        mete = Holder_Meter_no.getString("Holder_Meter_no","No name defined");

        SharedPreferences Holder_Meter_Name = getSharedPreferences("Holder_Meter_Name", MODE_PRIVATE);
        metername = Holder_Meter_Name.getString("Holder_Meter_Name","No name defined");

        SharedPreferences prefs2 = getSharedPreferences("email", MODE_PRIVATE);
        // Missing values fall back to "No name defined", which then appears in the heading and in
        // the prefilled text.
        email2 = prefs2.getString("email", "No name defined");
        etmessage = (EditText) findViewById(R.id.etmessage);
        tvmeternum = (TextView) findViewById(R.id.meternumber);
        tvmeternum.setText("#"+mete);
        // Ten leading newlines leave blank space for the user's own text above the footer, so the
        // meter number and email start on the eleventh line.
        etmessage.setText("\n\n\n\n\n\n\n\n\n\n"+"Meter Number: "+mete+"\n"+"Registered Email: "+email2);

        // Find the send button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Set a click listener on that View
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendEmail();




            }
        });

    }


    void sendEmail() {

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type offers only apps that handle email in the chooser, and
        // EXTRA_EMAIL must be an array of addresses.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@service.example"});
        // For a meter number 12345, the subject reads "Issue with #12345".
        i.putExtra(Intent.EXTRA_SUBJECT, "Issue with "+"#"+mete);
        // Concatenating with an empty string turns the Editable into a plain String, so the body
        // carries whatever the user left in the box, footer included.
        i.putExtra(Intent.EXTRA_TEXT   , ""+etmessage.getText());
        try {
            startActivity(Intent.createChooser(i, "Send mail via"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(WriteMessageActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
