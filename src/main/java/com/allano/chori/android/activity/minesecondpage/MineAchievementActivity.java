/*
 * Shows a medal wall of two badge rows, talent and thumb, each with five levels, built from a JSON
 * string cached in SPUtils under HOME_PAGE_ACHIEVEMENT. initBindView fills levelImgList and
 * resizes the badges on tablets. It then calls dealAchievementInf, which parses the cache, stores
 * levels, counts and new-badge flags in fields, and renders every earned level plus a marker on
 * the newest one. Both rows share one 0..9 index, talent at 0..4 and thumb at 5..9, and
 * getImageObject and levelImgList both use it. Tapping a badge opens LevelIntroduceActivity with
 * those fields as extras, and leaving while a new badge exists first sends a PUT, closing only on
 * an HTTP 200 reply.
 */
package com.allano.chori.android.activity.minesecondpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.ViewUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章墙
 */
public class MineAchievementActivity extends BaseActivity {

    /**
     * Levels are 1-based, so level n sits at index n - 1 within its row of the combined index.
     */
    public static final int LEVEL_OF_1 = 1;
    public static final int LEVEL_OF_2 = 2;
    public static final int LEVEL_OF_3 = 3;
    public static final int LEVEL_OF_4 = 4;
    public static final int LEVEL_OF_5 = 5;

    /**
     * Type codes passed to goToLevelIntroduce and the index helpers; only TYPE_OF_THUMB shifts the
     * index by five, and any other value is handled as talent.
     */
    public static final int TYPE_OF_TALENT = 0;
    public static final int TYPE_OF_THUMB = 1;

    /**
     * Clickable badge images; each one gets its level drawable only once that level is earned.
     */
    @BindView(R.id.iv_talent_level1)
    public ImageView iv_talent_level1;
    @BindView(R.id.iv_talent_level2)
    public ImageView iv_talent_level2;
    @BindView(R.id.iv_talent_level3)
    public ImageView iv_talent_level3;
    @BindView(R.id.iv_talent_level4)
    public ImageView iv_talent_level4;
    @BindView(R.id.iv_talent_level5)
    public ImageView iv_talent_level5;

    /**
     * Marker overlays for the newest badge; only displayNewestLevel makes one of them visible.
     */
    @BindView(R.id.iv_new_talent_level1)
    public ImageView iv_new_talent_level1;
    @BindView(R.id.iv_new_talent_level2)
    public ImageView iv_new_talent_level2;
    @BindView(R.id.iv_new_talent_level3)
    public ImageView iv_new_talent_level3;
    @BindView(R.id.iv_new_talent_level4)
    public ImageView iv_new_talent_level4;
    @BindView(R.id.iv_new_talent_level5)
    public ImageView iv_new_talent_level5;

    @BindView(R.id.iv_thumb_level1)
    public ImageView iv_thumb_level1;
    @BindView(R.id.iv_thumb_level2)
    public ImageView iv_thumb_level2;
    @BindView(R.id.iv_thumb_level3)
    public ImageView iv_thumb_level3;
    @BindView(R.id.iv_thumb_level4)
    public ImageView iv_thumb_level4;
    @BindView(R.id.iv_thumb_level5)
    public ImageView iv_thumb_level5;

    @BindView(R.id.iv_new_thumb_level1)
    public ImageView iv_new_thumb_level1;
    @BindView(R.id.iv_new_thumb_level2)
    public ImageView iv_new_thumb_level2;
    @BindView(R.id.iv_new_thumb_level3)
    public ImageView iv_new_thumb_level3;
    @BindView(R.id.iv_new_thumb_level4)
    public ImageView iv_new_thumb_level4;
    @BindView(R.id.iv_new_thumb_level5)
    public ImageView iv_new_thumb_level5;

    /**
     * Drawable ids in combined-index order, talent_1..talent_5 at 0..4 and then thumb_1..thumb_5
     * at 5..9; renderLevel relies on this order matching getImageObject.
     */
    List<Integer> levelImgList = new ArrayList<>();
    /**
     * Per-row flags, set when that row's own newest value is non-zero, and forwarded as extras on
     * every badge tap.
     */
    boolean isNewestTalent = false;
    boolean isNewestThumb = false;
    /**
     * Levels and counts stay 0 when the cache lacks them, so that row renders nothing and sends 0
     * as currentLevel and num.
     */
    int talentLevel = 0;
    int thumbLevel = 0;
    int talentNum = 0;
    int thumbNum = 0;
    /**
     * Set only when the top-level newest equals 1; it makes both exit paths send the PUT before
     * the screen closes.
     */
    boolean haveNewest = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_achievement;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.medals_wall));
        // initDatas must run before the parse, because rendering indexes levelImgList, which is
        // empty until filled.
        initDatas();
        dealAchievementInf(SPUtils.getInstance().getString("HOME_PAGE_ACHIEVEMENT"));
    }

    private void initDatas() {
        levelImgList.add(R.drawable.talent_1);
        levelImgList.add(R.drawable.talent_2);
        levelImgList.add(R.drawable.talent_3);
        levelImgList.add(R.drawable.talent_4);
        levelImgList.add(R.drawable.talent_5);
        levelImgList.add(R.drawable.thumb_1);
        levelImgList.add(R.drawable.thumb_2);
        levelImgList.add(R.drawable.thumb_3);
        levelImgList.add(R.drawable.thumb_4);
        levelImgList.add(R.drawable.thumb_5);
        // On a tablet the ten clickable badges share one 90dp square params object centred in the
        // parent; the marker views keep their layout sizes.
        if (ViewUtils.isPad()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SizeUtils.dp2px(90), SizeUtils.dp2px(90));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_talent_level1.setLayoutParams(layoutParams);
            iv_talent_level2.setLayoutParams(layoutParams);
            iv_talent_level3.setLayoutParams(layoutParams);
            iv_talent_level4.setLayoutParams(layoutParams);
            iv_talent_level5.setLayoutParams(layoutParams);
            iv_thumb_level1.setLayoutParams(layoutParams);
            iv_thumb_level2.setLayoutParams(layoutParams);
            iv_thumb_level3.setLayoutParams(layoutParams);
            iv_thumb_level4.setLayoutParams(layoutParams);
            iv_thumb_level5.setLayoutParams(layoutParams);
        }

    }

    /**
     * Each click handler passes its row's type and its fixed 1-based level.
     */
    @OnClick(R.id.iv_talent_level1)
    public void ivTalentLevel1() {
        goToLevelIntroduce(TYPE_OF_TALENT, LEVEL_OF_1);
    }

    @OnClick(R.id.iv_talent_level2)
    public void ivTalentLevel2() {
        goToLevelIntroduce(TYPE_OF_TALENT, LEVEL_OF_2);
    }

    @OnClick(R.id.iv_talent_level3)
    public void ivTalentLevel3() {
        goToLevelIntroduce(TYPE_OF_TALENT, LEVEL_OF_3);
    }

    @OnClick(R.id.iv_talent_level4)
    public void ivTalentLevel4() {
        goToLevelIntroduce(TYPE_OF_TALENT, LEVEL_OF_4);
    }

    @OnClick(R.id.iv_talent_level5)
    public void ivTalentLevel5() {
        goToLevelIntroduce(TYPE_OF_TALENT, LEVEL_OF_5);
    }

    @OnClick(R.id.iv_thumb_level1)
    public void ivthumbLevel1() {
        goToLevelIntroduce(TYPE_OF_THUMB, LEVEL_OF_1);
    }

    @OnClick(R.id.iv_thumb_level2)
    public void ivthumbLevel2() {
        goToLevelIntroduce(TYPE_OF_THUMB, LEVEL_OF_2);
    }

    @OnClick(R.id.iv_thumb_level3)
    public void ivthumbLevel3() {
        goToLevelIntroduce(TYPE_OF_THUMB, LEVEL_OF_3);

    }

    @OnClick(R.id.iv_thumb_level4)
    public void ivthumbLevel4() {
        goToLevelIntroduce(TYPE_OF_THUMB, LEVEL_OF_4);
    }

    @OnClick(R.id.iv_thumb_level5)
    public void ivthumbLevel5() {
        goToLevelIntroduce(TYPE_OF_THUMB, LEVEL_OF_5);
    }

    /**
     * Reads only the first element of the array. An empty array or a parse error leaves every
     * field at its default and renders nothing, and the JSONException is printed rather than
     * rethrown.
     */
    private void dealAchievementInf(String data) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0) {
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                if (!jsonObj.isNull("newest")){
                    if (jsonObj.getInt("newest") == 1){
                        haveNewest = true;
                    }
                }
                if (!jsonObj.isNull("achievements")) {
                    JSONObject achivementObj = jsonObj.getJSONObject("achievements");
                    if (!achivementObj.isNull("talent")) {
                        JSONObject jsonTalent = achivementObj.getJSONObject("talent");
                        if (!jsonTalent.isNull("lvl")) {
                            talentLevel = jsonTalent.getInt("lvl");
                        }
                        if (!jsonTalent.isNull("num")) {
                            talentNum = jsonTalent.getInt("num");
                        }
                        int newestTalent = 0;
                        if (!jsonTalent.isNull("newest")) {
                            newestTalent = jsonTalent.getInt("newest");
                        }
                        // The marker goes on the current talentLevel, so lvl has to be read before
                        // this step.
                        if (newestTalent != 0) {
                            isNewestTalent = true;
                            displayNewestLevel(talentLevel, TYPE_OF_TALENT);
                        }
                        // Counts down from the current level so that every level up to it shows
                        // its drawable; for lvl 3 it renders 3, 2 and 1, and a level of 0 or below
                        // renders none.
                        for (int i = talentLevel; i > 0; i--) {
                            renderLevel(i, TYPE_OF_TALENT);
                        }

                    }
                    if (!achivementObj.isNull("thumb")) {
                        JSONObject jsonThumb = achivementObj.getJSONObject("thumb");
                        if (!jsonThumb.isNull("lvl")) {
                            thumbLevel = jsonThumb.getInt("lvl");
                        }
                        // Here num is read after newest, unlike the talent block; the order has no
                        // effect because only thumbLevel feeds the marker.
                        int newestThumb = 0;
                        if (!jsonThumb.isNull("newest")) {
                            newestThumb = jsonThumb.getInt("newest");
                        }
                        if (!jsonThumb.isNull("num")) {
                            thumbNum = jsonThumb.getInt("num");
                        }
                        if (newestThumb != 0) {
                            isNewestThumb = true;
                            displayNewestLevel(thumbLevel, TYPE_OF_THUMB);
                        }
                        // Same countdown as the talent row, writing into the thumb slots 5..9.
                        for (int i = thumbLevel; i > 0; i--) {
                            renderLevel(i, TYPE_OF_THUMB);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The five thumb levels follow the five talent levels in the image index.
    private void displayNewestLevel(int level, int type) {
        // For a thumb badge at level 3 the index is 3 - 1 + 5 = 7, which selects the
        // iv_new_thumb_level3 marker.
        getImageObject(level - 1 + (type == TYPE_OF_THUMB ? 1 : 0) * 5, true).setVisibility(View.VISIBLE);
    }

    private void renderLevel(int level, int type) {
        // The same index picks both the drawable and the target view; talent level 2 gives index
        // 1, which loads talent_2 into iv_talent_level2.
        renderLevelImage(levelImgList.get(level - 1 + (type == TYPE_OF_THUMB ? 1 : 0) * 5), getImageObject(level - 1 + (type == TYPE_OF_THUMB ? 1 : 0) * 5, false));
    }

    public void renderLevelImage(int resourceId, ImageView iv_bg) {
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(resourceId).into(iv_bg);
    }

    /**
     * The index is the combined 0..9 one, not a 1-based level. Any other value returns null.
     */
    public ImageView getImageObject(int index, boolean isNew) {
        // isNew chooses between the marker view and the clickable badge in the same slot.
        ImageView imageView = null;
        switch (index) {
            case 0:
                if (isNew) {
                    imageView = iv_new_talent_level1;
                } else {
                    imageView = iv_talent_level1;
                }
                break;
            case 1:
                if (isNew) {
                    imageView = iv_new_talent_level2;
                } else {
                    imageView = iv_talent_level2;
                }
                break;
            case 2:
                if (isNew) {
                    imageView = iv_new_talent_level3;
                } else {
                    imageView = iv_talent_level3;
                }
                break;
            case 3:
                if (isNew) {
                    imageView = iv_new_talent_level4;
                } else {
                    imageView = iv_talent_level4;
                }
                break;
            case 4:
                if (isNew) {
                    imageView = iv_new_talent_level5;
                } else {
                    imageView = iv_talent_level5;
                }
                break;
            case 5:
                if (isNew) {
                    imageView = iv_new_thumb_level1;
                } else {
                    imageView = iv_thumb_level1;
                }
                break;
            case 6:
                if (isNew) {
                    imageView = iv_new_thumb_level2;
                } else {
                    imageView = iv_thumb_level2;
                }
                break;
            case 7:
                if (isNew) {
                    imageView = iv_new_thumb_level3;
                } else {
                    imageView = iv_thumb_level3;
                }
                break;
            case 8:
                if (isNew) {
                    imageView = iv_new_thumb_level4;
                } else {
                    imageView = iv_thumb_level4;
                }
                break;
            case 9:
                if (isNew) {
                    imageView = iv_new_thumb_level5;
                } else {
                    imageView = iv_thumb_level5;
                }
                break;
        }
        return imageView;
    }

    public void goToLevelIntroduce(int type, int clickLevel) {
        // type 0 selects the talent values for currentLevel and num, and any other type selects
        // the thumb values; both newest flags are sent whichever row was tapped.
        Intent intent = new Intent(this, LevelIntroduceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("clickLevel", clickLevel);
        intent.putExtra("currentLevel", type == 0 ? talentLevel : thumbLevel);
        intent.putExtra("isNewestTalent", isNewestTalent);
        intent.putExtra("isNewestThumb", isNewestThumb);
        intent.putExtra("num", type == 0 ? talentNum : thumbNum);
        startActivity(intent);
    }

    @Override
    public void onLeftIconClick(){
        LogUtils.i("lsw","haveNewest onLeftIconClick"+haveNewest);
        if (haveNewest){
            updateAchievement();
        }else {
            super.onLeftIconClick();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.i("lsw","haveNewest onBackPressed"+haveNewest);
        if (haveNewest){
            updateAchievement();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests made with this activity, the object updateAchievement passes to
        // ENet.put, before teardown.
        ENet.cancelRequest(this);
        super.onDestroy();
    }

    /**
     * PUTs an empty JSON body to the achievements URL for the current user id with /newest
     * appended. finish runs only on a 200 code; otherwise the screen stays open with haveNewest
     * still true, so the next back press sends the request again.
     */
    public void updateAchievement(){
        ENet.put(Constants.URL("/v2/achievements")+"/"+ HttpUtils.getId()+"/newest", this,
                new JSONObject(), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200){
                            finish();
                        }
                    }
                });
    }


}
