/*
 * Records a voice clip, plays it back, and hands the result on through EventBus. The path field
 * chooses the mode. While path is empty, the main button starts and stops recording through the
 * AssociationVoiceView. Once the view reports a finished file through onFinish, the same button
 * plays and rewinds that file with a MediaPlayer. isPause marks the current mode as idle; it is
 * set back to true on playback completion, on pause, on cancel and after a recording finishes.
 * Confirming posts a WorkPushAssetsEvent with the file path, leaving posts one with a null list,
 * and a file picked through onActivityResult is accepted only if it is mp3 or wav.
 */
package com.allano.chori.android.activity.h5;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.allano.chori.android.utils.JumpPermissionManagementUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.utils.UriFileUtils;
import com.allano.chori.android.view.AssociationVoiceCallBack;
import com.allano.chori.android.view.AssociationVoiceView;
import com.allano.chori.android.view.CustomDialog;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkIssueVoiceActivity extends BaseActivity implements AssociationVoiceCallBack {

    @BindView(R.id.activity_issue_voice_recorder_iv)
    ImageView activity_issue_voice_recorder_iv;

    @BindView(R.id.activity_issue_voice_return_iv)
    ImageView activity_issue_voice_return_iv;

    @BindView(R.id.activity_issue_voice_ok_iv)
    ImageView activity_issue_voice_ok_iv;

    @BindView(R.id.activity_issue_voice_avv)
    AssociationVoiceView activity_issue_voice_avv;

    /**
     * True means idle: no recording running in recording mode, or no playback running in playback
     * mode. The main button reads it to choose between starting and stopping.
     */
    private boolean isPause = true;
    /**
     * Created in onFinish for the recorded file; null before that, and null again after
     * calcelRecorder releases it.
     */
    MediaPlayer player;
    /**
     * Empty or null until onFinish stores the recorded file; calcelRecorder sets it back to empty
     * to return to recording mode.
     */
    private String path;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private CustomDialog dialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_issue_voice;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        // These two steps pair up: the content is pushed down by the status bar height, and a
        // coloured view of the same height fills the strip above it.
        addTopPadding();
        addStatusBarFillView();
        initView();
    }
    //为状态栏留出顶部间距
    private void addTopPadding () {
        //实现沉浸式效果
        int statusBarHeight = getStatusBarHeight();
        View rootView = findViewById(android.R.id.content);
        rootView.setPadding (
                0,
                (statusBarHeight + SizeUtils.dp2px(0)),
                0,
                0);
    }
    /**
     * Reads the platform's status_bar_height dimension in pixels. If that resource is not found,
     * the identifier is 0 and the height stays 0, so the padding and the fill view both collapse
     * to nothing.
     */
    private int getStatusBarHeight () {
        int statusBarHeight = 0;
        int identifier;
        identifier = getResources()
                .getIdentifier (
                        "status_bar_height",
                        "dimen",
                        "android"
                );
        if (identifier > 0) {
            statusBarHeight = getResources ().getDimensionPixelSize (identifier);
        }
        return statusBarHeight;
    }
    private void addStatusBarFillView () {
        //修改状态栏颜色
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
        // Added to the decor view, a FrameLayout, with TOP gravity, so it sits over the status bar
        // area rather than inside the padded content.
        View statusBarView = new View(this);
        //获取状态栏高度
        int statusBarHeight = getStatusBarHeight();
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        statusBarHeight);
        layoutParams.gravity =
                Gravity.TOP;
        statusBarView.setBackgroundColor(
                ContextCompat.getColor (this,R.color.status_color));
        contentView.addView(statusBarView, layoutParams);
    }



    private void initView() {
        setTitle("录音");
        activity_issue_voice_avv.setCallBack(this);

        // Asks for storage and microphone access on entry. A grant does nothing extra and a denial
        // only shows a toast, so the screen stays open either way.
        AndPermission.with(getApplicationContext())
                .permission(Permission.STORAGE,Permission.MICROPHONE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        ToastUtils.showShort("请打开麦克风等相关权限！");
                    }
                })
                .start();
    }

    @OnClick(R.id.activity_issue_voice_recorder_iv)
    public void startRecorder() {
        // With no recorded file yet the button controls recording; otherwise it controls playback
        // of the stored file.
        if (StringUtils.isEmpty(path)) {
            if (isPause) {
                // 10 * 60 * 1000 is 600000 ms, a ten-minute limit for the new recording.
                activity_issue_voice_avv.setTotalMin(10 * 60 * 1000);
                isPause = false;
                activity_issue_voice_avv.record();
                activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_pause);
            } else {
                // Stopping: the button stays disabled until onFinish or the player's onPrepared
                // enables it again, which blocks repeated taps in between.
                activity_issue_voice_recorder_iv.setEnabled(false);
                activity_issue_voice_avv.reSet();
            }
        } else {
            if (isPause) {
                isPause = false;
                // In this branch path was set by onFinish, which also created player;
                // calcelRecorder clears both together.
                player.start();
                activity_issue_voice_avv.play();
                activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_play_pause);
            } else {
                isPause = true;
                // Stopping playback rewinds to the start, so the next tap replays from the
                // beginning.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    player.seekTo(0);
                }
                activity_issue_voice_avv.reSetProgress();
                activity_issue_voice_recorder_iv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
            }
        }
    }

    @OnClick(R.id.activity_issue_voice_ok_iv)
    public void finishRecorder() {
        // The threshold of 1000 matches the one-second message: a time of 800 is below it, so the
        // clip is rejected and the screen stays open.
        if (activity_issue_voice_avv.getTime() < 1000) {
            MyToastUtil.showToast("请录音时长大于1秒！");
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        // Sends a one-entry list tagged "audio" to WorkPushAssetsEvent subscribers, then closes
        // the screen.
        EventBus.getDefault().post(new WorkPushAssetsEvent(paths,"audio"));
        finish();
    }

    @OnClick(R.id.activity_issue_voice_return_iv)
    public void calcelRecorder() {
        path = "";
        isPause = true;
        activity_issue_voice_avv.setDown(false);
        activity_issue_voice_avv.setTotalMin(10 * 60 * 1000);
        activity_issue_voice_avv.cancel();
        activity_issue_voice_recorder_iv.setImageResource(R.drawable.voice_prepare);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (player != null) {
            player.release();
        }
        player = null;
        activity_issue_voice_return_iv.setVisibility(View.GONE);
        activity_issue_voice_ok_iv.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any recording and rewinds playback. path is kept, so after
        // resuming the button still plays the stored file from the start.
        isPause = true;
        activity_issue_voice_avv.cancel();
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    @Override
    public void onFinish(final String path) {
        // View and player changes are posted to the UI thread, whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity_issue_voice_return_iv.setVisibility(View.VISIBLE);
                activity_issue_voice_ok_iv.setVisibility(View.VISIBLE);
                activity_issue_voice_recorder_iv.setEnabled(true);
                activity_issue_voice_recorder_iv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
                isPause = true;
                WorkIssueVoiceActivity.this.path = path;
                // Creates a new player for each finished recording. prepareAsync returns at once;
                // onPrepared later re-enables the button, calls setDown(true) and replaces the
                // ten-minute total with the clip's duration.
                player = new MediaPlayer();
                try {
                    player.setDataSource(WorkIssueVoiceActivity.this.path);
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            activity_issue_voice_recorder_iv.setEnabled(true);
                            activity_issue_voice_avv.setDown(true);
                            activity_issue_voice_avv.setTotalMin(mp.getDuration());
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On a natural end, the icon, flag and progress return to idle, so the
                            // next tap starts playback again from the beginning.
                            try {
                                activity_issue_voice_recorder_iv.setImageDrawable(getResources().getDrawable(R.drawable.voice_play));
                                isPause = true;
                                activity_issue_voice_avv.reSetProgress();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onNeedPermission() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown when the voice view reports a missing permission. The confirm button
                // passes this activity to JumpPermissionManagementUtils.GoToSetting, and both
                // buttons close the dialog.
                dialog = new CustomDialog(WorkIssueVoiceActivity.this);
                dialog.setMessage(getString(R.string.open_permission) + getString(R.string.mic_permission) + getString(R.string.to_use_function_normal));
                dialog.setTitle(getString(R.string.permission_application));
                dialog.setYesOnclickListener(getString(R.string.to_set), new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        JumpPermissionManagementUtils.GoToSetting(WorkIssueVoiceActivity.this);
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
                // A new recording hides confirm and return until onFinish shows them again for the
                // finished file.
                activity_issue_voice_return_iv.setVisibility(View.GONE);
                activity_issue_voice_ok_iv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 0 with a successful result; data is expected to carry the
        // picked file's Uri.
        if (resultCode == RESULT_OK && requestCode ==0 ){
            Uri uri = data.getData();
            File file = new File(UriFileUtils.getFilePath(this,uri));
            String fileExtension = FileUtils.getFileExtension(file);
            // The extension check is exact: "a.mp3" passes, while "a.MP3" or "a.m4a" gets the
            // format toast and the screen stays open.
            if (!StringUtils.equals(fileExtension,"mp3") && !StringUtils.equals(fileExtension,"wav")){
                MyToastUtil.showToast("只能选择mp3或者wav格式的文件");
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getAbsolutePath());
                EventBus.getDefault().post(new WorkPushAssetsEvent(paths,"audio"));
                finish();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player on destruction; player is still null if nothing was
        // recorded, hence the null checks.
        if (player != null && player.isPlaying())
            player.stop();
        if (player != null)
            player.release();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRightTextClick() {

    }
    @Override
    public void onLeftIconClick() {
        // Leaving by the title bar's left icon or by the back key posts an "audio" event with a
        // null list, so an event goes out even when no file is returned.
        EventBus.getDefault().post(new WorkPushAssetsEvent(null,"audio"));
        super.onLeftIconClick ();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new WorkPushAssetsEvent(null,"audio"));
        super.onBackPressed ();
    }
}
