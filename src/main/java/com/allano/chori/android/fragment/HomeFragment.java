/*
 * Builds the home screen from the cached user record: a greeting with the student's name, then a
 * list of tappable rows added in code, four per scheduled subject followed by five fixed ones.
 * Most rows start a prepared intent. The award row instead fetches settings over the network and
 * opens the upload screen only once they parse. Requests are tagged with the fragment, so
 * onDestroyView can cancel them before releasing the bound views.
 */
package com.allano.chori.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allano.chori.android.BaseFragment;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.activity.association.camera.CameraActivity;
import com.allano.chori.android.activity.h5.ExamH5Activity;
import com.allano.chori.android.activity.outside.UploadHonorActivity;
import com.allano.chori.android.activity.skillexam.SkillExamListActivity;
import com.allano.chori.android.activity.task.TaskListActivity;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.CodeUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.MyToastUtil;
import com.galmetec.student.android.utils.notification.NotificationPrompt;
import com.galmetec.student.android.utils.notification.NotificationUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 首页：greets the student; the bell asks for notifications when they are off. Below, a row per
 * screen: each subject's tasks and exam pages, the other pages, skill exams, the association camera
 * and the award report.
 */
public class HomeFragment extends BaseFragment {
    ImageView ivNotice;
    TextView helloStuTV;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The unbinder is kept so that onDestroyView can release the views bound here.
        unbinder = ButterKnife.bind(this, view);
        helloStuTV.setText("你好，" + HttpUtils.getUserStringParam("name") + "同学");
        addRows(view.findViewById(R.id.home_rows_ll));
        return view;
    }

    /**
     * Rows are appended in order: for each entry of the user's schedules array, four subject rows,
     * then the fixed rows. The intents carry the raw subject code, while the labels use the name
     * CodeUtils.subject returns for it. A missing schedules array skips the loop. For example, two
     * schedules give 8 subject rows followed by the 5 fixed ones.
     */
    private void addRows(LinearLayout rows) {
        JSONArray schedules = HttpUtils.getUser().optJSONArray("schedules");
        for (int i = 0; schedules != null && i < schedules.length(); i++) {
            String subject = schedules.optJSONObject(i).optJSONObject("textbook").optString("subject");
            String name = CodeUtils.subject(subject);
            addRow(rows, name + getString(R.string.task_list), new Intent(getActivity(), TaskListActivity.class).putExtra("subject", subject));
            addRow(rows, name + "作业", exam("exam").putExtra("subject", subject));
            addRow(rows, name + "错题", exam("wrong").putExtra("subject", subject));
            addRow(rows, name + "历史作业", exam("history").putExtra("subject", subject));
        }
        addRow(rows, "艺术圈", exam(Constants.ART_CIRCLE_TAG));
        addRow(rows, "问卷调查", exam(Constants.QUESTIONNAIRE_TAG));
        addRow(rows, getString(R.string.skill_exam), new Intent(getActivity(), SkillExamListActivity.class));
        addRow(rows, "社团拍摄", new Intent(getActivity(), CameraActivity.class).putExtra("cameraType", 0)
                .putExtra("tId", HttpUtils.getUserStringParam("association")));
        // This row gets a null intent and its click listener is then replaced, so a tap calls
        // reportAward instead of starting an activity.
        addRow(rows, getString(R.string.upload_honor), null).setOnClickListener(v -> reportAward());
    }

    /**
     * All page rows open the same H5 activity, and only the "from" extra picks the page. For
     * example, the 错题 row passes "wrong".
     */
    private Intent exam(String from) {
        return new Intent(getActivity(), ExamH5Activity.class).putExtra("from", from);
    }

    /**
     * Inflates with rows as parent for its layout params but attachToRoot false, because addView
     * attaches the row. The listener captures the intent, so a caller passing null must replace
     * the listener, which is why the row is returned.
     */
    private TextView addRow(LinearLayout rows, String text, Intent intent) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_home_row, rows, false);
        row.setText(text);
        row.setOnClickListener(v -> startActivity(intent));
        rows.addView(row);
        return row;
    }

    /** The award report takes the bonus settings from the backend. */
    private void reportAward() {
        // Tagged with this fragment so that ENet.cancelRequest in onDestroyView drops the request
        // if the view goes away first.
        ENet.get(Constants.URL("/v2/extra/students/certificate/settings"), this, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Only the data object is passed on, as a JSON string extra. A body that is
                    // not JSON or lacks data ends in the same toast as a network error.
                    String settings = new JSONObject(response.body()).getJSONObject("data").toString();
                    startActivity(new Intent(getActivity(), UploadHonorActivity.class).putExtra("settings", settings));
                } catch (JSONException e) {
                    MyToastUtil.showToast(getString(R.string.network_anomaly));
                }
            }

            @Override
            public void onError(Response<String> response) {
                MyToastUtil.showToast(getString(R.string.network_anomaly));
            }
        });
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
        // Pending requests are cancelled before unbinding, so the award callback cannot start a
        // screen after this view is gone.
        ENet.cancelRequest(this);
        unbinder.unbind();
    }
}
