/*
 * Adapts a list of News posts for a ListView. Each row is inflated from news_layout and filled
 * with the title, the post name and a shortened HTML preview of the content. Its image is loaded
 * by Picasso, either from a URL derived from main_image or from the bundled pulplogo drawable. The
 * ArrayList given to the constructor is also handed to ArrayAdapter, so both refer to the same
 * list.
 */
package com.welleno.helper;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleno.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsArrayAdapter extends ArrayAdapter<News> {

    TextView tvcontent;
    private Context ctx;
    // The objects to represent in the ListView.
    private ArrayList<News> news;


    public NewsArrayAdapter(Context context, ArrayList<News> news) {
        super(context, 0, news);
        this.ctx = context;
        this.news = news;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused here: every call inflates a new row, using parent only for
        // layout parameters without attaching it.
        final View v = inflater.inflate(R.layout.news_layout, parent, false);


        TextView tvtitle = (TextView) v.findViewById(R.id.newsTitle);

         tvcontent = (TextView) v.findViewById(R.id.newsContent);
        ImageView imageView = (ImageView) v.findViewById(R.id.newsImage);
        TextView tvpostname = (TextView) v.findViewById(R.id.newsPostname);

        News cn = news.get(position);
        // Each lazily matched "<img ...>" tag becomes a line break, and newlines then become <br>,
        // so "a<img src=x>b\nc" ends up as "a<br>b<br>c".
        String withoutImages = cn.getContent().replaceAll("<img .+?>", "<br>");
        String html = withoutImages.replace("\n", "<br>");
        String preview;
        // The 200-character limit counts markup too. A 250-character string keeps its first 200
        // characters plus "...", while one of exactly 200 stays whole.
        if(html.length()>200){
             preview = html.substring(0,200) + "...";
        }else{
             preview= html;
        }

      tvcontent.setText(Html.fromHtml(preview));

        Log.d("hahahahahahaha", "leeees2 " + withoutImages);
        tvtitle.setText(cn.getTitle());

        tvpostname.setText(cn.getPost_name());
        // Values of 12 characters or fewer show the bundled logo instead.
        if (cn.getMain_image().length() > 12) {
            // drop the last 12 characters of the image url and load it as a .jpg
            int end = cn.getMain_image().length() -12;
            // For a 20-character value, end is 8, so characters 0 to 7 are kept and ".jpg" is
            // appended.
            String imageUrl = cn.getMain_image().substring(0,end)+ ".jpg";

            // Picasso loads asynchronously, so the row is returned before the image is shown.
            Picasso.with(v.getContext()).load(imageUrl).into(imageView);

        }else{
            Picasso.with(v.getContext()).load(R.drawable.pulplogo).into(imageView);
        }



        return v;
    }


    /**
     * Only forwards the context and attributes to MarginLayoutParams.
     */
    private class MarginParams extends ViewGroup.MarginLayoutParams {

        public MarginParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

    }

    private class RParams extends RelativeLayout.LayoutParams {

        public RParams(ViewGroup.MarginLayoutParams source) {
            super(source);

        }

    }


}
