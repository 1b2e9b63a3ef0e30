package com.allano.chori.android.mediapicker.event;

import com.allano.chori.android.mediapicker.entity.MediaBean;

/**
 * Asked before an item's check changes, with the number that would then be checked; false keeps it
 * as it was.
 */
public interface OnMediaCheckListener {
    boolean onItemCheck(int position, MediaBean media, int checkedNum);
}
