/*
 * Binds the views of an UploadHonorActivity to its fields and routes taps on five text views to
 * its handler methods, then undoes both in unbind. The two-argument constructor finds each view by
 * id under the given root and stores nine views on the target. It also keeps its own references to
 * the five clickable views, so unbind can still detach their listeners after it has cleared the
 * target's fields. unbind works once; a second call throws because the first one nulls target.
 */
package com.allano.chori.android.activity.outside;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.allano.chori.android.view.MyGridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class UploadHonorActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. The constructor sets it and the first unbind nulls it, which is how a
   * repeated unbind is detected.
   */
  private UploadHonorActivity target;

  /**
   * These references to the clickable views are held here and not read back from the target, so
   * unbind can still reach each view after it has cleared the target's fields.
   */
  private View view_activity_upload_honor_line5_tv;
  private View view_activity_upload_honor_line1_tv;
  private View view_activity_upload_honor_line3_tv;
  private View view_activity_upload_honor_line4_tv;
  private View view_activity_upload_honor_line6_tv;

  @UiThread
  public UploadHonorActivity_ViewBinding(UploadHonorActivity target) {
    // The window's decor view is the lookup root, so every id must exist somewhere in the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadHonorActivity_ViewBinding(final UploadHonorActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent; the text names both the
    // field and the click method it feeds.
    view = Utils.findRequiredView(source, R.id.activity_upload_honor_line1_tv, "field 'activity_upload_honor_line1_tv' and method 'selectSubject'");
    // castView checks the class, so a view of another type under this id stops binding instead of
    // being stored under the wrong type.
    target.activity_upload_honor_line1_tv = Utils.castView(view, R.id.activity_upload_honor_line1_tv, "field 'activity_upload_honor_line1_tv'", TextView.class);
    // findRequiredViewAsType does the lookup and the cast in one step, for views that get no click
    // handler.
    target.activity_upload_honor_line2_et = Utils.findRequiredViewAsType(source, R.id.activity_upload_honor_line2_et, "field 'activity_upload_honor_line2_et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_upload_honor_line3_tv, "field 'activity_upload_honor_line3_tv' and method 'selectRange'");
    target.activity_upload_honor_line3_tv = Utils.castView(view, R.id.activity_upload_honor_line3_tv, "field 'activity_upload_honor_line3_tv'", TextView.class);
    target.activityUploadHonorLine4Rl = Utils.findRequiredViewAsType(source, R.id.activity_upload_honor_line4_rl, "field 'activityUploadHonorLine4Rl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_upload_honor_line4_tv, "field 'activity_upload_honor_line4_tv' and method 'selectLevel'");
    target.activity_upload_honor_line4_tv = Utils.castView(view, R.id.activity_upload_honor_line4_tv, "field 'activity_upload_honor_line4_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_upload_honor_line5_tv, "field 'activity_upload_honor_line5_tv' and method 'selectDate'");
    target.activity_upload_honor_line5_tv = Utils.castView(view, R.id.activity_upload_honor_line5_tv, "field 'activity_upload_honor_line5_tv'", TextView.class);
    target.activity_upload_honor_gv = Utils.findRequiredViewAsType(source, R.id.activity_upload_honor_gv, "field 'activity_upload_honor_gv'", MyGridView.class);
    // The id is underscored but the target field is camelCase; the description carries the field
    // name as the target declares it.
    view = Utils.findRequiredView(source, R.id.activity_upload_honor_line6_tv, "field 'activityUploadHonorLine6Tv' and method 'onViewClicked'");
    target.activityUploadHonorLine6Tv = Utils.castView(view, R.id.activity_upload_honor_line6_tv, "field 'activityUploadHonorLine6Tv'", TextView.class);
    target.uploadHonorMatchTypeRl = Utils.findRequiredViewAsType(source, R.id.upload_honor_match_type_rl, "field 'uploadHonorMatchTypeRl'", RelativeLayout.class);
    // Listeners are attached only after every field is set, taking each view back from the
    // target's field.
    view = target.activity_upload_honor_line5_tv;
    view_activity_upload_honor_line5_tv = view;
    // DebouncingOnClickListener ignores further taps on debounced views until the current one has
    // been handled, so a quick double tap calls selectDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDate();
      }
    });
    view = target.activity_upload_honor_line1_tv;
    view_activity_upload_honor_line1_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSubject();
      }
    });
    view = target.activity_upload_honor_line3_tv;
    view_activity_upload_honor_line3_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRange();
      }
    });
    view = target.activity_upload_honor_line4_tv;
    view_activity_upload_honor_line4_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLevel();
      }
    });
    view = target.activityUploadHonorLine6Tv;
    view_activity_upload_honor_line6_tv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The sixth row goes to the target's argument-less onViewClicked.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadHonorActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all nine fields so the activity no longer holds its views after unbind.
    target.activity_upload_honor_line1_tv = null;
    target.activity_upload_honor_line2_et = null;
    target.activity_upload_honor_line3_tv = null;
    target.activityUploadHonorLine4Rl = null;
    target.activity_upload_honor_line4_tv = null;
    target.activity_upload_honor_line5_tv = null;
    target.activity_upload_honor_gv = null;
    target.activityUploadHonorLine6Tv = null;
    target.uploadHonorMatchTypeRl = null;

    // Each anonymous listener holds the target; removing it stops the views from referencing the
    // activity.
    view_activity_upload_honor_line5_tv.setOnClickListener(null);
    view_activity_upload_honor_line5_tv = null;
    view_activity_upload_honor_line1_tv.setOnClickListener(null);
    view_activity_upload_honor_line1_tv = null;
    view_activity_upload_honor_line3_tv.setOnClickListener(null);
    view_activity_upload_honor_line3_tv = null;
    view_activity_upload_honor_line4_tv.setOnClickListener(null);
    view_activity_upload_honor_line4_tv = null;
    view_activity_upload_honor_line6_tv.setOnClickListener(null);
    view_activity_upload_honor_line6_tv = null;
  }
}
