/*
 * Lets the user pick images or a video from local media for a task, then forwards the chosen
 * paths. initData asks LocalMediaUtils for the media, and the resulting MediaEvent arrives through
 * EventBus in renderView, which builds the grid adapter. Only after that do preview and next act,
 * since both do nothing while the adapter is null. SelectPictureNumEvent enables or disables the
 * finish button. The tid, pid, max, type, sidType and from intent extras are read and passed on to
 * whichever screen comes next.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.activity.association.detail.LocalMediaUtils;
import com.allano.chori.android.activity.association.detail.MediaEvent;
import com.allano.chori.android.activity.association.detail.SelectPictureAdapter;
import com.allano.chori.android.activity.association.detail.VideoPreviewActivity;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.blankj.utilcode.util.StringUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskSelectPictureActivity extends BaseActivity {
    /**
     * Read from the intent in initData and forwarded unchanged to the preview, send and image-list
     * screens.
     */
    String tid = null;
    String pid = null;

    @BindView(R.id.activity_select_picture_rv)
    public RecyclerView activity_select_picture_rv;

    @BindView(R.id.activity_select_picture_bottom_finish_tv)
    public TextView activity_select_picture_bottom_finish_tv;

    private SelectPictureAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(R.string.album);
        hideRightIcon();
        // The right slot shows a cancel text instead of an icon; tapping it just closes this
        // screen.
        getRightText().setVisibility(View.VISIBLE);
        setRightText(getString(R.string.cancel));
        initView();
        // Registered before initData loads the media and until onDestroy, so the MediaEvent is
        // received even when it comes early or while this screen is stopped.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onLeftIconClick() {
        // Going back reopens the task image list with the same extras; max falls back to 0 when it
        // was not passed in.
        Intent intent = new Intent(TaskSelectPictureActivity.this, TaskImageListActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.putExtra("max", getIntent().getIntExtra("max", 0));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("sidType", getIntent().getStringExtra("sidType"));

        // When a send-content screen is still open, it is closed as well, and isClose "0" is
        // passed to tell the image list about this.
        if (TaskSendContentActivity.instance != null){
            TaskSendContentActivity.instance.finish();
            intent.putExtra("isClose","0");
        }


        startActivity(intent);
        finish();
    }

    @Override
    public void onRightTextClick() {
        finish();
    }

    private void initView() {
        // Four media items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(TaskSelectPictureActivity.this, 4);
        activity_select_picture_rv.setLayoutManager(layoutManager);
        activity_select_picture_rv.setItemAnimator(new DefaultItemAnimator());
        // Orientation 0 is DividerItemDecoration's horizontal constant.
        activity_select_picture_rv.addItemDecoration(new DividerItemDecoration(this, 0));

    }

    private void initData() {
        // Loads the media; the result comes back as a MediaEvent handled by renderView, not as a
        // return value.
        LocalMediaUtils.getMedia(TaskSelectPictureActivity.this);
        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renderView(MediaEvent event) {
        // Each event builds a new adapter, so any selection made in an earlier adapter is dropped.
        adapter = new SelectPictureAdapter(TaskSelectPictureActivity.this, R.layout.item_select_picture, event.mediaList);
        int max = getIntent().getIntExtra("max", 0);
        // A max of 0 means none was passed, so the adapter's own limit is kept.
        if (max != 0) {
            adapter.setMax(max);
        }
        String type = getIntent().getStringExtra("type");
        if (!StringUtils.isEmpty(type)) {
            adapter.setSelectType(type);
        }

        activity_select_picture_rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 预览
     */
    @OnClick(R.id.activity_select_picture_bottom_preview_tv)
    public void preview() {
        if (adapter != null) {
            List<FileItem> list = adapter.getSelectList();
            ArrayList<String> pathList = new ArrayList<>();
            String selectType = "image";
            for (FileItem item : list) {
                if (FileItem.Type.Video == item.type) {
                    selectType = "video";
                }
                pathList.add(item.path);
            }

            if (StringUtils.equals("image", selectType)) {
                LargePhotoView largePhotoView = new LargePhotoView(TaskSelectPictureActivity.this, 0, pathList);
                largePhotoView.show();
            } else {
                Intent intent = new Intent(TaskSelectPictureActivity.this, VideoPreviewActivity.class);
                intent.putExtra("tid", tid);
                intent.putExtra("type", selectType);
                intent.putExtra("pid", pid);
                intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
                intent.putStringArrayListExtra("assets", pathList);
                startActivity(intent);
            }
        }
    }

    /**
     * 下一步
     */
    @OnClick(R.id.activity_select_picture_bottom_finish_tv)
    public void next() {
        if (adapter != null) {
            List<FileItem> list = adapter.getSelectList();
            String selectType = "image";
            ArrayList<String> pathList = new ArrayList<>();
            for (FileItem item : list) {
                if (FileItem.Type.Video == item.type) {
                    selectType = "video";
                }
                pathList.add(item.path);
            }

            // When opened from the send-content screen, the paths are returned to it with result
            // code 100 instead of starting a new screen.
            if (StringUtils.equals("SendContentActivity", getIntent().getStringExtra("from"))) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("assets", pathList);
                setResult(100, intent);
            } else {
                Intent intent = new Intent(TaskSelectPictureActivity.this, TaskSendContentActivity.class);
                intent.putExtra("from", getIntent().getStringExtra("from"));
                intent.putExtra("tid", tid);
                intent.putExtra("type", selectType);
                intent.putExtra("pid", pid);
                intent.putExtra("sidType", getIntent().getStringExtra("sidType"));
                intent.putStringArrayListExtra("assets", pathList);
                startActivity(intent);
            }
            // Closes this screen on both paths, but only once the adapter exists.
            finish();
        }

    }

    /**
     * The finish button is enabled only while the adapter reports that something is selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nextClick(SelectPictureNumEvent event) {
        activity_select_picture_bottom_finish_tv.setEnabled(event.select);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBindView, so that events stop reaching this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
