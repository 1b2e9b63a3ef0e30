/*
 * Binds SkillVideoPreviewActivity: the preview image becomes a field and calls play() when
 * clicked. The finish view has no field and calls next(). Both views are kept so that unbind can
 * detach their listeners.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SkillVideoPreviewActivity_ViewBinding implements Unbinder {
  private SkillVideoPreviewActivity target;

  private View view7f0900fa;

  private View view7f0900f9;

  public SkillVideoPreviewActivity_ViewBinding(SkillVideoPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SkillVideoPreviewActivity_ViewBinding(final SkillVideoPreviewActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_video_preview_iv, "field 'activity_video_preview_iv' and method 'play'");
    target.activity_video_preview_iv = Utils.castView(view, R.id.activity_video_preview_iv, "field 'activity_video_preview_iv'", ImageView.class);
    view7f0900fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    // This view is looked up only for its click. A missing id still throws, but no field is
    // assigned here or cleared in unbind.
    view = Utils.findRequiredView(source, R.id.activity_video_preview_finish_tv, "method 'next'");
    view7f0900f9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override
  public void unbind() {
    SkillVideoPreviewActivity target = this.target;
    // Fails on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_video_preview_iv = null;

    // Both listeners are removed, including the one on the finish view that has no field.
    view7f0900fa.setOnClickListener(null);
    view7f0900fa = null;
    view7f0900f9.setOnClickListener(null);
    view7f0900f9 = null;
  }
}
