/*
 * Stand-in for BGABanner (cn.bingoogolapple.bgabanner), which no registry serves: a pager of local
 * images; the enter view (a sibling found by id) shows on the last page only, and it or the skip
 * view tells the delegate.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BGABanner extends RelativeLayout {
    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    private final ViewPager viewPager;
    private View enterView;
    private View skipView;
    private int pageCount;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateEnter(position);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setEnterSkipViewIdAndDelegate(int enterViewId, int skipViewId, final GuideDelegate delegate) {
        // The enter and skip views are looked up from this banner's root view, so they must
        // already share its view tree. BGABanner instead looks them up in the Activity that is its
        // context.
        View root = getRootView();
        enterView = enterViewId == 0 ? null : root.findViewById(enterViewId);
        skipView = skipViewId == 0 ? null : root.findViewById(skipViewId);
        OnClickListener click = v -> {
            if (delegate != null) delegate.onClickEnterOrSkip();
        };
        if (enterView != null) enterView.setOnClickListener(click);
        if (skipView != null) skipView.setOnClickListener(click);
        updateEnter(viewPager.getCurrentItem());
    }

    public void setData(final BGALocalImageSize size, final ImageView.ScaleType scaleType, final int... drawableResIds) {
        pageCount = drawableResIds.length;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return drawableResIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(scaleType);
                image.setImageBitmap(decode(drawableResIds[position], size));
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateEnter(0);
    }

    private Bitmap decode(int resId, BGALocalImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size.minWidth && options.outHeight / (sample * 2) >= size.minHeight
                && (options.outWidth / sample > size.maxWidth || options.outHeight / sample > size.maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(getResources(), resId, options);
    }

    private void updateEnter(int position) {
        if (enterView != null) enterView.setVisibility(position == pageCount - 1 ? VISIBLE : GONE);
        if (skipView != null) skipView.setVisibility(position == pageCount - 1 ? GONE : VISIBLE);
    }
}
