package com.allano.chori.android.model;

/**
 * An item of a popup menu: its title.
 */
public class ActionItem {
    public final CharSequence mTitle;

    public ActionItem(CharSequence title) {
        mTitle = title;
    }
}
