/*
 * Static helpers for the soft keyboard, for loading a downscaled Bitmap from a content or file
 * Uri, for looking up a class name in cached teaching-class data, for opening a link in another
 * app and for writing a half-size JPEG. decodeUri makes two passes through the private resolvers:
 * the first reads only the image bounds, the second decodes with a sample size worked out from
 * them. Most failures are logged or printed, and the caller gets null or its fallback value
 * instead of an exception.
 */
package com.allano.chori.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.util.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtils {

    /**
     * 打开软键盘
     */
    public static void showSoftInput(Context context, View view){
        //打开软键盘，view 可以不传
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
        // calling this while the keyboard is open closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭软键盘
     */
    public static void hideSoftInput(Context context, View view){
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from view, so a null view throws NullPointerException.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 是否显示软键盘
     */
    public static boolean isShowSoftInput(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no view reports whether some view is the input method's current target;
        // that is the result returned here.
        if (!imm.isActive()) {
            return false;
        }
        return true;

    }

    /**
     * Example: a 4000x3000 image with targets 1000x800. At maxSize 1 and 2 the width (4000, then
     * 2000) exceeds 1400, so the count rises to 3; 4000/3 = 1333 ≤ 1400 and 3000/3 = 1000 ≤ 1120,
     * so the loop stops at 3. BitmapFactory rounds inSampleSize down to a power of two, so the
     * decode runs at 2 and gives 2000x1500.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int WIDTH, int HEIGTH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // 只读取图片尺寸
        resolveUri(context, selectedImage, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;
        int maxSize = 1;

        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            // A side counts as too large only when it exceeds 1.4 times its target. If the bounds
            // pass read nothing, the sizes are not above the targets, so maxSize stays 1.
            if ((width / maxSize > WIDTH && width / maxSize > WIDTH * 1.4) || (height / maxSize > HEIGTH && height / maxSize > HEIGTH * 1.4)) {
                maxSize++;
            } else {
                break;
            }
        }
        opts.inSampleSize = maxSize;
        opts.inJustDecodeBounds = false;//这里一定要将其设置回false，因为之前我们将其设置成了true
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = null;
        try {
            // Catching Throwable also catches an OutOfMemoryError from the full decode, and the
            // method then returns null.
            bmp = resolveUriForBitmap(context, selectedImage, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Looks in the JSON array saved under "user_info_teachKlass" and returns the name of the first
     * entry whose grade and klass both match, otherwise classname. Example: stored
     * [{"grade":3,"klass":2,"name":"X"}]; (3, 2, "c") gives "X" and (3, 1, "c") gives "c". Bad
     * JSON or a missing key falls back to classname, but a non-numeric grade or klass throws
     * NumberFormatException.
     */
    public static String filterKlassName(int grade, int klass, String classname) {
        String klassInfo = SPUtils.getInstance().getString("user_info_teachKlass");
        if (klassInfo != null) {
            try {
                JSONArray array = new JSONArray(klassInfo);
                for (int i = 0; i < array.length(); i++) {
                    if (Integer.parseInt(array.getJSONObject(i).get("grade").toString()) == grade && Integer.parseInt(array.getJSONObject(i).get("klass").toString()) == klass) {
                        return array.getJSONObject(i).get("name").toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return classname;
    }

    /**
     * Only content and file Uris are opened. With inJustDecodeBounds set, decodeStream fills
     * opts.outWidth and outHeight without allocating pixels. A null Uri or any other scheme leaves
     * opts untouched.
     */
    private static void resolveUri(Context context, Uri uri, BitmapFactory.Options opts) {
        if (uri == null) return;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                // The inner try catches open and decode errors, so the finally still closes any
                // stream that was opened.
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, opts);
                } catch (Exception e) {
                    Log.w("resolveUri", "Unable to open content: " + uri, e);
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUri", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUri", "Unable to close content: " + uri);
        } else {
            Log.w("resolveUri", "Unable to close content: " + uri);
        }
    }

    /**
     * Uses the same scheme handling as resolveUri but returns the decoded Bitmap. It opens a fresh
     * stream because the bounds pass already closed its own. The result is null for a null Uri,
     * any other scheme or any exception.
     */
    private static Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        if (uri == null) return bitmap;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                try {
                    stream = context.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream, null, opts);
                } catch (Exception e) {
                    Log.w("resolveUriForBitmap", "Unable to open content: " + uri, e);
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("resolveUriForBitmap", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
        } else {
            Log.w("resolveUriForBitmap", "Unable to close content: " + uri);
        }

        return bitmap;
    }
    /**
     * 用系统浏览器（或能处理该地址的应用）打开网页外的地址；没有能打开的应用时什么也不做
     */
    public static void openOutside(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*=================================画质压缩=================================*/

    /**
     * 画质压缩
     * @param file 将要保存图片的路径
     */
    public static void compressBitmapToFile(Bitmap source,File file){
        // 尺寸压缩倍数,值越大，图片尺寸越小
        int ratio = 2;
        // Integer division halves each side, so a 1001x600 source becomes 500x300. A null source
        // rect makes drawBitmap scale the whole source into rect. A source under 2 px on a side
        // gives a zero size, and createBitmap then throws IllegalArgumentException.
        Bitmap result = Bitmap.createBitmap(source.getWidth()/ratio, source.getHeight()/ratio, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect rect = new Rect(0,0, source.getWidth ()/ratio, source.getHeight ()/ratio);
        canvas.drawBitmap(source,null,rect,null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream ();
        // At quality 100 the saving comes only from halving the size, and JPEG drops any
        // transparency. The whole encoded image is buffered in memory before it is written.
        result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try (FileOutputStream fileOutputStream = new FileOutputStream (file)) {
            fileOutputStream.write (outputStream.toByteArray ());
            fileOutputStream.flush ();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
