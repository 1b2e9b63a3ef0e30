package com.allano.chori.android.mediapicker;

import android.os.Bundle;

import com.allano.chori.android.activity.task.TaskSendContentActivity;

/**
 * Sends the picked video (extra videoPath) for a task (extras tid, pid), as the task send screen.
 */
public class UploadVideoFileActivity extends TaskSendContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "video").putStringArrayListExtra("assets", getIntent().getStringArrayListExtra("videoPath"));
        super.onCreate(savedInstanceState);
    }
}
