package com.allano.chori.android.mediapicker;

import android.os.Bundle;

import com.allano.chori.android.activity.task.TaskSendContentActivity;

/**
 * Sends the picked photos (extra photoPath) for a task (extras tid, pid), as the task send screen.
 */
public class UploadPhotoFileActivity extends TaskSendContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "image").putStringArrayListExtra("assets", getIntent().getStringArrayListExtra("photoPath"));
        super.onCreate(savedInstanceState);
    }
}
