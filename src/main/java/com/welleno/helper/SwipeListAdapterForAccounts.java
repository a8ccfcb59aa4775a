package com.welleno.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.R;

import java.util.List;

/**
 * Binds ListofMeterAccounts rows to R.layout.listviewforaccounts: the shown "Meter: <meterno>
 * (<metertype>)" and the bare meter number in a hidden view.
 */
public class SwipeListAdapterForAccounts extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ListofMeterAccounts> meterList;

    public SwipeListAdapterForAccounts(Activity activity, List<ListofMeterAccounts> meterList) {
        this.activity = activity;
        this.meterList = meterList;
    }

    @Override
    public int getCount() {
        return meterList.size();
    }

    @Override
    public Object getItem(int location) {
        return meterList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listviewforaccounts, null);

        TextView meterno = (TextView) convertView.findViewById(R.id.meterno);
        TextView hiddennumber = (TextView) convertView.findViewById(R.id.hiddennumber);

        meterno.setText("Meter: " + meterList.get(position).meterno + " (" + meterList.get(position).metertype + ")");
        hiddennumber.setText(meterList.get(position).meterno);

        return convertView;
    }

}
