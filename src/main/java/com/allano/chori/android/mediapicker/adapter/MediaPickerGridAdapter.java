/*
 * Position 0 of the picker grid is a camera cell and position n shows media.get(n - 1), so every
 * list index is shifted by one. Selection lives in the checked list, in tap order. setGridView
 * installs the tap handler: it sends position 0 to the shot listener, and for other items it asks
 * the check listener, toggles the item and redraws. getSelectedMedia turns the checked list into
 * paths.
 */
package com.allano.chori.android.mediapicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allano.chori.android.R;
import com.allano.chori.android.mediapicker.MediaPickerActivity;
import com.allano.chori.android.mediapicker.entity.MediaBean;
import com.allano.chori.android.mediapicker.event.OnMediaCheckListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker grid: a camera cell first, then the media; a tap checks or unchecks an item as the
 * check listener allows.
 */
public class MediaPickerGridAdapter extends BaseAdapter {
    private final List<MediaBean> media;
    private final Context context;
    private final String mediaType;
    /**
     * Membership uses MediaBean equality, which is reference identity because MediaBean does not
     * override equals.
     */
    private final ArrayList<MediaBean> checked = new ArrayList<>();
    private View.OnClickListener shotClickListener;
    private OnMediaCheckListener checkListener;

    public MediaPickerGridAdapter(List<MediaBean> media, Context context, String mediaType) {
        this.media = media;
        this.context = context;
        this.mediaType = mediaType;
    }

    /**
     * The listeners are read at tap time, so they may be set before or after this call.
     */
    public void setGridView(GridView gridView) {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                if (shotClickListener != null) shotClickListener.onClick(view);
                return;
            }
            MediaBean item = media.get(position - 1);
            boolean isChecked = checked.contains(item);
            // after is the checked count the tap would produce. With 2 checked, tapping a third
            // item gives 3 and tapping one of the two gives 1. A false answer from the listener
            // leaves the selection and the grid unchanged.
            int after = checked.size() + (isChecked ? -1 : 1);
            if (checkListener != null && !checkListener.onItemCheck(position, item, after)) return;
            if (isChecked) checked.remove(item);
            else checked.add(item);
            notifyDataSetChanged();
        });
    }

    public void setMediaShotClickListener(View.OnClickListener listener) {
        shotClickListener = listener;
    }

    public void setMediaCheckListener(OnMediaCheckListener listener) {
        checkListener = listener;
    }

    /** The checked paths, in the order they were checked. */
    public ArrayList<String> getSelectedMedia() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaBean m : checked) paths.add(m.getPath());
        return paths;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera, so an empty list still shows a grid with one cell.
        return media.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null for the camera cell.
        return position == 0 ? null : media.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views keep their last state, so both branches below set visibility and image
        // explicitly.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_media_picker, parent, false);
        ImageView image = view.findViewById(R.id.item_media_picker_iv);
        ImageView check = view.findViewById(R.id.item_media_picker_check_iv);
        TextView label = view.findViewById(R.id.item_media_picker_tv);
        if (position == 0) {
            image.setImageResource(R.drawable.camera_photo);
            check.setVisibility(View.GONE);
            // The camera label reads video for TYPE_OF_VIDEO and photo for any other type.
            label.setText(MediaPickerActivity.TYPE_OF_VIDEO.equals(mediaType) ? R.string.video : R.string.photo);
            return view;
        }
        MediaBean item = media.get(position - 1);
        Glide.with(context).load(item.getPath()).apply(RequestOptions.centerCropTransform()).into(image);
        check.setVisibility(View.VISIBLE);
        check.setImageResource(checked.contains(item) ? R.drawable.marked : R.drawable.nomarke);
        // Duration in ms is truncated to whole seconds: 12500 ms shows "12s" and 500 ms shows
        // "0s". Photos have duration 0 and get an empty label.
        label.setText(item.getDuration() > 0 ? (item.getDuration() / 1000) + "s" : "");
        return view;
    }
}
