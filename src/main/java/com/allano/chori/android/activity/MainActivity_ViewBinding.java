/*
 * Binds MainActivity's views and tab click handlers by resource id, and releases them again. The
 * constructor looks up each required view under a source view and assigns it to the activity's
 * fields. It hooks the four tab containers to the activity's click methods through debouncing
 * listeners and keeps those containers. unbind nulls every field the constructor set, detaches the
 * listeners, and may run only once.
 */
package com.allano.chori.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.view.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * view2131296831 holds the exam tab, view2131296827 the school tab, view2131296829 the task tab
   * and view2131296825 the mine tab, as assigned below. They are kept only so unbind can detach
   * their listeners.
   */
  private View view2131296831;

  private View view2131296827;

  private View view2131296829;

  private View view2131296825;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source can be any ancestor of the bound ids. findRequiredViewAsType throws if an id is
   * missing or the view is not the given type, and names the field in the message.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.homeTv = Utils.findRequiredViewAsType(source, R.id.home_tv, "field 'homeTv'", TextView.class);
    target.schoolTv = Utils.findRequiredViewAsType(source, R.id.school_tv, "field 'schoolTv'", TextView.class);
    target.outTv = Utils.findRequiredViewAsType(source, R.id.out_tv, "field 'outTv'", TextView.class);
    target.mineTv = Utils.findRequiredViewAsType(source, R.id.mine_tv, "field 'mineTv'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.activity_main_exam_iv = Utils.findRequiredViewAsType(source, R.id.activity_main_exam_iv, "field 'activity_main_exam_iv'", ImageView.class);
    target.activity_main_task_iv = Utils.findRequiredViewAsType(source, R.id.activity_main_task_iv, "field 'activity_main_task_iv'", ImageView.class);
    target.activity_main_school_iv = Utils.findRequiredViewAsType(source, R.id.activity_main_school_iv, "field 'activity_main_school_iv'", ImageView.class);
    target.activity_main_mine_iv = Utils.findRequiredViewAsType(source, R.id.activity_main_mine_iv, "field 'activity_main_mine_iv'", ImageView.class);
    target.activity_main_task_new_task = Utils.findRequiredViewAsType(source, R.id.activity_main_task_new_task, "field 'activity_main_task_new_task'", ImageView.class);
    target.iv_main_new_achievement = Utils.findRequiredViewAsType(source, R.id.iv_main_new_achievement, "field 'iv_main_new_achievement'", ImageView.class);
    target.activity_main_view = Utils.findRequiredViewAsType(source, R.id.activity_main_view, "field 'activity_main_view'", RelativeLayout.class);
    target.activity_main_table_ll = Utils.findRequiredViewAsType(source, R.id.activity_main_table_ll, "field 'activity_main_table_ll'", LinearLayout.class);
    // The description names the target method, so a missing container reports which click handler
    // could not be bound.
    view = Utils.findRequiredView(source, R.id.activity_main_exam_rl, "method 'examRelativeLayoutClick'");
    view2131296831 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap runs the tab handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.examRelativeLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_main_task_rl, "method 'taskRelativeLayoutClick'");
    view2131296829 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.taskRelativeLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_main_school_rl, "method 'schoolRelativeLayoutClick'");
    view2131296827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.schoolRelativeLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_main_mine_rl, "method 'mineRelativeLayoutClick'");
    view2131296825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mineRelativeLayoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeTv = null;
    target.schoolTv = null;
    target.outTv = null;
    target.mineTv = null;
    target.viewPager = null;
    target.activity_main_exam_iv = null;
    target.activity_main_task_iv = null;
    target.activity_main_school_iv = null;
    target.activity_main_mine_iv = null;
    target.activity_main_task_new_task = null;
    target.iv_main_new_achievement = null;
    target.activity_main_view = null;
    target.activity_main_table_ll = null;

    // Listeners are removed so the tab views no longer reference this binding, or through it the
    // activity, after unbind.
    view2131296831.setOnClickListener(null);
    view2131296831 = null;
    view2131296829.setOnClickListener(null);
    view2131296829 = null;
    view2131296827.setOnClickListener(null);
    view2131296827 = null;
    view2131296825.setOnClickListener(null);
    view2131296825 = null;
  }
}
