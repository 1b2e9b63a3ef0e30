/*
 * Binds media FileItems into square grid cells and keeps the current selection in its own list,
 * which screens read through getSelectList. A tap on either the thumbnail or the check mark runs
 * the same selection rules. A tap that passes them redraws only that cell and broadcasts whether
 * anything is selected, which the host uses to enable its finish button. setMax and setSelectType
 * change the rules and are not re-applied to items already selected, so they belong before the
 * user starts picking.
 */
package com.allano.chori.android.activity.association.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allano.chori.android.R;
import com.allano.chori.android.event.SelectPictureNumEvent;
import com.allano.chori.android.utils.MyToastUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: pictures, or one video, up to max; setSelectType("image"/"video") allows only
 * that kind. Each change posts SelectPictureNumEvent.
 */
public class SelectPictureAdapter extends CommonAdapter<FileItem> {
    private final Context appContext;
    private final List<FileItem> selectList = new ArrayList<>();
    /**
     * A quarter of the screen width, matching a four-column grid; a 1080-pixel screen gives
     * 270-pixel square cells.
     */
    private final int itemWidth = ScreenUtils.getScreenWidth() / 4;
    private int max = 9;
    /**
     * Empty means either kind may be picked; otherwise "image" or "video".
     */
    private String selectType = "";

    public SelectPictureAdapter(Context context, int layoutId, List<FileItem> datas) {
        super(context, layoutId, datas);
        appContext = context;
    }

    @Override
    protected void convert(final ViewHolder holder, final FileItem item, final int position) {
        holder.getView(R.id.item_select_picture_iv).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
        Glide.with(appContext).load(item.path).apply(RequestOptions.centerCropTransform())
                .into((ImageView) holder.getView(R.id.item_select_picture_iv));
        // The position is the one bound for this item and is used only to redraw this cell after a
        // tap.
        View.OnClickListener click = v -> selectClick(item, position);
        holder.setOnClickListener(R.id.item_select_picture_iv, click);
        holder.setOnClickListener(R.id.item_select_picture_check_iv, click);
        // The check mark is worked out from selectList on every bind, so recycled cells never show
        // a stale state. The contains check relies on FileItem equality.
        holder.setImageResource(R.id.item_select_picture_check_iv, selectList.contains(item) ? R.drawable.marked : R.drawable.nomarke);
        holder.setVisible(R.id.item_select_picture_duration_tv, item.type == FileItem.Type.Video);
        if (item.type == FileItem.Type.Video) {
            // Duration is in milliseconds and is shown as minutes:seconds, so 95000 becomes 01:35.
            holder.setText(R.id.item_select_picture_duration_tv, TimeUtils.millis2String(item.duration, new SimpleDateFormat("mm:ss")));
        }
    }

    /**
     * Removal always succeeds. Adding checks the kind filter, then the one-video limit, then the
     * count. A refused pick shows a toast and returns before the redraw and the event, so nothing
     * changes.
     */
    private void selectClick(FileItem item, int position) {
        if (selectList.contains(item)) {
            selectList.remove(item);
        } else {
            boolean video = item.type == FileItem.Type.Video;
            if (!StringUtils.isEmpty(selectType) && !selectType.equals(video ? "video" : "image")) {
                MyToastUtil.showToast(appContext.getString(R.string.please_select) + appContext.getString(
                        "video".equals(selectType) ? R.string.video : R.string.photo));
                return;
            }
            // A selection holds either pictures only or a single video. Once a video is first,
            // nothing more can be added, and a video can only join an empty selection. With two
            // pictures picked, a video tap is refused.
            boolean hasVideo = !selectList.isEmpty() && selectList.get(0).type == FileItem.Type.Video;
            if (hasVideo || (video && !selectList.isEmpty())) {
                MyToastUtil.showToast(appContext.getString(R.string.only_select_one_video));
                return;
            }
            // With max 9, the tenth picture is refused.
            if (selectList.size() >= max) {
                MyToastUtil.showToast(appContext.getString(R.string.at_most_select) + max + appContext.getString(R.string.photo));
                return;
            }
            selectList.add(item);
        }
        notifyItemChanged(position);
        // The event carries only whether the selection is non-empty, not its size.
        EventBus.getDefault().post(new SelectPictureNumEvent(!selectList.isEmpty()));
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the adapter's state
     * without a redraw.
     */
    public List<FileItem> getSelectList() {
        return selectList;
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the previous limit stays, 9 by default.
        if (max > 0) this.max = max;
    }

    public void setSelectType(String type) {
        // null is treated as no restriction.
        selectType = type == null ? "" : type;
    }
}
