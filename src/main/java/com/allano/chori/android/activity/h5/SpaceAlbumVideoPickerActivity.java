/*
 * Lets the user choose up to MAX_SELECT videos from the device media library and returns their
 * file paths to the caller. initBindView sets up the title bar, the four-column grid and the
 * status-bar spacing, registers with EventBus and starts the background load. The MediaEvent that
 * comes back builds the adapter, and each SelectPictureNumEvent from the adapter enables or
 * disables the finish button. Finishing returns RESULT_OK with the paths under EXTRA_VIDEO_PATHS.
 * The back key, the left icon and the right cancel text each return RESULT_CANCELED.
 */
package com.allano.chori.android.activity.h5;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.activity.association.detail.MediaEvent;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.blankj.utilcode.util.SizeUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceAlbumVideoPickerActivity extends BaseActivity {
    /**
     * Key under which the caller reads the ArrayList<String> of selected video paths.
     */
    public static final String EXTRA_VIDEO_PATHS = "extra_video_paths";
    @BindView(R.id.activity_select_picture_rv)
    public RecyclerView activity_select_picture_rv;
    @BindView(R.id.activity_select_picture_bottom_finish_tv)
    public TextView activity_select_picture_bottom_finish_tv;
    /**
     * Passed to the adapter through setMax; it takes the place of the adapter's own default.
     */
    static final int MAX_SELECT = 6;
    /**
     * Stays null until the first MediaEvent arrives, which is why onFinishSelection checks it.
     */
    private SpaceVideoGridAdapter adapter;
    @Override
    public void initBindView(Bundle bundle) {
        setTitle("选择视频");
        hideRightIcon();
        // The right-hand title text is turned into a cancel button in place of the icon.
        getRightText().setVisibility(View.VISIBLE);
        setRightText(getString(R.string.cancel));
        // The preview button is hidden; it may be missing from the layout, hence the null check.
        View videoPreviewTv = findViewById(R.id.activity_select_picture_bottom_preview_tv);
        if (videoPreviewTv != null) {videoPreviewTv.setVisibility(View.GONE);}

        // The layout manager is set before any adapter exists, so the list can be drawn as soon as
        // data arrives.
        initView();
        // Registered before loading and until destroy, so the result is not lost when it comes
        // early or while the screen is stopped.
        EventBus.getDefault().register(this);
        SpaceAlbumMediaLoader.loadVideosOnly(this);
        // The top padding and the colored fill view both use the same status bar height, so the
        // fill covers exactly the padded strip.
        addTopPadding();
        addStatusBarFillView();
    }
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; when it is missing, the height is 0 and neither
        // padding nor fill takes any space.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    private void addTopPadding() {
        int statusBarHeight = getStatusBarHeight();
        // Replaces any earlier padding on the content root; dp2px(0) adds nothing beyond the
        // status bar height.
        findViewById(android.R.id.content).setPadding(
                0,                // 左
                statusBarHeight + SizeUtils.dp2px(0),  // 顶（状态栏也算在顶padding范围内）
                0,                // 右
                0                 // 底
        );
    }

    /** 在最上层再盖一块实体色的状态栏占位视图 */
    private void addStatusBarFillView() {
        Window window = getWindow();
        ViewGroup decor = (ViewGroup) window.getDecorView();
        View statusFill = new View(this);

        int statusBarHeight = getStatusBarHeight();
        // The decor view is a FrameLayout, so these params and the TOP gravity pin the view to the
        // top edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight
        );
        lp.gravity = Gravity.TOP;
        // 设置状态栏颜色
        statusFill.setBackgroundColor(ContextCompat.getColor(this, R.color.status_color));
        decor.addView(statusFill, lp);
    }

    private void initView() {
        // Four columns, matching the adapter's cell width of a quarter of the screen width.
        GridLayoutManager mLayoutManager=new GridLayoutManager(this,4);
        activity_select_picture_rv.setLayoutManager(mLayoutManager);
        activity_select_picture_rv.setItemAnimator(new DefaultItemAnimator());
        // Orientation 0 is DividerItemDecoration.HORIZONTAL.
        activity_select_picture_rv.addItemDecoration(new DividerItemDecoration(this, 0));
    }

    @Override
    public void onLeftIconClick() {
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onRightTextClick() {
        super.onRightTextClick();
        // Cancel uses the same result as the left icon and the back key.
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_picture;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renderView(MediaEvent mediaEvent){
        // Each event builds a new adapter, so any earlier selection is dropped.
        adapter=new SpaceVideoGridAdapter(this,R.layout.item_select_picture,mediaEvent.mediaList);
        adapter.setMax(MAX_SELECT);
        activity_select_picture_rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nextClick(SelectPictureNumEvent event){
        // event.select is true while at least one video is selected.
        activity_select_picture_bottom_finish_tv.setEnabled(event.select);
    }

    @OnClick(R.id.activity_select_picture_bottom_finish_tv)
    public void onFinishSelection() {
        // Before the list arrives, or while nothing is selected, the tap does nothing.
        if (adapter == null) return;
        List<FileItem> sel = adapter.getSelectList();
        if (sel == null || sel.isEmpty()) return;

        ArrayList<String> paths = new ArrayList<>();
        for (FileItem item : sel) {
            // Items without a path are skipped; if none remain, the screen stays open and returns
            // nothing.
            if (item == null || item.path == null) continue;
            paths.add(item.path);
        }
        if (paths.isEmpty()) return;

        Intent data = new Intent();
        // The paths keep the order of selection, for example the third tapped video comes third.
        data.putStringArrayListExtra(EXTRA_VIDEO_PATHS, paths);  // result 回传
        setResult(RESULT_OK, data);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the subscription that initBindView started.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // This runs after super.onBackPressed has already started closing the screen.
        activity_select_picture_bottom_finish_tv.setEnabled(true);
    }
}
