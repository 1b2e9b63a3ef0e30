/*
 * Plays one video in a VideoView with a MediaController for play and seek controls. Playback
 * starts as soon as the view is set up.
 */
package com.allano.chori.android.media;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.utils.CDNUtils;

/**
 * Plays the video at the extra "videoUrl": a local path or a server address.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.video));
        VideoView videoView = findViewById(R.id.video_play_vv);
        videoView.setMediaController(new MediaController(this));
        // getCdnUrl leaves local paths and full addresses unchanged and puts server paths on the
        // server, so either kind of extra becomes a URI VideoView can open.
        videoView.setVideoURI(Uri.parse(CDNUtils.getCdnUrl(getIntent().getStringExtra("videoUrl"))));
        videoView.start();
    }
}
