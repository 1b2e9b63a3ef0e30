/*
 * Connects a web page running in a GeckoView session to native pickers: it answers the session's
 * file prompt, and three public entry points let the page open the camera, the album or a file
 * chooser directly. A request starts either in onFilePrompt, which keeps the prompt and its
 * pending result in fields, or in a bridge entry point, which sets deliverWithoutFilePrompt
 * instead; the source comes from a filechooser= JSON in the page URL fragment, from a popup, or
 * from the prompt's MIME types. Picks come back through handleActivityResult for the system
 * chooser and through onWorkPushAssets for the album and camera screens. Both check optional
 * per-type byte limits and then call finishFilePromptWithUris, which encodes each file as a base64
 * data URL off the main thread, emits it to the page through H5JsEmitter and dismisses any stored
 * prompt. The result handlers and cancelPendingPicker clear the limits and the permission notice,
 * so limits set for one pick do not carry over to the next.
 */
package com.galmetec.student.android.activity.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allano.chori.android.R;
import com.allano.chori.android.activity.h5.WorkCameraActivity;
import com.allano.chori.android.activity.h5.WorkIssueVoiceActivity;
import com.allano.chori.android.activity.h5.WorkSelectPictureActivity;
import com.allano.chori.android.event.WorkPushAssetsEvent;
import com.blankj.utilcode.util.StringUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public class H5FileChooserBridge {

    /**
     * Request code for the system file chooser started in openSystemFilePicker;
     * handleActivityResult claims only results carrying this value and returns false for any other
     * code, so the host can handle those itself.
     */
    public static final int REQUEST_FILE_CODE = 24;
    /**
     * Event name sent to the page with "true" when a video capture result starts being processed,
     * and with "false" when that result turns out empty or is rejected by a size limit.
     */
    private static final String JS_SPACE_VIDEO_CAPTURE_PROCESSING = "onSpaceNativeVideoCaptureProcessing";

    private final Activity activity;
    /**
     * Sink for all page-facing events; when it is null, events are skipped and
     * deliverFilesWithoutPrompt returns without reading any file.
     */
    private final H5JsEmitter emitter;

    public H5FileChooserBridge(Activity activity, H5JsEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    /** 当前页 URL 的 fragment（可含 filechooser=JSON）。 */
    private String pageUrlFragment = "";

    /**
     * Media type passed to the album screen when the user picks the album from the popup;
     * inferPickerOptionsFromMimeTypes sets it to "image" or "video", and the bridge entry points
     * set it to "image".
     */
    private String pendingMediaType = "image";
    /**
     * Whether the camera screen may record video; openCamera copies it into the intent and then
     * resets it to false, so each camera launch must set it first.
     */
    private boolean pendingAllowCameraVideo;
    /**
     * Set once a source has been chosen; the popup's dismiss listener cancels the prompt only
     * while this is false, so closing the popup without a choice ends the prompt with no files.
     */
    private boolean pickerFlowStarted;
    /**
     * The GeckoView prompt awaiting an answer; while it is set, finishFilePromptWithUris sends the
     * files as a page event and dismisses this prompt instead of confirming it.
     */
    private GeckoSession.PromptDelegate.FilePrompt pendingFilePrompt;
    /**
     * Result object handed back to GeckoView by onFilePrompt; it is completed later with the
     * prompt's dismiss or confirm response.
     */
    private GeckoResult<GeckoSession.PromptDelegate.PromptResponse> pendingFilePromptResult;
    /**
     * True for flows started by the bridge entry points, where there is no prompt to answer and
     * picked files reach the page only as an event.
     */
    private boolean deliverWithoutFilePrompt;

    /** 图片 / 视频 / 文件的字节上限，0 表示不限制 */
    private long spacePickerImgMaxBytes;
    private long spacePickerVideoMaxBytes;
    private long spacePickerFileMaxBytes;

    /**
     * Keeps only the text after the first '#', e.g. "index.html#a=1&filechooser=..." gives
     * "a=1&filechooser=..."; an empty URL or one without '#' clears the fragment, so an earlier
     * page's filechooser config is not reused.
     */
    public void updatePageUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrlFragment = "";
            return;
        }
        int idx = pageUrl.indexOf('#');
        pageUrlFragment = idx >= 0 ? pageUrl.substring(idx + 1) : "";
    }

    /**
     * 默认弹出「相册 / 相机」二选一。
     * 若 URL fragment 中存在 {@code filechooser=} JSON，则直接按其中的类型打开。
     */
    public GeckoResult<GeckoSession.PromptDelegate.PromptResponse> onFilePrompt(GeckoSession.PromptDelegate.FilePrompt prompt) {
        // Stores the prompt and a fresh result before any picker runs, because the answer arrives
        // later through handleActivityResult or onWorkPushAssets, which find the pending prompt
        // only through these fields. The returned result stays incomplete until one of those
        // paths, or a cancel, completes it.
        pendingFilePrompt = prompt;
        deliverWithoutFilePrompt = false;
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = new GeckoResult<>();
        pendingFilePromptResult = result;
        JSONObject cfgNullable = parseFileChooserExtraParams();
        String mimes = joinMimeTypes(prompt.mimeTypes);
        // With no filechooser config in the fragment, the popup decides between camera and album,
        // and the MIME types only decide whether video is allowed.
        if (cfgNullable == null) {
            inferPickerOptionsFromMimeTypes(mimes);
            showDefaultMediaSourcePicker();
            return result;
        }
        // With a config, its type alone picks the source and no popup is shown.
        startPickerFromExtraParams(cfgNullable, mimes);
        return result;
    }

    private static String joinMimeTypes(String[] mimeTypes) {
        if (mimeTypes == null || mimeTypes.length == 0) {
            return "*/*";
        }
        return TextUtils.join(",", mimeTypes);
    }

    /** {@code OPEN_CAMERA}：相机 + 权限提示 */
    public void openCameraForBridge() {
        // Drops any stored prompt so the picked media goes to the page only as an event; video is
        // off, so openCamera passes cameraType 0. pickerFlowStarted is set because no popup is
        // involved.
        deliverWithoutFilePrompt = true;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;
        pendingMediaType = "image";
        pendingAllowCameraVideo = false;
        pickerFlowStarted = true;
        showPermissionNotice("1");
        requestCameraAndOpen();
    }

    /** {@code OPEN_ALBUM}：相册 + 权限提示 */
    public void openAlbumForBridge() {
        // Same set-up as openCameraForBridge but for the album, always with media type "image";
        // notice kind "0" checks the image read permission.
        deliverWithoutFilePrompt = true;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;
        pendingMediaType = "image";
        pickerFlowStarted = true;
        showPermissionNotice("0");
        requestStorageAndOpenAlbum("image");
    }

    public void openFileChooser(String jsonStr, String mimeTypes) {
        // A null config string is treated as "{}", which has no type and so ends in
        // completeFilePrompt(null) with nothing delivered. Malformed JSON is caught and ends the
        // flow through deliverFilesWithoutPrompt(null), which only resets the state.
        deliverWithoutFilePrompt = true;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;
        if (jsonStr == null) {
            jsonStr = "{}";
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            applySpaceUploadLimitsFromExtraParams(json);
            startPickerFromExtraParams(json, mimeTypes);
        } catch (Exception e) {
            e.printStackTrace();
            deliverFilesWithoutPrompt(null);
        }
    }

    /** 返回 true 表示已由本类消费 */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one Uri is taken, from getData, matching the chooser's EXTRA_ALLOW_MULTIPLE false;
        // a cancel, missing data or an over-limit file all reach finishFilePromptWithUris with
        // null.
        if (requestCode != REQUEST_FILE_CODE) {
            return false;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri u = data.getData();
            // 超限时不向 H5 投递任何内容
            if (u != null && !rejectUriBySpaceLimits(u)) {
                result = new Uri[]{u};
            }
        }
        // Limits are cleared after the check, so they apply to this one pick only and must be sent
        // again for the next chooser.
        clearSpacePickerLimits();
        dismissPermissionNotice();
        finishFilePromptWithUris(result);
        return true;
    }

    /**
     * Receives the paths chosen on the album or camera screens, on the main thread. An empty list
     * ends the flow with no files; when any limit is set, the paths are size-checked first and one
     * over-limit path rejects the whole batch. Accepted paths are wrapped as file Uris and
     * delivered together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkPushAssets(WorkPushAssetsEvent event) {
        if (event == null) {
            return;
        }
        List<String> paths = event.getPath();
        if (paths == null || paths.isEmpty()) {
            emitVideoCaptureProcessing(false);
            dismissPermissionNotice();
            clearSpacePickerLimits();
            finishFilePromptWithUris(null);
            return;
        }
        String mediaKind = event.getType();
        // The event type both marks a video capture, which tells the page that processing has
        // begun, and serves as the size-check hint, since the paths carry no MIME type.
        boolean videoCapture = mediaKind != null && StringUtils.equals("video", mediaKind);
        if (videoCapture) {
            emitVideoCaptureProcessing(true);
        }
        if (rejectPathsBySpaceLimits(paths, mediaKind)) {
            emitVideoCaptureProcessing(false);
            dismissPermissionNotice();
            clearSpacePickerLimits();
            finishFilePromptWithUris(null);
            return;
        }
        Uri[] uris = new Uri[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            uris[i] = Uri.fromFile(new File(paths.get(i)));
        }
        clearSpacePickerLimits();
        dismissPermissionNotice();
        finishFilePromptWithUris(uris);
    }

    private void inferPickerOptionsFromMimeTypes(String mimeTypes) {
        pendingAllowCameraVideo = false;
        pendingMediaType = "image";
        if (TextUtils.isEmpty(mimeTypes)) {
            return;
        }
        String lower = mimeTypes.toLowerCase(Locale.ROOT);
        if (lower.contains("video")) {
            pendingMediaType = "video";
            pendingAllowCameraVideo = true;
        }
    }

    /**
     * Shows a bottom popup with two buttons: digBtn leads to the camera with notice kind "1", and
     * commentBtn leads to the album with pendingMediaType. If the content view is missing, the
     * prompt is cancelled at once.
     */
    private void showDefaultMediaSourcePicker() {
        // Reset before showing, so dismissing the popup without a choice cancels the prompt.
        pickerFlowStarted = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View anchor = activity.findViewById(android.R.id.content);
                if (anchor == null) {
                    cancelPendingPicker();
                    return;
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.social_sns_popupwindow, null);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!pickerFlowStarted) {
                            cancelPendingPicker();
                        }
                    }
                });
                View.OnClickListener sourceListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before dismiss(), because the dismiss listener checks this
                        // flag and would otherwise cancel the prompt that the chosen source is
                        // about to answer.
                        pickerFlowStarted = true;
                        popupWindow.dismiss();
                        if (v.getId() == R.id.digBtn) {
                            showPermissionNotice("1");
                            requestCameraAndOpen();
                        } else {
                            showPermissionNotice("0");
                            requestStorageAndOpenAlbum(pendingMediaType);
                        }
                    }
                };
                view.findViewById(R.id.digBtn).setOnClickListener(sourceListener);
                view.findViewById(R.id.commentBtn).setOnClickListener(sourceListener);
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Sets the limits from spaceUploadLimits first, so the result handlers can check against them,
     * then dispatches on type: "image" opens the album for images, "file" the system chooser with
     * the given MIME types, "camera" the camera with video when allowVideo is true or the MIME
     * types mention video, and "audio" the voice screen. A missing or other type ends the prompt
     * at once with no files.
     */
    private void startPickerFromExtraParams(JSONObject jsonObj, String mimeTypes) {
        applySpaceUploadLimitsFromExtraParams(jsonObj);
        String type = jsonObj.optString("type", "");
        if ("image".equals(type)) {
            showPermissionNotice("0");
            requestStorageAndOpenAlbum("image");
        } else if ("file".equals(type)) {
            openSystemFilePicker(mimeTypes);
        } else if ("camera".equals(type)) {
            pendingAllowCameraVideo = jsonObj.optBoolean("allowVideo", false);
            if (!TextUtils.isEmpty(mimeTypes) && mimeTypes.toLowerCase().contains("video")) {
                pendingAllowCameraVideo = true;
            }
            showPermissionNotice("1");
            requestCameraAndOpen();
        } else if ("audio".equals(type)) {
            Intent intent = new Intent(activity, WorkIssueVoiceActivity.class);
            activity.startActivity(intent);
        } else {
            completeFilePrompt(null);
        }
    }

    /**
     * The album opens only after AndPermission reports storage granted; a denial shows a toast and
     * cancels the pending picker, which dismisses the notice and answers with no files.
     */
    private void requestStorageAndOpenAlbum(final String mediaType) {
        AndPermission.with(activity)
                .permission(Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        openAlbum(mediaType);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        Toast.makeText(activity.getApplicationContext(), "请打开相册相关权限！", Toast.LENGTH_SHORT).show();
                        cancelPendingPicker();
                    }
                }).start();
    }

    /**
     * The camera needs camera, microphone and storage together; any denial cancels in the same way
     * as the album path.
     */
    private void requestCameraAndOpen() {
        AndPermission.with(activity)
                .permission(Permission.CAMERA, Permission.MICROPHONE, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        openCamera();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        Toast.makeText(activity.getApplicationContext(), "请打开摄像和录音、存储相关权限！", Toast.LENGTH_SHORT).show();
                        cancelPendingPicker();
                    }
                }).start();
    }

    /**
     * The album screen receives the media type and the value 6 under "max"; it is started without
     * a result request, so this class learns of its picks only through onWorkPushAssets.
     */
    private void openAlbum(String mediaType) {
        Intent intent = new Intent(activity, WorkSelectPictureActivity.class);
        intent.putExtra("type", mediaType);
        intent.putExtra("max", 6);
        activity.startActivity(intent);
    }

    /**
     * cameraType is 1 when video is allowed and 0 otherwise; the flag is reset after being copied
     * into the intent, so the next launch defaults to no video.
     */
    private void openCamera() {
        Intent intent = new Intent(activity, WorkCameraActivity.class);
        int cameraTypeConstant = 0;
        if (pendingAllowCameraVideo) {
            cameraTypeConstant = 1;
        }
        intent.putExtra("cameraType", cameraTypeConstant);
        intent.putExtra("allowCameraVideo", pendingAllowCameraVideo);
        pendingAllowCameraVideo = false;
        activity.startActivity(intent);
    }

    /**
     * Opens a single-select GET_CONTENT chooser for openable content under REQUEST_FILE_CODE; if
     * starting it throws, the exception is caught and the prompt is cancelled.
     */
    private void openSystemFilePicker(String mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        applyMimeTypesToIntent(intent, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        try {
            activity.startActivityForResult(
                    Intent.createChooser(intent, "请选择文件"),
                    REQUEST_FILE_CODE
            );
        } catch (Exception e) {
            e.printStackTrace();
            cancelPendingPicker();
        }
    }

    private void applyMimeTypesToIntent(Intent intent, String mimeTypes) {
        if (TextUtils.isEmpty(mimeTypes)) {
            intent.setType("*/*");
            return;
        }

        String[] sourceTypes = mimeTypes.split(",");
        List<String> normalizedTypes = new ArrayList<>();

        for (String rawType : sourceTypes) {
            if (rawType == null) {
                continue;
            }

            // Trimming lets an entry such as " .pdf" after a comma still match.
            String type = rawType.trim();
            if (type.isEmpty()) {
                continue;
            }

            if (type.contains("/")) {
                normalizedTypes.add(type);
            } else if (".wav".equals(type)) {
                normalizedTypes.add("audio/wav");
                normalizedTypes.add("audio/x-wav");
                normalizedTypes.add("audio/wave");
                normalizedTypes.add("audio/x-pn-wav");
            } else {
                String mimeFromExt = getMimeTypeFromExtension(type);
                if (mimeFromExt != null) {
                    normalizedTypes.add(mimeFromExt);
                }
            }
        }

        if (normalizedTypes.size() == 1) {
            intent.setType(normalizedTypes.get(0));
        } else if (normalizedTypes.size() > 1) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, normalizedTypes.toArray(new String[0]));
        } else {
            intent.setType("*/*");
        }
    }

    /**
     * Takes everything after "filechooser=" (12 characters, hence the offset) to the end of the
     * fragment and URL-decodes it as UTF-8; e.g. "filechooser=%7B%22type%22%3A%22file%22%7D" gives
     * {"type":"file"}. The JSON must therefore be the last item in the fragment; a parse error
     * returns null, and the default popup is used.
     */
    private JSONObject parseFileChooserExtraParams() {
        String frag = pageUrlFragment;
        if (TextUtils.isEmpty(frag) || !frag.contains("filechooser=")) {
            return null;
        }
        try {
            int idx = frag.indexOf("filechooser=") + 12;
            String encoded = frag.substring(idx);
            String json = URLDecoder.decode(encoded, "UTF-8");
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses how picked files leave: with a stored prompt they are sent as a page event and the
     * prompt is dismissed; for a bridge flow they are only sent as an event; otherwise
     * completeFilePrompt just resets the state, since no prompt is stored.
     */
    private void finishFilePromptWithUris(Uri[] uris) {
        if (pendingFilePrompt != null) {
            deliverSelectedFilesViaEventAndDismissPrompt(uris);
            return;
        }
        if (deliverWithoutFilePrompt) {
            deliverFilesWithoutPrompt(uris);
            return;
        }
        completeFilePrompt(uris);
    }

    /**
     * 把选中文件转为 data URL 后通过 {@code onFileSelectedForIos} 发给 H5，
     * 并 dismiss 本次 {@code onFilePrompt} 会话。
     */
    private void deliverSelectedFilesViaEventAndDismissPrompt(final Uri[] uris) {
        // The prompt and result are copied to locals and the fields are cleared first, so the
        // background work below answers this prompt even if a new one is stored in the meantime.
        final GeckoSession.PromptDelegate.FilePrompt promptRef = pendingFilePrompt;
        final GeckoResult<GeckoSession.PromptDelegate.PromptResponse> resultRef = pendingFilePromptResult;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;
        deliverWithoutFilePrompt = false;
        pickerFlowStarted = false;

        // With no files or no emitter, the page gets the failure event when an emitter exists, and
        // the prompt is still dismissed on the UI thread.
        if (uris == null || uris.length == 0 || emitter == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (emitter != null) {
                        emitter.emitEvent("onFileSelectedForIosFailed", "");
                    }
                    dismissGeckoFilePrompt(promptRef, resultRef);
                }
            });
            return;
        }

        // Reading and base64-encoding whole files can be slow, so this runs on a new thread, while
        // emitting and dismissing go back to the UI thread. Unreadable or empty files are skipped,
        // and if none remain the failure event is sent instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray arr = new JSONArray();
                for (Uri uri : uris) {
                    JSONObject item = buildDataUrlItem(uri);
                    if (item != null) {
                        arr.put(item);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arr.length() == 0) {
                            if (emitter != null) {
                                emitter.emitEvent("onFileSelectedForIosFailed", "");
                            }
                        } else if (emitter != null) {
                            emitter.emitEvent("onFileSelectedForIos", arr.toString());
                        }
                        dismissGeckoFilePrompt(promptRef, resultRef);
                    }
                });
            }
        }).start();
    }

    /**
     * Answers GeckoView with a dismiss only when both the prompt and its result exist; this path
     * never confirms the prompt, so files reach the page only through the event.
     */
    private static void dismissGeckoFilePrompt(GeckoSession.PromptDelegate.FilePrompt prompt,
                                               GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result) {
        if (prompt != null && result != null) {
            result.complete(prompt.dismiss());
        }
    }

    /**
     * Resets the state first and does nothing more when no prompt is stored; otherwise it confirms
     * the prompt with the Uris through GeckoView, or dismisses it when there are none.
     */
    private void completeFilePrompt(Uri[] uris) {
        GeckoSession.PromptDelegate.FilePrompt prompt = pendingFilePrompt;
        GeckoResult<GeckoSession.PromptDelegate.PromptResponse> result = pendingFilePromptResult;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;
        deliverWithoutFilePrompt = false;
        pickerFlowStarted = false;

        if (prompt == null || result == null) {
            return;
        }

        if (uris == null || uris.length == 0) {
            result.complete(prompt.dismiss());
            return;
        }

        result.complete(prompt.confirm(activity, uris));
    }

    /**
     * Bridge-flow delivery, using the same encoding as the prompt path but with no prompt to
     * dismiss; a null or empty list, or a missing emitter, returns without any event.
     */
    private void deliverFilesWithoutPrompt(final Uri[] uris) {
        deliverWithoutFilePrompt = false;
        pendingFilePrompt = null;
        pendingFilePromptResult = null;

        if (uris == null || uris.length == 0 || emitter == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray arr = new JSONArray();
                for (Uri uri : uris) {
                    JSONObject item = buildDataUrlItem(uri);
                    if (item != null) {
                        arr.put(item);
                    }
                }

                if (arr.length() == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emitter.emitEvent("onFileSelectedForIosFailed", "");
                        }
                    });
                    return;
                }

                final String payload = arr.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emitter.emitEvent("onFileSelectedForIos", payload);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds {name, src, type} for one file, where src is "data:<mime>;base64,<bytes>". The MIME
     * type comes from the content resolver, else from the name's extension, else
     * application/octet-stream. Empty or unreadable content and any exception give null, which
     * callers skip.
     */
    private JSONObject buildDataUrlItem(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String name = queryDisplayName(uri);
            String mime = activity.getContentResolver().getType(uri);
            if (TextUtils.isEmpty(mime)) {
                mime = guessMimeFromName(name);
            }
            byte[] data = readAllBytes(uri);
            if (data == null || data.length == 0) {
                return null;
            }
            // NO_WRAP keeps the base64 text on a single line, as a data URL needs.
            String b64 = Base64.encodeToString(data, Base64.NO_WRAP);
            JSONObject o = new JSONObject();
            o.put("name", name);
            o.put("src", "data:" + mime + ";base64," + b64);
            o.put("type", inferMediaTypeFromMimeAndName(mime, name));
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the entire file into memory in 8192-byte chunks until read returns -1. File Uris are
     * opened directly and must point at a regular file; other Uris go through the content
     * resolver. Any failure gives null, and the stream is closed whenever it was opened.
     */
    private byte[] readAllBytes(Uri uri) {
        InputStream is = null;
        try {
            if ("file".equals(uri.getScheme())) {
                File f = new File(uri.getPath());
                if (!f.isFile()) {
                    return null;
                }
                is = new FileInputStream(f);
            } else {
                is = activity.getContentResolver().openInputStream(uri);
            }
            if (is == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * For file Uris the name is the last path segment; for others it is the DISPLAY_NAME column of
     * the first row. An empty name or a failed query falls back to "file_" plus the current time
     * in milliseconds.
     */
    private String queryDisplayName(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            String n = new File(uri.getPath()).getName();
            return TextUtils.isEmpty(n) ? "file_" + System.currentTimeMillis() : n;
        }
        try {
            Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String n = c.getString(idx);
                    c.close();
                    if (!TextUtils.isEmpty(n)) {
                        return n;
                    }
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return "file_" + System.currentTimeMillis();
    }

    /**
     * Uses the text from the last dot, so "a.tar.gz" looks up ".gz"; no name, no dot or an unknown
     * extension gives application/octet-stream.
     */
    private static String guessMimeFromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "application/octet-stream";
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "application/octet-stream";
        }
        String mime = getMimeTypeFromExtension(name.substring(dot));
        return mime != null ? mime : "application/octet-stream";
    }

    /** @return true if rejected (too large) */
    private boolean rejectUriBySpaceLimits(Uri uri) {
        // Returns false at once when no limit is set, skipping the size query. Since no hint is
        // passed, the resolver's MIME type alone decides which limit applies.
        long imgCap = spacePickerImgMaxBytes;
        long vidCap = spacePickerVideoMaxBytes;
        long fileCap = spacePickerFileMaxBytes;
        if (imgCap <= 0 && vidCap <= 0 && fileCap <= 0) {
            return false;
        }
        long bytes = queryUriSizeBytes(uri);
        String mime = "";
        try {
            String m = activity.getContentResolver().getType(uri);
            mime = m != null ? m.toLowerCase() : "";
        } catch (Exception ignored) {
        }
        return rejectByLimits(bytes, mime, false, false);
    }

    /** @param mediaType web picker: "image" | "video" */
    private boolean rejectPathsBySpaceLimits(List<String> paths, String mediaType) {
        // Paths carry no MIME type, so the event's media type is the only hint; blank paths are
        // skipped, and the first over-limit path rejects the whole batch.
        long imgCap = spacePickerImgMaxBytes;
        long vidCap = spacePickerVideoMaxBytes;
        long fileCap = spacePickerFileMaxBytes;
        if (imgCap <= 0 && vidCap <= 0 && fileCap <= 0) {
            return false;
        }
        boolean hintVideo = mediaType != null && StringUtils.equals("video", mediaType);
        boolean hintImage = mediaType != null && StringUtils.equals("image", mediaType);
        for (String p : paths) {
            if (TextUtils.isEmpty(p)) {
                continue;
            }
            long bytes = querySharedPathSizeBytes(p);
            if (rejectByLimits(bytes, "", hintVideo, hintImage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Video is chosen by hint or a "video/" MIME type before image is checked the same way, and
     * everything else uses the file cap. A negative, meaning unknown, size is never rejected, and
     * a size equal to the cap passes. Example: no video cap, file cap 10485760, and a
     * 20971520-byte video: cap becomes 10485760, 20971520 > 10485760, so a toast is shown and true
     * is returned.
     */
    private boolean rejectByLimits(long bytes, String mimeLower, boolean hintVideo, boolean hintImage) {
        if (bytes < 0) {
            return false;
        }
        long imgCap = spacePickerImgMaxBytes;
        long vidCap = spacePickerVideoMaxBytes;
        long fileCap = spacePickerFileMaxBytes;
        // 类型专属上限缺失时退回文件上限，提示文案也按「文件」
        String typeCn = "文件";
        long cap;
        if (hintVideo || mimeLower.startsWith("video/")) {
            if (vidCap > 0) {
                typeCn = "视频";
                cap = vidCap;
            } else {
                cap = fileCap > 0 ? fileCap : -1;
            }
        } else if (hintImage || mimeLower.startsWith("image/")) {
            if (imgCap > 0) {
                typeCn = "图片";
                cap = imgCap;
            } else {
                cap = fileCap > 0 ? fileCap : -1;
            }
        } else {
            cap = fileCap > 0 ? fileCap : -1;
        }
        if (cap > 0 && bytes > cap) {
            showSpaceUploadSizeRejectedToast(typeCn, cap);
            return true;
        }
        return false;
    }

    /**
     * Reads OpenableColumns.SIZE from the first row; -1 means unknown, which rejectByLimits treats
     * as allowed.
     */
    private long queryUriSizeBytes(Uri uri) {
        if (uri == null) {
            return -1;
        }
        try {
            Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.SIZE);
                if (idx >= 0) {
                    long s = c.getLong(idx);
                    c.close();
                    return s;
                }
                c.close();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    private long querySharedPathSizeBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (path.startsWith("content://")) {
            return queryUriSizeBytes(Uri.parse(path));
        }
        try {
            File f = new File(path);
            if (f.isFile()) {
                return f.length();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Common end of a flow that produced no files: clears the notice and limits, then routes null
     * through the usual delivery, so a stored prompt gets the failure event and a dismiss.
     */
    private void cancelPendingPicker() {
        dismissPermissionNotice();
        clearSpacePickerLimits();
        finishFilePromptWithUris(null);
    }

    /**
     * MIME prefixes take precedence over the name, which is checked only when the MIME type gives
     * no image, audio, video or pdf match; e.g. application/octet-stream with "a.mp3" gives
     * "audio". Anything unmatched is "file".
     */
    private static String inferMediaTypeFromMimeAndName(String mime, String name) {
        if (!TextUtils.isEmpty(mime)) {
            String m = mime.toLowerCase(Locale.ROOT);
            if (m.startsWith("image/")) {
                return "image";
            }
            if (m.startsWith("audio/")) {
                return "audio";
            }
            if (m.startsWith("video/")) {
                return "video";
            }
            if ("application/pdf".equals(m)) {
                return "pdf";
            }
        }
        if (!TextUtils.isEmpty(name)) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".pdf")) {
                return "pdf";
            }
            if (lower.endsWith(".mp3") || lower.endsWith(".wav") || lower.endsWith(".m4a") || lower.endsWith(".aac")) {
                return "audio";
            }
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".webp")) {
                return "image";
            }
        }
        return "file";
    }

    /**
     * The state travels as the string "true" or "false", because event payloads are strings.
     */
    private void emitVideoCaptureProcessing(boolean processing) {
        if (emitter != null) {
            emitter.emitEvent(JS_SPACE_VIDEO_CAPTURE_PROCESSING, processing ? "true" : "false");
        }
    }

    /**
     * Kind "1" checks the camera permission, and kind "0" checks READ_MEDIA_IMAGES from API 33 or
     * READ_EXTERNAL_STORAGE before that. The page is told to show its notice only when that
     * permission is missing, and other kinds do nothing.
     */
    private void showPermissionNotice(String kind) {
        if (emitter == null) return;
        if ("1".equals(kind)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                emitter.emitEvent("showPermissionNotice", kind);
            }
        } else if ("0".equals(kind)) {
            boolean imageGranted;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                imageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                imageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
            }
            if (!imageGranted) {
                emitter.emitEvent("showPermissionNotice", kind);
            }
        }
    }

    /**
     * Sent whether or not showPermissionNotice emitted anything, so the page must tolerate a
     * dismiss with no visible notice.
     */
    private void dismissPermissionNotice() {
        if (emitter != null) {
            emitter.emitEvent("dismissPermissionNotice", "");
        }
    }

    /**
     * Zero means no limit in every check, so clearing turns all size checks off.
     */
    private void clearSpacePickerLimits() {
        spacePickerImgMaxBytes = 0;
        spacePickerVideoMaxBytes = 0;
        spacePickerFileMaxBytes = 0;
    }

    /**
     * Limits are cleared first, so a config without spaceUploadLimits, or with only some keys,
     * does not inherit earlier values; only positive values are stored.
     */
    private void applySpaceUploadLimitsFromExtraParams(JSONObject json) {
        clearSpacePickerLimits();
        if (json == null) {
            return;
        }
        JSONObject lim = json.optJSONObject("spaceUploadLimits");
        if (lim == null) {
            return;
        }
        long img = readSpaceLimitBytesFromJson(lim, "imgMaxBytes");
        long vid = readSpaceLimitBytesFromJson(lim, "videoMaxBytes");
        long fil = readSpaceLimitBytesFromJson(lim, "fileMaxBytes");
        if (img > 0) {
            spacePickerImgMaxBytes = img;
        }
        if (vid > 0) {
            spacePickerVideoMaxBytes = vid;
        }
        if (fil > 0) {
            spacePickerFileMaxBytes = fil;
        }
    }

    /**
     * Accepts a number, truncated to long, or a numeric string, e.g. "5242880" or "1e6" (1000000).
     * A missing key, another type or an unparsable string gives 0, meaning no limit.
     */
    private static long readSpaceLimitBytesFromJson(JSONObject lim, String key) {
        if (lim == null || !lim.has(key)) {
            return 0;
        }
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
        return 0;
    }

    /**
     * The toast shows the cap, not the file's own size, formatted by formatSpaceUploadLimitHuman,
     * and it is posted to the UI thread.
     */
    private void showSpaceUploadSizeRejectedToast(final String typeCn, final long bytes) {
        final String msg = typeCn + "大小不允许超过" + formatSpaceUploadLimitHuman(bytes) + "，请重新选择";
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

    /**
     * Uses 1024-based units, with one decimal below 100 and none from 100 up: 512 gives "512B",
     * 1536 gives "1.5KB", 153600 gives "150KB" and 10485760 gives "10.0MB"; gigabytes get two
     * decimals. Zero or a negative value gives a dash, and the decimal separator follows the
     * default locale.
     */
    private static String formatSpaceUploadLimitHuman(long bytes) {
        if (bytes <= 0) {
            return "—";
        }
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            double kb = bytes / 1024.0;
            if (kb >= 100) {
                return String.format(Locale.getDefault(), "%.0fKB", kb);
            }
            return String.format(Locale.getDefault(), "%.1fKB", kb);
        }
        if (bytes < 1024L * 1024L * 1024L) {
            double mb = bytes / (1024.0 * 1024.0);
            if (mb >= 100) {
                return String.format(Locale.getDefault(), "%.0fMB", mb);
            }
            return String.format(Locale.getDefault(), "%.1fMB", mb);
        }
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        return String.format(Locale.getDefault(), "%.2fGB", gb);
    }

    /**
     * Map file extension (with optional dot) to MIME type; common types are built in,
     * others fall back to android.webkit.MimeTypeMap.
     * @param extension File extension such as "pdf", ".docx", "mp3"
     * @return MIME type string, or null if unknown
     */
    private static String getMimeTypeFromExtension(String extension) {
        // Trims, lowercases and drops one leading dot, so ".DOCX" and "docx" match alike; unlisted
        // extensions go to MimeTypeMap, which may return null.
        if (extension == null) {
            return null;
        }

        String ext = extension.trim().toLowerCase(Locale.ROOT);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }

        switch (ext) {
            case "pdf":
                return "application/pdf";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "txt":
                return "text/plain";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
    }
}
