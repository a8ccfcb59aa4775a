/*
 * Backs a ListView with ListofAccounts rows. getCount and getItem read the list passed in, and
 * getView fills the sample layout with nine fields of each entry turned into text. It also colours
 * the serial view from the movie_serial_bg array. The list is held by reference, so changes the
 * caller makes appear after notifyDataSetChanged.
 */
package com.welleno.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.R;

import java.util.List;

public class SwipeListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ListofAccounts> datesList;
    private String[] bgColors;

    public SwipeListAdapter(Activity activity, List<ListofAccounts> datesList) {
        this.activity = activity;
        this.datesList = datesList;
        // Colours are read once here. The array must be non-empty, or the modulo in getView
        // divides by zero. Each entry must be text that Color.parseColor accepts, or getView
        // throws IllegalArgumentException.
        bgColors = activity.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
    }

    @Override
    public int getCount() {
        return datesList.size();
    }

    @Override
    public Object getItem(int location) {
        return datesList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first getView and kept for later calls.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a recycled row that still shows its old texts, so every view
        // below must be set on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.sample, null);


        TextView serial = (TextView) convertView.findViewById(R.id.serial);

        TextView meterno = (TextView) convertView.findViewById(R.id.meterno);
        TextView presrdg = (TextView) convertView.findViewById(R.id.presrdg);
        TextView prevrdg = (TextView) convertView.findViewById(R.id.prevrdg);
        TextView diffrdg = (TextView) convertView.findViewById(R.id.diffrdg);
        TextView bkwh = (TextView) convertView.findViewById(R.id.bkwh);
        TextView avg = (TextView) convertView.findViewById(R.id.avg);
        TextView avg2 = (TextView) convertView.findViewById(R.id.avg2);
        TextView cdate = (TextView) convertView.findViewById(R.id.cdate);
        TextView path = (TextView) convertView.findViewById(R.id.path);


        meterno.setText(String.valueOf(datesList.get(position).meterno));

        presrdg.setText(String.valueOf(datesList.get(position).presrdg));

        prevrdg.setText(String.valueOf(datesList.get(position).prevrdg));

        diffrdg.setText(String.valueOf(datesList.get(position).diffrdg));

        bkwh.setText(String.valueOf(datesList.get(position).bkwh));
        avg.setText(String.valueOf(datesList.get(position).avg));
        avg2.setText(String.valueOf(datesList.get(position).avg2));
        // String.valueOf gives decimal text for the numbers, for example "3.0" for a double of 3.
        // For the String fields cdate and path, a null becomes the text "null".
        cdate.setText(String.valueOf(datesList.get(position).cdate));

        // set background color for sample_row
        String color = bgColors[position % bgColors.length];
        // With a four-colour array, position 5 uses index 1, so the colours repeat every four
        // rows.
        serial.setBackgroundColor(Color.parseColor(color));

        path.setText(String.valueOf(datesList.get(position).path));


        return convertView;
    }

}
