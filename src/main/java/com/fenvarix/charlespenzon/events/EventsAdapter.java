/*
 * Feeds a list of EventObj into a list view, one row per entry, using the position as the row id.
 * Rows are recycled, and each one is refilled with name, description, a date rewritten from
 * "yyyy-MM-dd" to "MMM dd, yyyy", and an image loaded by Picasso.
 */
package com.fenvarix.charlespenzon.events;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.constants.Globals;

import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    ArrayList<EventObj> eventList;
    int isShipping;

    public EventsAdapter(Activity a, ArrayList<EventObj> eventList) {
        activity = a;
        // The list is held by reference, so later changes to it show up after
        // notifyDataSetChanged.
        this.eventList = eventList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return eventList.size();
    }

    public Object getItem(int position) {
        return eventList.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever entries are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row layout is inflated only when there is no recycled view to reuse; a reused row must
        // have every field set again below.
        if (convertView == null)
            view = inflater.inflate(R.layout.products_itemcell, null);
        EventObj event = eventList.get(position);
        TextView tvname = (TextView) view.findViewById(R.id.title);
        ImageView iv = (ImageView) view.findViewById(R.id.image);
        TextView tvdesc = (TextView) view.findViewById(R.id.desc);
        TextView tvdate = (TextView) view.findViewById(R.id.date);

        tvname.setText(event.getName());
        tvdesc.setText(event.getDesc());
        tvdate.setText(Globals.formatDateStr(event.getDate(), "yyyy-MM-dd", "MMM dd, yyyy"));

        // With a blank image url nothing is loaded, and a recycled row drops the previous row's
        // picture and any load still on its way to it.
        if (event.getImage() != null && event.getImage().trim().length() > 0)
            Picasso.get()
                    .load(event.getImage())
                    .placeholder(R.drawable.icon)
                    .into(iv);
        else {
            Picasso.get().cancelRequest(iv);
            iv.setImageDrawable(null);
        }
        return view;
    }
}
