/*
 * Finds TaskSendContentActivity's text box, grid, audio and video views by id under a root view
 * and stores them in its fields. It attaches debouncing click listeners only to the audio play
 * icon, which calls playAudio, and to the delete icon, which calls onViewClicked. Those two views
 * are also kept here so unbind can detach their listeners after clearing every field. The
 * one-argument form uses the decor view, and a second unbind throws.
 */
package com.allano.chori.android.activity.task;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.allano.chori.android.activity.association.ExpandableGridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class TaskSendContentActivity_ViewBinding implements Unbinder {
  private TaskSendContentActivity target;

  private View view_activity_send_content_audio_play_iv;
  private View view_activity_send_content_delete_iv;

  @UiThread
  public TaskSendContentActivity_ViewBinding(TaskSendContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskSendContentActivity_ViewBinding(final TaskSendContentActivity target, View source) {
    this.target = target;

    View view;
    target.activity_send_content_et = Utils.findRequiredViewAsType(source, R.id.activity_send_content_et, "field 'activity_send_content_et'", EditText.class);
    target.activity_send_content_gv = Utils.findRequiredViewAsType(source, R.id.activity_send_content_gv, "field 'activity_send_content_gv'", ExpandableGridView.class);
    target.activity_send_content_audio_ll = Utils.findRequiredViewAsType(source, R.id.activity_send_content_audio_ll, "field 'activity_send_content_audio_ll'", RelativeLayout.class);
    // The play icon is both a field and a click target, so it is found once as a View and then
    // cast.
    view = Utils.findRequiredView(source, R.id.activity_send_content_audio_play_iv, "field 'activity_send_content_audio_play_iv' and method 'playAudio'");
    target.activity_send_content_audio_play_iv = Utils.castView(view, R.id.activity_send_content_audio_play_iv, "field 'activity_send_content_audio_play_iv'", ImageView.class);
    target.activity_send_content_audio_time_tv = Utils.findRequiredViewAsType(source, R.id.activity_send_content_audio_time_tv, "field 'activity_send_content_audio_time_tv'", TextView.class);
    // The id is activity_send_content_delete_iv while the field is activitySendContentDeleteIv; a
    // tap on it calls onViewClicked.
    view = Utils.findRequiredView(source, R.id.activity_send_content_delete_iv, "field 'activitySendContentDeleteIv' and method 'onViewClicked'");
    target.activitySendContentDeleteIv = Utils.castView(view, R.id.activity_send_content_delete_iv, "field 'activitySendContentDeleteIv'", ImageView.class);
    target.activityUploadSkillVideoIv = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_video_iv, "field 'activityUploadSkillVideoIv'", ImageView.class);
    target.activityUploadSkillVideoRl = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_video_rl, "field 'activityUploadSkillVideoRl'", RelativeLayout.class);
    // The video delete icon is bound only as a field; no listener is attached to it here.
    target.activityUploadSkillVideoDeleteIv = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_video_delete_iv, "field 'activityUploadSkillVideoDeleteIv'", ImageView.class);
    // Listeners are attached only after every field is assigned, so a handler never sees an
    // unbound field.
    view = target.activity_send_content_audio_play_iv;
    view_activity_send_content_audio_play_iv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudio();
      }
    });
    view = target.activitySendContentDeleteIv;
    view_activity_send_content_delete_iv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskSendContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second call hits the check above.
    this.target = null;

    target.activity_send_content_et = null;
    target.activity_send_content_gv = null;
    target.activity_send_content_audio_ll = null;
    target.activity_send_content_audio_play_iv = null;
    target.activity_send_content_audio_time_tv = null;
    target.activitySendContentDeleteIv = null;
    target.activityUploadSkillVideoIv = null;
    target.activityUploadSkillVideoRl = null;
    target.activityUploadSkillVideoDeleteIv = null;

    // Only the two views that have listeners were kept, and both are detached here.
    view_activity_send_content_audio_play_iv.setOnClickListener(null);
    view_activity_send_content_audio_play_iv = null;
    view_activity_send_content_delete_iv.setOnClickListener(null);
    view_activity_send_content_delete_iv = null;
  }
}
