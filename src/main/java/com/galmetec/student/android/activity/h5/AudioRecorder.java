/*
 * Records mono 16-bit microphone audio at 44.1 kHz on a background thread into an in-memory PCM
 * buffer, and can forward each chunk it reads to the page as it goes. prepareRecorder creates the
 * one AudioRecord lazily, and both startRecording and forceUsePhoneMicrophone reuse it.
 * stopRecording clears the volatile flag and joins the reader thread, which stops the AudioRecord
 * itself. sendWavToWebView then puts a WAV header in front of the buffered PCM, so calling it
 * after stopRecording gives a complete take.
 */
package com.galmetec.student.android.activity.h5;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Base64;

import com.allano.chori.android.view.core.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The page's native recorder: records the microphone (44.1 kHz, mono, 16 bit), streams the PCM to
 * the page while recording when asked to ("onPcmData", Base64), and sends the whole take as a WAV
 * ("onRecordFile", Base64).
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 44100;

    private final Activity activity;
    private final H5JsEmitter emitter;
    /**
     * Read by the reader thread once per chunk, so changing it during a take starts or stops
     * streaming from the next read.
     */
    private boolean streamPcmToWeb = true;
    private AudioRecord audioRecord;
    private int bufferSize;
    /**
     * Volatile because the reader thread polls it in its loop while stopRecording clears it from
     * another thread.
     */
    private volatile boolean recording;
    private Thread thread;
    /**
     * Holds the current take and is locked on its own monitor, because the reader thread writes to
     * it while sendWavToWebView reads it.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    public AudioRecorder(Activity activity, H5JsEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    public void setStreamPcmToWeb(boolean stream) {
        streamPcmToWeb = stream;
    }

    /** Makes the recorder ready, so that a start begins at once. */
    public synchronized void prepareRecorder() {
        // An instance only ever creates one AudioRecord; later calls keep the existing one, along
        // with any preferred device set on it.
        if (audioRecord != null) return;
        // The buffer is at least 4096 bytes even if the platform minimum is smaller, and it also
        // sizes the reader's array: 4096 bytes is 2048 samples, about 46 ms at 44100 Hz.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public synchronized void startRecording() {
        // A second start while recording is ignored, so the running take is kept.
        if (recording) return;
        prepareRecorder();
        synchronized (pcm) {
            // Clears the previous take, so the next WAV holds only this recording.
            pcm.reset();
        }
        recording = true;
        // The thread captures this local copy, so both its reads and its final stop use this
        // AudioRecord.
        final AudioRecord record = audioRecord;
        record.startRecording();
        thread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int n = record.read(buffer, 0, buffer.length);
                // Zero or negative results (error codes) are skipped, and the loop keeps polling
                // until the flag is cleared.
                if (n <= 0) continue;
                synchronized (pcm) {
                    pcm.write(buffer, 0, n);
                }
                // Only the n bytes just read are encoded, so a short last chunk does not resend
                // bytes left over from an earlier read.
                if (streamPcmToWeb) emitter.emitEvent("onPcmData", Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP));
            }
            // The AudioRecord is stopped here, after the last read, but not released, so the next
            // start reuses it.
            record.stop();
        });
        thread.start();
    }

    /**
     * The lock is held only to flip the flag and take the thread, so the join below does not block
     * other synchronized calls while it waits.
     */
    public void stopRecording() {
        Thread running;
        synchronized (this) {
            if (!recording) return;
            recording = false;
            running = thread;
        }
        try {
            // Waits until the reader thread has done its last read and stopped the AudioRecord, so
            // the pcm buffer is complete once this returns normally.
            running.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; in that case the reader thread may not have finished
            // yet.
            Thread.currentThread().interrupt();
        }
    }

    /** Sends the last take to the page as a Base64 WAV. */
    public void sendWavToWebView() throws IOException {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        synchronized (pcm) {
            // The header's data length comes from pcm.size() under the same lock as the copy, so
            // the header and the data agree; 1 is the channel count for mono.
            wav.write(Recorder.wavHeader(SAMPLE_RATE, 1, pcm.size()));
            pcm.writeTo(wav);
        }
        emitter.emitEvent("onRecordFile", Base64.encodeToString(wav.toByteArray(), Base64.NO_WRAP));
    }

    /** With a Bluetooth headset connected, records from the phone's own microphone. */
    public void forceUsePhoneMicrophone(Context context) {
        android.media.AudioManager am = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Turns off Bluetooth SCO routing first, so input is no longer taken from the headset.
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);
        // AudioDeviceInfo and setPreferredDevice need API 23; on older versions only the SCO calls
        // apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Creates the AudioRecord if needed, so the preference is set on the same instance
            // that startRecording will later use.
            prepareRecorder();
            for (AudioDeviceInfo device : am.getDevices(android.media.AudioManager.GET_DEVICES_INPUTS)) {
                // The first built-in microphone listed is chosen; if none is listed, no preference
                // is set.
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                    audioRecord.setPreferredDevice(device);
                    break;
                }
            }
        }
    }
}
