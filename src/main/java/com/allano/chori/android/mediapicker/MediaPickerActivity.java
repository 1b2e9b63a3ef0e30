/*
 * Lets the user pick photos or videos from the device's media store in a grid and hands the chosen
 * file paths to whichever screen opened it. initBindView reads the launch extras (tid, pid, from,
 * surplus, mediaType), loads media asynchronously through MediaStoreHelper into the shared
 * mediaBeanList, and wires the grid adapter's capture and check listeners. A tap on the capture
 * tile goes through a storage-and-camera permission check before openCamera starts a camera
 * activity, and onActivityResult registers the captured file with the gallery through
 * MeidaCaptureManager. submit reads the selected paths from the grid adapter and either starts an
 * upload screen or returns them as an activity result, depending on from.
 */
package com.allano.chori.android.mediapicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.mediapicker.adapter.MediaPickerAdapter;
import com.allano.chori.android.mediapicker.adapter.MediaPickerGridAdapter;
import com.allano.chori.android.mediapicker.entity.MediaBean;
import com.allano.chori.android.mediapicker.event.MediaResultCallback;
import com.allano.chori.android.mediapicker.event.OnMediaCheckListener;
import com.allano.chori.android.mediapicker.utils.AndroidLifecycleUtils;
import com.allano.chori.android.mediapicker.utils.MediaStoreHelper;
import com.allano.chori.android.mediapicker.utils.MeidaCaptureManager;
import com.allano.chori.android.utils.JumpPermissionManagementUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.view.CustomDialog;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends BaseActivity {

    /**
     * Only these two values of the mediaType extra are acted on; every branch on media kind
     * compares against these strings.
     */
    public static final String TYPE_OF_PHOTO = "photo";
    public static final String TYPE_OF_VIDEO = "video";
    @BindView(R.id.recycler_media_picker)
    public GridView recycler_media_picker;
    @BindView(R.id.btn_submit_media)
    public Button btn_submit_media;
    /**
     * Overwritten by the mediaType extra in initBindView, so this default only holds before that
     * call.
     */
    private String mediaType = TYPE_OF_PHOTO;
    /**
     * Both adapters are built on this one list. The media-store callback clears and refills it in
     * place, so the adapters keep seeing the same reference, and then notifies the grid adapter.
     */
    private List<MediaBean> mediaBeanList = new ArrayList<>();
    private MediaPickerAdapter mediaPickerAdapter;
    private RequestManager mGlideRequestManager;
    private MeidaCaptureManager captureManager;
    private MediaPickerGridAdapter mediaPickerGridAdapter;
    private MediaPickerActivity mediaPickerActivity;
    /**
     * Rebuilt on each capture tap and holds only the permissions not yet granted at that moment.
     */
    List<String> permissionsList = null;//权限列表
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to route the answer.
     */
    private static final int TAKE_MEDIA_PERMISSIONS = 101;//权限申请自定义码

    /**
     * Routes the selected paths by caller. From TaskDetailDisplayActivity it starts the photo or
     * video upload screen with tid and pid and closes. From CreateAlbumActivity it returns the
     * paths with result code 204, and from any other caller with 101. Both result branches use the
     * photoPath key even when videos were picked; only the upload branch uses videoPath.
     */
    @OnClick(R.id.btn_submit_media)
    public void submit() {
        ArrayList<String> selectedImgPathList = mediaPickerGridAdapter.getSelectedMedia();
        if (from != null && from.equals("TaskDetailDisplayActivity")) {
            Intent intent = null;
            if (mediaType.equals(TYPE_OF_PHOTO)) {
                intent = new Intent(this, UploadPhotoFileActivity.class);
                intent.putStringArrayListExtra("photoPath", selectedImgPathList);
            } else if (mediaType.equals(TYPE_OF_VIDEO)) {
                intent = new Intent(this, UploadVideoFileActivity.class);
                intent.putStringArrayListExtra("videoPath", selectedImgPathList);
            }
            intent.putExtra("tid", tid);
            intent.putExtra("pid", pid);
            startActivity(intent);
            finish();
        } else if (from != null && from.equals("CreateAlbumActivity")) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("photoPath", selectedImgPathList);
            setResult(204, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("photoPath", selectedImgPathList);
            setResult(101, intent);
            finish();
        }
    }

    /**
     * Number of photos the caller still accepts. 0, which is also the default when the extra is
     * absent, turns the limit off in the check listener.
     */
    private int surplus = 0;

    @Override
    public void initBindView(Bundle savedInstanceState) {
        mediaPickerActivity = this;
        // getExtras() is dereferenced directly, so the launching intent must carry at least one
        // extra.
        tid = getIntent().getExtras().getString("tid");
        pid = getIntent().getExtras().getString("pid");
        from = getIntent().getExtras().getString("from");
        surplus = getIntent().getIntExtra("surplus", 0);


        // The caller must supply mediaType, because equals is called on it directly on the next
        // line.
        mediaType = getIntent().getStringExtra("mediaType");
        if (mediaType.equals(TYPE_OF_PHOTO)) {
            setTitle("手机相册");
        } else if (mediaType.equals(TYPE_OF_VIDEO)) {
            setTitle("手机视频");
        }
        mGlideRequestManager = Glide.with(this);
        captureManager = new MeidaCaptureManager(this);
        mediaPickerAdapter = new MediaPickerAdapter(mediaBeanList, this, mediaType);
        mediaPickerGridAdapter = new MediaPickerGridAdapter(mediaBeanList, this, mediaType);
        mediaPickerGridAdapter.setGridView(recycler_media_picker);
        // Media loads through a callback. Items are copied one by one into mediaBeanList instead
        // of replacing the list, which keeps the reference the adapters hold. A null result leaves
        // the list empty and skips the notify.
        MediaStoreHelper.getMediaDirs(this, mediaType, new MediaResultCallback() {
            @Override
            public void onResultCallback(List<MediaBean> mediaDirs) {
                mediaBeanList.clear();
                if (mediaDirs != null) {
                    for (int i = 0; i < mediaDirs.size(); i++) {
                        mediaBeanList.add(mediaDirs.get(i));
                    }
                    mediaPickerGridAdapter.notifyDataSetChanged();
                }
            }
        });
        StaggeredGridLayoutManager staggeredGridLayoutManagerChild = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManagerChild.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recycler_media_picker.setAdapter(mediaPickerGridAdapter);
        // Capture tile: collects whichever of storage and camera permission is missing. If none is
        // missing, the camera opens at once. Otherwise, the first time, the takephoto preference
        // flag is set and the system request is shown. On later taps the flag is already true, so
        // a dialog with a button that opens the app's settings is shown instead.
        mediaPickerGridAdapter.setMediaShotClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                permissionsList = new ArrayList<>();
                if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }
                if (permissionsList.size() > 0) {
                    // The takephoto flag persists in shared preferences, so the system prompt is
                    // attempted only once unless that preference is cleared.
                    if (!SPUtils.getInstance().getBoolean("takephoto", false)) {
                        SPUtils.getInstance().put("takephoto", true);
                        ActivityCompat.requestPermissions(MediaPickerActivity.this, permissionsList.toArray(new String[permissionsList.size()]), TAKE_MEDIA_PERMISSIONS);
                    } else {
                        dialog = new CustomDialog(MediaPickerActivity.this);
                        String permissionMsg = null;
                        // Message choice: if both permissions or only storage are missing, the
                        // read_and_write_permission text is used. If only the camera is missing,
                        // photo_permission is used. For example, storage granted and camera denied
                        // takes the second branch.
                        if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permissionMsg = getString(R.string.open_permission) + getString(R.string.read_and_write_permission) + getString(R.string.to_use_function_normal);
                        } else if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permissionMsg = getString(R.string.open_permission) + getString(R.string.photo_permission) + getString(R.string.to_use_function_normal);
                        } else if (ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MediaPickerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            permissionMsg = getString(R.string.open_permission) + getString(R.string.read_and_write_permission) + getString(R.string.to_use_function_normal);
                        }
                        if (null != permissionMsg) {
                            dialog.setMessage(permissionMsg);
                        }
                        dialog.setTitle(getString(R.string.permission_application));
                        dialog.setYesOnclickListener(getString(R.string.to_set), new CustomDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                JumpPermissionManagementUtils.GoToSetting(MediaPickerActivity.this);
                                dialog.dismiss();
                            }
                        });
                        dialog.setNoOnclickListener(getString(R.string.permission_cancel), new CustomDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    openCamera();
                }
            }
        });

        // Returning false rejects the check. Videos over 5 minutes are refused, and any checkedNum
        // above 1 is refused, so at most one video can be chosen. For photos with surplus 3,
        // checkedNum 4 gives 3 - 4 = -1 and is refused. The submit button state is set from
        // checkedNum before the limit tests, so it follows checkedNum even when the check is then
        // refused.
        mediaPickerGridAdapter.setMediaCheckListener(new OnMediaCheckListener() {
            @Override
            public boolean onItemCheck(int position, MediaBean media, int checkedNum) {
                if (mediaType.equals(TYPE_OF_VIDEO)) {
                    /*视频最长时间 5分钟*/
                    if (media.getDuration() > (5 * 60 * 1000)) {
                        MyToastUtil.showToast(getString(R.string.upload_small));
                        return false;
                    }
                    if (checkedNum == 0) {
                        btn_submit_media.setEnabled(false);
                    } else {
                        btn_submit_media.setEnabled(true);
                    }
                    if (checkedNum > 1) {
                        MyToastUtil.showToast(getString(R.string.only_select_one_video));
                        return false;
                    }
                }
                if (checkedNum == 0) {
                    btn_submit_media.setEnabled(false);
                } else {
                    btn_submit_media.setEnabled(true);
                }
                if (mediaType.equals(TYPE_OF_PHOTO) && surplus != 0 && (surplus - checkedNum) < 0) {
                    MyToastUtil.showToast(getString(R.string.select_img_less));
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * For photos, MeidaCaptureManager builds the capture intent. If it throws IOException, no
     * camera starts and only the stack trace is printed. Videos use the plain system video-capture
     * intent, so the result arrives as a URI in the returned data.
     */
    private void openCamera() {
        if (mediaType.equals(TYPE_OF_PHOTO)) {
            Intent intent = null;
            try {
                intent = captureManager.dispatchTakePictureIntent();
                startActivityForResult(intent, MEDIA_FLAG_CAPTURE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mediaType.equals(TYPE_OF_VIDEO)) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), MEDIA_FLAG_CAPTURE_VIDEO);
        }
    }

    /**
     * Decides from the current permission state, not from the values in grantResults, which is
     * only required to be non-empty. If either permission is still missing, it shows the same
     * settings dialog as the capture listener, but with no title and with the cancel label. If
     * both are granted, the camera opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case TAKE_MEDIA_PERMISSIONS:
                if (grantResults.length > 0 && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    dialog = new CustomDialog(this);
                    String permissionMsg = null;
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionMsg = getString(R.string.open_permission) + getString(R.string.read_and_write_permission) + getString(R.string.to_use_function_normal);
                    } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionMsg = getString(R.string.open_permission) + getString(R.string.photo_permission) + getString(R.string.to_use_function_normal);
                    } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        permissionMsg = getString(R.string.open_permission) + getString(R.string.read_and_write_permission) + getString(R.string.to_use_function_normal);
                    }
                    if (null != permissionMsg) {
                        dialog.setMessage(permissionMsg);
                    }
                    dialog.setYesOnclickListener(getString(R.string.to_set), new CustomDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            JumpPermissionManagementUtils.GoToSetting(MediaPickerActivity.this);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNoOnclickListener(getString(R.string.cancel), new CustomDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (grantResults.length > 0 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
        }
    }


    /**
     * Handles only RESULT_OK. captureManager is created again if null before use. A photo result
     * is added through galleryAddPhoto. A video result needs the URI from data and is dropped when
     * data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (captureManager == null) {
                captureManager = new MeidaCaptureManager(this);
            }
            if (requestCode == MEDIA_FLAG_CAPTURE) {
                captureManager.galleryAddPhoto();
            } else if (requestCode == MEDIA_FLAG_CAPTURE_VIDEO) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                captureManager.galleryAddVideo(uri);
            }
        }
    }

    /**
     * Request codes that tell photo and video capture apart in onActivityResult.
     */
    private static final int MEDIA_FLAG_CAPTURE = 1;
    private static final int MEDIA_FLAG_CAPTURE_VIDEO = 2;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_media_picker;
    }


    /**
     * Resumes paused Glide loads only while AndroidLifecycleUtils reports that the activity can
     * still load images.
     */
    private void resumeRequestsIfNotDestroyed() {
        if (!AndroidLifecycleUtils.canLoadImage(this)) {
            return;
        }

        mGlideRequestManager.resumeRequests();
    }


    private int SCROLL_THRESHOLD = 30;


    /**
     * Shared by the capture listener and the permission result. Each of them assigns a new
     * CustomDialog here, and the dialog buttons dismiss whatever this field holds at click time.
     */
    private CustomDialog dialog;

    /**
     * Read from the launch extras and forwarded unchanged to the upload screen in submit.
     */
    String tid = null;
    String pid = null;
    String from = null;//判断是用户相册页面上传照片还是任务详情页面上传照片

}
