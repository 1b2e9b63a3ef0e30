/* Stand-in for the Umeng push service (com.umeng), which cannot be had here: a callback of the push agent. */
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
