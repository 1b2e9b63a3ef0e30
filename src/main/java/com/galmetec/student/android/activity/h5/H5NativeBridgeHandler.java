/*
 * Routes JSON messages from the web page to native features. handleMessage pulls out the action
 * name and an args array, and dispatch switches on the action. It either forwards typed arguments
 * to one of the host's components (audio player, recorder, file chooser, space, music and common
 * bridges) or handles push aliases, notification prompts, WeChat sharing and permission requests
 * itself. Collaborators are fetched from the H5NativeBridgeHost at the time of each message, and
 * most branches skip quietly when the host returns null for one. Results go back to the page as
 * events through the host's H5JsEmitter, including permission outcomes that arrive later through
 * onRequestPermissionsResult.
 */
package com.galmetec.student.android.activity.h5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HarmonyOsUtils;
import com.allano.chori.android.utils.PermissionsConstant;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.galmetec.student.android.activity.h5.AudioManager.PlayAudioManager;
import com.galmetec.student.android.activity.h5.AudioManager.PreloadCallback;
import com.galmetec.student.android.utils.notification.NotificationPrompt;
import com.galmetec.student.android.utils.notification.NotificationUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5NativeBridgeHandler {
    private static final String TAG = "H5NativeBridgeHandler";

    /**
     * Request codes shared by requestPermission and onRequestPermissionsResult, so each pair must
     * stay equal. REQ_RECORD_AUDIO also serves as the permission type string "1" built by the
     * startRecord action.
     */
    private static final int REQ_RECORD_AUDIO = 1;
    private static final int REQ_CAMERA = 2;
    /**
     * Only read back in onRequestPermissionsResult, where its result is handed to the common
     * bridge.
     */
    private static final int REQ_CALL_PHONE = 3;

    private final H5NativeBridgeHost host;
    /**
     * Created lazily by getWxApi on the first share and then reused for all later shares.
     */
    private IWXAPI wxApi;

    public H5NativeBridgeHandler(H5NativeBridgeHost host) {
        this.host = host;
    }

    /**
     * Quietly ignores a null message, a message with no action and the PORT_CONNECTED handshake.
     * Any exception thrown while dispatching is logged and swallowed, so one malformed message
     * never propagates to the caller.
     */
    public void handleMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        String action = message.optString("action");
        // optString returns an empty string when the action key is missing, hence the emptiness
        // check rather than a null check.
        if (action.isEmpty()) {
            return;
        }
        if ("PORT_CONNECTED".equals(action)) {
            Log.d(TAG, "WebExtension port connected");
            return;
        }
        Log.d(TAG, "handle action=" + action);
        JSONArray args = extractArgs(message);
        try {
            dispatch(action, args);
        } catch (Exception e) {
            Log.e(TAG, "Failed to handle action=" + action, e);
        }
    }

    /**
     * Meant to receive the activity's permission callback. Results for requests started by
     * requestPermission arrive here only if the host forwards them. With no emitter it returns at
     * once, so even the call-phone result is then not forwarded.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        H5JsEmitter emitter = host.getEmitter();
        if (emitter == null) {
            return;
        }
        switch (requestCode) {
            case REQ_RECORD_AUDIO:
                // Only the first result is checked. For the mic request that is RECORD_AUDIO,
                // because it is listed before MODIFY_AUDIO_SETTINGS. An empty array, as when the
                // request is cancelled, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    emitter.emitEvent("grantedPermission", Manifest.permission.RECORD_AUDIO);
                } else {
                    emitter.emitEvent("refusePermission", Manifest.permission.RECORD_AUDIO);
                }
                break;
            case REQ_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    emitter.emitEvent("grantedPermission", Manifest.permission.CAMERA);
                } else {
                    emitter.emitEvent("refusePermission", Manifest.permission.CAMERA);
                }
                break;
            case REQ_CALL_PHONE:
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    // The raw request code and results are passed through unchanged for the common
                    // bridge to interpret.
                    common.onRequestPermissionsResult(requestCode, grantResults);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collaborators are read once at the top. The activity is used without a null check, so
     * backPre, closeApp and the helpers that use it need the host to supply one.
     */
    private void dispatch(String action, JSONArray args) throws IOException {
        Activity activity = host.getActivity();
        H5JsEmitter emitter = host.getEmitter();
        PlayAudioManager playAudioManager = host.getPlayAudioManager();
        AudioRecorder audioRecorder = host.getAudioRecorder();

        switch (action) {
            // These actions are accepted and ignored so that they do not fall through to the
            // unknown-action warning.
            case "changeSubject":
                break;
            case "toArchives":
            case "updateUserid":
            case "checkIsSupportCustomExercise":
            case "hideTabbar":
            case "showTabbar":
            case "cleanAudioEngine":
                break;
            case "updatePushAlias":
                updatePushAlias(getStringArg(args, 0));
                break;
            case "removePushAlias":
                removePushAlias(getStringArg(args, 0));
                break;
            case "updatePushBadgeNumer":
                updatePushBadgeNumer(getStringArg(args, 0));
                break;
            case "callphone": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.callphone(getStringArg(args, 0));
                }
                break;
            }
            case "shareToWx": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.shareToWx(getStringArg(args, 0));
                }
                break;
            }
            case "saveImage": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.saveImage(getStringArg(args, 0));
                }
                break;
            }
            case "checkNoticeOpen":
                checkNoticeOpen();
                break;
            case "WechatPay": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.wechatPay(getStringArg(args, 0));
                }
                break;
            }
            case "wxLogin": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.wxLogin();
                }
                break;
            }
            case "bindwx": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.bindwx();
                }
                break;
            }
            case "shareWX":
                // shareWX targets a chat session and shareWXCircle the timeline. Both go through
                // shareWebpage with args[0].
                shareWebpage(getStringArg(args, 0), SendMessageToWX.Req.WXSceneSession);
                break;
            case "shareQQ":
                Log.d(TAG, "shareQQ not implemented on Android");
                break;
            case "shareWXCircle":
                shareWebpage(getStringArg(args, 0), SendMessageToWX.Req.WXSceneTimeline);
                break;
            case "Alipay": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.alipay(getStringArg(args, 0));
                }
                break;
            }
            case "aboutUpdate": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.aboutUpdate();
                }
                break;
            }
            case "openNativeURL": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.openNativeURL(getStringArg(args, 0));
                }
                break;
            }
            case "backPre":
                // finish is posted through runOnUiThread, so it executes on the main thread
                // whichever thread delivered the message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
                break;
            case "goLogin":
                ENet.showDialog();
                break;
            case "closeApp":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All activities are finished before the process kills its own pid.
                        ActivityUtils.finishAllActivities();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                break;
            case "uploadAudio": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.uploadAudio();
                }
                break;
            }
            case "goPermissionSetting": {
                H5CommonNativeBridge common = getCommonBridge();
                if (common != null) {
                    common.goPermissionSetting();
                }
                break;
            }
            case "hideStatusBar":
                host.hideStatusBar();
                break;
            case "showStatusBar":
                host.showStatusBar();
                break;
            case "requestPermission":
                requestPermission(getStringArg(args, 0));
                break;
            case "requestMicPermission":
                requestMicPermission();
                break;
            case "openSpaceAlbumVideoPicker":
                dispatchSpace(action, args);
                break;
            case "cancelSpaceAlbumVideoBlobTransfer":
                dispatchSpace(action, args);
                break;
            case "selectPhoto":
                H5FileChooserBridge selectPhotoFileChooser = host.getFileChooserBridge();
                if (selectPhotoFileChooser != null) {
                    selectPhotoFileChooser.openAlbumForBridge();
                }
                break;
            case "takePhoto":
                H5FileChooserBridge takePhotoFileChooser = host.getFileChooserBridge();
                if (takePhotoFileChooser != null) {
                    takePhotoFileChooser.openCameraForBridge();
                }
                break;
            case "openFileChooser":
                H5FileChooserBridge openFileChooser = host.getFileChooserBridge();
                if (openFileChooser != null) {
                    openFileChooser.openFileChooser(getStringArg(args, 0), getStringArg(args, 1));
                }
                break;
            case "startRecord":
                // REQ_RECORD_AUDIO + "" yields "1", which requestPermission maps to the microphone
                // branch. Recording itself is started by a separate audioStart message.
                requestPermission(REQ_RECORD_AUDIO + "");
                break;
            case "endRecord":
                if (audioRecorder != null) audioRecorder.stopRecording();
                break;
            case "audioStart":
                if (audioRecorder != null) audioRecorder.startRecording();
                break;
            case "setupAudioEngine":
                if (audioRecorder != null) {
                    // The PCM streaming flag comes from an optional JSON config in args[0] and
                    // defaults to true. It is set before prepareRecorder is called.
                    audioRecorder.setStreamPcmToWeb(parseStreamPcmFromSetupArgs(args));
                    audioRecorder.prepareRecorder();
                }
                break;
            case "getRecordFile":
                if (audioRecorder != null) audioRecorder.sendWavToWebView();
                break;
            case "preloadAudio":
                if (playAudioManager != null) {
                    // The URLs may be sent as an array or as a single string. Missing buffer size
                    // and volume default to 100 and 1.0.
                    preloadAudio(playAudioManager, emitter, getStringArrayArg(args, 0), getIntArg(args, 1, 100), getFloatArg(args, 2, 1f));
                }
                break;
            case "calculateAudioLatency":
                if (playAudioManager != null && emitter != null) {
                    calculateAudioLatency(playAudioManager, emitter);
                }
                break;
            case "fluidsynth_noteOn":
            case "nativeHeadsetCheck":
            case "nativeAskBlueToothConect":
                dispatchMusic(action, args);
                break;
            case "setVolume":
                if (playAudioManager != null) {
                    // Missing arguments default to index 0 and volume 1.0.
                    playAudioManager.setVolume(getIntArg(args, 0, 0), getFloatArg(args, 1, 1f));
                }
                break;
            case "playAudio":
                if (playAudioManager != null) {
                    playAudioManager.playAudio(getIntArg(args, 0, 0), getIntArg(args, 1, 0), getIntArg(args, 2, 0));
                }
                break;
            case "prePlayAudio":
                if (playAudioManager != null) {
                    playAudioManager.preplayAudio(getIntArg(args, 0, 0), getIntArg(args, 1, 0));
                }
                break;
            case "setPlaybackSpeed":
                // Below API 23 (M) the request is dropped without any event back to the page.
                if (playAudioManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setPlaybackSpeed(playAudioManager, getIntArg(args, 0, 0), getFloatArg(args, 1, 1f));
                }
                break;
            case "cleanPlayAudioManager":
                if (playAudioManager != null) {
                    playAudioManager.clear();
                }
                break;
            case "stopAllPlayAudio":
                if (playAudioManager != null) {
                    playAudioManager.stopAllPlayAudio();
                }
                break;
            case "pauseAudio":
                if (playAudioManager != null) {
                    playAudioManager.pauseAudio(getIntArg(args, 0, 0));
                }
                break;
            case "getGeckoDecision":
                H5JsEmitter geckoEmitter = host.getEmitter();
                if (geckoEmitter != null) {
                    // The decision is emitted only when the JSON is non-empty, so the page gets no
                    // event for an empty result.
                    String json = HarmonyOsUtils.refreshGeckoDecisionJson();
                    if (!TextUtils.isEmpty(json)) {
                        geckoEmitter.emitEvent("syncGeckoDecision", json);
                    }
                }
                break;
            case "querySpaceFileDownloaded":
            case "openVideoLibrary":
            case "uploadSpaceNativeVideos":
            case "downloadSpaceFile":
            case "syncSpaceUploadLimits":
                // Space actions, like the two handled earlier in this switch, are resolved a
                // second time inside dispatchSpace.
                dispatchSpace(action, args);
                break;
            default:
                Log.w(TAG, "Unknown action: " + action);
                break;
        }
    }

    /**
     * Sub-dispatch for the music bridge; it logs a warning and does nothing when the host has
     * none. For fluidsynth_noteOn, the two ints default to 0 and the float to 1.0.
     */
    private void dispatchMusic(String action, JSONArray args) {
        H5MusicNativeBridge music = host.getMusicBridge();
        if (music == null) {
            Log.w(TAG, "Music bridge unavailable for action=" + action);
            return;
        }
        switch (action) {
            case "fluidsynth_noteOn":
                music.fluidsynthNoteOn(getIntArg(args, 0, 0), getIntArg(args, 1, 0), getFloatArg(args, 2, 1f));
                break;
            case "nativeHeadsetCheck":
                music.nativeHeadsetCheck();
                break;
            case "nativeAskBlueToothConect":
                music.nativeAskBlueToothConnect();
                break;
            default:
                break;
        }
    }

    private H5CommonNativeBridge getCommonBridge() {
        return host.getCommonBridge();
    }

    /**
     * Sub-dispatch for the space bridge, which logs a warning and drops the action when absent.
     * Each call takes at most the string in args[0], which is null when missing.
     */
    private void dispatchSpace(String action, JSONArray args) {
        H5SpaceNativeBridge space = host.getSpaceBridge();
        if (space == null) {
            Log.w(TAG, "Space bridge unavailable for action=" + action);
            return;
        }
        switch (action) {
            case "openSpaceAlbumVideoPicker":
                space.openSpaceAlbumVideoPicker(getStringArg(args, 0));
                break;
            case "cancelSpaceAlbumVideoBlobTransfer":
                space.cancelSpaceAlbumVideoBlobTransfer();
                break;
            case "querySpaceFileDownloaded":
                space.querySpaceFileDownloaded(getStringArg(args, 0));
                break;
            case "openVideoLibrary":
                space.openVideoLibrary(getStringArg(args, 0));
                break;
            case "uploadSpaceNativeVideos":
                space.uploadSpaceNativeVideos(getStringArg(args, 0));
                break;
            case "downloadSpaceFile":
                space.downloadSpaceFile(getStringArg(args, 0));
                break;
            case "syncSpaceUploadLimits":
                space.syncSpaceUploadLimits(getStringArg(args, 0));
                break;
            default:
                break;
        }
    }

    /**
     * Binds the given id as a push alias of type "customize". The callback's success flag and
     * message are not passed on to the page.
     */
    private void updatePushAlias(String spaceUserId) {
        Context context = host.getActivity().getApplicationContext();
        PushAgent.getInstance(context).setAlias(spaceUserId, "customize", new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
    }

    /**
     * Removes the alias of type "customize" added by updatePushAlias. As there, the outcome is not
     * passed on to the page.
     */
    private void removePushAlias(String spaceUserId) {
        Context context = host.getActivity().getApplicationContext();
        PushAgent.getInstance(context).deleteAlias(spaceUserId, "customize", new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
    }

    /**
     * Integer.valueOf throws for null or non-numeric text such as "3a". The exception is caught
     * and logged, and setBadgeNum is not reached.
     */
    private void updatePushBadgeNumer(String num) {
        try {
            PushAgent.getInstance(host.getActivity().getApplicationContext())
                    .setBadgeNum(Integer.valueOf(num));
        } catch (Exception e) {
            Log.e(TAG, "updatePushBadgeNumer failed", e);
        }
    }

    /**
     * Rate-limits the notification prompt through a timestamp kept in the app's private
     * preferences.
     */
    private void checkNoticeOpen() {
        Activity activity = host.getActivity();
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        long lastCheckTime = prefs.getLong("last_notification_check", 0);
        long currentTime = System.currentTimeMillis();
        // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. With no stored time the default of 0 makes the
        // first call always pass this check.
        long threeDaysInMillis = 3 * 24 * 60 * 60 * 1000L;

        if (currentTime - lastCheckTime < threeDaysInMillis) {
            return;
        }

        // The timestamp is saved only when the dialog is shown. While notifications are enabled,
        // every call repeats the check.
        if (!NotificationUtils.isNotificationEnabled(activity)) {
            NotificationPrompt.showPermissionDialog(activity);
            prefs.edit().putLong("last_notification_check", currentTime).apply();
        }
    }

    /**
     * Creates and registers the WeChat API object once; later calls return the cached instance.
     */
    private IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(host.getActivity(), "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    private void shareWebpage(String titleOrUrl, int scene) {
        // Null or empty input is dropped without contacting WeChat.
        if (TextUtils.isEmpty(titleOrUrl)) {
            return;
        }
        IWXAPI api = getWxApi();
        WXMediaMessage msg;
        if (titleOrUrl.startsWith("http://") || titleOrUrl.startsWith("https://")) {
            WXWebpageObject webpageObj = new WXWebpageObject();
            webpageObj.webpageUrl = titleOrUrl;
            msg = new WXMediaMessage(webpageObj);
            msg.title = titleOrUrl;
            msg.description = titleOrUrl;
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = titleOrUrl;
            msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = titleOrUrl;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, identifies the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Type "1" is the microphone, "2" the camera and "4" a notice-only microphone check. Null or
     * any other value does nothing. When the permission is already granted, grantedPermission is
     * emitted at once; otherwise the result comes later through onRequestPermissionsResult.
     */
    private void requestPermission(String permissionType) {
        if (permissionType == null) {
            return;
        }
        Activity activity = host.getActivity();
        H5JsEmitter emitter = host.getEmitter();

        if ("1".equals(permissionType)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        REQ_RECORD_AUDIO);
            } else if (emitter != null) {
                emitter.emitEvent("grantedPermission", Manifest.permission.RECORD_AUDIO);
            }
        } else if ("2".equals(permissionType)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        PermissionsConstant.PERMISSIONS_CAMERA, REQ_CAMERA);
            } else if (emitter != null) {
                emitter.emitEvent("grantedPermission", Manifest.permission.CAMERA);
            }
        } else if ("4".equals(permissionType)
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // No system request is made for type "4". The page only receives showPermissionNotice
            // with the number 4, and nothing is emitted when the mic is already granted.
            if (emitter != null) {
                emitter.emitEvent("showPermissionNotice", 4);
            }
        }
    }

    /**
     * Requests the microphone through AndPermission, started on the UI thread. Success emits
     * stepNext with "2". Failure only shows a short toast and sends no event to the page.
     */
    private void requestMicPermission() {
        Activity activity = host.getActivity();
        H5JsEmitter emitter = host.getEmitter();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndPermission
                        .with(activity.getApplicationContext())
                        .permission(Permission.MICROPHONE)
                        .callback(new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                if (emitter != null) {
                                    emitter.emitEvent("stepNext", "2");
                                }
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                ToastUtils.showShort("请打开麦克风等相关权限！");
                            }
                        }).start();
            }
        });
    }

    /**
     * Reports preloadAudioFinish with 1 when the callback's error is null and 0 otherwise.
     */
    private static void preloadAudio(
            PlayAudioManager playAudioManager,
            H5JsEmitter emitter,
            String[] urls,
            int bufferSize,
            float volume) {
        playAudioManager.preloadAudio(urls, bufferSize, volume, new PreloadCallback() {
            @Override
            public void onComplete(String error) {
                if (emitter == null) {
                    return;
                }
                emitter.emitEvent("preloadAudioFinish", error == null ? 1 : 0);
            }
        });
    }

    private static void calculateAudioLatency(PlayAudioManager playAudioManager, H5JsEmitter emitter) {
        // The latency is sent as a decimal string, so 42 ms becomes the event value "42".
        long latencyMs = playAudioManager.measureLatency();
        if (emitter != null) {
            emitter.emitEvent("syncBaseLatency", String.valueOf(latencyMs));
        }
    }

    private static void setPlaybackSpeed(PlayAudioManager playAudioManager, int baseTimeStampMs, float factor) {
        playAudioManager.setPlaybackSpeed(baseTimeStampMs, factor);
    }

    /**
     * Prefers data.args over a top-level args. For example, {"action":"x","data":{"args":["a"]}}
     * yields ["a"]. If data has an args key that is not an array, the result is null with no
     * fallback, and the getters below then return their defaults.
     */
    private static JSONArray extractArgs(JSONObject message) {
        JSONObject data = message.optJSONObject("data");
        if (data != null && data.has("args")) {
            return data.optJSONArray("args");
        }
        return message.optJSONArray("args");
    }

    private static String getStringArg(JSONArray args, int index) {
        // The bound check returns null for missing positions instead of reading past the end.
        // optString then falls back to null as well.
        if (args == null || index >= args.length()) {
            return null;
        }
        return args.optString(index, null);
    }

    private static int getIntArg(JSONArray args, int index, int defaultValue) {
        // A missing array or index returns defaultValue, and optInt also falls back to it when the
        // element cannot be read as a number.
        if (args == null || index >= args.length()) {
            return defaultValue;
        }
        return args.optInt(index, defaultValue);
    }

    private static float getFloatArg(JSONArray args, int index, float defaultValue) {
        // Same defaulting as getIntArg; the double from optDouble is narrowed to float.
        if (args == null || index >= args.length()) {
            return defaultValue;
        }
        return (float) args.optDouble(index, defaultValue);
    }

    /**
     * ["a.mp3","b.mp3"] gives two strings and "a.mp3" gives {"a.mp3"}. A missing index or any
     * other type gives an empty array, never null.
     */
    private static String[] getStringArrayArg(JSONArray args, int index) {
        if (args == null || index >= args.length()) {
            return new String[0];
        }
        Object value = args.opt(index);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.optString(i);
            }
            return result;
        }
        if (value instanceof String) {
            return new String[]{(String) value};
        }
        return new String[0];
    }

    /**
     * Defaults to true. '{"streamPcm":false}' gives false; an empty or blank string, malformed
     * JSON, or JSON without the key gives true.
     */
    private static boolean parseStreamPcmFromSetupArgs(JSONArray args) {
        String configJson = getStringArg(args, 0);
        if (configJson == null || configJson.trim().isEmpty()) {
            return true;
        }
        try {
            JSONObject config = new JSONObject(configJson.trim());
            if (config.has("streamPcm")) {
                return config.optBoolean("streamPcm", true);
            }
        } catch (Exception ignored) {
            // ignore parse error
        }
        return true;
    }
}
