/*
 * Builds Glide RequestOptions for image loads. It covers plain centerCrop or fitCenter, circular
 * images with a circular error image, and variants with error and placeholder drawables chosen by
 * the caller. For the circular variants, the error resource is turned into a bitmap and run
 * through CircleCrop up front, so it looks round next to images shaped by GlideCircleTransform.
 * Every call returns a newly created RequestOptions.
 */
package com.allano.chori.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.allano.chori.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class GlideOpitionUtils {
    /**
     * 方形,错误占位图
     *
     * @param context  上下文
     * @return RequestOptions
     */
    public static RequestOptions getWrongRectOptions(Context context) {
//        error占位图 用错误占位图
        return new RequestOptions().centerCrop().error(R.drawable.loadingerror);
    }

    public static RequestOptions getCenterOptions() {
        return new RequestOptions().centerCrop();
    }

    public static RequestOptions getFixOptions() {
        return new RequestOptions().fitCenter();
    }

    /**
     * 圆形,错误占位图
     *
     * @param context  上下文
     * @return RequestOptions
     */
    public static RequestOptions getWrongCircleOptions(Context context) {
        // DiskCacheStrategy.NONE means these circular images are fetched again instead of being
        // read from the disk cache. The round error image is drawn and cropped again on each call.
        return new RequestOptions()
                .error(transformDrawable(context, R.drawable.loadingerror, new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideCircleTransform(context));
    }

    /**
     * 圆形,头像占位图
     *
     * @param context  上下文
     * @param isMan    1 用 student_1，其余用 student_0
     * @return RequestOptions
     */
    public static RequestOptions getWrongCircleHeadOptions(Context context, int isMan) {
        // Example: isMan 1 uses student_1, while 0, 2 or any other value uses student_0.
        return new RequestOptions()
                .error(transformDrawable(context, isMan == 1 ? R.drawable.student_1 : R.drawable.student_0, new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideCircleTransform(context));
    }

    /**
     * requestOptionType 1 gives centerCrop and 2 gives fitCenter; any other value sets no scale
     * type.
     */
    public static RequestOptions getOptions(Context context, int requestOptionType, boolean isCircle) {
        RequestOptions requestOptions = new RequestOptions();
        //requestOptionType 1: centerCrop 2:fitCenter

        if (requestOptionType == 1) {
            requestOptions.centerCrop();
        } else if (requestOptionType == 2) {
            requestOptions.fitCenter();
        }
        if (isCircle) {
            requestOptions.transform(new GlideCircleTransform(context));
        }
        return requestOptions;
    }

    public static RequestOptions getOptions(Context context, int requestOptionType, boolean isCircle, int errorDrawable) {
        // errorDrawable is a resource id that is not circle-cropped, unlike the error image in
        // getWrongCircleOptions.
        RequestOptions requestOptions = new RequestOptions().error(errorDrawable);
        //requestOptionType 1: centerCrop 2:fitCenter

        if (requestOptionType == 1) {
            requestOptions.centerCrop();
        } else if (requestOptionType == 2) {
            requestOptions.fitCenter();
        }
        if (isCircle) {
            requestOptions.transform(new GlideCircleTransform(context));
        }
        return requestOptions;
    }

    public static RequestOptions getOptions(Context context, int requestOptionType, boolean isCircle, int errorDrawable,int placeholderDrawable) {
        // placeholderDrawable shows while the load is running, and errorDrawable shows if it
        // fails.
        RequestOptions requestOptions = new RequestOptions().error(errorDrawable).placeholder(placeholderDrawable);
        //requestOptionType 1: centerCrop 2:fitCenter

        if (requestOptionType == 1) {
            requestOptions.centerCrop();
        } else if (requestOptionType == 2) {
            requestOptions.fitCenter();
        }
        if (isCircle) {
            requestOptions.transform(new GlideCircleTransform(context));
        }
        return requestOptions;
    }

    //把Drawable转化为BitmapDrawable
    private static BitmapDrawable transformDrawable(Context context, int id, Transformation<Bitmap> transformation) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        //先转化成Bitmap
        Bitmap sourceBitmap = Bitmap.createBitmap(drawable.getMinimumWidth(),
                drawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.draw(canvas);
        //用变换工具转化后可被调用get取得bitmap。
        BitmapResource bitmapResource = BitmapResource.obtain(sourceBitmap, Glide.get(context).getBitmapPool());
        Resource<Bitmap> result = transformation.transform(context, bitmapResource, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // When the transform returns a different resource, the source goes back to the pool. When
        // it returns the same one, the source is kept, because result still uses it.
        if (!bitmapResource.equals(result)) {
            bitmapResource.recycle();
        }
        // The transformed bitmap is wrapped directly and its resource is not recycled, so it stays
        // valid for the returned drawable.
        return new BitmapDrawable(context.getResources(), result.get());
    }
}
