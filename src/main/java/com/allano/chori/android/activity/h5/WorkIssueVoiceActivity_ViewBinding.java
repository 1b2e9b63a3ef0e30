/*
 * Connects a WorkIssueVoiceActivity to its recorder, return and confirm image views and its
 * AssociationVoiceView, and undoes that on unbind. Each of the three buttons is looked up, cast,
 * stored on the target and kept in a private field. Each gets a debouncing listener that calls
 * startRecorder, calcelRecorder or finishRecorder; the voice view is only assigned. unbind may run
 * once, since a second call throws because target is already null.
 */
package com.allano.chori.android.activity.h5;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;
import com.allano.chori.android.view.AssociationVoiceView;

public class WorkIssueVoiceActivity_ViewBinding implements Unbinder {
    private WorkIssueVoiceActivity target;

    /**
     * view2131296400 holds the recorder button, view2131296401 the return button and
     * view2131296399 the confirm button. They are kept only so unbind can remove their listeners.
     */
    private View view2131296399;

    private View view2131296401;

    private View view2131296400;

    public WorkIssueVoiceActivity_ViewBinding(WorkIssueVoiceActivity target) {
        // Searches the window's decor view, so the content layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public WorkIssueVoiceActivity_ViewBinding(final WorkIssueVoiceActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has another type, so a
        // layout that lacks one of these views fails here rather than later with a null field.
        view = Utils.findRequiredView(source, R.id.activity_issue_voice_recorder_iv, "field 'activity_issue_voice_recorder_iv' and method 'startRecorder'");
        target.activity_issue_voice_recorder_iv = Utils.castView(view, R.id.activity_issue_voice_recorder_iv, "field 'activity_issue_voice_recorder_iv'", ImageView.class);
        view2131296400 = view;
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
        // The voice view needs no click handler, so it is only found and cast.
        target.activity_issue_voice_avv = Utils.findRequiredViewAsType(source, R.id.activity_issue_voice_avv, "field 'activity_issue_voice_avv'", AssociationVoiceView.class);
    }

    @Override
    public void unbind() {
        WorkIssueVoiceActivity target = this.target;
        // Guards against unbinding the same binding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activity_issue_voice_recorder_iv = null;
        target.activity_issue_voice_return_iv = null;
        target.activity_issue_voice_ok_iv = null;
        target.activity_issue_voice_avv = null;

        // Detaching the listeners stops further clicks from calling into the cleared activity.
        view2131296400.setOnClickListener(null);
        view2131296400 = null;
        view2131296401.setOnClickListener(null);
        view2131296401 = null;
        view2131296399.setOnClickListener(null);
        view2131296399 = null;
    }
}
