/*
 * Fetches the student's earlier submissions for one subject and lists them with the most recent
 * first. initBindView builds a CommonAdapter over the shared commits list, then sends a GET with
 * the student id and the "subject" extra. The success callback refills that same list in place and
 * notifies the adapter, so the adapter has to exist before the request is sent. onDestroy cancels
 * the requests that were tagged with this activity.
 */
package com.allano.chori.android.activity.task;

import android.os.Bundle;
import android.widget.ListView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HttpUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史任务：the work the student sent earlier for the subject (extra subject), newest first.
 */
public class HistotyTaskListActivity extends BaseActivity {
    /**
     * Held by the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<JSONObject> commits = new ArrayList<>();
    private CommonAdapter<JSONObject> adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_history_task;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.history_task));
        hideRightIcon();
        adapter = new CommonAdapter<JSONObject>(this, R.layout.item_history_task, commits) {
            @Override
            protected void convert(ViewHolder holder, JSONObject commit, int position) {
                String info = commit.optString("info");
                JSONArray assets = commit.optJSONArray("assets");
                // A commit with no text shows the asset count instead; with three assets, for
                // example, assets_count is formatted with 3. A missing "assets" array counts as 0.
                holder.setText(R.id.item_history_task_info_tv, info.isEmpty()
                        ? getString(R.string.assets_count, assets == null ? 0 : assets.length()) : info);
                // optLong gives 0 when createdAt is missing.
                holder.setText(R.id.item_history_task_time_tv, TimeUtils.millis2String(commit.optLong("createdAt")));
            }
        };
        ((ListView) findViewById(R.id.history_task_lv)).setAdapter(adapter);
        Map<String, String> params = new HashMap<>();
        params.put("sId", HttpUtils.getId());
        params.put("subject", getIntent().getStringExtra("subject"));
        ENet.get(Constants.URL("/v2/taskcommits"), this, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body without a "data" array throws JSONException, which is caught below,
                    // and the list keeps its old rows.
                    JSONArray data = new JSONObject(response.body()).getJSONArray("data");
                    commits.clear();
                    // Walks the array backwards so the server's last entry comes first: [a, b, c]
                    // is shown as c, b, a.
                    for (int i = data.length() - 1; i >= 0; i--) commits.add(data.getJSONObject(i));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests that used this activity as their tag, before the activity is
        // destroyed.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
