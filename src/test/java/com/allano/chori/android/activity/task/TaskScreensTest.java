/*
 * Robolectric tests that drive the task screens from start to finish: listing tasks, committing
 * pictures, video, audio and text, and following the intent each screen starts next. Tests open
 * activities through open, which records each controller so that tearDown can take every screen
 * down after the test. setUp logs in, installs a term schedule around the current time and sets a
 * media player info provider, all before any screen starts. Commits are checked by reading what
 * the StandIn server recorded under taskcommits, mostly the newest entry through lastCommit. Tests
 * that use MediaStoreFake fill its static lists and flags before registering it as the media
 * content provider.
 */
package com.allano.chori.android.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.allano.chori.android.R;
import com.allano.chori.android.MediaStoreFake;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.association.detail.VideoPreviewActivity;
import com.allano.chori.android.mediapicker.MediaPickerActivity;
import com.allano.chori.android.mediapicker.UploadPhotoFileActivity;
import com.allano.chori.android.utils.HttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {
    /**
     * Controllers of the activities opened through open, in opening order; tearDown walks this
     * list so that no screen is still running when the next test starts.
     */
    private final java.util.List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume before it is returned, so its
     * views and first loads already exist; the controller is recorded for tearDown.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @org.junit.After
    public void tearDown() {
        // Steps each screen back down the lifecycle, pause then stop then destroy, so its teardown
        // callbacks run.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.login();
        // The current time is read once so that the term start and end bracket the same instant:
        // the start is 1000 ms before it and the end 86,400,000 ms (one day) after it.
        long now = System.currentTimeMillis();
        // the seed's term 1 of 2026 around today, whatever the date of the run
        HttpUtils.initSchedule("[{\"year\":2026,\"termDetail\":{\"1\":{\"termStart\":" + (now - 1000) + ",\"termEnd\":" + (now + 86400000L) + "}}}]");
        // Every media source reports a duration of 2000 ms and a preparation delay of 0, so
        // players prepare at once without decoding the files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Returns the newest posted commit; with none posted, size() - 1 is -1 and get throws, so
     * callers first wait for the commit to arrive.
     */
    private JsonObject lastCommit() throws Exception {
        JsonArray commits = StandIn.server().posted("taskcommits");
        return commits.get(commits.size() - 1).getAsJsonObject();
    }

    @Test
    public void listShowsUnitsWithTasksAndATapMarksTheTaskAndOpensIt() throws Exception {
        TaskListActivity list = open(TaskListActivity.class, new Intent().putExtra("subject", "mu"));
        ExpandableListView lv = list.findViewById(R.id.activity_task_lv);
        // The adapter is set only after the task data loads in the background, so the test polls
        // instead of reading it straight after setup.
        StandIn.waitFor(() -> lv.getExpandableListAdapter() != null);
        // The seeded subject gives two units: the first holds two tasks and the second holds one.
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(1));
        // Flat position 1 comes after the first group's header at 0, and the assertions below
        // expect the tap to open task-1 of paper t1.
        lv.performItemClick(null, 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskDetailDisplayActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("task-1", detail.getStringExtra("tid"));
        assertEquals("t1", detail.getStringExtra("pid"));
        // The mark reaches the server in the background, so the test polls the seed until the
        // first task's markedBy array is not empty; any exception while reading counts as not yet.
        StandIn.waitFor(() -> {
            try {
                return StandIn.server().seed.getAsJsonArray("tasks").get(0).getAsJsonObject().getAsJsonArray("markedBy").size() > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Writes a 30 by 20 solid-colour JPEG at quality 90 to a new temp file, so different colours
     * give different files; try-with-resources closes the stream before the file is returned.
     */
    private File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("work", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void twoPicturesAreUploadedAndCommittedForTheTaskThenListedInTheHistory() throws Exception {
        ArrayList<String> assets = new ArrayList<>();
        assets.add(picture(Color.RED).getPath());
        assets.add(picture(Color.GREEN).getPath());
        // The send screen gets the asset type, the task and paper ids, and the local paths of both
        // pictures.
        Intent send = new Intent().putExtra("type", "image").putExtra("tid", "task-1").putExtra("pid", "t1").putStringArrayListExtra("assets", assets);
        TaskSendContentActivity screen = open(TaskSendContentActivity.class, send);
        // The count is taken first, so the check below proves exactly one new commit however many
        // already exist.
        int before = StandIn.server().posted("taskcommits").size();
        // The right-hand title text sends; the screen finishes only after the upload and the
        // commit have both gone through.
        screen.onRightTextClick();
        StandIn.waitFor(screen::isFinishing);
        assertEquals(before + 1, StandIn.server().posted("taskcommits").size());
        JsonObject commit = lastCommit();
        assertEquals("task-1", commit.get("tId").getAsString());
        assertEquals("t1", commit.get("pId").getAsString());
        assertEquals(2, commit.getAsJsonArray("assets").size());
        assertEquals("image", commit.getAsJsonArray("assets").get(0).getAsJsonObject().get("type").getAsString());
        // The second asset's url must contain /files/, so the commit points at an uploaded file on
        // the server and not at a local path.
        assertTrue(commit.getAsJsonArray("assets").get(1).getAsJsonObject().get("url").getAsString().contains("/files/"));

        // The history list is opened after the commit, and waiting for a non-empty adapter is the
        // test's check that the commit is listed.
        HistotyTaskListActivity history = open(HistotyTaskListActivity.class, new Intent().putExtra("subject", "mu"));
        ListView lv = history.findViewById(R.id.history_task_lv);
        StandIn.waitFor(() -> lv.getAdapter().getCount() > 0);
    }

    @Test
    public void detailPhotoRoutePicksThroughTheMediaPickerAndCommitsTheUpload() throws Exception {
        // The static list is cleared so that only the single red picture is in the store.
        MediaStoreFake.IMAGES.clear();
        MediaStoreFake.IMAGES.add(picture(Color.RED));
        MediaStoreFake.waitForListener = false;
        // Registers MediaStoreFake under the authority "media", so content queries for that
        // authority reach it.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        TaskDetailDisplayActivity detail = open(TaskDetailDisplayActivity.class, new Intent().putExtra("tid", "task-2").putExtra("pid", "t2"));
        detail.findViewById(R.id.task_detail_photo_tv).performClick();
        // The picker is opened with the exact intent that the detail screen started.
        MediaPickerActivity picker = open(MediaPickerActivity.class, shadowOf(detail).getNextStartedActivity());
        GridView grid = picker.findViewById(R.id.recycler_media_picker);
        // Waits for at least two cells, because the tap below targets position 1.
        StandIn.waitFor(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.btn_submit_media).performClick();
        // Submitting in the picker is expected to start the upload screen, not a commit.
        Intent upload = shadowOf(picker).getNextStartedActivity();
        assertEquals(UploadPhotoFileActivity.class.getName(), upload.getComponent().getClassName());
        UploadPhotoFileActivity screen = open(UploadPhotoFileActivity.class, upload);
        screen.onRightTextClick();
        StandIn.waitFor(screen::isFinishing);
        JsonObject commit = lastCommit();
        assertEquals("task-2", commit.get("tId").getAsString());
        assertEquals("image", commit.getAsJsonArray("assets").get(0).getAsJsonObject().get("type").getAsString());
        // Puts the flag back to true for later tests.
        MediaStoreFake.waitForListener = true;
    }

    @Test
    public void detailAlbumVideoGoesThroughItsPreviewAndIsCommittedAsAVideo() throws Exception {
        // All three static lists are cleared, and one entry is added to VIDEOS and one to VIDEO_MS
        // below, so index 0 of each describes the same clip.
        MediaStoreFake.IMAGES.clear();
        MediaStoreFake.VIDEOS.clear();
        MediaStoreFake.VIDEO_MS.clear();
        File video = File.createTempFile("clip", ".mp4");
        // The file holds plain bytes; the media player info set in setUp lets the screens read its
        // duration without decoding it.
        java.nio.file.Files.write(video.toPath(), "video bytes".getBytes("UTF-8"));
        MediaStoreFake.VIDEOS.add(video);
        MediaStoreFake.VIDEO_MS.add(5000L);
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        TaskDetailDisplayActivity detail = open(TaskDetailDisplayActivity.class, new Intent().putExtra("tid", "task-2").putExtra("pid", "t2"));
        detail.findViewById(R.id.task_detail_album_tv).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        TaskSelectPictureActivity album = open(TaskSelectPictureActivity.class, pick);
        RecyclerView rv = album.findViewById(R.id.activity_select_picture_rv);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        // Selects the first item in the album grid.
        StandIn.tapPicture(rv, 0);
        // The preview text opens VideoPreviewActivity, and its finish text then forwards to the
        // send screen, so each step is opened from the intent the one before it started.
        album.findViewById(R.id.activity_select_picture_bottom_preview_tv).performClick();
        VideoPreviewActivity preview = open(VideoPreviewActivity.class, shadowOf(album).getNextStartedActivity());
        preview.findViewById(R.id.activity_video_preview_finish_tv).performClick();
        TaskSendContentActivity screen = open(TaskSendContentActivity.class, shadowOf(preview).getNextStartedActivity());
        screen.onRightTextClick();
        StandIn.waitFor(screen::isFinishing);
        JsonObject commit = lastCommit();
        assertEquals("task-2", commit.get("tId").getAsString());
        assertEquals("video", commit.getAsJsonArray("assets").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void retakeOnThePhotoPreviewReopensTheCameraForTheTask() throws Exception {
        ArrayList<String> assets = new ArrayList<>();
        assets.add(picture(Color.BLUE).getPath());
        // The preview gets a single blue picture for task-1 of paper t1.
        TaskCameraPreviewActivity preview = open(TaskCameraPreviewActivity.class,
                new Intent().putExtra("tid", "task-1").putExtra("pid", "t1").putStringArrayListExtra("assets", assets));
        // The previous text is the retake control; it must start the camera again with the same
        // task id.
        preview.findViewById(R.id.activity_camera_preview_previous_tv).performClick();
        Intent camera = shadowOf(preview).getNextStartedActivity();
        assertEquals(TaskCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("task-1", camera.getStringExtra("tid"));
        // The preview closes itself after starting the camera.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        Intent send = new Intent().putExtra("type", "text").putExtra("tid", "task-3").putExtra("pid", "t3");
        TaskSendContentActivity screen = open(TaskSendContentActivity.class, send);
        ((EditText) screen.findViewById(R.id.activity_send_content_et)).setText("");
        int before = StandIn.server().posted("taskcommits").size();
        screen.onRightTextClick();
        assertEquals("请输入内容", StandIn.toast());
        // Moves the main looper clock on by 500 ms so that any delayed send has run; the unchanged
        // count then shows that nothing was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(before, StandIn.server().posted("taskcommits").size());

        // a text the server refuses ends the wait with a notice and keeps the screen
        ((EditText) screen.findViewById(R.id.activity_send_content_et)).setText("练习心得");
        // Changes the Authorization common header on the shared OkGo instance to an expired bearer
        // token, so the server rejects the next commit.
        com.lzy.okgo.OkGo.getInstance().getCommonHeaders().put("Authorization", "Bearer expired");
        screen.onRightTextClick();
        // The progress indicator is hidden when the request ends, so waiting for it to hide waits
        // for the failure.
        StandIn.waitFor(() -> !screen.isProgressShowing());
        assertEquals("上传失败", StandIn.toast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void albumLoadedBeforeTheScreenStartsStillShowsThePictures() throws Exception {
        MediaStoreFake.IMAGES.clear();
        MediaStoreFake.IMAGES.add(picture(Color.RED));
        MediaStoreFake.waitForListener = false;
        try {
            Robolectric.setupContentProvider(MediaStoreFake.class, "media");
            // Only create() runs here, so the album can finish loading before onStart, which is
            // the case this test covers.
            ActivityController<TaskSelectPictureActivity> album = Robolectric.buildActivity(TaskSelectPictureActivity.class,
                    new Intent().putExtra("tid", "task-2").putExtra("pid", "t2")).create();
            RecyclerView rv = album.get().findViewById(R.id.activity_select_picture_rv);
            // The wait happens while the screen is still only created.
            StandIn.waitFor(() -> rv.getAdapter() != null);
            // Start and resume run only after the load, and the controller is then recorded for
            // tearDown.
            screens.add(album.start().resume());
        } finally {
            MediaStoreFake.waitForListener = true;
        }
    }

    @Test
    public void aRecordedClipIsSentAsAnAudioAsset() throws Exception {
        // Grants RECORD_AUDIO so that the voice screen can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // AudioRecord reads from the source that StandIn.microphone supplies until clearSource at
        // the end.
        ShadowAudioRecord.setSource(StandIn.microphone());
        TaskIssueVoiceActivity voice = open(TaskIssueVoiceActivity.class,
                new Intent().putExtra("tid", "task-2").putExtra("pid", "t2"));
        // Records a clip of 1500 ms before the ok button is pressed.
        StandIn.recordClip(voice, 1500);
        voice.findViewById(R.id.activity_issue_voice_ok_iv).performClick();
        Intent send = shadowOf(voice).getNextStartedActivity();
        // The ok button forwards the recording to the send screen with the type audio.
        assertEquals("audio", send.getStringExtra("type"));
        TaskSendContentActivity screen = open(TaskSendContentActivity.class, send);
        screen.onRightTextClick();
        StandIn.waitFor(screen::isFinishing);
        JsonObject commit = lastCommit();
        assertEquals("task-2", commit.get("tId").getAsString());
        assertEquals("audio", commit.getAsJsonArray("assets").get(0).getAsJsonObject().get("type").getAsString());
        ShadowAudioRecord.clearSource();
    }
}
