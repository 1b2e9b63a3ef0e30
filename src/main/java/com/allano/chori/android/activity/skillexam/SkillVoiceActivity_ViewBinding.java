/*
 * Wires SkillVoiceActivity to its layout: each bound view is found in source by id and stored in
 * the activity's field. Debouncing click listeners are attached that call startRecorder,
 * calcelRecorder and finishRecorder. The three clicked views are also kept in view fields so
 * unbind can remove their listeners, and unbind then clears every reference and may run only once.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.view.AssociationVoiceView;

public class SkillVoiceActivity_ViewBinding implements Unbinder {
  private SkillVoiceActivity target;

  private View view2131296400;

  private View view2131296401;

  private View view2131296399;

  public SkillVoiceActivity_ViewBinding(SkillVoiceActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set for the
    // ids to be found.
    this(target, target.getWindow().getDecorView());
  }

  public SkillVoiceActivity_ViewBinding(final SkillVoiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.activityIssueVoiceAvv = Utils.findRequiredViewAsType(source, R.id.activity_issue_voice_avv, "field 'activityIssueVoiceAvv'", AssociationVoiceView.class);
    target.activityIssueVoiceRl = Utils.findRequiredViewAsType(source, R.id.activity_issue_voice_rl, "field 'activityIssueVoiceRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_recorder_iv, "field 'activityIssueVoiceRecorderIv' and method 'startRecorder'");
    target.activityIssueVoiceRecorderIv = Utils.castView(view, R.id.activity_issue_voice_recorder_iv, "field 'activityIssueVoiceRecorderIv'", ImageView.class);
    view2131296400 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not run
    // startRecorder twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRecorder();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_return_iv, "field 'activityIssueVoiceReturnIv' and method 'calcelRecorder'");
    target.activityIssueVoiceReturnIv = Utils.castView(view, R.id.activity_issue_voice_return_iv, "field 'activityIssueVoiceReturnIv'", ImageView.class);
    view2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calcelRecorder();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_ok_iv, "field 'activityIssueVoiceOkIv' and method 'finishRecorder'");
    target.activityIssueVoiceOkIv = Utils.castView(view, R.id.activity_issue_voice_ok_iv, "field 'activityIssueVoiceOkIv'", ImageView.class);
    view2131296399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishRecorder();
      }
    });
  }

  @Override
  public void unbind() {
    SkillVoiceActivity target = this.target;
    // A second unbind fails here because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityIssueVoiceAvv = null;
    target.activityIssueVoiceRl = null;
    target.activityIssueVoiceRecorderIv = null;
    target.activityIssueVoiceReturnIv = null;
    target.activityIssueVoiceOkIv = null;

    // Clearing the listeners stops the views from calling into the activity after unbinding.
    view2131296400.setOnClickListener(null);
    view2131296400 = null;
    view2131296401.setOnClickListener(null);
    view2131296401 = null;
    view2131296399.setOnClickListener(null);
    view2131296399 = null;
  }
}
