/*
 * Lists the student's past skill exams in pages of twenty fetched from the skill exam endpoint,
 * showing each exam's title, scene icon, time range, subject, grade and score. A page counter and
 * the shared data list drive paging: refresh and every onResume clear the list and reset the
 * counter to request offset zero, while load more advances the counter and appends the next page.
 * Each response, successful or not, ends the refresh and load-more indicators and attaches the
 * no-data image as the list's empty view.
 */
package com.allano.chori.android.activity.skillexam;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.model.skillexam.SkillExamInfoModel;
import com.allano.chori.android.utils.CodeUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.TimeFormatUtil;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillExamHistoryActivity extends BaseActivity {
    @BindView(R.id.activity_skill_exam_no_data_iv)
    ImageView activitySkillExamNoDataIv;
    @BindView(R.id.skill_exam_history_lv)
    ListView skillExamHistoryLv;
    @BindView(R.id.skill_exam_history_srl)
    SmartRefreshLayout skillExamHistorySrl;
    CommonAdapter<SkillExamInfoModel> commonAdapter;
    List<SkillExamInfoModel> data;
    /**
     * Index of the last requested page; the request offset is count times limit, so page 3 asks
     * for rows from offset 60.
     */
    private int count = 0;
    private int limit = 20;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_skill_exam_history;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setTitle(R.string.history_skill_exam);
        data = new ArrayList<>();
        commonAdapter = new CommonAdapter<SkillExamInfoModel>(this,
                R.layout.item_skill_exam_history,
                data) {
            @Override
            protected void convert(ViewHolder viewHolder, SkillExamInfoModel skillExamInfoModel,
                                   int position) {
                viewHolder.setText(R.id.item_skill_history_title_tv, skillExamInfoModel.getTitle());
                ImageView typeIv = viewHolder.getView(R.id.item_skill_history_type_iv);
                // Only the exact type "scene" gets the scene icon; any other value, including
                // null, falls back to noscene.
                if (StringUtils.equals(skillExamInfoModel.getType(), "scene")) {
                    typeIv.setImageDrawable(getResources().getDrawable(R.drawable.scene));
                } else {
                    typeIv.setImageDrawable(getResources().getDrawable(R.drawable.noscene));
                }
                // Both times are epoch milliseconds formatted with the same month-day-hour-minute
                // pattern and joined by a hyphen.
                viewHolder.setText(R.id.item_skill_history_time_tv, getString(R.string.time) + ":" + TimeUtils.millis2String(
                        skillExamInfoModel.getT0(), TimeFormatUtil.mdhmFormat) + "-" + TimeUtils.millis2String(
                        skillExamInfoModel.getT1(), TimeFormatUtil.mdhmFormat));
                viewHolder.setText(R.id.item_skill_history_subject_tv, getString(R.string
                        .subject_xml) + CodeUtils.subject(skillExamInfoModel.getSubject()));
                // Grades start at 1, so grade 1 reads the array's first entry; a grade of 0 or
                // above the array size throws ArrayIndexOutOfBoundsException.
                viewHolder.setText(R.id.item_skill_history_grade_tv,
                        getString(R.string.grade) + "\uff1a" + Constants.GRADES_ARRAY[skillExamInfoModel.getGrade() - 1]);
                TextView scoreTv = viewHolder.getView(R.id.item_skill_history_score_tv);
                String score =
                        (StringUtils.isEmpty(skillExamInfoModel.getScore()) ? "0.0"
                                : skillExamInfoModel.getScore()) + getString(R.string.point);
                // An empty or null score shows "- -" instead of a number.
                if (StringUtils.isEmpty(skillExamInfoModel.getScore())) {
                    scoreTv.setText("- -");
                } else {
                    Spannable spannable = new SpannableStringBuilder(score);
                    // The final character, which ends the point suffix, gets 13dp and everything
                    // before it 35dp; e.g. "92.5" plus a one-character suffix is five characters,
                    // with indices 0 to 3 large and 4 small.
                    spannable.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(35)), 0,
                            spannable.length() - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(13)),
                            spannable.length() - 1, spannable.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    scoreTv.setText(spannable);
                }
            }
        };
        // The header spacer is added before setAdapter, which older Android versions require for
        // ListView headers.
        skillExamHistoryLv.addHeaderView(LayoutInflater.from(this).inflate(R.layout.divide_list_margin_top, null));
        skillExamHistoryLv.setAdapter(commonAdapter);
        skillExamHistorySrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and notifying before the request keeps old rows off the screen while
                // the first page loads.
                data.clear();
                commonAdapter.notifyDataSetChanged();
                count = 0;
                initData(count * limit);
            }
        });

        skillExamHistorySrl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The counter moves ahead before the request; onError moves it back if the page
                // fails.
                count++;
                initData(count * limit);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to this screen, which loads the list afresh.
        data.clear();
        commonAdapter.notifyDataSetChanged();
        count = 0;
        initData(count * limit);
    }

    private void initData(int offset) {
        // Besides offset and limit, the query carries the ids, grade and klass from HttpUtils and
        // the fixed values type all, exam history and studentType student.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("sId", HttpUtils.getId());
        parameterMap.put("type", "all");
        parameterMap.put("offset", String.valueOf(offset));
        parameterMap.put("limit", String.valueOf(limit));
        parameterMap.put("grade", String.valueOf(HttpUtils.getGrade()));
        parameterMap.put("klass", String.valueOf(HttpUtils.getKlass()));
        parameterMap.put("exam", "history");
        parameterMap.put("aId", HttpUtils.getAId());
        parameterMap.put("studentType", "student");
        ENet.get(Constants.URL("/v2/skillExams"), this, parameterMap,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A non-200 code adds nothing but still falls through to end the
                        // indicators below.
                        if (response.code() == 200) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // a body that is not JSON yields no items
                            List<SkillExamInfoModel> list = jsonObject == null ? null
                                    : JSON.parseArray(jsonObject.optString("data"), SkillExamInfoModel.class);
                            // The null check keeps a missing or unparsed data array from reaching
                            // addAll.
                            if (list != null) {
                                data.addAll(list);
                            }
                        }
                        // The empty view is attached only once a response arrives, so the no-data
                        // image is not shown before the first load finishes.
                        skillExamHistoryLv.setEmptyView(activitySkillExamNoDataIv);
                        skillExamHistorySrl.finishLoadmore();
                        skillExamHistorySrl.finishRefresh();
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed page is asked for again by the next load more.
                        count = Math.max(0, offset / limit - 1);
                        skillExamHistoryLv.setEmptyView(activitySkillExamNoDataIv);
                        skillExamHistorySrl.finishLoadmore();
                        skillExamHistorySrl.finishRefresh();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Requests were started with this activity passed to ENet.get; the same activity is handed
        // to cancelRequest before the base teardown.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
