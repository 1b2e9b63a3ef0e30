/*
 * Turns numeric or short string codes from request data into display text for award type, honour
 * level, prize grade, subject and school grade. Each single-value method is a switch that reads a
 * localized string through the top activity and returns an empty string for codes it does not
 * list. Each list method maps its input element by element through the matching single-value
 * method, so the output keeps the input's size and order. Every method except numberToGrade needs
 * a top activity to exist.
 */
package com.allano.chori.android.utils;

import com.allano.chori.android.R;
import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class CodeUtils {

    /**
     * 请求解析转码 类型 type
     *
     * @param bonusTypeList List<Integer>
     * @return List<String>
     */
    public static List<String> bonusTypeList(List<Integer> bonusTypeList) {
        // Example: [2, 3, 7] gives [personal text, team text, ""], because 7 has no case. Each
        // element is unboxed to int, so a null element throws NullPointerException.
        List<String> codeToBonus = new ArrayList<>();
        for (int i = 0; i < bonusTypeList.size(); i++) {
            codeToBonus.add(bonusType(bonusTypeList.get(i)));
        }
        return codeToBonus;
    }

    /**
     * Only 2 and 3 have text. Any other code, 1 included, gives an empty string.
     */
    public static String bonusType(int bonusType) {
        String bonus = "";
        //type：2-个人荣誉，3-组队项目获奖，其余为空
        switch (bonusType) {
            case 2:
                bonus = ActivityUtils.getTopActivity().getString(R.string.personal);
                break;
            case 3:
                bonus = ActivityUtils.getTopActivity().getString(R.string.team);
                break;
        }
        return bonus;
    }

    /**
     * 请求解析转码 级别 sLv
     *
     * @param bonusSLvList bonusSLvList
     * @return List<String>
     */
    public static List<String> bonusSLvList(List<Integer> bonusSLvList) {
        List<String> codeToBonus = new ArrayList<>();
        for (int i = 0; i < bonusSLvList.size(); i++) {
            codeToBonus.add(bonusSLv(bonusSLvList.get(i)));
        }
        return codeToBonus;
    }

    /**
     * Codes 1 to 5 run from the highest level to the lowest. 0, 6 or a negative code gives an
     * empty string.
     */
    public static String bonusSLv(int sLv) {
        String bonusSLv = "";
        //1-国家级，2-省级，3-市级，4-区县级，5-校级
        switch (sLv) {
            case 1:
                bonusSLv = ActivityUtils.getTopActivity().getString(R.string.honor_country);
                break;
            case 2:
                bonusSLv = ActivityUtils.getTopActivity().getString(R.string.honor_pro);
                break;
            case 3:
                bonusSLv = ActivityUtils.getTopActivity().getString(R.string.honor_city);
                break;
            case 4:
                bonusSLv = ActivityUtils.getTopActivity().getString(R.string.honor_district);
                break;
            case 5:
                bonusSLv = ActivityUtils.getTopActivity().getString(R.string.honor_authority);
                break;
        }
        return bonusSLv;
    }

    /**
     * 请求解析转码 获奖等级 pLv
     *
     * @param bonusPLvList List<Integer>
     * @return List<String>
     */
    public static List<String> bonusPLvList(List<Integer> bonusPLvList) {
        List<String> codeToBonus = new ArrayList<>();
        for (int i = 0; i < bonusPLvList.size(); i++) {
            codeToBonus.add(bonusPLv(bonusPLvList.get(i)));
        }
        return codeToBonus;
    }

    /**
     * Code 1 has no entry here, so it returns an empty string like any other unlisted value; 2 to
     * 6 map to special prize through fourth prize.
     */
    public static String bonusPLv(int pLv) {
        //2-特等奖，3-一等奖，4-二等奖，5-三等奖，6-四等奖，其余为空
        String bonusPLv = "";
        switch (pLv) {
            case 2:
                bonusPLv = ActivityUtils.getTopActivity().getString(R.string.honor_special);
                break;
            case 3:
                bonusPLv = ActivityUtils.getTopActivity().getString(R.string.honor_one);
                break;
            case 4:
                bonusPLv = ActivityUtils.getTopActivity().getString(R.string.honor_two);
                break;
            case 5:
                bonusPLv = ActivityUtils.getTopActivity().getString(R.string.honor_three);
                break;
            case 6:
                bonusPLv = ActivityUtils.getTopActivity().getString(R.string.honor_four);
                break;
        }
        return bonusPLv;
    }

    /**
     * Matching is exact and case-sensitive, so "MU" gives an empty string. A null subject throws
     * NullPointerException, because switch on a String does.
     */
    public static String subject(String subject) {
        String subjsct = "";
        switch (subject) {
            case "mu":
                subjsct = ActivityUtils.getTopActivity().getString(R.string.music);
                break;
            case "ar":
                subjsct = ActivityUtils.getTopActivity().getString(R.string.art);
                break;
        }
        return subjsct;
    }

    /**
     * 用数字返回年级
     *
     * @param g 年级 int
     * @return String
     */
    public static String numberToGrade(int g) {
        // The grade labels are hard-coded rather than read from resources, so they ignore the app
        // locale and need no activity. Example: 3 gives the third-grade label, while 0 or 10 gives
        // an empty string.
        String grade = "";

        switch (g) {
            case 1:
                grade = "一年级";
                break;
            case 2:
                grade = "二年级";
                break;
            case 3:
                grade = "三年级";
                break;
            case 4:
                grade = "四年级";
                break;
            case 5:
                grade = "五年级";
                break;
            case 6:
                grade = "六年级";
                break;
            case 7:
                grade = "七年级";
                break;
            case 8:
                grade = "八年级";
                break;
            case 9:
                grade = "九年级";
                break;
        }
        return grade;
    }

}
