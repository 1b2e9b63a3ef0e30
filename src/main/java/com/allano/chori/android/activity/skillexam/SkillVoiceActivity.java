/*
 * Drives a record-then-review screen: one button first starts and ends a recording on the
 * AssociationVoiceView, then plays and stops the finished file with a MediaPlayer once the view
 * reports it through onFinish. An empty path selects recording mode and a set path selects
 * playback mode. isPause is shared by both modes and says whether the next tap starts (true) or
 * stops (false). The return button throws the clip away and goes back to recording mode, and the
 * ok button hands path back as the result extra "path". The permission and recorder-start
 * callbacks from the view only show a dialog or adjust buttons, on the UI thread.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.utils.JumpPermissionManagementUtils;
import com.allano.chori.android.view.AssociationVoiceCallBack;
import com.allano.chori.android.view.AssociationVoiceView;
import com.allano.chori.android.view.CustomDialog;
import com.blankj.utilcode.util.StringUtils;

import java.io.IOException;

/**
 * Records a voice clip, plays it back and returns its file path as the result.
 */
public class SkillVoiceActivity extends BaseActivity implements AssociationVoiceCallBack {
    @BindView(R.id.activity_issue_voice_avv)
    AssociationVoiceView activityIssueVoiceAvv;
    @BindView(R.id.activity_issue_voice_recorder_iv)
    ImageView activityIssueVoiceRecorderIv;
    @BindView(R.id.activity_issue_voice_return_iv)
    ImageView activityIssueVoiceReturnIv;
    @BindView(R.id.activity_issue_voice_rl)
    RelativeLayout activityIssueVoiceRl;
    /**
     * File of the finished clip; null or empty means there is no clip yet, which turns the main
     * button into a record control.
     */
    private String path;
    private CustomDialog dialog;
    @BindView(R.id.activity_issue_voice_ok_iv)
    ImageView activityIssueVoiceOkIv;
    /**
     * True when the next tap on the main button starts recording or playback, false when it stops
     * it; it starts true so the first tap records.
     */
    private boolean isPause = true;
    /**
     * Created in onFinish for the clip at path, released and set to null in calcelRecorder, and
     * released again in onDestroy if still set.
     */
    MediaPlayer player;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_skill_voice;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setTitle(R.string.voice);
        activityIssueVoiceAvv.setCallBack(this);
        // recording limit: 10 minutes
        activityIssueVoiceAvv.setTotalMin(10 * 60 * 1000);
    }


    @OnClick(R.id.activity_issue_voice_recorder_iv)
    public void startRecorder() {
        // The mode is chosen from path alone: with no clip yet, this tap belongs to recording.
        if (StringUtils.isEmpty(path)) {
            if (isPause) {
                // The limit is set again before each recording because onPrepared replaces it with
                // the clip's duration.
                activityIssueVoiceAvv.setTotalMin(10 * 60 * 1000);
                isPause = false;
                activityIssueVoiceAvv.record();
                activityIssueVoiceRecorderIv.setImageResource(R.drawable.voice_pause);
            } else {
                // Stays disabled until the finished clip is prepared, so the recording cannot be
                // toggled again while it is being closed.
                activityIssueVoiceRecorderIv.setEnabled(false);
                activityIssueVoiceAvv.reSet();
            }
        } else {
            // Playback branch: the same button now starts the player or stops it.
            if (isPause) {
                isPause = false;
                player.start();
                activityIssueVoiceAvv.play();
                activityIssueVoiceRecorderIv.setImageResource(R.drawable.voice_play_pause);
            } else {
                isPause = true;
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        // Rewinding to 0 makes the next tap play from the start, so this button
                        // acts as stop rather than pause.
                        player.seekTo(0);
                    }
                }
                // The view's progress is reset to match the rewound player.
                activityIssueVoiceAvv.reSetProgress();
                activityIssueVoiceRecorderIv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
            }
        }

    }

    @OnClick(R.id.activity_issue_voice_ok_iv)
    public void finishRecorder() {
        // Returns path in the "path" extra with result code 1; after a cancel path is the empty
        // string, and before any recording it is still null.
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(1, intent);
        finish();
    }

    @OnClick(R.id.activity_issue_voice_return_iv)
    public void calcelRecorder() {
        // An empty path sends the next tap on the main button back to recording mode.
        path = "";
        isPause = true;
        // setDown(false) undoes the setDown(true) made in onPrepared, and the limit goes back to
        // ten minutes in place of the clip's duration.
        activityIssueVoiceAvv.setDown(false);
        activityIssueVoiceAvv.setTotalMin(10 * 60 * 1000);
        activityIssueVoiceAvv.cancel();
        activityIssueVoiceRecorderIv.setImageResource(R.drawable.voice_prepare);
        // Recording needs no prepared clip, so the button works again even if the clip never
        // got prepared.
        activityIssueVoiceRecorderIv.setEnabled(true);
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            // After release the field is set to null so onPause and onDestroy skip this player.
            player.release();
        }
        player = null;
        activityIssueVoiceReturnIv.setVisibility(View.GONE);
        activityIssueVoiceOkIv.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(final String filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityIssueVoiceReturnIv.setVisibility(View.VISIBLE);
                activityIssueVoiceOkIv.setVisibility(View.VISIBLE);
                // Play stays off until onPrepared, so start() never meets an unprepared player.
                activityIssueVoiceRecorderIv.setEnabled(false);
                activityIssueVoiceRecorderIv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
                // Playback mode starts paused, so the first tap after recording plays the clip.
                isPause = true;
                path = filePath;
                player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepareAsync();
                    // Once the clip is prepared, the view gets setDown(true) and its total becomes
                    // the clip's length in milliseconds from getDuration, instead of the
                    // ten-minute recording limit.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            activityIssueVoiceRecorderIv.setEnabled(true);
                            activityIssueVoiceAvv.setDown(true);
                            activityIssueVoiceAvv.setTotalMin(mp.getDuration());
                        }
                    });
                    // When playback ends on its own, the icon, isPause and progress return to the
                    // ready-to-play state, as after a manual stop.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            activityIssueVoiceRecorderIv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
                            isPause = true;
                            activityIssueVoiceAvv.reSetProgress();
                        }
                    });
                } catch (IOException e) {
                    // A failed setDataSource is only printed, and no prepared listener is attached
                    // in that case.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onNeedPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is made for each request and kept in dialog so the listeners can
                // dismiss it.
                dialog = new CustomDialog(SkillVoiceActivity.this);
                dialog.setMessage(getString(R.string.open_permission) + getString(R.string.mic_permission) + getString(R.string.to_use_function_normal));
                dialog.setTitle(getString(R.string.permission_application));
                dialog.setYesOnclickListener(getString(R.string.to_set), new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        JumpPermissionManagementUtils.GoToSetting(SkillVoiceActivity.this);
                        dialog.dismiss();
                    }
                });
                dialog.setNoOnclickListener(getString(R.string.cancel), new CustomDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onRecorderStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityIssueVoiceReturnIv.setVisibility(View.GONE);
                activityIssueVoiceOkIv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (activityIssueVoiceAvv != null) {
            activityIssueVoiceAvv.cancel();
        }
        isPause = true;
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(0);
            }
        }
        activityIssueVoiceAvv.reSetProgress();
        // Without a clip the next tap records, so the button shows record rather than play.
        activityIssueVoiceRecorderIv.setImageResource(StringUtils.isEmpty(path) ? R.drawable.voice_prepare : R.drawable.voice_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }
}
