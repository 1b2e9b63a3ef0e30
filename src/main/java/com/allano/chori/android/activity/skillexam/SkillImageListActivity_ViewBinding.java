/*
 * Finds the RecyclerView of SkillImageListActivity under a root view and stores it in the
 * activity's field. unbind clears that field once, and a second call throws.
 */
package com.allano.chori.android.activity.skillexam;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class SkillImageListActivity_ViewBinding implements Unbinder {
  private SkillImageListActivity target;

  public SkillImageListActivity_ViewBinding(SkillImageListActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SkillImageListActivity_ViewBinding(SkillImageListActivity target, View source) {
    this.target = target;

    target.activity_image_list_rv = Utils.findRequiredViewAsType(source, R.id.activity_image_list_rv, "field 'activity_image_list_rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SkillImageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activity_image_list_rv = null;
  }
}
