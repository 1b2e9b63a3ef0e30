/*
 * Connects a TaskSelectPictureActivity to its views for ButterKnife. It binds the RecyclerView and
 * the finish TextView into the activity's fields and routes clicks on the finish and preview views
 * to next and preview. unbind clears those fields and detaches both click listeners, and may be
 * called only once.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class TaskSelectPictureActivity_ViewBinding implements Unbinder {
  private TaskSelectPictureActivity target;

  private View view2131296454;

  private View view2131296453;

  public TaskSelectPictureActivity_ViewBinding(TaskSelectPictureActivity target) {
    // Searches from the window's decor view, so the content layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public TaskSelectPictureActivity_ViewBinding(final TaskSelectPictureActivity target, View source) {
    this.target = target;

    View view;
    target.activity_select_picture_rv = Utils.findRequiredViewAsType(source, R.id.activity_select_picture_rv, "field 'activity_select_picture_rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.activity_select_picture_bottom_finish_tv, "field 'activity_select_picture_bottom_finish_tv' and method 'next'");
    target.activity_select_picture_bottom_finish_tv = Utils.castView(view, R.id.activity_select_picture_bottom_finish_tv, "field 'activity_select_picture_bottom_finish_tv'", TextView.class);
    view2131296453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // The preview view is bound only for its click and is not stored in an activity field; it is
    // kept here so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.activity_select_picture_bottom_preview_tv, "method 'preview'");
    view2131296454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preview();
      }
    });
  }

  @Override
  public void unbind() {
    TaskSelectPictureActivity target = this.target;
    // target is cleared first, so a second unbind throws here rather than acting on views already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_select_picture_rv = null;
    target.activity_select_picture_bottom_finish_tv = null;

    view2131296453.setOnClickListener(null);
    view2131296453 = null;
    view2131296454.setOnClickListener(null);
    view2131296454 = null;
  }
}
