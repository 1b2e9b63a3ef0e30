package com.allano.chori.android.model;

/**
 * Posted by the H5 pages and the tab shell: 0 hide the tab bar, 1 show it, 2 leave the page (back).
 */
public class H5RefreshType {
    private final int type;

    public H5RefreshType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
