/*
 * Adapts a list of services to a ListView, reusing inflated rows and setting only each row's
 * description text on bind.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

import java.util.List;

/**
 * One row per service, showing its description.
 */
public class ServiceAdapter extends BaseAdapter {

    private final LayoutInflater li;
    /**
     * The list is held by reference, so edits made to it by the caller appear once the adapter is
     * notified.
     */
    private final List<Services> services;

    public ServiceAdapter(Context ctx, List<Services> services) {
        this.services = services;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = li.inflate(R.layout.service_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.service_name);
        // Only the text changes on bind, so the row layout needs no other reset when it is
        // recycled.
        name.setText(services.get(position).getService_cdescript());
        return convertView;
    }
}
