/*
 * Exercises the cloud-space page bridge in NewH5Activity: picking videos through
 * SpaceAlbumVideoPickerActivity, uploading those picks, downloading and querying a file, and
 * handing a file opened with the app to the page. Page calls are read back from
 * RecordingWebView.SCRIPTS with lastJson, which also unwraps JSON.parse("…") arguments. pickVideos
 * fills MediaStoreFake, registers it as the media provider, runs the picker by hand and passes its
 * result back with receiveResult, because Robolectric does not deliver results between activities
 * on its own. A test that makes the same page call twice clears SCRIPTS in between, so each wait
 * sees only new calls.
 */
package com.allano.chori.android.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.allano.chori.android.MediaStoreFake;
import com.allano.chori.android.R;
import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;
import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CloudSpaceTest {
    private ActivityController<NewH5Activity> controller;
    private NewH5Activity shell;

    @Before
    public void setUp() throws Exception {
        StandIn.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordingWebView.SCRIPTS.clear();
        controller = Robolectric.buildActivity(NewH5Activity.class).setup();
        shell = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The argument of the last call to a page function, as JSON. */
    private static String lastJson(String function) {
        for (int i = RecordingWebView.SCRIPTS.size() - 1; i >= 0; i--) {
            // The pattern runs from the function name to the last ) at the end of the script, and
            // DOTALL lets the argument span lines. Group 1 is everything inside the parentheses.
            Matcher m = Pattern.compile(function + "\\((.*)\\)\\s*$", Pattern.DOTALL).matcher(RecordingWebView.SCRIPTS.get(i));
            if (!m.find()) continue;
            String arg = m.group(1);
            // A bare argument such as {"a":1} is returned as it is.
            if (!arg.startsWith("JSON.parse(")) return arg;
            // substring(11) skips the 11 characters of JSON.parse( and the end index drops the
            // closing parenthesis. Wrapping the rest in [ ] lets JSONArray unescape the quoted
            // string, so JSON.parse("[1]") yields [1].
            try {
                // JSON.parse("<quoted json>") carries the JSON as a quoted string
                return new JSONArray("[" + arg.substring(11, arg.length() - 1) + "]").getString(0);
            } catch (org.json.JSONException e) {
                // A malformed quoted string fails the test instead of returning null, which
                // callers would read as no call yet.
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Picks videos in the space album picker and returns the previews the page got. */
    private JSONArray pickVideos(int inStore, int clicks) throws Exception {
        // VIDEOS and VIDEO_MS are static lists, so both are cleared to drop earlier clips and keep
        // entries at the same index.
        MediaStoreFake.VIDEOS.clear();
        MediaStoreFake.VIDEO_MS.clear();
        for (int i = 0; i < inStore; i++) {
            File video = File.createTempFile("clip" + i, ".mp4");
            Files.write(video.toPath(), ("video bytes " + i).getBytes(StandardCharsets.UTF_8));
            MediaStoreFake.VIDEOS.add(video);
            MediaStoreFake.VIDEO_MS.add(5000L);
        }
        // Registers the store under the media authority so the picker's queries reach it.
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        shell.openSpaceAlbumVideoPicker();
        shadowOf(Looper.getMainLooper()).idle();
        // The shell starts the picker for a result, and its intent is reused so receiveResult
        // answers that same request.
        Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
        ActivityController<SpaceAlbumVideoPickerActivity> picker = Robolectric.buildActivity(SpaceAlbumVideoPickerActivity.class, pick).setup();
        RecyclerView rv = picker.get().findViewById(R.id.activity_select_picture_rv);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        // Taps items from index 0 upward, one per click, including any beyond the picker's limit.
        for (int i = 0; i < clicks; i++) {
            StandIn.tapPicture(rv, i);
        }
        picker.get().findViewById(R.id.activity_select_picture_bottom_finish_tv).performClick();
        // Passes the picker's result code and intent back to the shell as the result of the pick
        // request.
        shadowOf(shell).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        StandIn.waitFor(() -> lastJson("onSpaceNativeVideoPreviewSelected") != null);
        return new JSONArray(lastJson("onSpaceNativeVideoPreviewSelected"));
    }

    @Test
    public void pickerSendsAPreviewPerVideoAndRefusesASeventh() throws Exception {
        // With seven videos and seven taps, the seventh tap brings the toast and only six previews
        // reach the page.
        JSONArray previews = pickVideos(7, 7);
        assertEquals("最多只能选择6视频", StandIn.toast());
        assertEquals(6, previews.length());
        assertTrue(previews.getJSONObject(0).getString("nativeVideoId").length() > 0);
    }

    @Test
    public void uploadPostsTheStagedVideosByteForByteAndReportsAFailure() throws Exception {
        JSONArray previews = pickVideos(2, 2);
        // Each item names a preview by its nativeVideoId, with file names v0.mp4 and v1.mp4.
        JSONArray items = new JSONArray();
        for (int i = 0; i < previews.length(); i++) {
            items.put(new JSONObject().put("nativeVideoId", previews.getJSONObject(i).getString("nativeVideoId")).put("fileName", "v" + i + ".mp4"));
        }
        JSONObject request = new JSONObject().put("uploadUrl", StandIn.server().baseUrl() + "/space/upload").put("parentId", "folder-1").put("items", items);
        shell.uploadSpaceNativeVideos(request.toString());
        StandIn.waitFor(() -> lastJson("onSpaceNativeVideoUploadResult") != null);
        assertEquals(2, new JSONObject(lastJson("onSpaceNativeVideoUploadResult")).getInt("successCount"));
        // The server's last two spaceFiles entries are fetched back and compared as a set with the
        // picked files, so upload order does not matter.
        JsonArray kept = StandIn.server().posted("spaceFiles");
        java.util.Set<String> served = new java.util.HashSet<>();
        java.util.Set<String> picked = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            String url = kept.get(kept.size() - 1 - i).getAsJsonObject().get("url").getAsString();
            served.add(com.lzy.okgo.OkGo.getInstance().getOkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string());
            picked.add(new String(Files.readAllBytes(MediaStoreFake.VIDEOS.get(i).toPath()), StandardCharsets.UTF_8));
        }
        assertEquals(picked, served);

        RecordingWebView.SCRIPTS.clear();
        // A new single pick supplies the item for the refused upload. The request keeps its
        // parentId, and this item has no fileName.
        JSONArray again = pickVideos(1, 1);
        request.put("uploadUrl", StandIn.server().baseUrl() + "/space/refused")
                .put("items", new JSONArray().put(new JSONObject().put("nativeVideoId", again.getJSONObject(0).getString("nativeVideoId"))));
        shell.uploadSpaceNativeVideos(request.toString());
        StandIn.waitFor(() -> lastJson("onSpaceNativeVideoUploadResult") != null);
        assertEquals(1, new JSONObject(lastJson("onSpaceNativeVideoUploadResult")).getInt("failCount"));

        // an address on another host gets no login token from the app, so the server refuses it
        RecordingWebView.SCRIPTS.clear();
        request.put("uploadUrl", StandIn.server().baseUrl().replace("127.0.0.1", "localhost") + "/space/upload");
        shell.uploadSpaceNativeVideos(request.toString());
        StandIn.waitFor(() -> lastJson("onSpaceNativeVideoUploadResult") != null);
        assertEquals(1, new JSONObject(lastJson("onSpaceNativeVideoUploadResult")).getInt("failCount"));
    }

    @Test
    public void downloadedFileIsRecordedAndQueried() throws Exception {
        File notes = File.createTempFile("notes", ".txt");
        Files.write(notes.toPath(), "lesson notes".getBytes(StandardCharsets.UTF_8));
        // The server's JSON reply to the upload gives the url the download reads from.
        String url = new JSONObject(upload(notes)).getString("url");
        // fileId f-1 is the key the later query uses.
        shell.downloadSpaceFile(new JSONObject().put("fileId", "f-1").put("url", url).put("fileName", "notes.txt").put("fileType", "other").toString());
        StandIn.waitFor(() -> lastJson("onSpaceFileDownloadResult") != null);
        JSONObject result = new JSONObject(lastJson("onSpaceFileDownloadResult"));
        assertTrue(result.getBoolean("success"));
        // The reported path must hold exactly the uploaded text.
        assertEquals("lesson notes", new String(Files.readAllBytes(new File(result.getString("path")).toPath()), StandardCharsets.UTF_8));
        shell.querySpaceFileDownloaded("f-1");
        StandIn.waitFor(() -> lastJson("onSpaceFileDownloadCheck") != null);
        assertTrue(new JSONObject(lastJson("onSpaceFileDownloadCheck")).getBoolean("exists"));
        RecordingWebView.SCRIPTS.clear();
        // An id that was never downloaded must report exists false.
        shell.querySpaceFileDownloaded("unknown");
        StandIn.waitFor(() -> lastJson("onSpaceFileDownloadCheck") != null);
        assertFalse(new JSONObject(lastJson("onSpaceFileDownloadCheck")).getBoolean("exists"));
    }

    private String upload(File file) throws Exception {
        java.util.concurrent.atomic.AtomicReference<String> body = new java.util.concurrent.atomic.AtomicReference<>();
        // Posts one file through ENet with type 1 and keeps only a successful body, waiting until
        // one arrives.
        com.allano.chori.android.http.ENet.post(1, null, java.util.Collections.singletonList(file), this, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                body.set(response.body());
            }
        });
        StandIn.waitFor(() -> body.get() != null);
        return body.get();
    }

    @Test
    public void fileOpenedWithTheAppReachesThePageAsBase64() throws Exception {
        File text = File.createTempFile("homework", ".txt");
        Files.write(text.toPath(), "hello page".getBytes(StandardCharsets.UTF_8));
        // The file reaches a second NewH5Activity as an ACTION_VIEW intent carrying a file Uri.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(text));
        NewH5Activity opened = Robolectric.buildActivity(NewH5Activity.class, view).setup().get();
        // The test waits for onFileOpenFromApplication only after the page load is finished on
        // that activity's web view.
        RecordingWebView.finishPage(opened.findViewById(R.id.wv_make_work));
        StandIn.waitFor(() -> RecordingWebView.sent("onFileOpenFromApplication"));
        String script = null;
        // Keeps the last script that mentions the call.
        for (String s : RecordingWebView.SCRIPTS) if (s.contains("onFileOpenFromApplication")) script = s;
        // NO_WRAP keeps line breaks out of the expected Base64, so it matches as a single
        // substring.
        assertTrue(script, script.contains(Base64.encodeToString("hello page".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
    }
}
