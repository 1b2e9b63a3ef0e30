/*
 * Butter Knife binding for H5OutsideFragment: the constructor fills its WebView and two
 * FrameLayout fields from the given root view. unbind nulls those fields again.
 */
package com.allano.chori.android.fragment;

import android.view.View;
import android.widget.FrameLayout;
import com.tencent.smtt.sdk.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class H5OutsideFragment_ViewBinding implements Unbinder {
  private H5OutsideFragment target;

  public H5OutsideFragment_ViewBinding(H5OutsideFragment target, View source) {
    this.target = target;

    target.wvMakeWork = Utils.findRequiredViewAsType(source, R.id.wv_make_work, "field 'wvMakeWork'", WebView.class);
    target.flMain = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
    target.fullVideo = Utils.findRequiredViewAsType(source, R.id.full_video, "field 'fullVideo'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    H5OutsideFragment target = this.target;
    // A second unbind finds target already null and throws here, so the owner must call unbind at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvMakeWork = null;
    target.flMain = null;
    target.fullVideo = null;
  }
}
