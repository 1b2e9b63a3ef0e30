package com.allano.chori.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allano.chori.android.BaseFragment;
import com.allano.chori.android.R;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.galmetec.student.android.utils.notification.NotificationPrompt;
import com.galmetec.student.android.utils.notification.NotificationUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 首页：greets the student; the bell asks for notifications when they are off.
 */
public class HomeFragment extends BaseFragment {
    ImageView ivNotice;
    TextView helloStuTV;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        helloStuTV.setText("你好，" + HttpUtils.getUserStringParam("name") + "同学");
        return view;
    }

    public void onViewClicked() {
        if (NotificationUtils.isNotificationEnabled(getContext())) {
            MyToastUtil.showToast("通知已开启");
        } else {
            NotificationPrompt.showPermissionDialog(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
