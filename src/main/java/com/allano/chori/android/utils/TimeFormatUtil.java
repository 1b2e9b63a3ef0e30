package com.allano.chori.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式。
 */
public class TimeFormatUtil {
    /** Month-day hour:minute, e.g. 03-08 14:30. */
    public static final SimpleDateFormat mdhmFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
}
