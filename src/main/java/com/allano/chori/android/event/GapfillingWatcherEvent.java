/*
 * Bundles an input id, a gap number and the edited Editable into one event object with public
 * fields.
 */
package com.allano.chori.android.event;

import android.text.Editable;

public class GapfillingWatcherEvent {

    public int editInputID;
    public int gapNumber;
    public Editable s;

    public GapfillingWatcherEvent(int editInputID, int gapNumber, Editable editable) {
        this.editInputID = editInputID;
        this.gapNumber = gapNumber;
        this.s = editable;
    }
}
