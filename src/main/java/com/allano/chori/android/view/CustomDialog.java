package com.allano.chori.android.view;

import android.content.Context;
import android.os.Bundle;

import com.allano.chori.android.utils.IntDialog;

/**
 * IntDialog on a given screen, with its title shown (not the shared instance).
 */
public class CustomDialog extends IntDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleVisible(true);
    }
}
