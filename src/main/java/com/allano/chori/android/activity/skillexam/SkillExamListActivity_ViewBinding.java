/*
 * Looks up the views of SkillExamListActivity under a root view, stores them in the activity's
 * fields, and routes clicks on two text views to its onViewClicked. It keeps those two views in
 * its own fields so that unbind can detach their listeners. Every lookup is required, so the
 * activity's layout must already contain all five ids when this object is built. unbind reverses
 * the work and can run only once.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SkillExamListActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value marks the binding as already released.
   */
  private SkillExamListActivity target;

  private View view7f0900d7;

  private View view7f0900d3;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  public SkillExamListActivity_ViewBinding(SkillExamListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SkillExamListActivity_ViewBinding(final SkillExamListActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent. The description string names the field and the method in that
    // error.
    view = Utils.findRequiredView(source, R.id.activity_skill_exam_scene_tv, "field 'activitySkillExamSceneTv' and method 'onViewClicked'");
    target.activitySkillExamSceneTv = Utils.castView(view, R.id.activity_skill_exam_scene_tv, "field 'activitySkillExamSceneTv'", TextView.class);
    view7f0900d7 = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled. Both text views share onViewClicked, which receives the clicked view to tell
    // them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_skill_exam_long_tv, "field 'activitySkillExamLongTv' and method 'onViewClicked'");
    target.activitySkillExamLongTv = Utils.castView(view, R.id.activity_skill_exam_long_tv, "field 'activitySkillExamLongTv'", TextView.class);
    view7f0900d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.activitySkillExamDataLv = Utils.findRequiredViewAsType(source, R.id.activity_skill_exam_data_lv, "field 'activitySkillExamDataLv'", ListView.class);
    target.activitySkillExamRefreshSrl = Utils.findRequiredViewAsType(source, R.id.activity_skill_exam_refresh_srl, "field 'activitySkillExamRefreshSrl'", SmartRefreshLayout.class);
    target.activitySkillExamNoDataIv = Utils.findRequiredViewAsType(source, R.id.activity_skill_exam_no_data_iv, "field 'activitySkillExamNoDataIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    SkillExamListActivity target = this.target;
    // A second call to unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activitySkillExamSceneTv = null;
    target.activitySkillExamLongTv = null;
    target.activitySkillExamDataLv = null;
    target.activitySkillExamRefreshSrl = null;
    target.activitySkillExamNoDataIv = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes after unbinding.
    view7f0900d7.setOnClickListener(null);
    view7f0900d7 = null;
    view7f0900d3.setOnClickListener(null);
    view7f0900d3 = null;
  }
}
