/*
 * Shows the device's media in a four-column grid and returns the user's pick to EventBus
 * listeners. Setup registers for events and starts LocalMediaUtils.getMedia. The resulting
 * MediaEvent is filtered by the requested kind and handed to a SelectPictureAdapter, whose
 * SelectPictureNumEvent turns the finish button on or off. Finishing posts the chosen paths with
 * their kind. Leaving any other way posts an empty WorkPushAssetsEvent from onDestroy, so a
 * listener gets an answer whether or not a pick was made.
 */
package com.allano.chori.android.activity.h5;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.activity.association.detail.LocalMediaUtils;
import com.allano.chori.android.activity.association.detail.MediaEvent;
import com.allano.chori.android.activity.association.detail.SelectPictureAdapter;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.allano.chori.android.event.WorkPushAssetsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The album for a page's file input: pictures or one video (extra "type": "image", "video" or
 * any), up to "max"; the choice, or a cancel, is posted as WorkPushAssetsEvent.
 */
public class WorkSelectPictureActivity extends BaseActivity {
    private RecyclerView activity_select_picture_rv;
    private TextView activity_select_picture_bottom_finish_tv;

    private SelectPictureAdapter adapter;
    /**
     * Set once the real result is posted, so onDestroy does not also send the empty event.
     */
    private boolean posted;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        activity_select_picture_rv = findViewById(R.id.activity_select_picture_rv);
        activity_select_picture_bottom_finish_tv = findViewById(R.id.activity_select_picture_bottom_finish_tv);
        activity_select_picture_bottom_finish_tv.setOnClickListener(v -> finishSelection());
        setTitle(R.string.album);
        hideRightIcon();
        setRightText(getString(R.string.cancel));
        findViewById(R.id.activity_select_picture_bottom_preview_tv).setVisibility(View.GONE);
        // Stays off until the adapter reports a non-empty selection.
        activity_select_picture_bottom_finish_tv.setEnabled(false);
        activity_select_picture_rv.setLayoutManager(new GridLayoutManager(this, 4));
        activity_select_picture_rv.setItemAnimator(new DefaultItemAnimator());
        // Orientation 0 is DividerItemDecoration.HORIZONTAL.
        activity_select_picture_rv.addItemDecoration(new DividerItemDecoration(this, 0));
        // Registration comes before getMedia so the MediaEvent posted from its worker thread finds
        // this subscriber.
        EventBus.getDefault().register(this);
        LocalMediaUtils.getMedia(this);
    }

    /**
     * MAIN mode moves delivery from the loader's worker thread to the UI thread before views are
     * touched. A type other than "image" or "video", including none, keeps both kinds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renderView(MediaEvent event) {
        String type = getIntent().getStringExtra("type");
        ArrayList<FileItem> items = new ArrayList<>();
        for (FileItem item : event.mediaList) {
            if ("image".equals(type) && item.type != FileItem.Type.Image) continue;
            if ("video".equals(type) && item.type != FileItem.Type.Video) continue;
            items.add(item);
        }
        adapter = new SelectPictureAdapter(this, R.layout.item_select_picture, items);
        // A missing max falls back to 9; zero or less leaves the adapter's own limit.
        adapter.setMax(getIntent().getIntExtra("max", 9));
        adapter.setSelectType(type);
        activity_select_picture_rv.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nextClick(SelectPictureNumEvent event) {
        activity_select_picture_bottom_finish_tv.setEnabled(event.select);
    }

    private void finishSelection() {
        if (adapter == null || adapter.getSelectList().isEmpty()) return;
        ArrayList<String> paths = new ArrayList<>();
        // The kind becomes "video" if any selected item is a video, and otherwise stays "image";
        // the adapter limits a video selection to one item.
        String type = "image";
        for (FileItem item : adapter.getSelectList()) {
            if (item.type == FileItem.Type.Video) type = "video";
            paths.add(item.path);
        }
        posted = true;
        EventBus.getDefault().post(new WorkPushAssetsEvent(paths, type));
        finish();
    }

    @Override
    public void onRightTextClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering first does not stop the post, since this screen is not a listener for it.
        // Null paths and type stand for a cancel.
        if (!posted) EventBus.getDefault().post(new WorkPushAssetsEvent(null, null));
        super.onDestroy();
    }
}
