/*
 * Shows a task's description and offers six ways to send work for it. Each button starts another
 * screen with an Intent that forTask builds, carrying this screen's tid and pid extras. open adds
 * a max of 9 and an optional type. pick opens the media picker with a media type and a "from"
 * marker instead.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.mediapicker.MediaPickerActivity;

/**
 * 任务详情：the task's description, and the ways to send work for it (album, photos, videos, camera, voice, text);
 * extras fromPager, tid, pid, description, subject.
 */
public class TaskDetailDisplayActivity extends BaseActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.task_detail));
        hideRightIcon();
        ((TextView) findViewById(R.id.task_detail_description_tv)).setText(getIntent().getStringExtra("description"));
        findViewById(R.id.task_detail_album_tv).setOnClickListener(v -> open(TaskSelectPictureActivity.class, null));
        findViewById(R.id.task_detail_photo_tv).setOnClickListener(v -> pick(MediaPickerActivity.TYPE_OF_PHOTO));
        findViewById(R.id.task_detail_video_tv).setOnClickListener(v -> pick(MediaPickerActivity.TYPE_OF_VIDEO));
        findViewById(R.id.task_detail_camera_tv).setOnClickListener(v -> open(TaskCameraActivity.class, null));
        findViewById(R.id.task_detail_voice_tv).setOnClickListener(v -> open(TaskIssueVoiceActivity.class, null));
        // Only text entry passes a type, "text"; the album, camera and voice screens get none.
        findViewById(R.id.task_detail_text_tv).setOnClickListener(v -> open(TaskSendContentActivity.class, "text"));
    }

    /** The media picker sends what is picked on to the photo or video upload for this task. */
    private void pick(String mediaType) {
        // The "from" extra names this screen as the caller; unlike open, this path does not add
        // "max".
        startActivity(forTask(MediaPickerActivity.class).putExtra("from", "TaskDetailDisplayActivity").putExtra("mediaType", mediaType));
    }

    private void open(Class<?> screen, String type) {
        Intent intent = forTask(screen);
        // Every screen started through open gets a max of 9, including the voice and text screens.
        intent.putExtra("max", 9);
        if (type != null) intent.putExtra("type", type);
        startActivity(intent);
    }

    private Intent forTask(Class<?> screen) {
        // tid and pid are copied as they are; if this screen's intent lacks them, the new intent
        // carries null.
        return new Intent(this, screen).putExtra("tid", getIntent().getStringExtra("tid")).putExtra("pid", getIntent().getStringExtra("pid"));
    }
}
