/*
 * Looks up the three views ExamH5Activity uses, stores them on its fields and clears them again on
 * unbind. findRequiredViewAsType fails at once if the layout lacks an id or the view has another
 * type. unbind may run only once, since a second call finds target already null and throws.
 */
package com.allano.chori.android.activity.h5;

import android.view.View;
import android.widget.FrameLayout;
import com.tencent.smtt.sdk.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class ExamH5Activity_ViewBinding implements Unbinder {
  private ExamH5Activity target;

  @UiThread
  public ExamH5Activity_ViewBinding(ExamH5Activity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExamH5Activity_ViewBinding(ExamH5Activity target, View source) {
    this.target = target;

    target.flMain = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
    target.wvMakeWork = Utils.findRequiredViewAsType(source, R.id.wv_make_work, "field 'wvMakeWork'", WebView.class);
    target.fullVideo = Utils.findRequiredViewAsType(source, R.id.full_video, "field 'fullVideo'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExamH5Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flMain = null;
    target.wvMakeWork = null;
    target.fullVideo = null;
  }
}
