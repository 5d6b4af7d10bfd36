/*
 * Lets the user pick a gift card image from the names in GiftcardGive1.imagesList. The names are
 * copied into a local list and shown as a scrolling list, with each image loaded by Picasso from
 * the gift card image URL plus the name. A tap writes the chosen name to
 * GiftcardGive1.selectedImageName, clears userselectedImageName and closes the screen. When there
 * are no names, an alert is shown and the screen goes back.
 */
package com.fenvarix.charlespenzon.giftcards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.wacclientlib.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftcardImageList extends Activity {

    private ListView lv;
    private MyAdapter adapter;
    private Context context;

    List<String> imagesList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.giftcard_my_list);

        context = this;


        // A copy, so later changes to the shared static list do not alter what the adapter shows
        // while this screen is open.
        imagesList = new ArrayList<String>(GiftcardGive1.imagesList);

        if (imagesList.size() == 0) {
            Utils.showIosAlertAndGoBack(GiftcardImageList.this, "Images", "No images found. You will get a giftcard with a default image");
            // Returning here skips building the adapter and the click listener, since there is
            // nothing to list.
            return;
        }

        adapter = new MyAdapter(context, R.layout.giftcard_image_cell, imagesList);
        lv = (ListView) findViewById(R.id.lv_reviews);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(listener);

    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            String s = imagesList.get(pos);
            GiftcardGive1.selectedImageName = s;
            // userselectedImageName is cleared at the same time, so after a pick here only
            // selectedImageName carries a name from this screen.
            GiftcardGive1.userselectedImageName = "";

            GiftcardImageList.this.finish();
        }
    };


    /**
     * Uses the activity's imagesList; getCount and getItem read that list directly.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;
        private int layoutId;

        public MyAdapter(Context context, int layoutResourceId, List<String> list) {
            // Passing 0 as the resource works because getView inflates layoutId itself and never
            // uses the base class's view creation.
            super(context, 0, list);
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            layoutId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            // Each call inflates a fresh row instead of reusing convertView. The holder is only
            // attached as the row's tag.
            convertView = inflater.inflate(layoutId, viewgroup, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView1);

            String url = Globals.URL_GIFTCARD_IMAGES + imagesList.get(position);
            // The URL is the base plus the name, so loading is skipped only when both are blank.
            if (url.trim().length() > 0) {
                Picasso.get().load(url).into(holder.image);
            }
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public int getCount() {
            return imagesList.size();
        }

        @Override
        public String getItem(int position) {
            super.getItem(position);
            return imagesList.get(position);
        }
    }

    public class ViewHolder {
        public ImageView image;
    }
}
