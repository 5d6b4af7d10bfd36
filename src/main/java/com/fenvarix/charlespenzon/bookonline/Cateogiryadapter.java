/*
 * Adapts a list of categories to a ListView. Each row is inflated once, reused, and restyled on
 * every bind according to whether the category's id is "0".
 */
package com.fenvarix.charlespenzon.bookonline;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvarix.charlespenzon.R;

import java.util.List;

/**
 * One row per category. Entries with id "0" are parent-category headers: they are shown bold on
 * a shaded background; the caller ignores taps on them.
 */
public class Cateogiryadapter extends BaseAdapter {

    private final LayoutInflater li;
    private final Context ctx;
    /**
     * The list is held by reference, not copied. Changes made to it by the caller appear after
     * notifyDataSetChanged.
     */
    private final List<ServiceCategory> categories;

    public Cateogiryadapter(Context ctx, List<ServiceCategory> categories) {
        this.ctx = ctx;
        this.categories = categories;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = li.inflate(R.layout.cateogiry_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.cateogiry_name);
        ServiceCategory category = categories.get(position);
        name.setText(category.getCategoryCclassname());
        // Calling equals on the literal tolerates a null id, which is styled as a normal row.
        if ("0".equals(category.getCategoryIid())) {
            name.setTypeface(null, Typeface.BOLD);
            name.setBackgroundColor(ctx.getResources().getColor(R.color.divider));
        } else {
            // Both the typeface and the background are reset because a recycled row may still
            // carry a header's bold text and shading. A colour of 0 is transparent.
            name.setTypeface(null, Typeface.NORMAL);
            name.setBackgroundColor(0);
        }
        return convertView;
    }
}
