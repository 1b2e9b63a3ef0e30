/*
 * Shows a paged list of skill exams of the current kind, fetched from /v2/skillExams. select sets
 * kind, recolours the two tabs and loads from offset 0. Pull-to-refresh reloads offset 0, and
 * load-more requests from the number of exams already held, in pages of LIMIT. A reply that
 * arrives after the kind has changed is dropped; every other reply, good or failed, ends in done,
 * which stops the indicators and redraws the list.
 */
package com.allano.chori.android.activity.skillexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.model.skillexam.SkillExamInfoModel;
import com.allano.chori.android.utils.CodeUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技能考核：the student's skill exams of one kind ("scene" or "long", by tab), pulled to refresh and
 * loaded a page at a time; an exam opens its upload form, the right text the history.
 */
public class SkillExamListActivity extends BaseActivity {
    /**
     * Page size, sent as limit. Load-more asks with offset exams.size(), so after two full pages
     * the next request is offset 20, limit 10.
     */
    private static final int LIMIT = 10;

    TextView activitySkillExamSceneTv;
    TextView activitySkillExamLongTv;
    ListView activitySkillExamDataLv;
    SmartRefreshLayout activitySkillExamRefreshSrl;
    ImageView activitySkillExamNoDataIv;

    private final List<SkillExamInfoModel> exams = new ArrayList<>();
    private CommonAdapter<SkillExamInfoModel> adapter;
    /**
     * The tab whose exams are shown. It is also sent as the type parameter and compared with each
     * reply to spot stale ones.
     */
    private String kind = "scene";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_skill_exam;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.skill_exam));
        hideRightIcon();
        setRightText(getString(R.string.history_skill_exam));
        adapter = new CommonAdapter<SkillExamInfoModel>(this, R.layout.item_skill_exam, exams) {
            @Override
            protected void convert(ViewHolder holder, SkillExamInfoModel exam, int position) {
                holder.setText(R.id.item_skill_exam_title_tv, exam.getTitle());
                holder.setText(R.id.item_skill_exam_subject_tv, CodeUtils.subject(exam.getSubject()));
            }
        };
        activitySkillExamDataLv.setAdapter(adapter);
        activitySkillExamDataLv.setOnItemClickListener((parent, view, position, id) -> {
            SkillExamInfoModel exam = exams.get(position);
            // Opens the upload form with the exam's id as eId and its title.
            startActivity(new Intent(this, UploadSkillActivity.class).putExtra("eId", exam.get_id())
                    .putExtra("title", exam.getTitle()));
        });
        activitySkillExamRefreshSrl.setOnRefreshListener(layout -> load(0));
        activitySkillExamRefreshSrl.setOnLoadmoreListener(layout -> load(exams.size()));
        select("scene");
    }

    public void onViewClicked(View view) {
        // Any view other than the long tab selects the scene tab.
        select(view.getId() == R.id.activity_skill_exam_long_tv ? "long" : "scene");
    }

    private void select(String type) {
        kind = type;
        activitySkillExamSceneTv.setTextColor(ContextCompat.getColor(this, "scene".equals(type) ? R.color.colorPrimary : R.color.h5_space_text_secondary));
        activitySkillExamLongTv.setTextColor(ContextCompat.getColor(this, "long".equals(type) ? R.color.colorPrimary : R.color.h5_space_text_secondary));
        // Switching tabs reloads from 0; the old rows stay visible until the reply clears them.
        load(0);
    }

    private void load(final int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("type", kind);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(LIMIT));
        params.put("aId", HttpUtils.getAId());
        params.put("grade", String.valueOf(HttpUtils.getGrade()));
        params.put("klass", String.valueOf(HttpUtils.getKlass()));
        params.put("studentType", "student");
        // Captures the kind at request time, so onSuccess can tell a reply for a tab the user has
        // since left.
        final String asked = kind;
        ENet.get(Constants.URL("/v2/skillExams"), this, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A stale reply returns without calling done, leaving the newer request to finish
                // the indicators.
                if (!asked.equals(kind)) return;
                // Clears only for a first page and only on success, so a failed or stale reload
                // keeps the old rows.
                if (offset == 0) exams.clear();
                try {
                    // A body that is not JSON skips the append but still reaches done, leaving an
                    // empty list if offset was 0.
                    List<SkillExamInfoModel> page = JSON.parseArray(new JSONObject(response.body()).optString("data"), SkillExamInfoModel.class);
                    if (page != null) exams.addAll(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                done();
            }

            @Override
            public void onError(Response<String> response) {
                done();
            }
        });
    }

    private void done() {
        // The empty view is attached only after the first reply, so the no-data image does not
        // show before anything has loaded.
        activitySkillExamDataLv.setEmptyView(activitySkillExamNoDataIv);
        activitySkillExamRefreshSrl.finishRefresh();
        activitySkillExamRefreshSrl.finishLoadmore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRightTextClick() {
        startActivity(new Intent(this, SkillExamHistoryActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity so no callback touches the views after
        // destroy.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
