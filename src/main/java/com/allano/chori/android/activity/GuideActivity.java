/*
 * Shows a two-page full-screen guide and moves to the login screen when the user taps the enter
 * button.
 */
package com.allano.chori.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.login.LoginActivity;

public class GuideActivity extends BaseActivity {


    @BindView(R.id.banner_guide_background)
    public BGABanner mGuideBanner;

    @BindView(R.id.btn_guide_enter)
    ImageView btnGuideEnter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public boolean isStatusPadding() {
        return false;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitleLayoutVisible(View.GONE);

        // Tapping enter opens LoginActivity and finishes this screen, so Back from login does not
        // return to the guide; no skip view id is given (0).
        mGuideBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0,new BGABanner.GuideDelegate(){
            @Override
            public void onClickEnterOrSkip() {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        });

        // The max (1080x1920) and min (720x1280) sizes bound how BGABanner decodes the local
        // drawables. FIT_XY then stretches each page to the banner's bounds, whatever its aspect
        // ratio.
        BGALocalImageSize localImageSize = new BGALocalImageSize(1080, 1920, 720, 1280);

        mGuideBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.guideone,R.drawable.guidetwo);

    }




}
