/*
 * Connects SpaceAlbumVideoPickerActivity's two bound fields to views in its layout and sends
 * clicks on the finish text to onFinishSelection, through ButterKnife's Unbinder contract. The
 * one-argument constructor searches the whole window's decor view. unbind clears both fields and
 * the click listener and may be called only once.
 */
package com.allano.chori.android.activity.h5;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SpaceAlbumVideoPickerActivity_ViewBinding implements Unbinder {
  private SpaceAlbumVideoPickerActivity target;

  /**
   * The finish view is kept here so that unbind can remove the listener from the same view.
   */
  private View view7f0900c5;

  @UiThread
  public SpaceAlbumVideoPickerActivity_ViewBinding(SpaceAlbumVideoPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpaceAlbumVideoPickerActivity_ViewBinding(final SpaceAlbumVideoPickerActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the message names the field that was being
    // bound.
    target.activity_select_picture_rv = Utils.findRequiredViewAsType(source, R.id.activity_select_picture_rv, "field 'activity_select_picture_rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.activity_select_picture_bottom_finish_tv, "field 'activity_select_picture_bottom_finish_tv' and method 'onFinishSelection'");
    target.activity_select_picture_bottom_finish_tv = Utils.castView(view, R.id.activity_select_picture_bottom_finish_tv, "field 'activity_select_picture_bottom_finish_tv'", TextView.class);
    view7f0900c5 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onFinishSelection
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishSelection();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SpaceAlbumVideoPickerActivity target = this.target;
    // A second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_select_picture_rv = null;
    target.activity_select_picture_bottom_finish_tv = null;

    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
  }
}
