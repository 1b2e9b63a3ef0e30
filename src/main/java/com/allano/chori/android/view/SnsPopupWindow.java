/*
 * Shows a sheet inflated from social_sns_popupwindow with two buttons: digBtn asks for camera,
 * microphone and storage, and commentBtn asks for storage only. Before each request it tells
 * whichever hosts are set (an H5 activity, a fragment, or both) which permission is coming. On
 * grant it reports an ActionItem to the item listener with position 0 for the camera or 1 for the
 * album. On refusal it shows a toast naming what to enable. The accept type set by the host is
 * only held for the host to read back.
 */
package com.allano.chori.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.allano.chori.android.R;
import com.allano.chori.android.activity.h5.NewH5Activity;
import com.allano.chori.android.fragment.H5MineFragment;
import com.allano.chori.android.model.ActionItem;
import com.allano.chori.android.utils.MyToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * The bottom sheet of a page's file input: camera (item 0) or album (item 1), each after its
 * permissions. It stays open after a choice; the host dismisses it when the result is in.
 */
public class SnsPopupWindow extends PopupWindow {
    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context context;
    private OnItemClickListener mItemClickListener;
    private NewH5Activity h5Activity;
    private H5MineFragment h5MineFragment;
    private String type = "";

    public SnsPopupWindow(Context context) {
        // The last argument makes the window focusable, so it takes key events such as back;
        // outside touches are enabled just below.
        super(LayoutInflater.from(context).inflate(R.layout.social_sns_popupwindow, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        // digBtn leads to the camera path (notice flag "1", position 0); commentBtn leads to the
        // album path (flag "0", position 1).
        view.findViewById(R.id.digBtn).setOnClickListener(v -> {
            permissionNotice("1");
            andCameraPermission();
        });
        view.findViewById(R.id.commentBtn).setOnClickListener(v -> {
            permissionNotice("0");
            andStoragePermission();
        });
    }

    public void setH5mineH5Activity(NewH5Activity activity) {
        h5Activity = activity;
    }

    public void setH5mineFragment(H5MineFragment fragment) {
        h5MineFragment = fragment;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** The accept type of the pending file input, e.g. "image/*". */
    public void setResType(String resType) {
        type = resType == null ? "" : resType;
    }

    public String getType() {
        return type;
    }

    /** Tells the page which permission is being asked: "0" storage, "1" camera. */
    public void permissionNotice(String flag) {
        // If both hosts are set, both are told; if neither is set, the notice goes nowhere, but
        // the permission request still runs.
        if (h5Activity != null) h5Activity.showPermissionNotice(flag);
        if (h5MineFragment != null) h5MineFragment.showPermissionNotice(flag);
    }

    public void andCameraPermission() {
        request(0, "请打开摄像和录音、存储相关权限！", Permission.CAMERA, Permission.MICROPHONE, Permission.STORAGE);
    }

    public void andStoragePermission() {
        request(1, "请打开相册相关权限！", Permission.STORAGE);
    }

    /**
     * Each String[] argument is one permission group, because the AndPermission Permission
     * constants are arrays. The position is carried unchanged to the listener.
     */
    private void request(final int position, final String refused, String[]... permissions) {
        AndPermission.with(context)
                .permission(permissions)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Without a listener, a granted request has no visible effect. The sheet
                        // is not dismissed here in either case.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(new ActionItem(position == 0 ? "拍摄" : "相册"), position);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Reached when any requested permission is denied, even if others in the
                        // same call were granted.
                        MyToastUtil.showToast(refused);
                    }
                })
                .start();
    }
}
