/*
 * Getter/setter holder for one skill exam. It does no checking, so each field holds whatever was
 * last set, and each field is null or 0 before that.
 */
package com.allano.chori.android.model.skillexam;

/**
 * A skill exam (GET /v2/skillExams): title, kind ("scene" or "long"), subject, grade, score and
 * its time window t0..t1 (ms).
 */
public class SkillExamInfoModel {
    /**
     * The exam's id, under the underscore name used by get_id and set_id.
     */
    private String _id;
    private String title;
    private String type;
    private String subject;
    private int grade;
    /**
     * Score is a String, not a number, so it may hold any text. Convert it wherever arithmetic is
     * needed.
     */
    private String score;
    /**
     * t0 and t1 default to 0, and nothing here checks that t0 is not after t1.
     */
    private long t0;
    private long t1;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getT0() {
        return t0;
    }

    public void setT0(long t0) {
        this.t0 = t0;
    }

    public long getT1() {
        return t1;
    }

    public void setT1(long t1) {
        this.t1 = t1;
    }
}
