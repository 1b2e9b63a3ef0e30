/*
 * Plays several tracks for a page, each addressed by index. preloadAudio downloads every URL into
 * the cache on a worker thread and, only if all succeed, replaces the old set, giving each track
 * the same starting volume. A MediaPlayer is created lazily the first time a track is prepared or
 * played. Volumes are stored per track and speed for all tracks, so players created later pick
 * them up. The lists are guarded by the object's lock.
 */
package com.galmetec.student.android.activity.h5.AudioManager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The page's multi-track player: preloads each track's URL into the cache, then plays, pauses,
 * sets the volume and speed of the tracks by index.
 */
public class PlayAudioManager {
    private final Context context;
    private final List<File> files = new ArrayList<>();
    /**
     * This list runs parallel to files and volumes: one slot per track, null until that track is
     * first used.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<Float> volumes = new ArrayList<>();
    private float speed = 1f;

    public PlayAudioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Downloads every URL on a worker thread; the callback hears null when all arrived. */
    public void preloadAudio(final String[] urls, int bufferSize, final float volume, final PreloadCallback callback) {
        new Thread(() -> {
            List<File> loaded = new ArrayList<>();
            try {
                for (int i = 0; i < urls.length; i++) {
                    loaded.add(download(urls[i], i));
                }
            } catch (IOException | RuntimeException e) {
                // Any failure ends the whole batch: the old tracks stay, and the callback gets the
                // message as text ("null" if the exception had none).
                callback.onComplete(String.valueOf(e.getMessage()));
                return;
            }
            // Inside the lambda, this is the manager, so this is the same lock the synchronized
            // methods take.
            synchronized (this) {
                clear();
                files.addAll(loaded);
                for (int i = 0; i < loaded.size(); i++) {
                    players.add(null);
                    volumes.add(volume);
                }
            }
            callback.onComplete(null);
        }).start();
    }

    private File download(String url, int index) throws IOException {
        // The index plus the URL's hash names the cache file, so reloading the same list
        // overwrites the earlier downloads.
        File file = new File(context.getCacheDir(), "preload_" + index + "_" + Integer.toHexString(url.hashCode()));
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply fails the batch, with the status code and URL in the message.
            if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code() + " " + url);
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        return file;
    }

    /**
     * Returns null for an index outside the loaded set. prepare() is synchronous, so the first use
     * of a track blocks while its file is read.
     */
    private synchronized MediaPlayer player(int index) throws IOException {
        if (index < 0 || index >= files.size()) return null;
        MediaPlayer player = players.get(index);
        if (player == null) {
            player = new MediaPlayer();
            player.setDataSource(files.get(index).getAbsolutePath());
            player.prepare();
            // The stored volume is applied here, so a setVolume made before the first play still
            // takes effect.
            player.setVolume(volumes.get(index), volumes.get(index));
            players.set(index, player);
        }
        return player;
    }

    /** Prepares a track at a position (ms) so that it starts without delay. */
    public void preplayAudio(int index, int startPos) {
        try {
            MediaPlayer player = player(index);
            if (player != null) player.seekTo(startPos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Plays a track from a position (ms); a non-zero loop repeats it. */
    public void playAudio(int index, int loop, int startPos) {
        try {
            MediaPlayer player = player(index);
            if (player == null) return;
            // A loop of 0 plays the track once; any other value loops it until paused, rather than
            // counting repeats.
            player.setLooping(loop != 0);
            player.seekTo(startPos);
            // Speed is applied only on API 23 and above, and only when it differs from 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed != 1f) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            }
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void pauseAudio(int index) {
        if (index >= 0 && index < players.size() && players.get(index) != null && players.get(index).isPlaying()) {
            players.get(index).pause();
        }
    }

    public synchronized void setVolume(int index, float volume) {
        if (index < 0 || index >= volumes.size()) return;
        volumes.set(index, volume);
        // A track with no player yet picks up the value when its player is created.
        if (players.get(index) != null) players.get(index).setVolume(volume, volume);
    }

    /** Sets the speed of every track, e.g. 0.5 or 1.5. */
    public synchronized void setPlaybackSpeed(int baseTimeStampMs, float factor) {
        speed = factor;
        // Below API 23, the factor is only stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        for (MediaPlayer player : players) {
            // Only tracks that are playing change now; the others get the factor when playAudio
            // starts them.
            if (player != null && player.isPlaying()) player.setPlaybackParams(player.getPlaybackParams().setSpeed(factor));
        }
    }

    public synchronized void stopAllPlayAudio() {
        for (MediaPlayer player : players) {
            if (player != null && player.isPlaying()) {
                // Pauses and rewinds rather than stopping, so the players stay prepared and can
                // start again without another prepare().
                player.pause();
                player.seekTo(0);
            }
        }
    }

    /** Releases every track. */
    public synchronized void clear() {
        for (MediaPlayer player : players) {
            if (player != null) player.release();
        }
        players.clear();
        files.clear();
        volumes.clear();
    }

    /** The output latency in ms: one output buffer at the device's sample rate. */
    public long measureLatency() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int rate = parse(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE), 48000);
        int frames = parse(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER), 256);
        // The defaults of 256 frames at 48000 Hz give 5.33 ms, which rounds to 5; a device
        // reporting 192 frames at 48000 gives 4 ms.
        return Math.round(frames * 1000.0 / rate);
    }

    /**
     * Returns the fallback for null or non-numeric text, because both make parseInt throw
     * NumberFormatException.
     */
    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
