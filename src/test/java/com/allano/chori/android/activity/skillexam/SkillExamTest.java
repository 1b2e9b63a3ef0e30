/*
 * Covers the skill exam screens under Robolectric with the JpegCamera shadow. open() builds an
 * activity and records its controller so that tearDown destroys each one, after which tearDown
 * clears the ShadowAudioRecord source. The tests walk the exam list with its kind switch and
 * load-more, and the upload flow through the camera, preview and voice screens into the server's
 * skillExams seed and the history list. They also cover the history's reload and a refresh that
 * does not succeed, a video preview closing, and the release of voice players.
 */
package com.allano.chori.android.activity.skillexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.allano.chori.android.JpegCamera;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.model.skillexam.SkillExamInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCamera.class)
public class SkillExamTest {
    /**
     * Controllers in build order. The player test builds its own controller outside this list so
     * that it can destroy the screen mid-test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.login();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // The recording source is static shadow state, so it is cleared to keep a later test from
        // recording from this one's microphone.
        ShadowAudioRecord.clearSource();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Casts the adapter item at position to SkillExamInfoModel, so it fits only lists whose rows
     * are all exam models.
     */
    private static String title(ListView list, int position) {
        return ((SkillExamInfoModel) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void listShowsOneKindSwitchesKindAndLoadsTheNextPage() throws Exception {
        SkillExamListActivity exams = open(SkillExamListActivity.class, new Intent());
        ListView list = exams.findViewById(R.id.activity_skill_exam_data_lv);
        // The first kind shows a single exam, 钢琴演奏. The long-term tab swaps it for the single
        // long-term item.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("钢琴演奏", title(list, 0));
        exams.findViewById(R.id.activity_skill_exam_long_tv).performClick();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1 && "长期练习打卡".equals(title(list, 0)));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) exams.findViewById(R.id.activity_skill_exam_refresh_srl)).autoLoadmore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.waitFor(() -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout) exams.findViewById(R.id.activity_skill_exam_refresh_srl)).isLoading());
        assertEquals(1, list.getAdapter().getCount());
        // Clicking row 0 starts the next screen with eId e2, the long-term item's id.
        list.performItemClick(null, 0, 0);
        assertEquals("e2", shadowOf(exams).getNextStartedActivity().getStringExtra("eId"));
    }

    @Test
    public void aCapturedPhotoAndAVoiceClipAreUploadedAndShownInTheHistory() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A camera registered at id 0 and a player that reports 2000 ms for any source let the
        // camera and voice screens run.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        UploadSkillActivity form = open(UploadSkillActivity.class, new Intent().putExtra("eId", "e1").putExtra("title", "钢琴演奏"));
        ((EditText) form.findViewById(R.id.activity_upload_skill_name_et)).setText("小星星");

        // Camera type 0. Tapping the capture button starts the preview, which is built from that
        // started intent, and its finish button is then clicked.
        SkillCameraActivity camera = open(SkillCameraActivity.class, new Intent().putExtra("cameraType", 0));
        camera.findViewById(R.id.camera_image_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent previewIntent = shadowOf(camera.getApplication()).getNextStartedActivity();
        SkillCameraPreviewActivity preview = open(SkillCameraPreviewActivity.class, previewIntent);
        preview.findViewById(R.id.activity_camera_preview_finish_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // StandIn.microphone() feeds AudioRecord, and recordClip records 1500 ms. The OK button
        // sets the voice screen's result, which is passed by hand to the form's onActivityResult
        // with request code 1.
        ShadowAudioRecord.setSource(StandIn.microphone());
        SkillVoiceActivity voice = open(SkillVoiceActivity.class, new Intent());
        StandIn.recordClip(voice, 1500);
        voice.findViewById(R.id.activity_issue_voice_ok_iv).performClick();
        form.onActivityResult(1, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());

        // Submitting must finish the form, and the newest skillExams entry must then list both an
        // image and an audio asset.
        form.onRightTextClick();
        StandIn.waitFor(form::isFinishing);
        com.google.gson.JsonArray all = StandIn.server().seed.getAsJsonArray("skillExams");
        String kept = all.get(all.size() - 1).getAsJsonObject().getAsJsonArray("assets").toString();
        assertTrue(kept, kept.contains("\"image\"") && kept.contains("\"audio\""));
        SkillExamHistoryActivity history = open(SkillExamHistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.skill_exam_history_lv);
        // Waits for at least three rows, then scans for a SkillExamInfoModel titled 钢琴演奏, skipping
        // rows of other types.
        StandIn.waitFor(() -> list.getAdapter().getCount() >= 3);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SkillExamInfoModel && "钢琴演奏".equals(((SkillExamInfoModel) item).getTitle())) found = true;
        }
        assertTrue(found);
    }

    @Test
    public void theHistoryLoadsAfreshOnReturnAndAFailedRefreshLeavesNoStaleRows() throws Exception {
        SkillExamHistoryActivity history = open(SkillExamHistoryActivity.class, new Intent());
        ListView list = history.findViewById(R.id.skill_exam_history_lv);
        StandIn.waitFor(() -> list.getAdapter().getCount() > 1);
        int shown = list.getAdapter().getCount();
        // coming back to the screen loads the list afresh, not a second time on top
        screens.get(screens.size() - 1).pause().stop().restart().start().resume();
        StandIn.waitFor(() -> list.getAdapter().getCount() == shown);
        // 200 ms of looper time, half a second of real time and a final idle give late responses a
        // chance to arrive. The count must still equal shown, so no duplicate rows are appended
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, list.getAdapter().getCount());
        // OkGo's common headers now send an expired bearer token, so the refresh that follows runs
        // with that token.
        com.lzy.okgo.OkGo.getInstance().getCommonHeaders().put("Authorization", "Bearer expired");
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = history.findViewById(R.id.skill_exam_history_srl);
        refresh.autoRefresh();
        // while the refresh runs, the list knows its rows are gone: the header alone is left
        assertEquals(1, list.getCount());
        StandIn.waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aVideoPreviewClosesWhenItsVideoIsChosen() throws Exception {
        java.util.ArrayList<String> assets = new java.util.ArrayList<>();
        // A single empty temp .mp4 serves as the preview's only asset.
        assets.add(java.io.File.createTempFile("clip", ".mp4").getPath());
        SkillVideoPreviewActivity preview = open(SkillVideoPreviewActivity.class,
                new Intent().putExtra("type", "video").putStringArrayListExtra("assets", assets));
        preview.findViewById(R.id.activity_video_preview_finish_tv).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aDiscardedClipAndTheClipLeftOnTheScreenReleaseTheirPlayers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowAudioRecord.setSource(StandIn.microphone());
        ActivityController<SkillVoiceActivity> screen = Robolectric.buildActivity(SkillVoiceActivity.class, new Intent()).setup();
        SkillVoiceActivity voice = screen.get();
        StandIn.recordClip(voice, 1500);
        // Keeps the first clip's player. Pressing return discards the clip, and the END state
        // means that player was released.
        android.media.MediaPlayer discarded = voice.player;
        voice.findViewById(R.id.activity_issue_voice_return_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(discarded).getState());
        StandIn.recordClip(voice, 1500);
        android.media.MediaPlayer left = voice.player;
        // A second clip is left on the screen, and destroying the screen must release its player
        // as well.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
    }
}
