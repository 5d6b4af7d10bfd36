/*
 * Shows one event, read from intent extras: the title goes in the header, the description text in
 * the body, and an optional image. An add-to-calendar button opens the calendar editor with fields
 * filled from the same extras. Tapping the image opens a dialog with a larger copy, and tapping
 * that copy opens the zoomable viewer. The body shows the "desc" extra, while the calendar
 * description uses the separate "content" extra.
 */
package com.fenvarix.charlespenzon.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.SpaHome;
import com.fenvarix.charlespenzon.cache.TouchImageViewActivity;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.footer.Footer;
import com.fenvarix.charlespenzon.header.Header;

public class EventDesc extends Activity {

    Context context;
    TextView tvtitle, tvcontent;
    Footer footer;
    ImageButton iconButtonOne, iconButtonTwo, iconButtonThree, iconButtonFour;
    Button addToCal, email;
    String beginTime, endTime, imageStr;
    ImageView iv;
    String titleStr, contentStr;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description);
        context = this;
        footer = (Footer) findViewById(R.id.footer);
        footer.setActivity(this);

        // getStringExtra returns null for any extra that was not supplied.
        titleStr = getIntent().getStringExtra("title");
        contentStr = getIntent().getStringExtra("content");
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");
        imageStr = getIntent().getStringExtra("image");
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, titleStr);

        tvcontent = (TextView) findViewById(R.id.content);
        tvcontent.setText(getIntent().getStringExtra("desc"));

        addToCal = ((Button) findViewById(R.id.add_to_cal));
        // The button is forced visible here, whatever the layout sets.
        addToCal.setVisibility(View.VISIBLE);
        addToCal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // ACTION_EDIT with the event item type opens the calendar app's event editor
                // already filled in; the user saves the event there, and nothing is inserted by
                // this code.
                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");
                // Both times are converted when the button is tapped, not in onCreate.
                calIntent.putExtra("beginTime", Globals.formatDate(beginTime).getTime());
                calIntent.putExtra("allDay", false);
                // The location is sent as "lat,lon" built from SpaHome's static fields, for
                // example "40.1,-73.9".
                calIntent.putExtra("eventLocation", SpaHome.lat + "," + SpaHome.lon);
                calIntent.putExtra("endTime", Globals.formatDate(endTime).getTime());
                // Produces a title of the form "Event of <app name> - <event title>".
                calIntent.putExtra("title", "Event of " + getResources().getString(R.string.app_name) + " - " + titleStr);
                calIntent.putExtra("description", contentStr);
                startActivity(calIntent);


            }
        });

        iv = (ImageView) findViewById(R.id.event_image);
        // An image is loaded and shown only when the URL is non-empty; otherwise the view keeps
        // its layout visibility.
        if (imageStr != null && imageStr.length() > 0) {
            Picasso.get()
                    .load(imageStr)
                    .placeholder(R.drawable.loading_icon)
                    .into(iv);
            iv.setVisibility(View.VISIBLE);
        }
        // The click listener is attached even when no image URL was given.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(EventDesc.this);
                LayoutInflater inflater = getLayoutInflater();
                // The view is inflated with a null parent because the dialog becomes its container
                // through setView.
                View dialogView = inflater.inflate(R.layout.custom_event_image, null);
                builder.setView(dialogView);
                final ImageView image = (ImageView) dialogView.findViewById(R.id.event_image);
                final Button close = (Button) dialogView.findViewById(R.id.close_btn);

                // Loads the same URL again into the dialog's own ImageView; Picasso may serve it
                // from its cache.
                Picasso.get()
                        .load(imageStr)
                        .placeholder(R.drawable.loading_icon)
                        .into(image);


                // Tapping the full-size image opens it in the zoomable viewer.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(EventDesc.this, TouchImageViewActivity.class).putExtra("image", imageStr));
                    }
                });

                // The dialog is created before the close listener is set so that the listener can
                // refer to the final alertDialog.
                final AlertDialog alertDialog = builder.create();
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    public void onStart() {
        super.onStart();
    }

}
