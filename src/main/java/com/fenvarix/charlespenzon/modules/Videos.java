/*
 * Shows a list of how-to videos fetched from the server as JSON, one row per video with a
 * thumbnail and title, and tapping a row opens VideoViewActivity with that video's title and URL.
 * onCreate binds the empty videosList to VideosAdapter and then starts GetVideos. GetVideos
 * downloads off the main thread, then refills that same list in onPostExecute and tells the
 * adapter to redraw. The adapter and the task both reach the activity's ctx and videosList, so
 * both must be set before either is used.
 */
package com.fenvarix.charlespenzon.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.ServerMethod;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends Activity {
    Context ctx;
    ListView listView;
    VideosAdapter videosAdapter;
    /**
     * Shared by the adapter and GetVideos; it is only changed in onPostExecute, which AsyncTask
     * runs on the main thread, so adapter reads never race with the refill.
     */
    List<VideosObj> videosList;
    GetVideos getVideos;

    // Class members
    TextView videoTitle;
    ImageView videoThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);
        // Set before the adapter is built, because the VideosAdapter constructor and GetVideos'
        // ProgressDialog both read ctx.
        ctx = this;
        ((Header) findViewById(R.id.header)).setActivityAndTitle(Videos.this, "HOW TO");
        listView = (ListView) findViewById(R.id.video_list);
        videosList = new ArrayList<VideosObj>();
        videosAdapter = new VideosAdapter();
        listView.setAdapter(videosAdapter);
        // Started after the adapter is attached, so the list shows zero rows until the task
        // finishes and calls notifyDataSetChanged.
        (getVideos = new GetVideos()).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running is of no use once the screen is gone; its dialog closes with it.
        getVideos.cancel(true);
        getVideos.pd.dismiss();
    }

    class VideosAdapter extends BaseAdapter {
        LayoutInflater li = null;

        public VideosAdapter() {
            li = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return videosList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed, rather than a VideosObj; code that needs the
            // entry reads videosList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            view = li.inflate(R.layout.video_row_item, null);
            videoTitle = (TextView) view.findViewById(R.id.video_title);
            videoThumb = (ImageView) view.findViewById(R.id.video_thumb);
            // Picasso loads the thumbnail asynchronously into this row's ImageView and shows
            // R.drawable.icon until the image arrives.
            Picasso.get().load(videosList.get(position).getVideo_thumb_image()).placeholder(R.drawable.icon).into(videoThumb);
            videoTitle.setText(videosList.get(position).getVideo_title());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured as final, and title and url are read from videosList
                    // when the row is tapped, so they match whatever entry holds that index at
                    // click time.
                    Intent intent = new Intent(Videos.this, VideoViewActivity.class);
                    intent.putExtra("title", videosList.get(position).getVideo_title());
                    intent.putExtra("url", videosList.get(position).getVideo_url());
                    startActivity(intent);
                }
            });
            return view;
        }

    }


    class GetVideos extends AsyncTask<Void, String, String> {

        /**
         * Created and shown in onPreExecute and dismissed in onPostExecute, or in the screen's
         * onDestroy, all of which run on the main thread.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Runs on a background thread and returns the raw response body, which onPostExecute
            // parses as a JSON array.
            return ServerMethod.getSourceCode(Globals.URL_VIDEOS);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Clearing first makes a repeated run replace the rows instead of appending to them.
            videosList.clear();

            // Dismissed before parsing, so the dialog closes even when the body is not valid JSON.
            pd.dismiss();

            try {
                // Expects a top-level array of objects with the keys video_title,
                // video_thumb_image and video; getString throws JSONException when a key is
                // missing.
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    VideosObj videosObj = new VideosObj();
                    videosObj.setVideo_title(jsonObject.getString("video_title"));
                    videosObj.setVideo_thumb_image(jsonObject.getString("video_thumb_image"));

                    // The playback URL comes from the "video" key.
                    videosObj.setVideo_url(jsonObject.getString("video"));


                    videosList.add(videosObj);
                }
            } catch (JSONException e) {
                // The loop stops at the first bad element, but entries already added stay in the
                // list; for example, if the third of five objects lacks "video", two rows are
                // shown.
                e.printStackTrace();
            }

            // Runs whether or not parsing succeeded, so the list shows whatever was parsed,
            // possibly nothing.
            videosAdapter.notifyDataSetChanged();
        }
    }
}
