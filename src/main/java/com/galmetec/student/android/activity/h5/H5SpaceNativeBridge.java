/*
 * Connects an H5 page to native video picking, video upload and file saving, and reports each
 * outcome as a named event through the emitter. There are two pickers. The system content chooser
 * streams its videos to the page as base64 chunks in begin, data and end events. The picker
 * activity instead stages file paths under random ids with thumbnails, so a later upload call can
 * send them as multipart form posts. Optional size limits from the page's JSON are stored before a
 * picker opens and cleared once its result is handled. Downloads go to a cache temp file, are
 * copied to the media gallery or an app folder, and are recorded in preferences so a later check
 * can confirm the copy still exists.
 */
package com.galmetec.student.android.activity.h5;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allano.chori.android.Constants;
import com.allano.chori.android.activity.h5.SpaceAlbumVideoPickerActivity;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.okgo.OkGo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生相册视频选择与分块传给 H5、空间视频 multipart 上传、空间文件下载到相册或应用目录。
 */
public class H5SpaceNativeBridge {

    /**
     * Request codes that the host activity must route back through handleActivityResult. The first
     * leads to chunked streaming of chooser videos; the second leads to staged previews from the
     * picker activity.
     */
    public static final int REQUEST_VIDEO_LIBRARY_CODE = 25;
    public static final int REQUEST_SPACE_ALBUM_VIDEO_CODE = 26;

    /**
     * Preferences key holding one JSON object that maps each downloaded fileId to a record with
     * path, kind (gallery or sandbox) and savedAt millis.
     */
    private static final String SP_KEY_SPACE_DOWNLOADS = "space_file_downloads";
    /**
     * Bytes read per data event. Each full 196608-byte chunk becomes 262144 base64 characters, and
     * the streaming loop allocates this buffer once per video.
     */
    private static final int ALBUM_VIDEO_CHUNK_BYTES = 192 * 1024;

    private final Activity activity;
    private final H5JsEmitter emitter;
    /**
     * Maps each random nativeVideoId handed to the page to an absolute file path. The picker
     * worker thread fills it and the upload worker thread reads and removes from it, hence the
     * concurrent map. Entries leave on successful upload, on a missing file, or on cancel.
     */
    private final Map<String, String> spaceNativeVideoStaging = new ConcurrentHashMap<>();
    /**
     * Set by cancel and polled between chunks by the streaming worker; it is reset only when a new
     * chooser result arrives.
     */
    private volatile boolean spaceAlbumVideoBlobCancelled;
    /**
     * Per-kind byte limits parsed from spaceUploadLimits, where zero means no limit is set. Only
     * the video limit is checked against picked files here, and all three are reset after each
     * picker outcome.
     */
    private long spacePickerImgMaxBytes = 0L;
    private long spacePickerVideoMaxBytes = 0L;
    private long spacePickerFileMaxBytes = 0L;

    public H5SpaceNativeBridge(Activity activity, H5JsEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    /** @return true 表示已处理该 requestCode */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SPACE_ALBUM_VIDEO_CODE) {
            // A cancelled or empty result only hides the permission notice. No failure event is
            // sent, and the limits set before launch remain until the next open call replaces
            // them.
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSpaceAlbumVideoPickerActivityResult(data);
            } else {
                dismissPermissionNotice();
            }
            return true;
        }
        if (requestCode == REQUEST_VIDEO_LIBRARY_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleAlbumVideoPickerResultAsync(data);
            } else {
                dismissPermissionNotice();
            }
            return true;
        }
        return false;
    }

    /**
     * Only stores the limits. The next open call clears them and parses its own argument instead.
     */
    public void syncSpaceUploadLimits(String data) {
        applySpaceUploadLimitsFromJsonString(data);
    }

    public void openVideoLibrary(String data) {
        openVideoLibraryWithOptionalLimits(data);
    }

    public void openSpaceAlbumVideoPicker(String data) {
        openSpaceAlbumVideoPickerWithOptionalLimits(data);
    }

    /**
     * Streaming stops after the chunk in flight, and no end event is sent for that video. Clearing
     * the staging map also makes any not-yet-uploaded nativeVideoId count as a failure in
     * uploadSpaceNativeVideos.
     */
    public void cancelSpaceAlbumVideoBlobTransfer() {
        spaceAlbumVideoBlobCancelled = true;
        spaceNativeVideoStaging.clear();
        notifySpaceAlbumBlobCancelled();
    }

    public void uploadSpaceNativeVideos(String data) {
        // Runs on a new thread because each multipart post blocks until the server answers. The
        // single result event is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int success = 0;
                int fail = 0;
                String firstError = "";
                try {
                    // Expected input is uploadUrl (required), optional authorization and parentId,
                    // and items of {nativeVideoId, fileName}. A missing required key throws into
                    // the outer catch, which ends the loop but keeps the counts made so far.
                    JSONObject root = new JSONObject(data);
                    String uploadUrl = root.getString("uploadUrl");
                    String authorization = root.optString("authorization", "");
                    String parentId = root.optString("parentId", "0");
                    JSONArray items = root.getJSONArray("items");
                    OkHttpClient client = buildSpaceUploadOkHttpClient();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String nativeVideoId = item.getString("nativeVideoId");
                        String fileName = item.optString("fileName", "video.mp4");
                        String path = spaceNativeVideoStaging.get(nativeVideoId);
                        // An id that was never staged, or was cleared by cancel, counts as a
                        // failure without an error message.
                        if (TextUtils.isEmpty(path)) {
                            fail++;
                            continue;
                        }
                        File file = new File(path);
                        if (!file.exists() || !file.isFile()) {
                            fail++;
                            // A vanished file can never succeed, so its id is dropped. A failed
                            // upload keeps its id, so a later call with the same id can try again.
                            spaceNativeVideoStaging.remove(nativeVideoId);
                            continue;
                        }
                        try {
                            boolean ok = postSpaceFileMultipartUpload(client, uploadUrl, authorization, parentId, fileName, file);
                            if (ok) {
                                success++;
                                spaceNativeVideoStaging.remove(nativeVideoId);
                            } else {
                                fail++;
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            fail++;
                            // Only the first network error text is kept; for example, three
                            // timeouts give fail 3 and one message.
                            if (TextUtils.isEmpty(firstError)) {
                                firstError = e1.getMessage() != null ? e1.getMessage() : "网络错误";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    firstError = e.getMessage() != null ? e.getMessage() : "参数错误";
                }
                final int s = success;
                final int f = fail;
                final String msg = firstError;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifySpaceNativeVideoUploadResult(s, f, msg);
                    }
                });
            }
        }).start();
    }

    public void querySpaceFileDownloaded(final String fileId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every path emits onSpaceFileDownloadCheck once with fileId, exists, path and
                // kind. A thread is used because content URIs are probed by opening a stream.
                final JSONObject out = new JSONObject();
                try {
                    out.put("fileId", fileId == null ? "" : fileId);
                    if (TextUtils.isEmpty(fileId)) {
                        out.put("exists", false);
                        out.put("path", "");
                        out.put("kind", "");
                        invokeSpaceFileCallback("onSpaceFileDownloadCheck", out);
                        return;
                    }
                    JSONObject map = loadSpaceDownloadMap();
                    if (!map.has(fileId)) {
                        out.put("exists", false);
                        out.put("path", "");
                        out.put("kind", "");
                        invokeSpaceFileCallback("onSpaceFileDownloadCheck", out);
                        return;
                    }
                    JSONObject rec = map.getJSONObject(fileId);
                    String path = rec.optString("path", "");
                    // Records without a kind default to sandbox.
                    String kind = rec.optString("kind", "sandbox");
                    boolean exists = verifyStoredPathExists(path);
                    out.put("exists", exists);
                    out.put("path", path);
                    out.put("kind", kind);
                    // A record whose file or media item is gone is deleted, so the next check for
                    // this id takes the not-found branch.
                    if (!exists) {
                        removeSpaceDownloadRecord(fileId);
                    }
                    invokeSpaceFileCallback("onSpaceFileDownloadCheck", out);
                } catch (Exception e) {
                    try {
                        out.put("fileId", fileId == null ? "" : fileId);
                        out.put("exists", false);
                        out.put("path", "");
                        out.put("kind", "");
                        out.put("error", e.getMessage() == null ? "check failed" : e.getMessage());
                    } catch (JSONException ignored) {
                    }
                    invokeSpaceFileCallback("onSpaceFileDownloadCheck", out);
                }
            }
        }).start();
    }

    public void downloadSpaceFile(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject out = new JSONObject();
                File tmp = null;
                try {
                    // fileId and url are required, and fileName is sanitised before use. fileType
                    // picks the destination by prefix: image/png or video goes to the gallery,
                    // anything else to the app folder.
                    JSONObject o = new JSONObject(data == null ? "{}" : data);
                    String fileId = o.optString("fileId", "");
                    String url = o.optString("url", "");
                    String fileName = sanitizeSpaceFileName(o.optString("fileName", "download"));
                    String fileType = o.optString("fileType", "other");
                    out.put("fileId", fileId);
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileId)) {
                        out.put("success", false);
                        out.put("message", "参数无效");
                        invokeSpaceFileCallback("onSpaceFileDownloadResult", out);
                        return;
                    }
                    // The whole file is fetched to a temp file before any MediaStore insert, so a
                    // network failure creates no gallery entry.
                    tmp = downloadSpaceUrlToTemp(url);
                    String mime = guessMimeForSpaceFile(fileName, fileType);
                    boolean isImg = fileType.toLowerCase(Locale.US).startsWith("image");
                    boolean isVid = fileType.toLowerCase(Locale.US).startsWith("video");
                    String kind;
                    String savedPath;
                    if (isImg) {
                        kind = "gallery";
                        // For gallery saves the stored path is the content URI string, which
                        // verifyStoredPathExists recognises by its content: prefix.
                        savedPath = insertSpaceMediaAndCopy(tmp, fileName, mime, false).toString();
                    } else if (isVid) {
                        kind = "gallery";
                        savedPath = insertSpaceMediaAndCopy(tmp, fileName, mime, true).toString();
                    } else {
                        kind = "sandbox";
                        savedPath = saveSpaceFileToSandbox(tmp, fileName);
                    }
                    // The record is written only after the copy succeeded. A repeat download of
                    // the same fileId replaces the earlier record.
                    saveSpaceDownloadRecord(fileId, savedPath, kind);
                    out.put("success", true);
                    out.put("path", savedPath);
                    out.put("kind", kind);
                    out.put("message", "gallery".equals(kind) ? "已保存到相册" : "已保存到应用目录");
                    invokeSpaceFileCallback("onSpaceFileDownloadResult", out);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        out.put("success", false);
                        out.put("message", e.getMessage() == null ? "下载失败" : e.getMessage());
                        invokeSpaceFileCallback("onSpaceFileDownloadResult", out);
                    } catch (JSONException ignored) {
                    }
                } finally {
                    // The temp file is removed on success and failure alike.
                    // downloadSpaceUrlToTemp already deletes it when the fetch itself fails, hence
                    // the exists check.
                    if (tmp != null && tmp.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        tmp.delete();
                    }
                }
            }
        }).start();
    }

    private void openVideoLibraryWithOptionalLimits(String arg) {
        // Limits are parsed on the calling thread before the UI work is posted, so they are in
        // place when the picker result arrives.
        applySpaceUploadLimitsFromJsonString(arg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's notice is shown only while read permission is missing. It is hidden
                // again when the picker launches or the request fails.
                if (lacksReadStoragePermissionForAlbum()) {
                    showPermissionNotice("0");
                }
                // AndPermission requests the storage group. On success the system chooser opens,
                // and its result returns under REQUEST_VIDEO_LIBRARY_CODE.
                AndPermission.with(activity).permission(Permission.STORAGE).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, List<String> list) {
                        launchNativeAlbumVideoPicker();
                    }

                    @Override
                    public void onFailed(int i, List<String> list) {
                        dismissPermissionNotice();
                        MyToastUtil.showToast("请打开相册相关权限！");
                        notifyAlbumVideosFailed();
                    }
                }).start();
            }
        });
    }

    private void launchNativeAlbumVideoPicker() {
        dismissPermissionNotice();
        // GET_CONTENT with multiple selection lets the chooser return several videos in ClipData
        // or one in getData; collectAlbumVideoUris handles both shapes.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择视频"), REQUEST_VIDEO_LIBRARY_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            notifyAlbumVideosFailed();
        }
    }

    private void openSpaceAlbumVideoPickerWithOptionalLimits(String arg) {
        // Same permission flow as openVideoLibraryWithOptionalLimits, but success launches the
        // in-app picker activity, which returns file paths rather than content URIs.
        applySpaceUploadLimitsFromJsonString(arg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lacksReadStoragePermissionForAlbum()) {
                    showPermissionNotice("0");
                }
                AndPermission.with(activity).permission(Permission.STORAGE).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int i, List<String> list) {
                        launchSpaceAlbumVideoPickerActivity();
                    }

                    @Override
                    public void onFailed(int i, List<String> list) {
                        dismissPermissionNotice();
                        MyToastUtil.showToast("请打开相册相关权限！");
                        notifyAlbumVideosFailed();
                    }
                }).start();
            }
        });
    }

    private void launchSpaceAlbumVideoPickerActivity() {
        dismissPermissionNotice();
        try {
            Intent intent = new Intent(activity, SpaceAlbumVideoPickerActivity.class);
            // The activity's result comes back under REQUEST_SPACE_ALBUM_VIDEO_CODE, with the
            // paths in the extra_video_paths string list.
            activity.startActivityForResult(intent, REQUEST_SPACE_ALBUM_VIDEO_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            notifyAlbumVideosFailed();
        }
    }

    private void handleAlbumVideoPickerResultAsync(Intent data) {
        dismissPermissionNotice();
        // Reset before the worker starts, so a cancel from an earlier transfer does not stop this
        // one.
        spaceAlbumVideoBlobCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Uri> uris = collectAlbumVideoUris(data);
                if (uris.isEmpty()) {
                    clearSpacePickerLimits();
                    notifyAlbumVideosFailed();
                    return;
                }
                // All sizes are checked before any byte is sent, so one oversized video rejects
                // the whole selection, while a size of -1 (unknown) passes. For example, with a
                // limit of 104857600, sizes of 50 MB and 120 MB fail on the second.
                if (spacePickerVideoMaxBytes > 0L) {
                    for (Uri u : uris) {
                        long sz = queryUriSizeBytes(u);
                        if (sz >= 0L && sz > spacePickerVideoMaxBytes) {
                            showSpaceUploadSizeRejectedToast("视频", spacePickerVideoMaxBytes);
                            notifyAlbumVideosFailed();
                            clearSpacePickerLimits();
                            return;
                        }
                    }
                }
                // Chunk events run on the main looper. The worker hands each one over through this
                // handler and waits for it.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                try {
                    // Videos go one after another, and each gets its own transferId so the page
                    // can tell their chunks apart.
                    for (Uri u : uris) {
                        if (emitter == null || spaceAlbumVideoBlobCancelled) {
                            break;
                        }
                        transferOneAlbumVideoToJsChunks(u, mainHandler);
                    }
                    clearSpacePickerLimits();
                } catch (Exception e) {
                    e.printStackTrace();
                    clearSpacePickerLimits();
                    notifyAlbumVideosFailed();
                }
            }
        }).start();
    }

    private void handleSpaceAlbumVideoPickerActivityResult(Intent data) {
        dismissPermissionNotice();
        if (data == null) {
            return;
        }
        final ArrayList<String> paths = data.getStringArrayListExtra("extra_video_paths");
        if (paths == null || paths.isEmpty()) {
            clearSpacePickerLimits();
            notifyAlbumVideosFailed();
            return;
        }
        // This size check runs on the UI thread using file lengths. Empty or non-file paths are
        // ignored here and skipped again in the worker.
        if (spacePickerVideoMaxBytes > 0L) {
            for (String p : paths) {
                if (TextUtils.isEmpty(p)) {
                    continue;
                }
                File f = new File(p);
                if (f.exists() && f.isFile() && f.length() > spacePickerVideoMaxBytes) {
                    showSpaceUploadSizeRejectedToast("视频", spacePickerVideoMaxBytes);
                    notifyAlbumVideosFailed();
                    clearSpacePickerLimits();
                    return;
                }
            }
        }
        // Thumbnail extraction is slow, so previews are built on a worker and the event is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray arr = new JSONArray();
                try {
                    for (String path : paths) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File f = new File(path);
                        if (!f.exists() || !f.isFile()) {
                            continue;
                        }
                        // The random id is all the page receives; uploadSpaceNativeVideos maps it
                        // back to this path through the staging map.
                        String nativeVideoId = UUID.randomUUID().toString();
                        spaceNativeVideoStaging.put(nativeVideoId, path);
                        JSONObject o = new JSONObject();
                        o.put("nativeVideoId", nativeVideoId);
                        // An empty thumbDataUrl is sent when no frame could be read, so the entry
                        // still appears in the preview.
                        o.put("thumbDataUrl", buildSpaceVideoThumbDataUrl(path));
                        o.put("name", displayNameForVideoPath(path));
                        o.put("size", f.length());
                        o.put("mime", guessMimeFromVideoPath(path));
                        arr.put(o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When no path at all is usable, the outcome is reported as a selection failure.
                if (arr.length() == 0) {
                    clearSpacePickerLimits();
                    notifyAlbumVideosFailed();
                    return;
                }
                final String payload = arr.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (emitter == null) {
                            clearSpacePickerLimits();
                            return;
                        }
                        // The payload is a JSON array of {nativeVideoId, thumbDataUrl, name, size,
                        // mime}.
                        emitter.emitEvent("onSpaceNativeVideoPreviewSelected", payload);
                        clearSpacePickerLimits();
                    }
                });
            }
        }).start();
    }

    private void transferOneAlbumVideoToJsChunks(Uri uri, Handler mainHandler) throws Exception {
        if (emitter == null) {
            return;
        }
        ContentResolver cr = activity.getContentResolver();
        // The resolver's type wins; only a missing or empty type falls back to video/mp4.
        String mime = cr.getType(uri);
        if (mime == null || mime.length() == 0) {
            mime = "video/mp4";
        }
        String name = queryDisplayNameForUri(uri);
        String transferId = UUID.randomUUID().toString();

        // Each video produces albumVideoTransferBegin, then zero or more albumVideoTransferData,
        // then albumVideoTransferEnd, all keyed by the same transferId.
        JSONObject begin = new JSONObject();
        begin.put("transferId", transferId);
        begin.put("name", name);
        begin.put("mime", mime);
        postAlbumVideoChunkAndWait(mainHandler, "albumVideoTransferBegin", begin.toString());

        InputStream is = null;
        try {
            is = cr.openInputStream(uri);
            // If the stream cannot be opened, the method returns after the begin event and no end
            // event follows.
            if (is == null) {
                return;
            }
            byte[] buf = new byte[ALBUM_VIDEO_CHUNK_BYTES];
            int n;
            // The cancel flag is checked before each read, so a cancel takes effect after at most
            // one more chunk. For example, a 500000-byte video typically yields chunks of 196608,
            // 196608 and 106784 bytes.
            while (!spaceAlbumVideoBlobCancelled && (n = is.read(buf)) > 0) {
                JSONObject chunk = new JSONObject();
                chunk.put("transferId", transferId);
                // copyOf trims the buffer to the bytes actually read, so the last, shorter chunk
                // carries no stale bytes from the previous read.
                chunk.put("b64", Base64.encodeToString(Arrays.copyOf(buf, n), Base64.NO_WRAP));
                postAlbumVideoChunkAndWait(mainHandler, "albumVideoTransferData", chunk.toString());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        // A cancelled transfer ends without albumVideoTransferEnd; the page receives
        // spaceAlbumVideoBlobCancelled from the cancel call instead.
        if (spaceAlbumVideoBlobCancelled) {
            return;
        }
        JSONObject end = new JSONObject();
        end.put("transferId", transferId);
        postAlbumVideoChunkAndWait(mainHandler, "albumVideoTransferEnd", end.toString());
    }

    private void postAlbumVideoChunkAndWait(Handler mainHandler, final String fn, final String dataJson)
            throws InterruptedException {
        // Blocks the worker until the main thread has emitted the event, which keeps at most one
        // chunk queued at a time. countDown sits in finally, so an emitter exception still
        // releases the worker. After 30 seconds the worker continues whether or not the event ran.
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (emitter != null) {
                        emitter.emitEvent(fn, dataJson);
                    }
                } finally {
                    latch.countDown();
                }
            }
        });
        latch.await(30, TimeUnit.SECONDS);
    }

    private void notifyAlbumVideosFailed() {
        // Sends onAlbumVideosSelectedFailed with an empty payload. Worker threads can call it
        // because it posts to the UI thread itself.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (emitter != null) {
                    emitter.emitEvent("onAlbumVideosSelectedFailed", "");
                }
            }
        });
    }

    private void notifySpaceAlbumBlobCancelled() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (emitter != null) {
                    emitter.emitEvent("spaceAlbumVideoBlobCancelled", "");
                }
            }
        });
    }

    /**
     * Must run on the UI thread; the upload worker posts to it. Example payload: {successCount:2,
     * failCount:1, message:"timeout"}.
     */
    private void notifySpaceNativeVideoUploadResult(int successCount, int failCount, String message) {
        if (emitter == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("successCount", successCount);
            o.put("failCount", failCount);
            o.put("message", message == null ? "" : message);
            emitter.emitEvent("onSpaceNativeVideoUploadResult", o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void invokeSpaceFileCallback(final String fn, final JSONObject payload) {
        // The payload is serialised on the UI thread when the event fires, so callers must not
        // change the object after handing it over.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (emitter != null) {
                    emitter.emitEvent(fn, payload.toString());
                }
            }
        });
    }

    private void showPermissionNotice(String arg) {
        // Unlike the notify helpers, these two emit directly on the calling thread. Callers invoke
        // them from UI-thread code or permission callbacks.
        if (emitter != null) {
            emitter.emitEvent("showPermissionNotice", arg);
        }
    }

    private void dismissPermissionNotice() {
        if (emitter != null) {
            emitter.emitEvent("dismissPermissionNotice", "");
        }
    }

    private boolean lacksReadStoragePermissionForAlbum() {
        // Checks only READ_EXTERNAL_STORAGE, which decides whether the notice appears; the actual
        // request goes through AndPermission's storage group.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void clearSpacePickerLimits() {
        // Zero means unlimited. This runs after every picker outcome, so a limit applies to one
        // selection only.
        spacePickerImgMaxBytes = 0L;
        spacePickerVideoMaxBytes = 0L;
        spacePickerFileMaxBytes = 0L;
    }

    private void applySpaceUploadLimitsFromJsonString(String arg) {
        // Expects {"spaceUploadLimits":{"imgMaxBytes":..,"videoMaxBytes":..,"fileMaxBytes":..}}.
        // Empty, malformed or differently shaped text leaves all limits at zero. Non-positive
        // values are ignored, so {"videoMaxBytes":-1} means no video limit.
        clearSpacePickerLimits();
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(arg.trim());
            JSONObject lim = root.optJSONObject("spaceUploadLimits");
            if (lim == null) {
                return;
            }
            long img = readSpaceLimitBytesFromJson(lim, "imgMaxBytes");
            long vid = readSpaceLimitBytesFromJson(lim, "videoMaxBytes");
            long fil = readSpaceLimitBytesFromJson(lim, "fileMaxBytes");
            if (img > 0L) {
                spacePickerImgMaxBytes = img;
            }
            if (vid > 0L) {
                spacePickerVideoMaxBytes = vid;
            }
            if (fil > 0L) {
                spacePickerFileMaxBytes = fil;
            }
        } catch (Exception ignored) {
            clearSpacePickerLimits();
        }
    }

    private static long readSpaceLimitBytesFromJson(JSONObject lim, String key) {
        if (lim == null || !lim.has(key)) {
            return 0L;
        }
        // Accepts numbers or numeric strings, and fractional values are truncated: "1.5e6" gives
        // 1500000 and 2048.9 gives 2048. Any other type, or text that does not parse, gives 0.
        try {
            Object v = lim.get(key);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String) {
                String s = ((String) v).trim();
                if (s.length() > 0) {
                    return (long) Double.parseDouble(s);
                }
            }
        } catch (Exception ignored) {
        }
        return 0L;
    }

    private static String formatSpaceUploadLimitHuman(long bytes) {
        // Uses binary units, with one decimal below 100 and none from 100 up. For example, 500
        // gives 500B, 51200 gives 50.0KB, 153600 gives 150KB, 10485760 gives 10.0MB, and
        // 2147483648 gives 2.00GB. The default locale may change the decimal separator.
        if (bytes <= 0L) {
            return "—";
        }
        if (bytes < 1024L) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0;
        if (bytes < 1024L * 1024L) {
            if (kb >= 100) {
                return String.format(Locale.getDefault(), "%.0fKB", kb);
            }
            return String.format(Locale.getDefault(), "%.1fKB", kb);
        }
        double mb = bytes / (1024.0 * 1024.0);
        if (bytes < 1024L * 1024L * 1024L) {
            if (mb >= 100) {
                return String.format(Locale.getDefault(), "%.0fMB", mb);
            }
            return String.format(Locale.getDefault(), "%.1fMB", mb);
        }
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        return String.format(Locale.getDefault(), "%.2fGB", gb);
    }

    private void showSpaceUploadSizeRejectedToast(final String itemKind, final long limitBytes) {
        // The message joins the kind with the formatted limit; for example, the video kind with
        // 104857600 shows 100MB.
        final String msg = itemKind + "大小不允许超过" + formatSpaceUploadLimitHuman(limitBytes) + "，请重新选择";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    private long queryUriSizeBytes(Uri uri) {
        // Returns -1 for a null URI, a provider without SIZE, or any query error. The caller
        // treats a negative size as unknown and does not reject it.
        if (uri == null) {
            return -1L;
        }
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (idx >= 0) {
                    long sz = cursor.getLong(idx);
                    cursor.close();
                    return sz;
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return -1L;
    }

    private String queryDisplayNameForUri(Uri uri) {
        // Falls back to video_<millis>.mp4 when the provider has no display name or the query
        // fails.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String n = c.getString(idx);
                    c.close();
                    if (n != null && n.length() > 0) {
                        return n;
                    }
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return "video_" + System.currentTimeMillis() + ".mp4";
    }

    private ArrayList<Uri> collectAlbumVideoUris(Intent data) {
        // Takes at most the first six ClipData URIs, skipping null ones. getData is used only when
        // ClipData gave none, as in a single-pick return.
        ArrayList<Uri> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            int c = Math.min(clip.getItemCount(), 6);
            for (int i = 0; i < c; i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) {
                    list.add(u);
                }
            }
        }
        if (list.isEmpty() && data.getData() != null) {
            list.add(data.getData());
        }
        while (list.size() > 6) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private static Bitmap scaleBitmapMaxWidth(Bitmap src, int maxW) {
        // Returns src itself when it is already narrow enough. Otherwise both sides are scaled by
        // maxW/width and src is recycled; for example, 1280x720 with maxW 320 gives 320x180.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        if (w <= 0 || w <= maxW) {
            return src;
        }
        float s = maxW / (float) w;
        Matrix m = new Matrix();
        m.postScale(s, s);
        Bitmap out = Bitmap.createBitmap(src, 0, 0, w, src.getHeight(), m, true);
        if (out != src) {
            src.recycle();
        }
        return out;
    }

    private String buildSpaceVideoThumbDataUrl(String absolutePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(absolutePath);
            // The time is in microseconds, so 1 asks for the sync frame nearest the start of the
            // video.
            Bitmap frame = mmr.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return "";
            }
            Bitmap scaled = scaleBitmapMaxWidth(frame, 320);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 68, baos);
            // Whichever bitmap is still alive is recycled once; scaleBitmapMaxWidth already
            // recycled frame when it created a new one.
            if (scaled != frame) {
                scaled.recycle();
            } else {
                frame.recycle();
            }
            String b64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            return "data:image/jpeg;base64," + b64;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    private OkHttpClient buildSpaceUploadOkHttpClient() {
        // Built from the shared OkGo client via newBuilder, so its existing configuration carries
        // over. Connect gets 30 s, and read and write get 300 s for large video bodies.
        return OkGo.getInstance()
                .getOkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
    }

    private boolean postSpaceFileMultipartUpload(OkHttpClient client, String uploadUrl, String authorization, String parentId, String fileName, File file) throws IOException {
        // The MIME type comes from the local file's extension and falls back to video/mp4.
        RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeFromVideoPath(file.getAbsolutePath())), file);
        // The form fields are parentId (null becomes "0"), fileName, and the file part itself,
        // named with fileName.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("parentId", parentId == null ? "0" : parentId)
                .addFormDataPart("fileName", fileName)
                .addFormDataPart("file", fileName, fileBody)
                .build();
        Request.Builder rb = new Request.Builder().url(uploadUrl).post(body);
        // The native token goes only to the app's own server.
        if (!TextUtils.isEmpty(authorization)) {
            rb.header("Authorization", authorization);
        } else if (Constants.isServerUrl(uploadUrl)) {
            try {
                String auth = HttpUtils.getAuthorization();
                if (!TextUtils.isEmpty(auth)) {
                    rb.header("Authorization", auth);
                }
            } catch (Exception ignored) {
            }
        }
        // A failure reading the app version only drops this header.
        try {
            rb.header("version", AppUtils.getAppVersionName());
        } catch (Exception ignored) {
        }
        rb.header("platform", "8");
        Request request = rb.build();
        Response response = client.newCall(request).execute();
        try {
            // Success means a 2xx status followed by an empty body, a non-JSON body, or JSON whose
            // code is 200 or absent. For example, {"code":401} returns false.
            if (!response.isSuccessful()) {
                return false;
            }
            String resp = response.body() != null ? response.body().string() : "";
            if (TextUtils.isEmpty(resp)) {
                return true;
            }
            try {
                JSONObject j = new JSONObject(resp);
                int code = j.optInt("code", 200);
                return code == 200;
            } catch (JSONException je) {
                return true;
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private String displayNameForVideoPath(String path) {
        // Takes the text after the last slash, so /a/b/c.mp4 gives c.mp4. A path ending in a slash
        // is returned whole.
        if (TextUtils.isEmpty(path)) {
            return "video_" + System.currentTimeMillis() + ".mp4";
        }
        int i = path.lastIndexOf('/');
        if (i >= 0 && i < path.length() - 1) {
            return path.substring(i + 1);
        }
        return path;
    }

    private String guessMimeFromVideoPath(String path) {
        if (path == null) {
            return "video/mp4";
        }
        int dot = path.lastIndexOf('.');
        // The dot must be neither first nor last. x.mov resolves through the extension table,
        // while .mov or x. fall back to video/mp4.
        if (dot > 0 && dot < path.length() - 1) {
            String ext = path.substring(dot + 1);
            String m = getMimeTypeFromExtension(ext);
            if (m != null && m.length() > 0) {
                return m;
            }
        }
        return "video/mp4";
    }

    private static String getMimeTypeFromExtension(String ext) {
        if (ext == null) {
            return null;
        }
        // Normalises case and a leading dot, so ".JPG" maps like "jpg". A few types are fixed
        // here; the rest come from the platform MimeTypeMap, which can return null.
        String ex = ext.trim().toLowerCase();
        if (ex.startsWith(".")) {
            ex = ex.substring(1);
        }
        switch (ex) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex);
        }
    }

    private JSONObject loadSpaceDownloadMap() {
        // Unreadable stored JSON yields an empty map, so the next save replaces the stored value
        // with just the new record.
        try {
            String raw = SPUtils.getInstance().getString(SP_KEY_SPACE_DOWNLOADS, "");
            if (StringUtils.isEmpty(raw)) {
                return new JSONObject();
            }
            return new JSONObject(raw);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void saveSpaceDownloadRecord(String fileId, String path, String kind) throws JSONException {
        // Load, change and store form one read-modify-write, synchronised so concurrent download
        // threads on this instance do not drop each other's records.
        JSONObject map = loadSpaceDownloadMap();
        JSONObject rec = new JSONObject();
        rec.put("path", path);
        rec.put("kind", kind);
        rec.put("savedAt", System.currentTimeMillis());
        map.put(fileId, rec);
        SPUtils.getInstance().put(SP_KEY_SPACE_DOWNLOADS, map.toString());
    }

    private synchronized void removeSpaceDownloadRecord(String fileId) {
        try {
            JSONObject map = loadSpaceDownloadMap();
            map.remove(fileId);
            SPUtils.getInstance().put(SP_KEY_SPACE_DOWNLOADS, map.toString());
        } catch (Exception ignored) {
        }
    }

    private boolean verifyStoredPathExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Content URIs are checked by opening a stream, since File cannot see gallery items; plain
        // paths use File.exists.
        if (path.startsWith("content:")) {
            try {
                Uri u = Uri.parse(path);
                InputStream is = activity.getContentResolver().openInputStream(u);
                if (is != null) {
                    is.close();
                    return true;
                }
            } catch (Exception ignored) {
            }
            return false;
        }
        return new File(path).exists();
    }

    private static void copyStreamToStream(InputStream in, OutputStream out) throws IOException {
        // Leaves both streams open; callers close them with try-with-resources.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    private String guessMimeForSpaceFile(String fileName, String fileType) {
        // The extension wins over fileType, so "clip.MOV" gives video/quicktime whatever the type.
        // Without a known extension, the type prefix picks a generic default: "image" gives
        // image/jpeg, and anything unmatched gives octet-stream.
        String lower = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".mov")) {
            return "video/quicktime";
        }
        if (lower.endsWith(".webm")) {
            return "video/webm";
        }
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (lower.endsWith(".wav")) {
            return "audio/wav";
        }
        if (lower.endsWith(".ogg")) {
            return "audio/ogg";
        }
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        String ft = (fileType == null ? "" : fileType).toLowerCase(Locale.US);
        if (ft.startsWith("image")) {
            return "image/jpeg";
        }
        if (ft.startsWith("video")) {
            return "video/mp4";
        }
        if (ft.startsWith("audio")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private String sanitizeSpaceFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "download.bin";
        }
        // Keeps the name inside its target folder by replacing "..", "/" and "\" with underscores,
        // so "../a/b.txt" becomes "__a_b.txt". The result is then capped at 120 characters.
        String b = name.replace("..", "_").replace("/", "_").replace("\\", "_");
        if (b.length() > 120) {
            b = b.substring(0, 120);
        }
        return b.length() == 0 ? "download.bin" : b;
    }

    private File downloadSpaceUrlToTemp(String urlStr) throws IOException {
        // Uses the shared client unchanged, so its own timeouts apply rather than the longer
        // upload ones.
        okhttp3.OkHttpClient client = com.lzy.okgo.OkGo.getInstance().getOkHttpClient();
        Request req = new Request.Builder()
                .url(urlStr)
                .get()
                .header("User-Agent", "Chori-Android-H5/1.0")
                .build();
        // The temp file lives in the cache dir. It is deleted here on any IOException and by
        // downloadSpaceFile otherwise.
        File tmp = File.createTempFile("space_dl_", ".bin", activity.getCacheDir());
        try (Response response = client.newCall(req).execute()) {
            // A non-2xx status throws, for example "HTTP 404", which downloadSpaceFile reports as
            // the message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (FileOutputStream fos = new FileOutputStream(tmp);
                 InputStream in = response.body().byteStream()) {
                copyStreamToStream(in, fos);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        return tmp;
    }

    private Uri insertSpaceMediaAndCopy(File tmp, String fileName, String mime, boolean isVideo) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // MediaStore dates are in seconds, hence the division by 1000.
        cv.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        cv.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
        // On Q and later, the item goes to a subfolder of Movies or Pictures and stays pending,
        // hidden from other apps, until the copy finishes. Older versions set neither column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, isVideo ? Environment.DIRECTORY_MOVIES + "/Chori" : Environment.DIRECTORY_PICTURES + "/Chori");
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri collection = isVideo
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri item = resolver.insert(collection, cv);
        if (item == null) {
            throw new IOException("MediaStore insert failed");
        }
        try (OutputStream os = resolver.openOutputStream(item);
             InputStream in = new FileInputStream(tmp)) {
            if (os == null) {
                throw new IOException("openOutputStream null");
            }
            copyStreamToStream(in, os);
        }
        // Clearing IS_PENDING publishes the finished item to the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, done, null, null);
        }
        return item;
    }

    private String saveSpaceFileToSandbox(File tmp, String fileName) throws IOException {
        // Prefers the app's external Documents folder and falls back to internal files when
        // external storage is unavailable.
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File dir = new File(base, "space_downloads");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdir space_downloads failed");
        }
        File dest = new File(dir, fileName);
        // An existing file of the same name is replaced. If it cannot be deleted, the new copy
        // gets a millis prefix, as in <millis>_report.pdf.
        if (dest.exists() && !dest.delete()) {
            dest = new File(dir, System.currentTimeMillis() + "_" + fileName);
        }
        try (InputStream in = new FileInputStream(tmp);
             FileOutputStream out = new FileOutputStream(dest)) {
            copyStreamToStream(in, out);
        }
        return dest.getAbsolutePath();
    }
}
