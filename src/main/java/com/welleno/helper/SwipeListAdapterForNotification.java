/*
 * Backs a ListView with ListofNotification entries, inflating the listviewfornotification layout
 * lazily and recycling convertView. getView shows the meter type, message and date, and labels the
 * meter number unless it is "0". It copies the raw meter number into notifhidden, and highlights
 * the row's RelativeLayout when notifstatus is "0". Since rows are reused, every view is reset on
 * each call.
 */
package com.welleno.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.R;

import java.util.List;

public class SwipeListAdapterForNotification extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ListofNotification> notificationList;
    private String[] bgColors;

    public SwipeListAdapterForNotification(Activity activity, List<ListofNotification> notificationList) {
        this.activity = activity;
        this.notificationList = notificationList;
        bgColors = activity.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int location) {
        return notificationList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order rather than the notification id
        // field.
        return position;
    }

    /**
     * Silences lint's warning about the concatenated "Meter Number: " text passed to setText.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // When a convertView is passed in, it is reused: its texts and background are set again
        // below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listviewfornotification, null);


        TextView notifmeterno = convertView.findViewById(R.id.notifmeterno);
        TextView notifmessage = convertView.findViewById(R.id.notifmessage);
        TextView notifdate = convertView.findViewById(R.id.notifdate);
        TextView notifhidden = convertView.findViewById(R.id.notifhidden);
        TextView notifmetertype = convertView.findViewById(R.id.notifmetertype);
        RelativeLayout rlfornotif = convertView.findViewById(R.id.rlfornotif);
        notifmetertype.setText(notificationList.get(position).notifmetertype);
        // Calling equals on the literal avoids an exception on null: a null notifmeterno takes
        // this branch and shows "Meter Number: null".
        if(!"0".equals(notificationList.get(position).notifmeterno)){
            notifmeterno.setText("Meter Number: "+notificationList.get(position).notifmeterno);
        } else {
            // Cleared explicitly because a recycled row may still carry the previous entry's
            // label.
            notifmeterno.setText("");
        }

        // Keeps the unlabelled meter number, "0" included, next to the labelled one.
        notifhidden.setText(notificationList.get(position).notifmeterno);
        notifmessage.setText(notificationList.get(position).notifmessage);
        notifdate.setText(notificationList.get(position).notifdate);
        // String.valueOf turns a null status into "null", so only the exact text "0" gets the
        // #ebf0f9 tint.
        if (String.valueOf(notificationList.get(position).notifstatus).equals("0")) {

            rlfornotif.setBackgroundColor(Color.parseColor("#ebf0f9"));
        } else {
            // Removes any tint a recycled row kept from an earlier entry whose status was "0".
            rlfornotif.setBackground(null);
        }


        return convertView;
    }

}
