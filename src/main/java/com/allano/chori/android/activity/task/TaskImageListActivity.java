/*
 * Lists the device's picture folders so the user can choose one for the task's picture selection.
 * initBindView registers on EventBus before asking LocalMediaUtils for the folders; the
 * ImageListEvent reply reaches renderView on the main thread, which builds a fresh adapter from
 * the event's list. Tapping a folder starts TaskSelectPictureActivity with this screen's task
 * extras and a "from" marker, then finishes this screen. The right-hand text cancels, and
 * onDestroy unregisters from EventBus.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.ImageListEvent;
import com.allano.chori.android.activity.association.detail.ImgFolderBean;
import com.allano.chori.android.activity.association.detail.LocalMediaUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册列表：the picture folders; a folder opens the picker again for the task (extras tid, pid,
 * max, type, sidType are passed on).
 */
public class TaskImageListActivity extends BaseActivity {
    private RecyclerView list;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_image_list;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(R.string.album);
        hideRightIcon();
        setRightText(getString(R.string.cancel));
        list = findViewById(R.id.activity_image_list_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Registering before the load starts means an event posted right away still reaches
        // renderView.
        EventBus.getDefault().register(this);
        LocalMediaUtils.getImageList(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renderView(ImageListEvent event) {
        // Each event builds a new adapter, which replaces any earlier one on the list.
        CommonAdapter<ImgFolderBean> adapter = new CommonAdapter<ImgFolderBean>(this, R.layout.item_image_list, event.list) {
            @Override
            protected void convert(ViewHolder holder, ImgFolderBean item, int position) {
                Glide.with(TaskImageListActivity.this).load(item.fistImgPath).apply(RequestOptions.centerCropTransform())
                        .into((ImageView) holder.getView(R.id.item_image_list_iv));
                holder.setText(R.id.item_image_list_name_tv, item.name);
                // The count is shown in parentheses, for example "(12)" for a folder with twelve
                // files.
                holder.setText(R.id.item_image_list_count_tv, "(" + item.fileItems.size() + ")");
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(TaskImageListActivity.this, TaskSelectPictureActivity.class);
                // The string extras are copied as they are; any that are missing are passed on as
                // null.
                for (String key : new String[]{"tid", "pid", "type", "sidType"}) {
                    intent.putExtra(key, getIntent().getStringExtra(key));
                }
                // max is read as an int and defaults to 0 when it is absent.
                intent.putExtra("max", getIntent().getIntExtra("max", 0));
                intent.putExtra("from", "TaskImageListActivity");
                startActivity(intent);
                // Finishing removes the folder list from the back stack, so going back from the
                // picker skips it.
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void onRightTextClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
