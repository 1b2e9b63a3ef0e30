/*
 * Shows FileItem videos as square grid cells with Glide thumbnails and keeps the user's selection,
 * capped at max items, in the order the items were tapped. Tapping either the image or the check
 * icon toggles an item. Each change redraws that cell and posts a SelectPictureNumEvent saying
 * whether anything is selected. getSelectList hands out the live list, which the picker reads when
 * finishing.
 */
package com.allano.chori.android.activity.h5;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.detail.FileItem;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.allano.chori.android.utils.CDNUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SpaceVideoGridAdapter extends CommonAdapter<FileItem> {

    /**
     * Holds the context given to the constructor; it is used for Glide and for string lookups.
     */
    private final Context appContext;
    /**
     * Membership is tested with contains and remove, so it relies on FileItem equality.
     */
    private final List<FileItem> selectList;

    private static final int DEFAULT_MAX = 6;
    private int max = DEFAULT_MAX;

    public SpaceVideoGridAdapter(Context context, int layoutId, List<FileItem> datas) {
        super(context, layoutId, datas);
        this.appContext = context;
        this.selectList = new ArrayList<>();
    }
    /**
     * Fixed once at construction to a quarter of the screen width, for example 1080 px gives 270
     * px cells.
     */
    private int itemWidth = ScreenUtils.getScreenWidth() / 4;
    @Override
    protected void convert(final ViewHolder holder, final FileItem item, final int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        holder.getView(R.id.item_select_picture_iv).setLayoutParams(params);

        // 加载视频缩略图
        Glide.with(appContext)
                .load(CDNUtils.getCdnUrl(item.path))
                .apply(RequestOptions.centerCropTransform())
                .into((ImageView) holder.getView(R.id.item_select_picture_iv));

        // 点击选中/取消
        holder.setOnClickListener(R.id.item_select_picture_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClick(holder, item, position);
            }
        });
        holder.setOnClickListener(R.id.item_select_picture_check_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClick(holder, item, position);
            }
        });

        // 选中状态图标
        boolean checked = selectList.contains(item);
        holder.setImageResource(R.id.item_select_picture_check_iv, checked
                ? R.drawable.marked
                : R.drawable.nomarke);

        // 规范时长显示
        if (0L == item.duration) {
            holder.setVisible(R.id.item_select_picture_duration_tv, false);
        } else {
            holder.setVisible(R.id.item_select_picture_duration_tv, true);
            // Minutes and seconds of the length itself, whatever the time zone; 75 min shows 75:00.
            String durationStr = String.format(Locale.ROOT, "%02d:%02d", item.duration / 60000, item.duration / 1000 % 60);
            holder.setText(R.id.item_select_picture_duration_tv, durationStr);
        }
    }

    /**
     * 处理选择逻辑（带上限限制）
     */
    private void selectClick(ViewHolder holder, FileItem item, int position) {
        // A second tap on a selected item removes it; that removal is always allowed, even when
        // the cap has been reached.
        if (selectList.contains(item)) {
            selectList.remove(item);
        } else {
            // At the cap, for example a seventh tap with max 6, only a toast is shown: the list is
            // unchanged, no cell is redrawn and no event is posted.
            if (selectList.size() >= max) {
                MyToastUtil.showToast(appContext.getString(R.string.at_most_select) + max + appContext.getString(R.string.video));
                return;
            }
            selectList.add(item);
        }
        // 刷新当前项
        notifyItemChanged(position);
        // 通知完成按钮状态
        EventBus.getDefault().post(new SelectPictureNumEvent(selectList.size() > 0));
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by a caller change the
     * selection.
     */
    public List<FileItem> getSelectList() {
        return selectList;
    }

    /**
     * 外部设置最大可选数（可在创建适配器后调用）
     */
    public void setMax(int max) {
        // Zero or negative values are ignored and the previous cap stays.
        if (max > 0) this.max = max;
    }
}
