/*
 * Wires SkillCameraActivity to its layout: the constructor looks up seven views by id, stores them
 * in the activity's fields, and gives three text views click listeners that all call btnSelect
 * with the tapped view. The three clickable views are also kept here, so that unbind can detach
 * their listeners after clearing the activity's fields. unbind must be called at most once, after
 * construction.
 */
package com.allano.chori.android.activity.skillexam;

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

public class SkillCameraActivity_ViewBinding implements Unbinder {
  private SkillCameraActivity target;

  private View view2131296381;

  private View view2131296380;

  private View view2131296379;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * or every required lookup fails.
   */
  public SkillCameraActivity_ViewBinding(SkillCameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SkillCameraActivity_ViewBinding(final SkillCameraActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, naming the quoted field or method, when
    // the id is absent from source or the view is not of the given class.
    target.activity_camera_jv = Utils.findRequiredViewAsType(source, R.id.activity_camera_jv, "field 'activity_camera_jv'", JCameraView.class);
    target.activity_camera_pb = Utils.findRequiredViewAsType(source, R.id.activity_camera_pb, "field 'activity_camera_pb'", ProgressBar.class);
    target.activity_camera_sv_ll = Utils.findRequiredViewAsType(source, R.id.activity_camera_sv_ll, "field 'activity_camera_sv_ll'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv' and method 'btnSelect'");
    target.activity_camera_sv_image_tv = Utils.castView(view, R.id.activity_camera_sv_image_tv, "field 'activity_camera_sv_image_tv'", TextView.class);
    view2131296381 = view;
    // The debouncing listener drops a click that comes before the main thread has re-enabled
    // clicks after the previous one, so a quick double tap reaches btnSelect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv' and method 'btnSelect'");
    target.activity_camera_sv_video_tv = Utils.castView(view, R.id.activity_camera_sv_video_tv, "field 'activity_camera_sv_video_tv'", TextView.class);
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_sv_clip_tv, "field 'activity_camera_sv_clip_tv' and method 'btnSelect'");
    target.activity_camera_sv_clip_tv = Utils.castView(view, R.id.activity_camera_sv_clip_tv, "field 'activity_camera_sv_clip_tv'", TextView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelect(p0);
      }
    });
    target.activity_camera_vp = Utils.findRequiredViewAsType(source, R.id.activity_camera_vp, "field 'activity_camera_vp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SkillCameraActivity target = this.target;
    // A second unbind finds target already null and throws, so the listeners below are detached
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_camera_jv = null;
    target.activity_camera_pb = null;
    target.activity_camera_sv_ll = null;
    target.activity_camera_sv_image_tv = null;
    target.activity_camera_sv_video_tv = null;
    target.activity_camera_sv_clip_tv = null;
    target.activity_camera_vp = null;

    // Each listener holds the activity, so it is removed from the kept view to drop that
    // reference.
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
  }
}
