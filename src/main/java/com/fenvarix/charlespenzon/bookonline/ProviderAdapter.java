/*
 * Binds each professional to a reused row. The row shows the name, joined with one space, and a
 * photo that Picasso loads asynchronously into the row's ImageView.
 */
package com.fenvarix.charlespenzon.bookonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per professional: photo (loaded from its URL) and "first last" name.
 */
public class ProviderAdapter extends BaseAdapter {

    private final LayoutInflater li;
    /**
     * The list is held by reference, so the caller's later edits show after notifyDataSetChanged.
     */
    private final List<Providers> providers;

    public ProviderAdapter(Context ctx, List<Providers> providers) {
        this.providers = providers;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Object getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = li.inflate(R.layout.provider_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.provider_name);
        ImageView photo = (ImageView) convertView.findViewById(R.id.provider_photo);
        Providers provider = providers.get(position);
        name.setText(provider.getFirstname() + " " + provider.getLastname());
        // Picasso refuses an empty path, so a professional without a photo gets the placeholder.
        if (provider.getUrl() != null && provider.getUrl().trim().length() > 0) {
            // The placeholder stays visible until the download finishes. Picasso ties each request
            // to the target view, so rebinding a recycled row replaces the earlier request.
            Picasso.get().load(provider.getUrl()).placeholder(R.drawable.loading_icon).into(photo);
        } else {
            // The cancel matters for recycled rows: otherwise a load still pending for the row's
            // previous professional could finish later and overwrite this placeholder. A URL of
            // only spaces also takes this branch, because of the trim.
            Picasso.get().cancelRequest(photo);
            photo.setImageResource(R.drawable.loading_icon);
        }
        return convertView;
    }
}
