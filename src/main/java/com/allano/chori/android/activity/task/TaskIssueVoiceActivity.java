/*
 * Records a voice answer, lets the user play it back, and sends it to TaskSendContentActivity as
 * one "audio" asset. The recorder view does the recording and reports back through the callback
 * methods; onFinish stores the file path and prepares a MediaPlayer for it. An empty path means
 * nothing is recorded yet. While the path is empty, startRecorder starts or stops recording; once
 * it is set, the same method toggles playback. calcelRecorder returns path, flag and player to
 * that first state. onPause cancels a recording in progress, and onDestroy releases the player.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.utils.JumpPermissionManagementUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.view.AssociationVoiceCallBack;
import com.allano.chori.android.view.AssociationVoiceView;
import com.allano.chori.android.view.CustomDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 录音作业：records a clip of at most 10 minutes, plays it back, and sends it for the task (extras
 * tid, pid) through TaskSendContentActivity as type "audio".
 */
public class TaskIssueVoiceActivity extends BaseActivity implements AssociationVoiceCallBack {
    /**
     * The recording limit: 10 × 60 × 1000 = 600000 ms.
     */
    private static final int MAX_MS = 10 * 60 * 1000;

    /**
     * These view fields are not assigned here; they must be set before initBindView, which calls
     * the recorder view directly.
     */
    ImageView activity_issue_voice_recorder_iv;
    ImageView activity_issue_voice_return_iv;
    ImageView activity_issue_voice_ok_iv;
    AssociationVoiceView activity_issue_voice_avv;

    /**
     * Stays empty until onFinish delivers a file; startRecorder chooses between recording and
     * playback on it.
     */
    private String path = "";
    /**
     * True only from the tap that starts recording until it is stopped, cancelled or refused.
     */
    private boolean recording;
    private MediaPlayer player;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_issue_voice;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.voice));
        hideRightIcon();
        activity_issue_voice_avv.setCallBack(this);
        activity_issue_voice_avv.setTotalMin(MAX_MS);
    }

    /**
     * One button with three meanings. With nothing recorded, the first tap starts recording and
     * the second stops it. After a recording exists, taps toggle playback. If the path is set but
     * the player is null, a tap does nothing.
     */
    public void startRecorder() {
        if (path.isEmpty()) {
            if (!recording) {
                recording = true;
                // Resets the limit, because an earlier playback may have set it to a clip's
                // length.
                activity_issue_voice_avv.setTotalMin(MAX_MS);
                activity_issue_voice_avv.record();
                activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_pause);
            } else {
                recording = false;
                // The button stays disabled until onFinish delivers the file and enables it again.
                activity_issue_voice_recorder_iv.setEnabled(false);
                activity_issue_voice_avv.reSet();
            }
        } else if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                // Pausing and seeking to 0 acts as a stop, so the next tap plays from the start.
                player.seekTo(0);
                activity_issue_voice_avv.reSetProgress();
                activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_play);
            } else {
                player.start();
                activity_issue_voice_avv.play();
                activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_play_pause);
            }
        }
    }

    /**
     * Discards the recording and the player and restores the first state, hiding the return and ok
     * buttons.
     */
    public void calcelRecorder() {
        path = "";
        recording = false;
        releasePlayer();
        activity_issue_voice_avv.setDown(false);
        activity_issue_voice_avv.setTotalMin(MAX_MS);
        activity_issue_voice_avv.cancel();
        activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_prepare);
        activity_issue_voice_return_iv.setVisibility(View.GONE);
        activity_issue_voice_ok_iv.setVisibility(View.GONE);
    }

    public void finishRecorder() {
        // A time under 1000 from the view, which the toast calls one second, is refused and
        // nothing is sent.
        if (activity_issue_voice_avv.getTime() < 1000) {
            MyToastUtil.showToast("请录音时长大于1秒！");
            return;
        }
        ArrayList<String> assets = new ArrayList<>();
        assets.add(path);
        Intent intent = new Intent(this, TaskSendContentActivity.class);
        intent.putExtra("tid", getIntent().getStringExtra("tid"));
        intent.putExtra("pid", getIntent().getStringExtra("pid"));
        intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
        intent.putExtra("type", "audio");
        // The clip travels as a one-element list under "assets".
        intent.putStringArrayListExtra("assets", assets);
        startActivity(intent);
        // Finishing means going back from the send screen does not return to this recorder.
        finish();
    }

    @Override
    public void onFinish(final String file) {
        // The callback's thread is not fixed by this class, so every view change is posted to the
        // UI thread.
        runOnUiThread(() -> {
            path = file;
            activity_issue_voice_recorder_iv.setEnabled(true);
            activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_play);
            activity_issue_voice_return_iv.setVisibility(View.VISIBLE);
            activity_issue_voice_ok_iv.setVisibility(View.VISIBLE);
            player = new MediaPlayer();
            try {
                player.setDataSource(file);
                // Once the player is prepared, the view's total is set to the clip's real duration
                // so its progress matches playback.
                player.setOnPreparedListener(mp -> {
                    activity_issue_voice_avv.setDown(true);
                    activity_issue_voice_avv.setTotalMin(mp.getDuration());
                });
                // At the end of playback, the progress and the button icon return to the
                // ready-to-play state.
                player.setOnCompletionListener(mp -> {
                    activity_issue_voice_avv.reSetProgress();
                    activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_play);
                });
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onNeedPermission() {
        runOnUiThread(() -> {
            // A refused microphone permission ends the recording state and resets the button, then
            // offers the settings screen.
            recording = false;
            activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_prepare);
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.permission_application));
            dialog.setMessage(getString(R.string.open_permission) + getString(R.string.mic_permission) + getString(R.string.to_use_function_normal));
            dialog.setYesOnclickListener(getString(R.string.to_set), () -> {
                JumpPermissionManagementUtils.GoToSetting(this);
                dialog.dismiss();
            });
            dialog.setNoOnclickListener(getString(R.string.cancel), dialog::dismiss);
            dialog.show();
        });
    }

    @Override
    public void onRecorderStart() {
        runOnUiThread(() -> {
            activity_issue_voice_return_iv.setVisibility(View.GONE);
            activity_issue_voice_ok_iv.setVisibility(View.GONE);
        });
    }

    @Override
    public void onCancel() {
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording cancels it; a finished recording and its path are kept.
        if (recording) {
            recording = false;
            activity_issue_voice_avv.cancel();
            activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_prepare);
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
