/*
 * Connects a MineFragment to views found under a root view. It assigns nine views, such as name,
 * gender, school, class and student number labels and several rows, to the fragment's fields, each
 * looked up by id and checked against the expected type. The achievement row is looked up only to
 * route debounced clicks to goToAchievement, and the fragment keeps no field for it. unbind nulls
 * the nine fields and removes that listener, and it may only run once.
 */
package com.allano.chori.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * The only view kept here rather than on the fragment, so unbind can detach its click listener.
   */
  private View rlAchievementView;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing or the view is
    // not of the given type.
    target.tvStudentname = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tvStudentname'", TextView.class);
    target.ivStudentGender = Utils.findRequiredViewAsType(source, R.id.iv_student_gender, "field 'ivStudentGender'", ImageView.class);
    target.tvSchoolName = Utils.findRequiredViewAsType(source, R.id.tv_school_name, "field 'tvSchoolName'", TextView.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_name, "field 'tvClassName'", TextView.class);
    target.rlOutLogin = Utils.findRequiredViewAsType(source, R.id.rl_out_login, "field 'rlOutLogin'", RelativeLayout.class);
    target.iv_mine_new_achievement = Utils.findRequiredViewAsType(source, R.id.iv_mine_new_achievement, "field 'iv_mine_new_achievement'", ImageView.class);
    target.rl_personal_achievement = Utils.findRequiredViewAsType(source, R.id.rl_personal_achievement, "field 'rl_personal_achievement'", RelativeLayout.class);
    target.tvStuNumber = Utils.findRequiredViewAsType(source, R.id.tv_stu_number, "field 'tvStuNumber'", TextView.class);
    target.rl_about_us = Utils.findRequiredViewAsType(source, R.id.rl_about_us, "field 'rl_about_us'", RelativeLayout.class);
    // This row is used only for its click, so it is not assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.rl_achievement, "method 'goToAchievement'");
    rlAchievementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToAchievement();
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // A second call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStudentname = null;
    target.ivStudentGender = null;
    target.tvSchoolName = null;
    target.tvClassName = null;
    target.rlOutLogin = null;
    target.iv_mine_new_achievement = null;
    target.rl_personal_achievement = null;
    target.tvStuNumber = null;
    target.rl_about_us = null;

    // Removing the listener drops the row's reference to the fragment through the click handler.
    rlAchievementView.setOnClickListener(null);
    rlAchievementView = null;
  }
}
