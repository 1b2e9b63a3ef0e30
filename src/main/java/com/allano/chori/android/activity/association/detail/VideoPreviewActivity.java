/*
 * Shows a still of the chosen video and lets the user play it or confirm it. The asset list from
 * the starting intent is the only state. Its first entry is both the still's source, resolved
 * through CDNUtils, and the URL handed to VideoPlayActivity. Confirming passes tid, pid, sidType,
 * type and the assets unchanged to TaskSendContentActivity. It then finishes this screen, so back
 * does not return to the preview.
 */
package com.allano.chori.android.activity.association.detail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.task.TaskSendContentActivity;
import com.allano.chori.android.media.VideoPlayActivity;
import com.allano.chori.android.utils.CDNUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * 视频预览：the picked video (extras assets, type, tid, pid, sidType); a tap plays it, confirm sends
 * it for the task through TaskSendContentActivity.
 */
public class VideoPreviewActivity extends BaseActivity {
    private ArrayList<String> assets;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.preview));
        hideRightIcon();
        assets = getIntent().getStringArrayListExtra("assets");
        ImageView preview = findViewById(R.id.activity_video_preview_iv);
        // assets is read without a null or empty check, so the starting intent must carry at least
        // one path.
        Glide.with(this).load(CDNUtils.getCdnUrl(assets.get(0))).apply(RequestOptions.centerCropTransform()).into(preview);
        preview.setOnClickListener(v -> startActivity(new Intent(this, VideoPlayActivity.class).putExtra("videoUrl", assets.get(0))));
        findViewById(R.id.activity_video_preview_finish_tv).setOnClickListener(v -> {
            Intent intent = new Intent(this, TaskSendContentActivity.class);
            intent.putExtra("tid", getIntent().getStringExtra("tid"));
            intent.putExtra("pid", getIntent().getStringExtra("pid"));
            intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putStringArrayListExtra("assets", assets);
            startActivity(intent);
            finish();
        });
    }
}
