/* Stand-in for the Umeng push service (com.umeng), which cannot be had here: a callback of the push agent. */
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);
    void onFailure(String code, String desc);
}
