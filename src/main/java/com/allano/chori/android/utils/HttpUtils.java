/*
 * Keeps the logged-in user's JSON in SPUtils under "user_info" and reads single fields back out of
 * it. Each getter re-parses the stored string on every call and returns 0, "" or an empty object
 * when the key is missing or the JSON is bad, printing the stack trace. initUser(Context, String,
 * String) stores the JSON first, because the getters it then calls read it back. It then installs
 * the Authorization and DeviceId common headers on OkGo, copies some fields to their own keys,
 * maps schedule subjects to textbook ids and stores login info. initSchedule stores the schedule
 * and derives the current term, year and start time, which getTerm and getYear read.
 */
package com.allano.chori.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储用户信息。
 */
public class HttpUtils {

    private static void initPushInfo(@NonNull Context context, @NonNull String data) {
        Set<String> tags = new ArraySet<>();
        // Math.random() is below 1, so truncation gives a value from 0 to 9999998.
        int pushTag = (int) (Math.random() * 9999999);
        tags.add(getAId() + "_" + getGrade() + "_" + getKlass());
        SPUtils.getInstance().put("pushtag", pushTag);
        SPUtils.getInstance().put("login_info", data);
    }

    public static void removePushInfo(@NonNull Context context) {
        // Only the OkGo cookie store is cleared. Stored preferences and common headers are left as
        // they are.
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
    }

    /**
     * This overload only stores the JSON. It sets no headers and fills none of the derived keys.
     */
    public static void initUser(String data) {
        SPUtils.getInstance().put("user_info", data);
    }

    public static void initUser(@NonNull Context context, String data, String loginInfo) {
        // This must run before the calls below, because getAuthorization and getUserStringParam
        // read "user_info" back.
        SPUtils.getInstance().put("user_info", data);

        //设置token
        OkGo.getInstance().addCommonHeaders(new HttpHeaders("Authorization", getAuthorization()));
        OkGo.getInstance().addCommonHeaders(new HttpHeaders("DeviceId", PKUtil.getM2(context)));
        SPUtils.getInstance().put("user_sn", getUserStringParam("sn"));
        SPUtils.getInstance().put("user_aid", getUserStringParam("aId"));
        SPUtils.getInstance().put("user_phone", getUserStringParam("phone"));
        SPUtils.getInstance().put("user_icon", getUserStringParam("portrait"));

        initSchedules();

        // loginInfo must not be null here. An empty string skips storing the login and push info.
        if (!loginInfo.isEmpty()) {
            initPushInfo(context, loginInfo);
        }

    }

    /**
     * Returns an empty JSONObject rather than null when "user_info" is absent or unparsable.
     */
    public static JSONObject getUser() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        JSONObject userJson = new JSONObject();

        try {
            userJson = new JSONObject(user_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userJson;
    }

    public static String getAuthorization() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        String userId = "";
        try {
            JSONObject userJson = new JSONObject(user_temp);
            // getString throws when the key is absent, and the catch leaves the result as "".
            userId = userJson.getString("Authorization");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId;
    }

    public static String getId() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        String userId = "";
        try {
            JSONObject userJson = new JSONObject(user_temp);
            userId = userJson.getString("_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    public static String getAId() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        String userId = "";
        try {

            JSONObject userJson = new JSONObject(user_temp);
            userId = userJson.getString("aId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    public static int getGrade() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        int grade = 0;
        try {

            JSONObject userJson = new JSONObject(user_temp);
            // getInt also accepts a numeric string such as "3". A missing or non-numeric value
            // leaves 0.
            grade = userJson.getInt("grade");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grade;
    }

    public static int getKlass() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        int class1 = 0;
        try {

            JSONObject userJson = new JSONObject(user_temp);
            class1 = userJson.getInt("klass");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return class1;
    }

    public static int getGender() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        int gender = 0;
        try {

            JSONObject userJson = new JSONObject(user_temp);
            gender = userJson.getInt("gender");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gender;
    }

    public static String getUserStringParam(String param) {
        String user_temp = SPUtils.getInstance().getString("user_info");
        String paramText = "";
        try {

            JSONObject userJson = new JSONObject(user_temp);
            // has() lets an absent field return "" without throwing or printing a stack trace.
            if (userJson.has(param))
                paramText = userJson.getString(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramText;
    }

    /**
     * The year stored by initSchedule; else the first entry of user_teaching_material_code. The
     * result is 0 when neither is there.
     */
    public static int getYear() {
        String schedule = SPUtils.getInstance().getString("user_teaching_material_code");
        JSONArray scheduleArray;
        int year = 0;
        try {
            scheduleArray = new JSONArray(schedule);
            JSONObject kebiao = scheduleArray.getJSONObject(0);
            year = kebiao.getInt("year");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored current_year wins. The year parsed from the first material entry is only the
        // fallback default.
        return SPUtils.getInstance().getInt("current_year", year);
    }

    public static int getTerm() {
        // Defaults to term 1 when initSchedule never found a term containing the current time.
        return SPUtils.getInstance().getInt("current_term", 1);
    }

    /**
     * Writes one preference per schedule, keyed by the textbook's subject and holding the
     * textbook's _id, so a repeated subject keeps the last id. A malformed entry stops the loop,
     * but entries already written stay stored.
     */
    private static void initSchedules() {
        String user = SPUtils.getInstance().getString("user_info");
        try {
            JSONObject userJsonObject = new JSONObject(user);
            JSONArray scheduleArray = userJsonObject.getJSONArray("schedules");
            if (scheduleArray == null || scheduleArray.length() == 0) {
                return;
            }
            for (int i = 0; i < scheduleArray.length(); i++) {
                JSONObject scheduleObject = scheduleArray.getJSONObject(i);
                JSONObject textbookJsonObject = scheduleObject.getJSONObject("textbook");
                String subject = textbookJsonObject.getString("subject");
                String textbookId = textbookJsonObject.getString("_id");
                SPUtils.getInstance().put(subject, textbookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static int getAc1() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        int ac1 = 0;
        try {
            JSONObject userJson = new JSONObject(user_temp);
            // optInt gives 0 for an absent or non-numeric field without throwing. Only an
            // unparsable "user_info" reaches the catch.
            ac1 = userJson.optInt("ac1", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ac1;
    }

    public static int getAc2() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        int ac2 = 0;
        try {
            JSONObject userJson = new JSONObject(user_temp);
            ac2 = userJson.optInt("ac2", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ac2;
    }

    public static String getSchoolName() {
        String user_temp = SPUtils.getInstance().getString("user_info");
        String aName = "";
        try {

            JSONObject userJson = new JSONObject(user_temp);
            // isNull is true both for an absent key and for an explicit JSON null, so both cases
            // give "".
            if (!userJson.isNull("aName")) {
                aName = userJson.getString("aName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aName;
    }

    public static void getTextbook(String subject) {
        String userJsonStr = SPUtils.getInstance().getString("user_info");

    }

    /**
     * 获取版本号(内部识别号)
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Reads the version code of this app's own package. The catch leaves 0 if the lookup
            // fails.
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Stores the raw schedule, then looks for a term whose termStart to termEnd range, both ends
     * inclusive, contains the current time. The match sets current_term from the term key,
     * current_year from the entry's year, and current_start_time. If several terms match, the last
     * one iterated wins. With no match, the old values stay.
     */
    public static void initSchedule(String data) {
        SPUtils.getInstance().put("schedule", data);

        JSONArray arr = null;
        try {
            arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // entries that are not objects or have no termDetail object are skipped
                JSONObject terms = obj == null ? null : obj.optJSONObject("termDetail");
                if (terms == null) {
                    continue;
                }
                // termDetail keys are term numbers as strings. Integer.valueOf throws
                // NumberFormatException for a non-numeric key, and the catch below covers only
                // JSONException.
                Iterator<String> keys = terms.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject item = terms.optJSONObject(key);
                    // optLong gives 0 for a missing field, so a term without termEnd never
                    // matches.
                    if (item != null && item.optLong("termStart") <= TimeUtils.getNowMills() && item.optLong("termEnd") >= TimeUtils.getNowMills()) {
                        SPUtils.getInstance().put("current_term", Integer.valueOf(key).intValue());
                        SPUtils.getInstance().put("current_year", obj.optInt("year"));
                        // For term "2" the start time comes from term "1", so current_start_time
                        // becomes the start of the year's first term. This needs a "1" object
                        // alongside.
                        if (StringUtils.equals("2", key)) {
                            SPUtils.getInstance().put("current_start_time", terms.optJSONObject("1").optLong("termStart"));
                        } else {
                            SPUtils.getInstance().put("current_start_time", item.optLong("termStart"));
                        }
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
