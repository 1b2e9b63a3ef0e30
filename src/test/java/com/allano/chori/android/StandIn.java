package com.allano.chori.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allano.chori.android.utils.HttpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server for the tests: one per test JVM, set as the app's "app.server" before Constants loads. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        // ButterKnife re-enables clicks from a main-looper task that a previous test may have left
        // unrun; start each test with clicks enabled.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("app.server", server.baseUrl());
        }
        if (!Constants.SERVER.equals(server.baseUrl())) throw new IllegalStateException("Constants loaded before the server");
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Plays a microphone that always has sound to give (silence). */
    public static org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource microphone() {
        return new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return size;
            }

            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean blocking) {
                buffer.position(buffer.position() + size);
                return size;
            }
        };
    }

    /** Records a clip of the given length on a voice screen and waits for its OK button. */
    public static void recordClip(android.app.Activity voice, long millis) throws InterruptedException {
        android.view.View recorder = voice.findViewById(R.id.activity_issue_voice_recorder_iv);
        recorder.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        recorder.performClick();
        waitFor(() -> voice.findViewById(R.id.activity_issue_voice_ok_iv).getVisibility() == android.view.View.VISIBLE);
    }

    /** Taps the picture at the position in an album grid, laid out tall enough to hold every item. */
    public static void tapPicture(androidx.recyclerview.widget.RecyclerView album, int position) {
        int width = android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY);
        album.measure(width, android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        album.layout(0, 0, 720, 4000);
        album.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_select_picture_iv).performClick();
    }

    /** The text of the latest toast, whether made with a text or with a view holding it. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        return findText(toast.getView());
    }

    private static String findText(android.view.View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String t = findText(((android.view.ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Keeps what EventBus subscribers throw while this is registered. */
    public static class Failures {
        public final java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(org.greenrobot.eventbus.SubscriberExceptionEvent e) {
            thrown.add(e.throwable);
        }
    }

    /** Logs the seed student in the way LoginActivity does and returns the login answer's data. */
    public static JSONObject login() throws Exception {
        server();
        AtomicReference<Response<String>> answer = new AtomicReference<>();
        OkGo.<String>post(Constants.URL("/v2/login"))
                .upJson(new JSONObject().put("login_name", "20230101").put("password", "123456"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        answer.set(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        answer.set(response);
                    }
                });
        waitFor(() -> answer.get() != null);
        JSONObject data = new JSONObject(answer.get().body()).getJSONObject("data");
        HttpUtils.initUser(RuntimeEnvironment.getApplication(), data.getJSONObject("user").toString(), "");
        HttpUtils.initSchedule(data.getJSONArray("schedule").toString());
        com.blankj.utilcode.util.SPUtils.getInstance().put("user_teaching_material_code", data.getJSONArray("teachingMaterial").toString());
        return data;
    }
}
