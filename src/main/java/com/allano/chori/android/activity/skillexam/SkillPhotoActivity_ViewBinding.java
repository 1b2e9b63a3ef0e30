/*
 * Finds SkillPhotoActivity's views under a root view, fills its five fields, and routes clicks on
 * the preview and finish text views to preview() and next(). The two clickable views are also kept
 * in fields of this object, so that unbind can remove their listeners after clearing the
 * activity's fields.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SkillPhotoActivity_ViewBinding implements Unbinder {
  private SkillPhotoActivity target;

  private View view7f0900c6;

  private View view7f0900c5;

  public SkillPhotoActivity_ViewBinding(SkillPhotoActivity target) {
    // The decor view root covers the whole window, so all five ids must be present in the layout
    // that has been set.
    this(target, target.getWindow().getDecorView());
  }

  public SkillPhotoActivity_ViewBinding(final SkillPhotoActivity target, View source) {
    this.target = target;

    View view;
    target.activitySelectPictureRv = Utils.findRequiredViewAsType(source, R.id.activity_select_picture_rv, "field 'activitySelectPictureRv'", RecyclerView.class);
    // One lookup serves both the field and the click binding. A missing id throws with this
    // description.
    view = Utils.findRequiredView(source, R.id.activity_select_picture_bottom_preview_tv, "field 'activitySelectPictureBottomPreviewTv' and method 'preview'");
    target.activitySelectPictureBottomPreviewTv = Utils.castView(view, R.id.activity_select_picture_bottom_preview_tv, "field 'activitySelectPictureBottomPreviewTv'", TextView.class);
    view7f0900c6 = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap does not run preview or next twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preview();
      }
    });
    target.activitySelectPictureBottomCb = Utils.findRequiredViewAsType(source, R.id.activity_select_picture_bottom_cb, "field 'activitySelectPictureBottomCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.activity_select_picture_bottom_finish_tv, "field 'activitySelectPictureBottomFinishTv' and method 'next'");
    target.activitySelectPictureBottomFinishTv = Utils.castView(view, R.id.activity_select_picture_bottom_finish_tv, "field 'activitySelectPictureBottomFinishTv'", TextView.class);
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.activitySelectPictureBottomRl = Utils.findRequiredViewAsType(source, R.id.activity_select_picture_bottom_rl, "field 'activitySelectPictureBottomRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SkillPhotoActivity target = this.target;
    // Setting target to null first makes any later unbind throw here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activitySelectPictureRv = null;
    target.activitySelectPictureBottomPreviewTv = null;
    target.activitySelectPictureBottomCb = null;
    target.activitySelectPictureBottomFinishTv = null;
    target.activitySelectPictureBottomRl = null;

    // Detaching the listeners drops their references to the activity.
    view7f0900c6.setOnClickListener(null);
    view7f0900c6 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
  }
}
