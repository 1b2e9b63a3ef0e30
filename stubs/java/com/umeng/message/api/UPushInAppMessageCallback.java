/* Stand-in for the Umeng push service (com.umeng), which cannot be had here: a callback of the push agent. */
package com.umeng.message.api;

public interface UPushInAppMessageCallback {
    void onShow(android.content.Context context, com.umeng.message.entity.UMessage msg);
    void onClick(android.content.Context context, com.umeng.message.entity.UMessage msg);
    void onDismiss(android.content.Context context, com.umeng.message.entity.UMessage msg);
}
