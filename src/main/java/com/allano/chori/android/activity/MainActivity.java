/*
 * Hosts four tab pages in a NoScrollViewPager fed from a fixed fragment array. select moves the
 * pager, records the tab in Constants.cIndex, and recolours the labels and icons. The activity
 * registers with EventBus in initBindView and unregisters in onDestroy; while registered, it hides
 * or shows the tab bar on H5RefreshType events and posts one itself on back. Back leaves the
 * screen only from the two native tabs, and a version-info request goes out once at start.
 */
package com.allano.chori.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.fragment.H5MineFragment;
import com.allano.chori.android.fragment.H5OutsideFragment;
import com.allano.chori.android.fragment.HomeFragment;
import com.allano.chori.android.fragment.MineFragment;
import com.allano.chori.android.model.H5RefreshType;
import com.allano.chori.android.view.NoScrollViewPager;
import com.galmetec.student.android.activity.h5.H5CommonNativeBridge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tab shell: home, school, outside-school (H5) and the user page (H5). The H5 pages hide and
 * show the tab bar through H5RefreshType.
 */
public class MainActivity extends BaseActivity {
    /**
     * select walks these labels and icons in tab order: home, school, outside, mine.
     */
    TextView homeTv;
    TextView schoolTv;
    TextView outTv;
    TextView mineTv;
    NoScrollViewPager viewPager;
    ImageView activity_main_exam_iv;
    ImageView activity_main_task_iv;
    ImageView activity_main_school_iv;
    ImageView activity_main_mine_iv;
    ImageView activity_main_task_new_task;
    ImageView iv_main_new_achievement;
    RelativeLayout activity_main_view;
    LinearLayout activity_main_table_ll;

    /**
     * Array position is the tab index used by select, by the pager and by the cast in
     * mineRelativeLayoutClick, so a reorder must keep all three in agreement.
     */
    private final Fragment[] fragments = {new HomeFragment(), new MineFragment(), new H5OutsideFragment(), new H5MineFragment()};

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        // The tab screen has no title bar, so the base title layout is hidden.
        getTitleLayout().setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        // A limit of 4 with 4 pages keeps every fragment alive, so the H5 pages keep their state
        // across tab switches.
        viewPager.setOffscreenPageLimit(fragments.length);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed; the other
        // pages stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        select(0);
        new H5CommonNativeBridge(this, null, null).requestForVersionInfo();
    }

    public void examRelativeLayoutClick() {
        select(0);
    }

    public void taskRelativeLayoutClick() {
        select(1);
    }

    public void schoolRelativeLayoutClick() {
        select(2);
    }

    public void mineRelativeLayoutClick() {
        select(3);
        ((H5MineFragment) fragments[3]).setUrl(Constants.URLH5("/h5-students/#/native-proxy?target=user"));
    }

    private void select(int index) {
        // cIndex is static, so the chosen tab is kept beyond this activity instance.
        Constants.cIndex = index;
        viewPager.setCurrentItem(index);
        TextView[] labels = {homeTv, schoolTv, outTv, mineTv};
        ImageView[] icons = {activity_main_exam_iv, activity_main_task_iv, activity_main_school_iv, activity_main_mine_iv};
        for (int i = 0; i < labels.length; i++) {
            labels[i].setTextColor(i == index ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
            icons[i].setSelected(i == index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5Refresh(H5RefreshType type) {
        // Type 0 hides the tab bar and type 1 shows it; any other value, such as the 2 this
        // activity posts on back, changes nothing here.
        if (type.getType() == 0) {
            activity_main_table_ll.setVisibility(View.GONE);
        } else if (type.getType() == 1) {
            activity_main_table_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The H5 pages go back in their own history; the native tabs leave the app.
        EventBus.getDefault().post(new H5RefreshType(2));
        // On tab 1, back posts type 2 and finishes the screen; on tab 3, only type 2 is posted,
        // leaving the H5 page to handle it.
        if (viewPager.getCurrentItem() < 2) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
