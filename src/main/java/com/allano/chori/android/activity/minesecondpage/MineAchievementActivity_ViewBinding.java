/*
 * Connects MineAchievementActivity's twenty ImageView fields to their views by resource id and
 * routes taps on the ten clickable badges to the activity's handlers. The constructor looks up
 * each required view under a root view, casts it to ImageView and stores it in the activity. It
 * also keeps the clickable ones here so that unbind can detach their listeners later. unbind
 * undoes this only once: it clears the activity's fields, then removes each listener.
 */
package com.allano.chori.android.activity.minesecondpage;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allano.chori.android.R;

public class MineAchievementActivity_ViewBinding implements Unbinder {
  /**
   * Uses the window's decor view as the root, so the views are searched across the whole activity
   * window.
   */
  public MineAchievementActivity_ViewBinding(MineAchievementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The bound activity; unbind sets it to null, and that null is how a second unbind is detected.
   */
  private MineAchievementActivity target;

  /**
   * The ten clickable badge views are kept only so unbind can clear their listeners; the marker
   * views need no field here because they get no listener.
   */
  private View talentLevel1View;

  private View talentLevel2View;

  private View talentLevel3View;

  private View talentLevel4View;

  private View talentLevel5View;

  private View thumbLevel1View;

  private View thumbLevel2View;

  private View thumbLevel3View;

  private View thumbLevel4View;

  private View thumbLevel5View;

  /**
   * Each lookup gets a description naming the field and method, which Utils puts in its error when
   * the id cannot be found or cast.
   */
  public MineAchievementActivity_ViewBinding(final MineAchievementActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_talent_level1, "field 'iv_talent_level1' and method 'ivTalentLevel1'");
    target.iv_talent_level1 = Utils.castView(view, R.id.iv_talent_level1, "field 'iv_talent_level1'", ImageView.class);
    talentLevel1View = view;
    // The DebouncingOnClickListener drops clicks that arrive in quick succession and forwards the
    // tap to the activity handler that opens the level screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivTalentLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talent_level2, "field 'iv_talent_level2' and method 'ivTalentLevel2'");
    target.iv_talent_level2 = Utils.castView(view, R.id.iv_talent_level2, "field 'iv_talent_level2'", ImageView.class);
    talentLevel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivTalentLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talent_level3, "field 'iv_talent_level3' and method 'ivTalentLevel3'");
    target.iv_talent_level3 = Utils.castView(view, R.id.iv_talent_level3, "field 'iv_talent_level3'", ImageView.class);
    talentLevel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivTalentLevel3();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talent_level4, "field 'iv_talent_level4' and method 'ivTalentLevel4'");
    target.iv_talent_level4 = Utils.castView(view, R.id.iv_talent_level4, "field 'iv_talent_level4'", ImageView.class);
    talentLevel4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivTalentLevel4();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_talent_level5, "field 'iv_talent_level5' and method 'ivTalentLevel5'");
    target.iv_talent_level5 = Utils.castView(view, R.id.iv_talent_level5, "field 'iv_talent_level5'", ImageView.class);
    talentLevel5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivTalentLevel5();
      }
    });
    // Marker views have no click binding, so they are looked up and cast in a single call.
    target.iv_new_talent_level1 = Utils.findRequiredViewAsType(source, R.id.iv_new_talent_level1, "field 'iv_new_talent_level1'", ImageView.class);
    target.iv_new_talent_level2 = Utils.findRequiredViewAsType(source, R.id.iv_new_talent_level2, "field 'iv_new_talent_level2'", ImageView.class);
    target.iv_new_talent_level3 = Utils.findRequiredViewAsType(source, R.id.iv_new_talent_level3, "field 'iv_new_talent_level3'", ImageView.class);
    target.iv_new_talent_level4 = Utils.findRequiredViewAsType(source, R.id.iv_new_talent_level4, "field 'iv_new_talent_level4'", ImageView.class);
    target.iv_new_talent_level5 = Utils.findRequiredViewAsType(source, R.id.iv_new_talent_level5, "field 'iv_new_talent_level5'", ImageView.class);
    // Thumb badges call the lower-case ivthumbLevel handlers, matching the activity's method names
    // as they stand.
    view = Utils.findRequiredView(source, R.id.iv_thumb_level1, "field 'iv_thumb_level1' and method 'ivthumbLevel1'");
    target.iv_thumb_level1 = Utils.castView(view, R.id.iv_thumb_level1, "field 'iv_thumb_level1'", ImageView.class);
    thumbLevel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivthumbLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thumb_level2, "field 'iv_thumb_level2' and method 'ivthumbLevel2'");
    target.iv_thumb_level2 = Utils.castView(view, R.id.iv_thumb_level2, "field 'iv_thumb_level2'", ImageView.class);
    thumbLevel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivthumbLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thumb_level3, "field 'iv_thumb_level3' and method 'ivthumbLevel3'");
    target.iv_thumb_level3 = Utils.castView(view, R.id.iv_thumb_level3, "field 'iv_thumb_level3'", ImageView.class);
    thumbLevel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivthumbLevel3();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thumb_level4, "field 'iv_thumb_level4' and method 'ivthumbLevel4'");
    target.iv_thumb_level4 = Utils.castView(view, R.id.iv_thumb_level4, "field 'iv_thumb_level4'", ImageView.class);
    thumbLevel4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivthumbLevel4();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thumb_level5, "field 'iv_thumb_level5' and method 'ivthumbLevel5'");
    target.iv_thumb_level5 = Utils.castView(view, R.id.iv_thumb_level5, "field 'iv_thumb_level5'", ImageView.class);
    thumbLevel5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivthumbLevel5();
      }
    });
    target.iv_new_thumb_level1 = Utils.findRequiredViewAsType(source, R.id.iv_new_thumb_level1, "field 'iv_new_thumb_level1'", ImageView.class);
    target.iv_new_thumb_level2 = Utils.findRequiredViewAsType(source, R.id.iv_new_thumb_level2, "field 'iv_new_thumb_level2'", ImageView.class);
    target.iv_new_thumb_level3 = Utils.findRequiredViewAsType(source, R.id.iv_new_thumb_level3, "field 'iv_new_thumb_level3'", ImageView.class);
    target.iv_new_thumb_level4 = Utils.findRequiredViewAsType(source, R.id.iv_new_thumb_level4, "field 'iv_new_thumb_level4'", ImageView.class);
    target.iv_new_thumb_level5 = Utils.findRequiredViewAsType(source, R.id.iv_new_thumb_level5, "field 'iv_new_thumb_level5'", ImageView.class);
  }

  @Override
  public void unbind() {
    MineAchievementActivity target = this.target;
    // The target field doubles as the already-unbound flag, so a second call throws instead of
    // touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field in the activity so it no longer holds its views after unbinding.
    target.iv_talent_level1 = null;
    target.iv_talent_level2 = null;
    target.iv_talent_level3 = null;
    target.iv_talent_level4 = null;
    target.iv_talent_level5 = null;
    target.iv_new_talent_level1 = null;
    target.iv_new_talent_level2 = null;
    target.iv_new_talent_level3 = null;
    target.iv_new_talent_level4 = null;
    target.iv_new_talent_level5 = null;
    target.iv_thumb_level1 = null;
    target.iv_thumb_level2 = null;
    target.iv_thumb_level3 = null;
    target.iv_thumb_level4 = null;
    target.iv_thumb_level5 = null;
    target.iv_new_thumb_level1 = null;
    target.iv_new_thumb_level2 = null;
    target.iv_new_thumb_level3 = null;
    target.iv_new_thumb_level4 = null;
    target.iv_new_thumb_level5 = null;

    // Removes each stored click listener, which refers back to the activity, then drops the view
    // reference.
    talentLevel1View.setOnClickListener(null);
    talentLevel1View = null;
    talentLevel2View.setOnClickListener(null);
    talentLevel2View = null;
    talentLevel3View.setOnClickListener(null);
    talentLevel3View = null;
    talentLevel4View.setOnClickListener(null);
    talentLevel4View = null;
    talentLevel5View.setOnClickListener(null);
    talentLevel5View = null;
    thumbLevel1View.setOnClickListener(null);
    thumbLevel1View = null;
    thumbLevel2View.setOnClickListener(null);
    thumbLevel2View = null;
    thumbLevel3View.setOnClickListener(null);
    thumbLevel3View = null;
    thumbLevel4View.setOnClickListener(null);
    thumbLevel4View = null;
    thumbLevel5View.setOnClickListener(null);
    thumbLevel5View = null;
  }
}
