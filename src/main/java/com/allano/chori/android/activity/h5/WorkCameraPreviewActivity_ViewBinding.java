/*
 * Connects a WorkCameraPreviewActivity to the views in its layout, and later disconnects it. The
 * constructor finds each view by id under the source view, casts it to the target field's type and
 * assigns it. For the four clickable views it also keeps the view in a private field and attaches
 * a debouncing listener that calls play, next, rotate or previous on the target. unbind then nulls
 * the target's fields and removes those listeners; it may run only once per binding, because a
 * second call finds target cleared and throws.
 */
package com.allano.chori.android.activity.h5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class WorkCameraPreviewActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which also marks the binding as cleared.
     */
    private WorkCameraPreviewActivity target;

    /**
     * The four view fields keep the clickable views so unbind can detach their listeners; this one
     * holds the preview icon that triggers play.
     */
    private View view2131296329;

    private View view2131296403;

    private View view2131296404;

    private View view2131296376;

    public WorkCameraPreviewActivity_ViewBinding(WorkCameraPreviewActivity target) {
        // Searches the window's decor view, so the activity's content must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    public WorkCameraPreviewActivity_ViewBinding(final WorkCameraPreviewActivity target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong type throws instead of leaving the field null; the
        // quoted text only names the binding in that error.
        target.activity_camera_preview_iv = Utils.findRequiredViewAsType(source, R.id.activity_camera_preview_iv, "field 'activity_camera_preview_iv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon' and method 'play'");
        target.activity_camera_preview_icon = Utils.castView(view, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon'", ImageView.class);
        view2131296329 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.play();
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv' and method 'next'");
        target.activity_camera_preview_finish_tv = Utils.castView(view, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv'", TextView.class);
        view2131296403 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_camera_preview_rotate_iv, "field 'activity_camera_preview_rotate_iv' and method 'rotate'");
        target.activity_camera_preview_rotate_iv = Utils.castView(view, R.id.activity_camera_preview_rotate_iv, "field 'activity_camera_preview_rotate_iv'", ImageView.class);
        view2131296404 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rotate();
            }
        });
        // The previous view only gets a click handler; the activity has no field for it, so there
        // is no castView step.
        view = Utils.findRequiredView(source, R.id.activity_camera_preview_previous_tv, "method 'previous'");
        view2131296376 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.previous();
            }
        });
    }

    @Override
    public void unbind() {
        WorkCameraPreviewActivity target = this.target;
        // Guards against a second unbind on the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activity_camera_preview_iv = null;
        target.activity_camera_preview_icon = null;
        target.activity_camera_preview_finish_tv = null;
        target.activity_camera_preview_rotate_iv = null;

        // Removing each listener drops the anonymous listener's hold on the cleared target, so
        // later clicks no longer reach the activity.
        view2131296329.setOnClickListener(null);
        view2131296329 = null;
        view2131296403.setOnClickListener(null);
        view2131296403 = null;
        view2131296404.setOnClickListener(null);
        view2131296404 = null;
        view2131296376.setOnClickListener(null);
        view2131296376 = null;
    }
}
