package com.allano.chori.android.model;

/**
 * A published task (GET /v2/taskspublish): its publication id, task id, unit, description and
 * whether the student has read it.
 */
public class Task {
    private String id;
    private String tId;
    private int unit;
    private boolean marked;
    private String description;

    public String getId() {
        return id;
    }

    public String gettId() {
        return tId;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isMarked() {
        return marked;
    }

    public String getDescription() {
        return description;
    }
}
