/*
 * Connects UploadSkillActivity to its layout: each bound view is looked up in source by id and
 * stored in the activity's field, and clickable views get a debouncing listener. Most clicks,
 * including both delete images, go to onViewClicked(View), which receives the tapped view. The
 * video and audio images go to playVideo and playAudio, and the audio status image goes to the
 * no-argument onViewClicked(). Each clickable view is also held in a view field so unbind can
 * detach its listener, and unbind nulls every reference once and throws if called again.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.view.MyGridView;

public class UploadSkillActivity_ViewBinding implements Unbinder {
  private UploadSkillActivity target;

  private View view2131296498;

  private View view2131296503;

  private View view2131296494;

  private View view2131298049;

  private View view2131298048;

  private View view2131298047;

  private View view2131298046;

  private View view2131296496;

  private View view2131296492;

  private View view2131296502;

  public UploadSkillActivity_ViewBinding(UploadSkillActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public UploadSkillActivity_ViewBinding(final UploadSkillActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the id is missing; castView then
    // checks that the view is a TextView before it is stored.
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_form_tv, "field 'activityUploadSkillFormTv' and method 'onViewClicked'");
    target.activityUploadSkillFormTv = Utils.castView(view, R.id.activity_upload_skill_form_tv, "field 'activityUploadSkillFormTv'", TextView.class);
    view2131296498 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on so the shared onViewClicked handler receives which of its
        // several views was clicked.
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are only looked up and stored.
    target.activityUploadSkillNameEt = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_name_et, "field 'activityUploadSkillNameEt'", EditText.class);
    target.activityUploadSkillNoTv = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_no_tv, "field 'activityUploadSkillNoTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_video_iv, "field 'activityUploadSkillVideoIv' and method 'playVideo'");
    target.activityUploadSkillVideoIv = Utils.castView(view, R.id.activity_upload_skill_video_iv, "field 'activityUploadSkillVideoIv'", ImageView.class);
    view2131296503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // playVideo takes no argument because only this view calls it.
        target.playVideo();
      }
    });
    target.activityUploadSkillImageGv = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_image_gv, "field 'activityUploadSkillImageGv'", MyGridView.class);
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_audio_iv, "field 'activityUploadSkillAudioIv' and method 'playAudio'");
    target.activityUploadSkillAudioIv = Utils.castView(view, R.id.activity_upload_skill_audio_iv, "field 'activityUploadSkillAudioIv'", ImageView.class);
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudio();
      }
    });
    // The select, photo, mic and action images all share onViewClicked(View) and differ only in
    // the view passed.
    view = Utils.findRequiredView(source, R.id.upload_skill_select_iv, "field 'uploadSkillSelectIv' and method 'onViewClicked'");
    target.uploadSkillSelectIv = Utils.castView(view, R.id.upload_skill_select_iv, "field 'uploadSkillSelectIv'", ImageView.class);
    view2131298049 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_skill_photo_iv, "field 'uploadSkillPhotoIv' and method 'onViewClicked'");
    target.uploadSkillPhotoIv = Utils.castView(view, R.id.upload_skill_photo_iv, "field 'uploadSkillPhotoIv'", ImageView.class);
    view2131298048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_skill_mic_iv, "field 'uploadSkillMicIv' and method 'onViewClicked'");
    target.uploadSkillMicIv = Utils.castView(view, R.id.upload_skill_mic_iv, "field 'uploadSkillMicIv'", ImageView.class);
    view2131298047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_skill_action_iv, "field 'uploadSkillActionIv' and method 'onViewClicked'");
    target.uploadSkillActionIv = Utils.castView(view, R.id.upload_skill_action_iv, "field 'uploadSkillActionIv'", ImageView.class);
    view2131298046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_audio_status_iv, "field 'activityUploadSkillAudioStatusIv' and method 'onViewClicked'");
    target.activityUploadSkillAudioStatusIv = Utils.castView(view, R.id.activity_upload_skill_audio_status_iv, "field 'activityUploadSkillAudioStatusIv'", ImageView.class);
    view2131296496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other onViewClicked listeners, this one calls the overload with no argument,
        // so the handler gets no view.
        target.onViewClicked();
      }
    });
    // These layouts and the time text take no clicks here and are only stored on the activity.
    target.activityUploadSkillAudioRl = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_audio_rl, "field 'activityUploadSkillAudioRl'", RelativeLayout.class);
    target.activityUploadSkillVideoRl = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_video_rl, "field 'activityUploadSkillVideoRl'", RelativeLayout.class);
    target.activityUploadSkillAudioTimeTv = Utils.findRequiredViewAsType(source, R.id.activity_upload_skill_audio_time_tv, "field 'activityUploadSkillAudioTimeTv'", TextView.class);
    // Both delete images are bound for their click only and get no activity field, so unbind
    // clears just their listeners.
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_audio_delete_iv, "method 'onViewClicked'");
    view2131296492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_upload_skill_video_delete_iv, "method 'onViewClicked'");
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UploadSkillActivity target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the activity no longer holds the views after unbinding.
    target.activityUploadSkillFormTv = null;
    target.activityUploadSkillNameEt = null;
    target.activityUploadSkillNoTv = null;
    target.activityUploadSkillVideoIv = null;
    target.activityUploadSkillImageGv = null;
    target.activityUploadSkillAudioIv = null;
    target.uploadSkillSelectIv = null;
    target.uploadSkillPhotoIv = null;
    target.uploadSkillMicIv = null;
    target.uploadSkillActionIv = null;
    target.activityUploadSkillAudioStatusIv = null;
    target.activityUploadSkillAudioRl = null;
    target.activityUploadSkillVideoRl = null;
    target.activityUploadSkillAudioTimeTv = null;

    // Each held view has its listener removed, covering all ten click bindings made in the
    // constructor, including the two delete images.
    view2131296498.setOnClickListener(null);
    view2131296498 = null;
    view2131296503.setOnClickListener(null);
    view2131296503 = null;
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
    view2131298049.setOnClickListener(null);
    view2131298049 = null;
    view2131298048.setOnClickListener(null);
    view2131298048 = null;
    view2131298047.setOnClickListener(null);
    view2131298047 = null;
    view2131298046.setOnClickListener(null);
    view2131298046 = null;
    view2131296496.setOnClickListener(null);
    view2131296496 = null;
    view2131296492.setOnClickListener(null);
    view2131296492 = null;
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
  }
}
