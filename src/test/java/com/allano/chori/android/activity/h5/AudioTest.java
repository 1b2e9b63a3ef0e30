/*
 * Drives the audio bridge of NewH5Activity and ExamH5Activity under Robolectric by feeding the
 * shadow microphone a known byte ramp and reading back what the activities hand to the page. Every
 * page call is collected in the static RecordingWebView.SCRIPTS list, which setUp clears, and
 * lastArg pulls the quoted argument of the newest matching call out of it. The first recording
 * test runs a fixed order: set the source, set up the engine, start, wait for all 1000 bytes, end,
 * then fetch. The ramp lets the WAV payload be checked byte for byte. Further tests cover track
 * preloading and the wired headset check.
 */
package com.allano.chori.android.activity.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;

import com.allano.chori.android.Constants;
import com.allano.chori.android.RecordingWebView;
import com.allano.chori.android.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AudioTest {
    private ActivityController<NewH5Activity> controller;
    private NewH5Activity shell;

    /** Plays the microphone: a ramp of bytes 0, 1, 2, … for the first 1000 bytes, then silence. */
    private static final class Ramp implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Counts the bytes handed out so far across both read paths and caps them at 1000; the
         * tests wait on it to know the whole ramp has been read.
         */
        final AtomicInteger sent = new AtomicInteger();

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Copies at most size bytes and stops early at 1000, so a read of 4096 on a fresh
            // source returns 1000 and every later read returns 0. The byte cast wraps, so the
            // value 200 is stored as -56, which is how the expected array is built as well.
            int n = 0;
            while (n < size && sent.get() < 1000) data[offset + n++] = (byte) sent.getAndIncrement();
            return n;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            // Writes at the buffer's current position, advancing it one byte at a time, with the
            // same 1000-byte cap as the array path.
            int n = 0;
            while (n < size && sent.get() < 1000) {
                buffer.put((byte) sent.getAndIncrement());
                n++;
            }
            return n;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Login and the RECORD_AUDIO grant happen before the activity is built, so they are in
        // place when it is created.
        StandIn.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // SCRIPTS is static and shared by all tests, so it is cleared before the new activity can
        // add calls during its setup.
        RecordingWebView.SCRIPTS.clear();
        controller = Robolectric.buildActivity(NewH5Activity.class).setup();
        shell = controller.get();
    }

    @After
    public void tearDown() {
        // The microphone source is static shadow state, and clearing it keeps the ramp out of
        // later tests.
        ShadowAudioRecord.clearSource();
        controller.pause().stop().destroy();
    }

    /**
     * Scans SCRIPTS newest first and returns the text between the single quotes of the first
     * call('…') found, or null if nothing matches. For onRecordFile('abc') it returns abc. call
     * goes into the pattern unescaped, and an argument that contains a quote never matches.
     */
    private static String lastArg(String call) {
        for (int i = RecordingWebView.SCRIPTS.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile(call + "\\('([^']*)'\\)").matcher(RecordingWebView.SCRIPTS.get(i));
            if (m.find()) return m.group(1);
        }
        return null;
    }

    @Test
    public void recordFileSendsTheWavOfWhatWasRecorded() throws Exception {
        Ramp ramp = new Ramp();
        ShadowAudioRecord.setSource(ramp);
        shell.setupAudioEngine();
        shell.audioStart();
        StandIn.waitFor(() -> ramp.sent.get() >= 1000);
        // Recording ends only after all 1000 bytes were read, so the recorded length is exact.
        shell.endRecord();
        shell.getRecordFile();
        StandIn.waitFor(() -> lastArg("onRecordFile") != null);
        byte[] wav = Base64.decode(lastArg("onRecordFile"), Base64.DEFAULT);
        // In a canonical 44-byte PCM WAV header, offset 24 holds the sample rate and offset 40 the
        // data size, both little-endian. The data therefore starts at byte 44 and must equal
        // 0..999 cast to bytes.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44100, header.getInt(24));
        assertEquals(1000, header.getInt(40));
        byte[] expected = new byte[1000];
        for (int i = 0; i < 1000; i++) expected[i] = (byte) i;
        assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void singingRecordSendsTheRecordedFileToThePage() throws Exception {
        Ramp ramp = new Ramp();
        ShadowAudioRecord.setSource(ramp);
        // ExamH5Activity is built with from=exam and without setupAudioEngine, and ending the
        // recording by itself must push the file to getSingingRecord.
        ExamH5Activity exam = Robolectric.buildActivity(ExamH5Activity.class, new Intent().putExtra("from", "exam")).setup().get();
        exam.audioStart();
        StandIn.waitFor(() -> ramp.sent.get() >= 1000);
        exam.endRecord();
        StandIn.waitFor(() -> lastArg("getSingingRecord") != null);
        byte[] file = Base64.decode(lastArg("getSingingRecord"), Base64.DEFAULT);
        assertEquals("RIFF", new String(file, 0, 4));
        // That is 44 header bytes plus the 1000 ramp bytes.
        assertEquals(1000 + 44, file.length);
    }

    @Test
    public void preloadAnswersOneWhenAllTracksArriveElseZero() throws Exception {
        File track = File.createTempFile("track", ".mp3");
        Files.write(track.toPath(), new byte[]{1, 2, 3, 4});
        org.json.JSONObject upload = uploadTrack(track);
        // The same file is posted twice, and the url and url1 addresses from the response form the
        // track list. The values 100 and 1f are passed through unchanged.
        shell.preloadAudio(new String[]{upload.getString("url"), upload.getString("url1")}, 100, 1f);
        // The test waits on the call prefix and only then checks the exact result.
        StandIn.waitFor(() -> RecordingWebView.sent("preloadAudioFinish("));
        assertTrue(RecordingWebView.sent("preloadAudioFinish(1)"));
        // Clearing SCRIPTS keeps the earlier preloadAudioFinish(1) from satisfying the next wait.
        RecordingWebView.SCRIPTS.clear();
        // A single path the server does not have makes the preload answer 0.
        shell.preloadAudio(new String[]{Constants.URL("/files/missing.mp3")}, 100, 1f);
        StandIn.waitFor(() -> RecordingWebView.sent("preloadAudioFinish("));
        assertTrue(RecordingWebView.sent("preloadAudioFinish(0)"));
    }

    private org.json.JSONObject uploadTrack(File track) throws Exception {
        java.util.concurrent.atomic.AtomicReference<String> body = new java.util.concurrent.atomic.AtomicReference<>();
        // Posts through ENet with type 2 and two copies of the file, and keeps only a successful
        // body. A failed upload leaves body null, and the wait never ends.
        com.allano.chori.android.http.ENet.post(2, null, Arrays.asList(track, track), this, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                body.set(response.body());
            }
        });
        StandIn.waitFor(() -> body.get() != null);
        return new org.json.JSONObject(body.get());
    }

    @Test
    public void headsetCheckAnswersOneWithAWiredHeadset() {
        AudioManager am = (AudioManager) shell.getSystemService(Context.AUDIO_SERVICE);
        // Wired headphones become the only output device.
        shadowOf(am).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        shell.nativeHeadsetCheck();
        // Idling the main looper runs any work queued there before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingWebView.sent("nativeHeadsetCheck('1')"));
    }
}
