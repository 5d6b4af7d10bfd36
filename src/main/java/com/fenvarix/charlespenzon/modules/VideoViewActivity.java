/*
 * Plays a video from the "url" extra in a VideoView, with a MediaController attached for play,
 * pause and seeking. If the url is missing or empty, the controls are set up but no video is
 * loaded.
 */
package com.fenvarix.charlespenzon.modules;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvarix.charlespenzon.R;
import com.fenvarix.charlespenzon.header.Header;

/**
 * Plays the video at the "url" extra, with playback controls, under a header titled by the
 * "title" extra.
 */
public class VideoViewActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, getIntent().getStringExtra("title"));

        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        String url = getIntent().getStringExtra("url");
        // Playback is requested straight after the URI is set, so the video starts once it has
        // loaded, with no further tap.
        if (url != null && url.length() > 0) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }
}
