/*
 * Connects a HomeFragment to views found under a root view: the notice image and greeting text go
 * into its fields. Debounced clicks on the notice image call onViewClicked. unbind clears those
 * fields and the click listener, and may run only once.
 */
package com.allano.chori.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's fields are cleared.
   */
  private View ivNoticeView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description is used in the error raised when the id is not found.
    view = Utils.findRequiredView(source, R.id.iv_notice, "field 'ivNotice' and method 'onViewClicked'");
    target.ivNotice = Utils.castView(view, R.id.iv_notice, "field 'ivNotice'", ImageView.class);
    ivNoticeView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one settles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.helloStuTV = Utils.findRequiredViewAsType(source, R.id.helloStu, "field 'helloStuTV'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivNotice = null;
    target.helloStuTV = null;

    ivNoticeView.setOnClickListener(null);
    ivNoticeView = null;
  }
}
