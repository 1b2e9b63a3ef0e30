/*
 * Connects MediaPickerActivity's layout to its fields. The constructor looks up the grid and the
 * submit button by id, throws if either is absent, assigns them to the activity, and sends button
 * clicks to submit through a debouncing listener. unbind reverses this and works only once.
 */
package com.allano.chori.android.mediapicker;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class MediaPickerActivity_ViewBinding implements Unbinder {
  private MediaPickerActivity target;

  private View btnSubmitMediaView;

  /**
   * Uses the window's decor view as the lookup root, so the content layout must already be set.
   */
  public MediaPickerActivity_ViewBinding(MediaPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MediaPickerActivity_ViewBinding(final MediaPickerActivity target, View source) {
    this.target = target;

    target.recycler_media_picker = Utils.findRequiredViewAsType(source, R.id.recycler_media_picker, "field 'recycler_media_picker'", GridView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit_media, "field 'btn_submit_media' and method 'submit'");
    target.btn_submit_media = Utils.castView(view, R.id.btn_submit_media, "field 'btn_submit_media'", Button.class);
    btnSubmitMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    MediaPickerActivity target = this.target;
    // target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler_media_picker = null;
    target.btn_submit_media = null;

    btnSubmitMediaView.setOnClickListener(null);
    btnSubmitMediaView = null;
  }
}
