package com.galmetec.student.android.activity.h5;

/**
 * The Gecko side of H5JsEmitter: every event goes to the page through the activity's event sink
 * (the WebExtension port). Script text has no path into the page there, so it is sent as the
 * event "evaluateJs" for the bridge script to run.
 */
public final class GeckoH5JsEmitter implements H5JsEmitter {
    public interface EventSink {
        void emitEvent(String eventName, Object data);
    }

    private final EventSink sink;

    public GeckoH5JsEmitter(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void emitEvent(String eventName, Object data) {
        if (eventName == null) return;
        sink.emitEvent(eventName, data);
    }

    @Override
    public void evaluateJs(String script) {
        if (script == null) return;
        sink.emitEvent("evaluateJs", script);
    }
}
