/*
 * Binds the camera help screen's four required image views into the activity's fields and nulls
 * them on unbind. No listeners are set, so unbind only has fields to clear.
 */
package com.allano.chori.android.activity.association.camera;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class CameraHelpActivity_ViewBinding implements Unbinder {
  private CameraHelpActivity target;

  @UiThread
  public CameraHelpActivity_ViewBinding(CameraHelpActivity target) {
    // The decor view is the search root, so the activity's content layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraHelpActivity_ViewBinding(CameraHelpActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not an ImageView; the description
    // string names the field in that error.
    target.activityCameraHelpIv2 = Utils.findRequiredViewAsType(source, R.id.activity_camera_help_iv2, "field 'activityCameraHelpIv2'", ImageView.class);
    target.activityCameraHelpIv3 = Utils.findRequiredViewAsType(source, R.id.activity_camera_help_iv3, "field 'activityCameraHelpIv3'", ImageView.class);
    target.activityCameraHelpIv4 = Utils.findRequiredViewAsType(source, R.id.activity_camera_help_iv4, "field 'activityCameraHelpIv4'", ImageView.class);
    target.activity_camera_help_iv = Utils.findRequiredViewAsType(source, R.id.activity_camera_help_iv, "field 'activity_camera_help_iv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraHelpActivity target = this.target;
    // Clearing target first makes a repeated unbind fail instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityCameraHelpIv2 = null;
    target.activityCameraHelpIv3 = null;
    target.activityCameraHelpIv4 = null;
    target.activity_camera_help_iv = null;
  }
}
