/* Stand-in for the Umeng push service (com.umeng), which cannot be had here: a push message. */
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra;
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
