/*
 * Connects a TaskIssueVoiceActivity to its views for ButterKnife. The constructor finds three
 * ImageViews and one AssociationVoiceView under the source view and stores them in the activity's
 * fields. Clicks on the three image views go to startRecorder, calcelRecorder and finishRecorder.
 * Each clickable view is also kept in a field of this binding so that unbind can later detach its
 * listener.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.view.AssociationVoiceView;

public class TaskIssueVoiceActivity_ViewBinding implements Unbinder {
  private TaskIssueVoiceActivity target;

  private View view2131296400;

  private View view2131296401;

  private View view2131296399;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be set;
   * otherwise the required-view lookups below fail.
   */
  public TaskIssueVoiceActivity_ViewBinding(TaskIssueVoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskIssueVoiceActivity_ViewBinding(final TaskIssueVoiceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_recorder_iv, "field 'activity_issue_voice_recorder_iv' and method 'startRecorder'");
    target.activity_issue_voice_recorder_iv = Utils.castView(view, R.id.activity_issue_voice_recorder_iv, "field 'activity_issue_voice_recorder_iv'", ImageView.class);
    view2131296400 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap starts recording only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRecorder();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_return_iv, "field 'activity_issue_voice_return_iv' and method 'calcelRecorder'");
    target.activity_issue_voice_return_iv = Utils.castView(view, R.id.activity_issue_voice_return_iv, "field 'activity_issue_voice_return_iv'", ImageView.class);
    view2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calcelRecorder();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_issue_voice_ok_iv, "field 'activity_issue_voice_ok_iv' and method 'finishRecorder'");
    target.activity_issue_voice_ok_iv = Utils.castView(view, R.id.activity_issue_voice_ok_iv, "field 'activity_issue_voice_ok_iv'", ImageView.class);
    view2131296399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishRecorder();
      }
    });
    // The voice view has no click handler, so no view field is kept for it and unbind only clears
    // the activity field.
    target.activity_issue_voice_avv = Utils.findRequiredViewAsType(source, R.id.activity_issue_voice_avv, "field 'activity_issue_voice_avv'", AssociationVoiceView.class);
  }

  @Override
  public void unbind() {
    TaskIssueVoiceActivity target = this.target;
    // Nulling target first makes a second unbind call throw here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_issue_voice_recorder_iv = null;
    target.activity_issue_voice_return_iv = null;
    target.activity_issue_voice_ok_iv = null;
    target.activity_issue_voice_avv = null;

    view2131296400.setOnClickListener(null);
    view2131296400 = null;
    view2131296401.setOnClickListener(null);
    view2131296401 = null;
    view2131296399.setOnClickListener(null);
    view2131296399 = null;
  }
}
