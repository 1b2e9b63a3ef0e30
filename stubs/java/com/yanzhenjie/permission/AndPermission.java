/* Stand-in for AndPermission 1.x (com.yanzhenjie.permission), which no registry serves: a real runtime-permission check, and a
 * request through PermissionActivity for what is not yet granted.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Context context) {
        return new Request(context);
    }

    public static final class Request {
        private final Context context;
        private final List<String> permissions = new ArrayList<>();
        private int requestCode;
        private PermissionListener listener;

        Request(Context context) {
            this.context = context;
        }

        public Request permission(String[]... groups) {
            for (String[] group : groups) permissions.addAll(Arrays.asList(group));
            return this;
        }

        public Request requestCode(int code) {
            requestCode = code;
            return this;
        }

        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Succeeds at once when all are granted, else asks the user for the rest. */
        public void start() {
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
            }
            if (denied.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) listener.onSucceed(requestCode, new ArrayList<>(permissions));
                });
                return;
            }
            PermissionActivity.pending = this;
            Intent intent = new Intent(context, PermissionActivity.class)
                    .putExtra(PermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        void finish(List<String> denied) {
            if (listener == null) return;
            if (denied.isEmpty()) listener.onSucceed(requestCode, permissions);
            else listener.onFailed(requestCode, denied);
        }
    }
}
