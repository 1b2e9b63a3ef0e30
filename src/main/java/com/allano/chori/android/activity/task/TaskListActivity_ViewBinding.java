/*
 * Finds TaskListActivity's expandable list, refresh layout, container and empty image by id under
 * a root view and stores them in its fields; unbind sets them back to null. No click listeners are
 * attached. The one-argument form uses the window's decor view as the root. A second unbind throws
 * IllegalStateException.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class TaskListActivity_ViewBinding implements Unbinder {
  private TaskListActivity target;

  @UiThread
  public TaskListActivity_ViewBinding(TaskListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskListActivity_ViewBinding(final TaskListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type.
    target.activity_task_lv = Utils.findRequiredViewAsType(source, R.id.activity_task_lv, "field 'activity_task_lv'", ExpandableListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_task_refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.activity_task_rl = Utils.findRequiredViewAsType(source, R.id.activity_task_rl, "field 'activity_task_rl'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind is caught by the check.
    this.target = null;

    target.activity_task_lv = null;
    target.refreshLayout = null;
    target.activity_task_rl = null;
    target.emptyView = null;
  }
}
