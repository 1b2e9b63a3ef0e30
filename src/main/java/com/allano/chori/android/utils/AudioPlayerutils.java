/*
 * Plays one remote voice clip at a time and keeps the tapped ImageView's icon in step: a static
 * icon while idle or paused, an animated GIF while playing. initMediaPlayer is the entry point: it
 * records the view, then either stops the current clip when the same view is tapped again, or
 * releases the old player and prepares a new one in the background. When preparation finishes,
 * onPrepared marks the view in playImage and calls playAudio to start playback. Completion clears
 * the mark, and cleanMediaPlay releases the player and drops every held view.
 */
package com.allano.chori.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.allano.chori.android.R;
import com.blankj.utilcode.util.ActivityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shared player for voice clips shown in lists of ImageViews. At most one MediaPlayer exists at a
 * time. Every view passed in is kept until cleanMediaPlay, so all of them can be reset to the
 * static icon together.
 */
public class AudioPlayerutils {
    private static AudioPlayerutils instance;
    private MediaPlayer mediaPlayer = null;
    /**
     * Hash code of the ImageView whose clip last finished preparing; 0 means nothing is marked.
     * initMediaPlayer compares the tapped view against it to choose between stopping and starting.
     */
    private static int playImage;

    /**
     * Holds each view passed to initMediaPlayer, without duplicates, so resetAudioImageView can
     * put the static icon back on all of them at once.
     */
    private List<ImageView> audioImageViews = new ArrayList<>();

    public static AudioPlayerutils getInstance() {
        if (instance == null) {
            instance = new AudioPlayerutils();
        }
        return instance;
    }

    /**
     * Only reached from onPrepared, so mediaPlayer is already prepared here. It toggles: a playing
     * player is paused and gets the static icon back, otherwise it starts and shows the GIF. With
     * no network it only shows a toast and leaves the player as it is.
     */
    private void playAudio(ImageView imageView) {
        boolean isAvailable = NetworkUtils.isNetworkAvailable(ActivityUtils.getTopActivity());
        Bitmap bitmap = null;
        if (isAvailable) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                //给运行时的ImageView换回静态图
                bitmap = BitmapFactory.decodeResource(ActivityUtils.getTopActivity().getResources(), R.drawable.audioplay);
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                mediaPlayer.start();
                //把动图设置给点击播放后的ImageView控件
                if (imageView != null) {
                    try {
                        // A new GIF is decoded from resources on each start. If that throws, the
                        // view keeps the static icon that initMediaPlayer already set.
                        GifDrawable gifFromResource = new GifDrawable(ActivityUtils.getTopActivity().getResources(), R.drawable.audiopause);
                        imageView.setImageDrawable(gifFromResource);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            MyToastUtil.showToast(ActivityUtils.getTopActivity().getString(R.string.network_anomaly));
        }

    }

    /**
     * Example: tapping view A with nothing playing creates a player, and on prepare A is marked
     * and starts. Tapping A again matches the mark, so the mark is cleared, the player is paused
     * but kept, and all icons are reset. Tapping B while A plays pauses and releases A's player,
     * resets the icons and prepares B's clip.
     */
    public void initMediaPlayer(String url, Context context, ImageView imageView) {
        try {
            if (!audioImageViews.contains(imageView)) {
                audioImageViews.add(imageView);
            }
            // imageView must be non-null, since hashCode is called on it here before the later
            // null checks.
            if (playImage == imageView.hashCode()) {
                playImage = 0;
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                resetAudioImageView();
                return;
            }
            // Releasing before creating the next player keeps at most one MediaPlayer alive.
            if (mediaPlayer != null) {
                resetAudioImageView();
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            //设置静态图
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.audioplay);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            mediaPlayer.setDataSource(CDNUtils.getCdnUrl(url));
            // Nothing plays yet; playback begins only once the prepared listener below fires.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The mark is set before playAudio, so a later tap on this same view takes the
                    // stop path.
                    playImage = imageView.hashCode();
                    playAudio(imageView);

                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A tap on the same view after the end plays the clip again.
                    playImage = 0;
                    Bitmap bitmap = BitmapFactory.decodeResource(ActivityUtils.getTopActivity().getResources(), R.drawable.audioplay);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // Releases the half-set-up player so mediaPlayer is null again. playImage is left as
            // it was.
            mediaPlayer.release();
            mediaPlayer = null;
            MyToastUtil.showToast(context.getString(R.string.network_anomaly));
        }
    }

    public void resetAudioImageView() {
        if (audioImageViews != null && audioImageViews.size() > 0) {
            // The icon is decoded once and the same Bitmap is set on every held view; with no
            // views nothing is decoded.
            Bitmap bitmap = BitmapFactory.decodeResource(ActivityUtils.getTopActivity().getResources(), R.drawable.audioplay);
            for (int i = 0; i < audioImageViews.size(); i++) {
                audioImageViews.get(i).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 清除MediaPlay以及回收资源
     */
    public void cleanMediaPlay() {
        if (mediaPlayer != null) {
            resetAudioImageView();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Lets go of the views and the marker, so the screens can be collected and a later tap
        // plays again.
        audioImageViews.clear();
        playImage = 0;
    }
}
