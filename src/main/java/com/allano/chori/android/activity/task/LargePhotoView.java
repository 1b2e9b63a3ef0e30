/*
 * A full-screen dialog holding a ViewPager with one picture per path, opened at a given index. The
 * pager adapter builds each ImageView only when the pager asks for it, loads the path's CDN URL
 * into it with Glide, and removes the view when the pager drops the page. Tapping any picture
 * dismisses the dialog.
 */
package com.allano.chori.android.activity.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allano.chori.android.utils.CDNUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Full-screen pictures to swipe through, starting at a position; a tap closes it.
 */
public class LargePhotoView extends Dialog {

    public LargePhotoView(Context context, int position, final List<String> paths) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Every page gets its own tap listener, so a tap anywhere on any picture closes
                // the dialog.
                image.setOnClickListener(v -> dismiss());
                Glide.with(container.getContext()).load(CDNUtils.getCdnUrl(paths.get(i))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so that the pager already knows how many pages there are when it
        // jumps to the starting index.
        pager.setCurrentItem(position);
        setContentView(pager);
    }
}
