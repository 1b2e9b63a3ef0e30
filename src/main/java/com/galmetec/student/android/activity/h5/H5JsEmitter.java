/*
 * Outlet the bridge uses to send named events with data, or raw script, to the page.
 */
package com.galmetec.student.android.activity.h5;

public interface H5JsEmitter {

    void emitEvent(String eventName, Object data);

    void evaluateJs(String script);
}
