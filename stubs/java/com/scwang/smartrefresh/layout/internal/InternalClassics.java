/* Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry serves: a text
 * header or footer, shown while the layout is refreshing or loading. */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * One fixed text, hidden until activated, unlike the library's arrow-and-progress views whose text
 * follows the drag; the spinner style is only stored.
 */
@SuppressWarnings("unchecked")
public abstract class InternalClassics<T extends InternalClassics<T>> extends TextView implements RefreshInternal {
    private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    protected InternalClassics(Context context, String text) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(text);
        setVisibility(GONE);
    }

    public T setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return (T) this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onStateChanged(boolean active) {
        setVisibility(active ? VISIBLE : GONE);
    }
}
