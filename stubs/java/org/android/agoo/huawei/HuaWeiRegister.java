/* Stand-in for the Huawei push channel of the Umeng push service, which cannot be had here. */
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static boolean registered;

    public static void register(Context context) {
        registered = true;
    }
}
