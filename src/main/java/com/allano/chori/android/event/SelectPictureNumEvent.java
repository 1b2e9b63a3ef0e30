package com.allano.chori.android.event;

/**
 * Whether anything is selected in a picker.
 */
public class SelectPictureNumEvent {
    public final boolean select;

    public SelectPictureNumEvent(boolean select) {
        this.select = select;
    }
}
