/*
 * Connects TaskCameraPreviewActivity's view fields and click handlers to views found by id under a
 * root view, and undoes all of it in unbind. The one-argument constructor uses the window's decor
 * view as that root. Three views get debouncing click listeners that call play, previous and next.
 * Their references are kept in fields so that unbind can detach the listeners later. unbind works
 * once; a second call throws.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class TaskCameraPreviewActivity_ViewBinding implements Unbinder {
  private TaskCameraPreviewActivity target;

  private View view_activity_camera_preview_icon;
  private View view_activity_camera_preview_previous_tv;
  private View view_activity_camera_preview_finish_tv;

  @UiThread
  public TaskCameraPreviewActivity_ViewBinding(TaskCameraPreviewActivity target) {
    // The decor view covers the activity's whole window, so every id in its content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskCameraPreviewActivity_ViewBinding(final TaskCameraPreviewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that error.
    target.activity_camera_preview_iv = Utils.findRequiredViewAsType(source, R.id.activity_camera_preview_iv, "field 'activity_camera_preview_iv'", ImageView.class);
    // The icon is both a field and a click target, so it is found once as a View and then cast.
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon' and method 'play'");
    target.activity_camera_preview_icon = Utils.castView(view, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv' and method 'next'");
    target.activity_camera_preview_finish_tv = Utils.castView(view, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv'", TextView.class);
    view = target.activity_camera_preview_icon;
    view_activity_camera_preview_icon = view;
    // The debouncing listener filters rapid repeated taps, so a burst of taps does not call play
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    // The previous button has no field on the activity; only its listener and the reference stored
    // here exist.
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_previous_tv, "method 'previous'");
    view_activity_camera_preview_previous_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous();
      }
    });
    view = target.activity_camera_preview_finish_tv;
    view_activity_camera_preview_finish_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskCameraPreviewActivity target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second call is caught by the check above.
    this.target = null;

    target.activity_camera_preview_iv = null;
    target.activity_camera_preview_icon = null;
    target.activity_camera_preview_finish_tv = null;

    // Detaching the listeners stops these views from holding handlers that reach the activity.
    view_activity_camera_preview_icon.setOnClickListener(null);
    view_activity_camera_preview_icon = null;
    view_activity_camera_preview_previous_tv.setOnClickListener(null);
    view_activity_camera_preview_previous_tv = null;
    view_activity_camera_preview_finish_tv.setOnClickListener(null);
    view_activity_camera_preview_finish_tv = null;
  }
}
