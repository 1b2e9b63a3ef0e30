/*
 * Binds WorkCameraActivity's annotated fields: the constructor finds each required view by id
 * under the source view, casts it and stores it in the target's public fields. It also attaches
 * debouncing click listeners to the photo and video tab texts, each calling btnSelect. unbind
 * nulls every field and removes both listeners, and a second unbind throws IllegalStateException.
 */
package com.allano.chori.android.activity.h5;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;

public class WorkCameraActivity_ViewBinding implements Unbinder {
  private WorkCameraActivity target;

  /**
   * Keeps the photo tab view so unbind can remove the click listener set on it.
   */
  private View view7f090072;

  /**
   * Keeps the video tab view for the same reason.
   */
  private View view7f090074;

  public WorkCameraActivity_ViewBinding(WorkCameraActivity target) {
    // Uses the window's decor view as the search root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WorkCameraActivity_ViewBinding(final WorkCameraActivity target, View source) {
    this.target = target;

    View view;
    // Lookup fails when the id is absent from source or the view has another type, rather than
    // leaving the field null.
    target.activity_camera_jv = Utils.findRequiredViewAsType(source, R.id.activity_camera_jv, "field 'activity_camera_jv'", JCameraView.class);
    target.activity_camera_pb = Utils.findRequiredViewAsType(source, R.id.activity_camera_pb, "field 'activity_camera_pb'", ProgressBar.class);
    target.activity_camera_sv_ll = Utils.findRequiredViewAsType(source, R.id.activity_camera_sv_ll, "field 'activity_camera_sv_ll'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv' and method 'btnSelect'");
    target.activity_camera_sv_image_tv = Utils.castView(view, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv'", TextView.class);
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv' and method 'btnSelect'");
    target.activity_camera_sv_video_tv = Utils.castView(view, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv'", TextView.class);
    view7f090074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    target.activity_camera_sv_clip_tv = Utils.findRequiredViewAsType(source, R.id.activity_camera_sv_clip_tv, "field 'activity_camera_sv_clip_tv'", TextView.class);
    target.activity_camera_vp = Utils.findRequiredViewAsType(source, R.id.activity_camera_vp, "field 'activity_camera_vp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    WorkCameraActivity target = this.target;
    // The target reference is cleared on the first call, which is how a repeated unbind is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_camera_jv = null;
    target.activity_camera_pb = null;
    target.activity_camera_sv_ll = null;
    target.activity_camera_sv_image_tv = null;
    target.activity_camera_sv_video_tv = null;
    target.activity_camera_sv_clip_tv = null;
    target.activity_camera_vp = null;

    view7f090072.setOnClickListener(null);
    view7f090072 = null;
    view7f090074.setOnClickListener(null);
    view7f090074 = null;
  }
}
