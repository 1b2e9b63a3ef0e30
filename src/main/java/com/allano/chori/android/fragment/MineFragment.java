/*
 * Fills the 我的 page from the cached user record once, when the view is created, so later changes
 * show only after the view is rebuilt. It wires three rows: achievements opens a new screen, about
 * shows a dialog with the app version, and logout resets stored flags and returns to the login
 * screen.
 */
package com.allano.chori.android.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allano.chori.android.BaseFragment;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.login.LoginActivity;
import com.allano.chori.android.activity.minesecondpage.MineAchievementActivity;
import com.allano.chori.android.utils.HttpUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;

import org.json.JSONArray;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 我的学校：the student's name, gender, school, class and number; achievements, about, logout.
 */
public class MineFragment extends BaseFragment {
    TextView tvStudentname;
    ImageView ivStudentGender;
    TextView tvSchoolName;
    TextView tvClassName;
    RelativeLayout rlOutLogin;
    ImageView iv_mine_new_achievement;
    RelativeLayout rl_personal_achievement;
    TextView tvStuNumber;
    RelativeLayout rl_about_us;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        tvStudentname.setText(HttpUtils.getUserStringParam("name"));
        // Gender 1 picks student_1; any other value, including a missing one, picks student_0.
        ivStudentGender.setImageResource(HttpUtils.getGender() == 1 ? R.drawable.student_1 : R.drawable.student_0);
        tvSchoolName.setText(HttpUtils.getSchoolName());
        tvClassName.setText(HttpUtils.getUserStringParam("klassName"));
        tvStuNumber.setText(HttpUtils.getUserStringParam("sn"));
        JSONArray achievement = HttpUtils.getUser().optJSONArray("achievement");
        // Only the first achievement entry is checked. Its newest flag equal to 1 shows the badge,
        // e.g. [{newest:1}, …]. A missing array, a missing first entry or any other value hides
        // it.
        boolean newest = achievement != null && achievement.optJSONObject(0) != null && achievement.optJSONObject(0).optInt("newest") == 1;
        iv_mine_new_achievement.setVisibility(newest ? View.VISIBLE : View.GONE);
        rl_personal_achievement.setOnClickListener(v -> goToAchievement());
        rl_about_us.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("版本 " + AppUtils.getAppVersionName())
                .setPositiveButton("确认", null)
                .show());
        rlOutLogin.setOnClickListener(v -> logout());
        return view;
    }

    public void goToAchievement() {
        startActivity(new Intent(getActivity(), MineAchievementActivity.class));
    }

    /**
     * Sets the stored privacy-agreement and auto-login flags to "0", raises Constants.isShowNotice
     * and removes push info before switching screens. LoginActivity is started first so that it
     * survives finishOtherActivities, which closes every other activity, including this fragment's
     * host.
     */
    private void logout() {
        SPUtils.getInstance().put("agreePravicy", "0");
        SPUtils.getInstance().put("autoLogin_v2", "0");
        Constants.isShowNotice = true;
        HttpUtils.removePushInfo(getActivity());
        ActivityUtils.startActivity(new Intent(getActivity(), LoginActivity.class));
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
