/*
 * Binds the guide screen's two required views, the background banner and the enter button, into
 * the activity's fields, and nulls them again on unbind.
 */
package com.allano.chori.android.activity;

import android.view.View;
import android.widget.ImageView;
import cn.bingoogolapple.bgabanner.BGABanner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // The one-argument form searches the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type makes ButterKnife throw here, and the error message names
    // the field.
    target.mGuideBanner = Utils.findRequiredViewAsType(source, R.id.banner_guide_background, "field 'mGuideBanner'", BGABanner.class);
    target.btnGuideEnter = Utils.findRequiredViewAsType(source, R.id.btn_guide_enter, "field 'btnGuideEnter'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuideBanner = null;
    target.btnGuideEnter = null;
  }
}
