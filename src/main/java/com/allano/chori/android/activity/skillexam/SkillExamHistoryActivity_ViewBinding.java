/*
 * Binds the empty-state image, the list and the refresh layout of a SkillExamHistoryActivity by
 * id, from the given root or the window's decor view, and clears those three fields in unbind. No
 * click handlers are attached. A second unbind throws, because the first one nulls target.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SkillExamHistoryActivity_ViewBinding implements Unbinder {
  private SkillExamHistoryActivity target;

  @UiThread
  public SkillExamHistoryActivity_ViewBinding(SkillExamHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SkillExamHistoryActivity_ViewBinding(final SkillExamHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field description if the id is absent or holds a view of
    // another type.
    target.activitySkillExamNoDataIv = Utils.findRequiredViewAsType(source, R.id.activity_skill_exam_no_data_iv, "field 'activitySkillExamNoDataIv'", ImageView.class);
    target.skillExamHistoryLv = Utils.findRequiredViewAsType(source, R.id.skill_exam_history_lv, "field 'skillExamHistoryLv'", ListView.class);
    target.skillExamHistorySrl = Utils.findRequiredViewAsType(source, R.id.skill_exam_history_srl, "field 'skillExamHistorySrl'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SkillExamHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activitySkillExamNoDataIv = null;
    target.skillExamHistoryLv = null;
    target.skillExamHistorySrl = null;
  }
}
