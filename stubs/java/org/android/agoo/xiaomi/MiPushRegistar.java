/* Stand-in for the Xiaomi push channel of the Umeng push service, which cannot be had here. */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static String registeredAppId;

    public static void register(Context context, String appId, String appKey, boolean checkManifest) {
        registeredAppId = appId;
    }
}
