/*
 * Getter/setter holder for the award-report settings: one extraSetting object with an int type and
 * two integer lists.
 */
package com.allano.chori.android.model;

import java.util.List;

/**
 * The award-report settings: which types, ranges (s_lv) and levels (p_lv) a report may take.
 */
public class BonusSettingsModel {
    /**
     * Null until set, so callers of getExtraSetting must handle a null.
     */
    private ExtraSettingBean extraSetting;

    public ExtraSettingBean getExtraSetting() {
        return extraSetting;
    }

    public void setExtraSetting(ExtraSettingBean extraSetting) {
        this.extraSetting = extraSetting;
    }

    public static class ExtraSettingBean {
        private int type;
        /**
         * Both lists are null until set, not empty.
         */
        private List<Integer> s_lv;
        private List<Integer> p_lv;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Integer> getS_lv() {
            return s_lv;
        }

        public void setS_lv(List<Integer> s_lv) {
            this.s_lv = s_lv;
        }

        public List<Integer> getP_lv() {
            return p_lv;
        }

        public void setP_lv(List<Integer> p_lv) {
            this.p_lv = p_lv;
        }
    }
}
