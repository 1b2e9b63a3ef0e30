/*
 * Passes both constructors straight through to MyGridView and adds no behaviour, so everything it
 * does comes from that class.
 */
package com.allano.chori.android.activity.association;

import android.content.Context;
import android.util.AttributeSet;

import com.allano.chori.android.view.MyGridView;

/**
 * The full-height grid of the send screens (MyGridView).
 */
public class ExpandableGridView extends MyGridView {

    public ExpandableGridView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor for views declared in XML.
     */
    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
