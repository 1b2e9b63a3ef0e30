package com.allano.chori.android.model;

/**
 * A unit of a textbook (GET /v2/lessons): its number and name.
 */
public class Unit {
    private int i;
    private String name;

    public int getI() {
        return i;
    }

    public String getName() {
        return name;
    }
}
