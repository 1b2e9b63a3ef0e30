package com.allano.chori.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.allano.chori.android.view.core.Callback;
import com.allano.chori.android.view.core.Recorder;

import java.util.Locale;

/**
 * The voice widget: records the microphone (through Recorder) up to a total length, and shows a
 * ring of progress with the time, while recording and while its screen plays the clip back.
 */
public class AssociationVoiceView extends View {
    private static final long TICK_MS = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private AssociationVoiceCallBack callBack;
    private Recorder recorder;
    private int totalMs = 10 * 60 * 1000;
    private long startedAt;
    private long elapsed;
    private long recordedTime;
    private boolean running;
    private boolean recording;
    private boolean cancelled;
    private boolean down;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            elapsed = Math.min(SystemClock.uptimeMillis() - startedAt, totalMs);
            invalidate();
            if (elapsed >= totalMs) {
                if (recording) reSet();
                else running = false;
                return;
            }
            postDelayed(this, TICK_MS);
        }
    };

    public AssociationVoiceView(Context context) {
        this(context, null);
    }

    public AssociationVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(12);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12);
        progressPaint.setColor(Color.parseColor("#2E7D32"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48);
    }

    public void setCallBack(AssociationVoiceCallBack callBack) {
        this.callBack = callBack;
    }

    /** The full length of the ring in ms: the recording cap, or the clip's length during playback. */
    public void setTotalMin(int ms) {
        totalMs = ms > 0 ? ms : 1;
        invalidate();
    }

    /** Starts recording; without the microphone permission the screen is told instead. */
    public void record() {
        if (recording) return;
        cancelled = false;
        recorder = new Recorder(new Callback() {
            @Override
            public void onStart() {
                recording = true;
                startProgress();
                if (callBack != null) callBack.onRecorderStart();
            }

            @Override
            public void onFinish(String path) {
                if (cancelled) return;
                if (callBack != null) callBack.onFinish(path);
            }

            @Override
            public void onPermissionDenied() {
                if (callBack != null) callBack.onNeedPermission();
            }
        }, getContext());
        recorder.start();
    }

    /** Stops recording; the clip is handed to the screen's onFinish. */
    public void reSet() {
        running = false;
        removeCallbacks(tick);
        if (!recording) return;
        recording = false;
        recordedTime = SystemClock.uptimeMillis() - startedAt;
        final Recorder r = recorder;
        new Thread(r::stop).start();
    }

    /** Runs the ring over the total length while the screen plays the clip. */
    public void play() {
        startProgress();
    }

    public void reSetProgress() {
        running = false;
        removeCallbacks(tick);
        elapsed = 0;
        invalidate();
    }

    /** true: a clip is recorded and ready to play; false: ready to record. */
    public void setDown(boolean down) {
        this.down = down;
        invalidate();
    }

    /** Drops a running recording without handing it on, and clears the ring. */
    public void cancel() {
        if (recording) {
            cancelled = true;
            recording = false;
            final Recorder r = recorder;
            new Thread(r::stop).start();
        }
        recordedTime = down ? recordedTime : 0;
        reSetProgress();
        if (callBack != null) callBack.onCancel();
    }

    /** Length of the recorded clip in ms. */
    public long getTime() {
        return recordedTime;
    }

    private void startProgress() {
        removeCallbacks(tick);
        startedAt = SystemClock.uptimeMillis();
        elapsed = 0;
        running = true;
        postDelayed(tick, TICK_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) - 24;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, -90, 360f * elapsed / totalMs, false, progressPaint);
        long seconds = elapsed / 1000;
        canvas.drawText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60),
                getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
    }
}
