/*
 * Records the microphone as mono 16-bit PCM at 16 kHz into a WAV file in the cache, on a
 * background thread. start() checks the permission, opens an AudioRecord, writes a header with a
 * zero data length and streams samples until the volatile flag clears. stop() clears the flag,
 * waits for the thread, rewrites the header with the real length and only then reports the path.
 * Because stop() blocks on join, AssociationVoiceView calls it on a new thread.
 */
package com.allano.chori.android.view.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a WAV file (16 kHz, mono, 16 bit). stop() may be called at any time;
 * it ends a running recording and hands its file to Callback.onFinish.
 */
public class Recorder {
    public static final int SAMPLE_RATE = 16000;

    private final Callback callback;
    private final Context context;
    private volatile boolean recording;
    private Thread thread;
    private File file;

    public Recorder(Callback callback, Context context) {
        this.callback = callback;
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        // A second start during a recording is ignored, so the running thread and file are not
        // replaced.
        if (recording) return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied();
            return;
        }
        // The buffer is never below 2048 bytes, which also covers getMinBufferSize returning a
        // negative error code.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        file = new File(context.getCacheDir(), "record_" + System.currentTimeMillis() + ".wav");
        // The flag is set before the writer thread starts, so the loop's first check already sees
        // it as true.
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // This writes a placeholder header with data length 0; fixWavHeader overwrites
                // these 44 bytes once the thread has ended.
                out.write(wavHeader(SAMPLE_RATE, 1, 0));
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n > 0) out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs on the writer thread whether or not the writes succeeded, so the
                // AudioRecord is always stopped and released.
                audioRecord.stop();
                audioRecord.release();
            }
        });
        thread.start();
        callback.onStart();
    }

    public void stop() {
        Thread running;
        synchronized (this) {
            // Only the call that flips the flag continues, so two concurrent stops report the file
            // once.
            if (!recording) return;
            recording = false;
            running = thread;
        }
        try {
            // Joining ensures the stream is closed and the length is final before the header is
            // fixed. An interrupt or I/O error skips onFinish entirely.
            running.join();
            fixWavHeader(file, SAMPLE_RATE, 1);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            return;
        }
        callback.onFinish(file.getAbsolutePath());
    }

    /** A 44-byte PCM WAV header for 16-bit samples. */
    public static byte[] wavHeader(int sampleRate, int channels, int dataLength) {
        // This is bytes per second: 16000 × 1 × 2 = 32000 for this recorder.
        int byteRate = sampleRate * channels * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8: the 36 header bytes after this field plus the
        // data.
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(byteRate).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }

    private static void fixWavHeader(File wav, int sampleRate, int channels) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(wav, "rw")) {
            raf.seek(0);
            // The data length is everything past the header. For example, 3 s of audio is 96000
            // bytes, so the header gets a RIFF size of 96036 and a data size of 96000.
            raf.write(wavHeader(sampleRate, channels, (int) (raf.length() - 44)));
        }
    }
}
