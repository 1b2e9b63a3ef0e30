/*
 * Wires SkillCameraPreviewActivity to its layout: four views go into the activity's fields, and
 * four views get click listeners that call play, next, rotate and previous. The previous button is
 * only given a listener, without a field, because the activity declares no field for it. The
 * clickable views are kept here so unbind can detach their listeners once the activity fields are
 * cleared.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SkillCameraPreviewActivity_ViewBinding implements Unbinder {
  private SkillCameraPreviewActivity target;

  private View view2131296364;

  private View view2131296363;

  private View view2131296368;

  private View view2131296366;

  public SkillCameraPreviewActivity_ViewBinding(SkillCameraPreviewActivity target) {
    // Searches from the decor view, so setContentView must have run before binding or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public SkillCameraPreviewActivity_ViewBinding(final SkillCameraPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    target.activity_camera_preview_iv = Utils.findRequiredViewAsType(source, R.id.activity_camera_preview_iv, "field 'activity_camera_preview_iv'", ImageView.class);
    // The quoted text names the field and method and appears in the exception thrown when the id
    // is missing or the view has another type.
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon' and method 'play'");
    target.activity_camera_preview_icon = Utils.castView(view, R.id.activity_camera_preview_icon, "field 'activity_camera_preview_icon'", ImageView.class);
    view2131296364 = view;
    // Debouncing ignores a click that lands before the main thread re-enables clicks after the
    // last one, so a double tap plays once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv' and method 'next'");
    target.activity_camera_preview_finish_tv = Utils.castView(view, R.id.activity_camera_preview_finish_tv, "field 'activity_camera_preview_finish_tv'", TextView.class);
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_rotate_iv, "field 'activity_camera_preview_rotate_iv' and method 'rotate'");
    target.activity_camera_preview_rotate_iv = Utils.castView(view, R.id.activity_camera_preview_rotate_iv, "field 'activity_camera_preview_rotate_iv'", ImageView.class);
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rotate();
      }
    });
    // Only the listener is set here; the view is stored solely so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.activity_camera_preview_previous_tv, "method 'previous'");
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previous();
      }
    });
  }

  @Override
  public void unbind() {
    SkillCameraPreviewActivity target = this.target;
    // Calling unbind twice throws here, since target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_camera_preview_iv = null;
    target.activity_camera_preview_icon = null;
    target.activity_camera_preview_finish_tv = null;
    target.activity_camera_preview_rotate_iv = null;

    view2131296364.setOnClickListener(null);
    view2131296364 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
  }
}
