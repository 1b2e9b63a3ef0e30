/*
 * Binds the camera activity's views the way ButterKnife does. The constructor finds each required
 * view by id and assigns it to the activity's public fields, and it gives the three tab labels
 * debouncing click listeners that call btnSelect. unbind reverses all of this once.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.camera.cameralibrary.JCameraView;

public class TaskCameraActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; null after unbind, which is how a second unbind is detected.
   */
  private TaskCameraActivity target;

  /**
   * The label views are kept so unbind can detach their click listeners.
   */
  private View activitySvImageTvView;

  private View activitySvVideoTvView;

  private View activitySvClipTvView;

  /**
   * Looks the views up under the window's decor view, so the activity's content layout must
   * already be set.
   */
  public TaskCameraActivity_ViewBinding(TaskCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskCameraActivity_ViewBinding(final TaskCameraActivity target, View source) {
    this.target = target;

    View view;
    target.activity_camera_jv = Utils.findRequiredViewAsType(source, R.id.activity_camera_jv, "field 'activity_camera_jv'", JCameraView.class);
    target.activity_camera_pb = Utils.findRequiredViewAsType(source, R.id.activity_camera_pb, "field 'activity_camera_pb'", ProgressBar.class);
    target.activity_camera_sv_ll = Utils.findRequiredViewAsType(source, R.id.activity_camera_sv_ll, "field 'activity_camera_sv_ll'", RelativeLayout.class);
    // findRequiredView fails if the id is missing; the description string names the field and the
    // method for that error.
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv' and method 'btnSelect'");
    target.activity_camera_sv_image_tv = Utils.castView(view, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv'", TextView.class);
    activitySvImageTvView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding the view to
    // btnSelect, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv' and method 'btnSelect'");
    target.activity_camera_sv_video_tv = Utils.castView(view, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv'", TextView.class);
    activitySvVideoTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_clip_tv, "field 'activity_camera_sv_clip_tv' and method 'btnSelect'");
    target.activity_camera_sv_clip_tv = Utils.castView(view, R.id.activity_camera_sv_clip_tv, "field 'activity_camera_sv_clip_tv'", TextView.class);
    activitySvClipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    target.activity_camera_vp = Utils.findRequiredViewAsType(source, R.id.activity_camera_vp, "field 'activity_camera_vp'", ViewPager.class);
  }

  /**
   * Throws on a second call. Clearing the fields and the listeners means the views no longer reach
   * the activity through this binding.
   */
  @Override
  public void unbind() {
    TaskCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_camera_jv = null;
    target.activity_camera_pb = null;
    target.activity_camera_sv_ll = null;
    target.activity_camera_sv_image_tv = null;
    target.activity_camera_sv_video_tv = null;
    target.activity_camera_sv_clip_tv = null;
    target.activity_camera_vp = null;

    activitySvImageTvView.setOnClickListener(null);
    activitySvImageTvView = null;
    activitySvVideoTvView.setOnClickListener(null);
    activitySvVideoTvView = null;
    activitySvClipTvView.setOnClickListener(null);
    activitySvClipTvView = null;
  }
}
