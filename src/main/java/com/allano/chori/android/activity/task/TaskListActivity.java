/*
 * Shows the published tasks for one subject, grouped under the units of the user's textbook. On
 * setup, initData works out the textbook from the JSON stored in SPUtils, using the current grade
 * and term. Every onResume and every pull-to-refresh then fetches the units and, only after they
 * arrive, the tasks. renderTaskList joins the two lists into an expandable list. When there is no
 * textbook or a response cannot be parsed, a subject-specific empty image is shown instead of the
 * list.
 */
package com.allano.chori.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.adapter.TaskListAdapter;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.model.Task;
import com.allano.chori.android.model.Unit;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.JsonHelper;
import com.allano.chori.android.utils.MyToastUtil;
import com.allano.chori.android.utils.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务发布列表页面
 *
 */
public class TaskListActivity extends BaseActivity {
    @BindView(R.id.activity_task_lv)
    public ExpandableListView activity_task_lv;

    @BindView(R.id.activity_task_refreshLayout)
    public RefreshLayout refreshLayout;

    @BindView(R.id.activity_task_rl)
    public RelativeLayout activity_task_rl;

    @BindView(R.id.empty_view)
    ImageView emptyView;

    //the subject
    private String subject = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_list;
    }

    /**
     * Term number from HttpUtils; it picks the per-term object inside a grade entry and is sent
     * with the task query.
     */
    private int term;

    //data list
    private List<Unit> unitList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();

    /**
     * Stays empty when no entry matches the grade and term; every load then stops early and shows
     * the placeholder.
     */
    String textbook = "";

    /**
     * 页面数据初始化
     *
     * @param savedInstanceState
     */
    @Override
    public void initBindView(Bundle savedInstanceState) {
        setRightText(R.string.history_task);
        setTitle(getString(R.string.task_list));

        initData();

        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // Ends the refresh animation after a fixed 1500 ms delay, whether or not the reload
            // has finished.
            refreshlayout.finishRefresh(1500);
            initLessons();
        });
    }

    private void initData() {
        subject = getIntent().getStringExtra("subject");

        term = HttpUtils.getTerm();

        String textbookCode = SPUtils.getInstance().getString("user_teaching_material_code");

        try {
            // Expected shape: an array whose first object maps each subject to text holding
            // another JSON array of grade entries. Each entry has a "grade" and one object per
            // term with a "textbook".
            JSONArray array = new JSONArray(textbookCode);
            String temp = array.getJSONObject(0).getString(subject);

            JSONArray subjectArr = new JSONArray(temp);

            for (int i = 0; i < subjectArr.length(); i++){
                String grade = subjectArr.getJSONObject(i).getString("grade");
                if (HttpUtils.getGrade() == Integer.parseInt(grade)) {
                    // Runs for every entry whose grade matches, so the last match wins. A missing
                    // term key throws JSONException, which is caught below and leaves textbook
                    // unchanged.
                    textbook = subjectArr.getJSONObject(i).getJSONObject(String.valueOf(term)).getString("textbook");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume keeps the list current after returning from the detail or
        // history screens, such as after a task was marked.
        super.onResume();
        //every time get the data from backend
        initLessons();
    }

    private void showPlace(boolean isShow) {
        if(isShow){
            // The "ar" subject gets its own empty image; any other subject uses the second
            // drawable.
            if(subject.equals("ar")){
                emptyView.setImageResource(R.drawable.rw_art_empty);
            } else{
                emptyView.setImageResource(R.drawable.rw_mu_empty);
            }
        }
        activity_task_rl.setVisibility(isShow ? View.VISIBLE : View.GONE);
        activity_task_lv.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * 课程列表
     */
    private void initLessons() {
        if(StringUtils.isEmpty(textbook)){
            showPlace(true);
            return;
        }
        // The units request is only the first step; the tasks request is started from its success
        // callback, so both lists are set before rendering.
        ENet.get(Constants.URL("/v2/lessons") + "?textbook=" + textbook, this, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    unitList = JsonHelper.parserJson2List(response.body().toString(), new TypeToken<ArrayList<Unit>>() {
                    }.getType());
                    initTasks();
                } catch (Exception e) {
                    // A body that cannot be parsed shows the empty placeholder. A network error
                    // only logs, which leaves whatever was last shown.
                    showPlace(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.i("winbo", "COMMITS onError");
            }
        });

    }

    /**
     * Task列表
     */
    private void initTasks() {
        // Repeats the textbook guard from initLessons, so the task query never goes out without a
        // textbook.
        if(StringUtils.isEmpty(textbook)){
            return;
        }

        ENet.get(Constants.URL("/v2/taskspublish") + "?grade=" + HttpUtils.getGrade() + "&term=" + term + "&aId=" + HttpUtils
                .getAId() + "&year=" + HttpUtils.getYear() + "&klass=" + HttpUtils.getKlass() + "&textbook=" + textbook, this,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            taskList = JsonHelper.parserJson2List(response.body().toString(), new TypeToken<ArrayList<Task>>() {
                            }.getType());
                            renderTaskList();
                        } catch (Exception e) {
                            showPlace(true);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //render the list
    private void renderTaskList() {

        // With no units, this returns without calling showPlace, leaving the current state on
        // screen. Units with an empty task list still render, all collapsed.
        if (unitList == null || taskList == null || unitList.size() == 0) {
            return;
        } else {
            showPlace(false);
        }

        // Groups tasks by task.getUnit(). Lookups later use each unit's getI(), so the two ids
        // must match. Example: tasks with units 3, 3, 5 give {3:[a,b], 5:[c]}, and a unit whose
        // getI() is 3 shows two children.
        final Map<Integer, List<Task>> map = new HashMap<>();
        for (Task task : taskList) {
            int unitId = task.getUnit();
            if (map.get(unitId) == null) {
                List<Task> list = new ArrayList<Task>();
                list.add(task);
                map.put(unitId, list);
            } else {
                map.get(unitId).add(task);
            }

        }

        final TaskListAdapter adapter = new TaskListAdapter(this, unitList, map);
        activity_task_lv.setAdapter(adapter);
        for (int i = 0; i < unitList.size(); i++) {
            // Only groups that have at least one task are expanded; units without tasks stay
            // collapsed.
            if (!map.isEmpty() && unitList.get(i) != null && map.get(unitList.get(i).getI()) != null) {
                activity_task_lv.expandGroup(i);
            }
        }

        adapter.notifyDataSetChanged();
        //子item点击事件
        activity_task_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
                // The group position indexes unitList and the child position indexes that unit's
                // task list, matching the order handed to TaskListAdapter.
                if (!map.isEmpty() && map.get(unitList.get(groupPosition).getI()) != null) {

                    final Task task = map.get(unitList.get(groupPosition).getI()).get(childPosition);

                    // Marks an unmarked task on the server without waiting; the response is
                    // ignored and the local flag is not changed. The next resume reloads it.
                    if (!task.isMarked()) {
                        ENet.post(Constants.URL("/v2/taskspublish") + "/" + task.getId() + "/marked", TaskListActivity.this, new JSONObject(), new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                            }
                        });

                    }
                    // The mark request above has already been sent even when the network check
                    // fails and no detail screen opens.
                    if (NetworkUtils.isNetworkAvailable(TaskListActivity.this)) {

                        Intent intent = new Intent(TaskListActivity.this, TaskDetailDisplayActivity.class);
                        intent.putExtra("fromPager","TaskListActivity");
                        intent.putExtra("tid", task.gettId());
                        intent.putExtra("pid", task.getId());
                        intent.putExtra("description", task.getDescription());
                        intent.putExtra("subject", subject);
                        startActivity(intent);
                    } else {
                        MyToastUtil.showToast(getString(R.string.no_net));
                    }

                    // Returning true consumes the click; false lets the list treat a click in a
                    // group without tasks as unhandled.
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * 右侧文字监听事件，监听点击事件
     * and实现跳转至历史页面
     */
    @Override
    public void onRightTextClick() {
        super.onRightTextClick();
        // Passes the subject on so the history screen shows the same subject.
        Intent intent = new Intent(this,HistotyTaskListActivity.class);
        intent.putExtra("subject",subject);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests started with this activity passed to ENet before the activity goes
        // away.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
