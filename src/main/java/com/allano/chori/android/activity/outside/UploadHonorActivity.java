/*
 * Runs a form for publishing an honor record: the user picks a subject, match type, range and
 * level, types a match name, picks the award date and attaches up to nine photos, then the form is
 * submitted. initView reads a JSON "settings" extra and uses it to decide which rows are shown and
 * which codes the pickers offer. The picker dialogs write the chosen codes into fields, and
 * listPhoto backs the photo grid. On release, uploadData checks those fields in a fixed order and
 * posts the photos to the asset endpoint. The "url" values in that reply are handed to upload,
 * which posts the form as JSON. uploadFailed is the shared error path for both requests.
 */
package com.allano.chori.android.activity.outside;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.mediapicker.MediaPickerActivity;
import com.allano.chori.android.model.BonusSettingsModel;
import com.allano.chori.android.utils.CodeUtils;
import com.allano.chori.android.utils.GlideOpitionUtils;
import com.allano.chori.android.utils.HttpUtils;
import com.allano.chori.android.utils.JumpPermissionManagementUtils;
import com.allano.chori.android.utils.ViewUtils;
import com.allano.chori.android.view.CustomDialog;
import com.allano.chori.android.view.MyGridView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in plain fields and not in the views. The pickers fill those fields, and
 * uploadData reads them only when the form is submitted.
 */
public class UploadHonorActivity extends BaseActivity {

    @BindView(R.id.activity_upload_honor_line1_tv)
    TextView activity_upload_honor_line1_tv;
    @BindView(R.id.activity_upload_honor_line2_et)
    EditText activity_upload_honor_line2_et;
    @BindView(R.id.activity_upload_honor_line3_tv)
    TextView activity_upload_honor_line3_tv;
    @BindView(R.id.activity_upload_honor_line4_rl)
    RelativeLayout activityUploadHonorLine4Rl;
    @BindView(R.id.activity_upload_honor_line4_tv)
    TextView activity_upload_honor_line4_tv;
    @BindView(R.id.activity_upload_honor_line5_tv)
    TextView activity_upload_honor_line5_tv;
    @BindView(R.id.activity_upload_honor_gv)
    MyGridView activity_upload_honor_gv;

    @BindView(R.id.activity_upload_honor_line6_tv)
    TextView activityUploadHonorLine6Tv;

    @BindView(R.id.upload_honor_match_type_rl)
    RelativeLayout uploadHonorMatchTypeRl;

    /**
     * Holds "mu" or "ar" for the first two subject items, or "" for any other item, which
     * uploadData rejects as empty.
     */
    private String subject;
    private String matchName;
    /**
     * Award date in epoch millis. Zero means no date was accepted yet and blocks the upload.
     */
    private long when;
    /**
     * Range, level and type hold codes taken from the settings lists. Zero means nothing was
     * picked, except where uploadData forces a fixed value for a hidden row.
     */
    private int matchRange;
    private int matchLevel;
    private int matchType;

    /**
     * Set to null in initView when the settings type is 0 or 1. uploadData reads null as "send
     * type 1".
     */
    private List<Integer> typeList = new ArrayList<>();
    private List<Integer> levelList = new ArrayList<>();
    /**
     * Replaced by the s_lv list from settings. If settings give none, the range dialog has no
     * items, matchRange stays 0 and the upload cannot pass validation.
     */
    private List<Integer> rangelList = new ArrayList<>();

    private List<String> typeNameList = new ArrayList<>();
    private List<String> levelNameList = new ArrayList<>();
    private List<String> rangelNameList = new ArrayList<>();
    /**
     * Request code given to requestPermissions for the storage permission.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_PHOTO = 101;

    /**
     * Photo file paths for the grid, plus a trailing "add" entry that shows the add tile whenever
     * there are fewer than nine entries. The "add" entry must be removed before counting or
     * uploading paths.
     */
    private List<String> listPhoto = new ArrayList<>();
    /**
     * Kept in a field so the anonymous yes and no listeners can dismiss the same dialog.
     */
    private CustomDialog dialog;
    private int pointType;

    @Override
    public void initBindView(Bundle savedInstanceState) {
        initTitle();
    }

    private void initTitle() {
        initView();
    }

    private void initView() {
        setTitle(getResources().getString(R.string.upload_honor));
        setRightText(getResources().getString(R.string.release));
        // The settings extra is parsed with fastjson, and only its extra-setting part is used
        // below.
        String settings = getIntent().getStringExtra("settings");
        BonusSettingsModel bonusSettingsModel = JSON.parseObject(settings, BonusSettingsModel.class);
        BonusSettingsModel.ExtraSettingBean data1 = bonusSettingsModel.getExtraSetting();
        getIntent().getStringExtra("data");
        // Settings types 0 and 1 hide the type row. Any other type offers the fixed codes 2 and 3,
        // with names from CodeUtils.bonusTypeList.
        if (data1.getType() == 0 || data1.getType() == 1) {
            typeList = null;
            uploadHonorMatchTypeRl.setVisibility(View.GONE);
        } else {
            typeList.add(2);
            typeList.add(3);
            typeNameList = CodeUtils.bonusTypeList(typeList);
        }

        if (data1.getS_lv() != null && data1.getS_lv().size() > 0) {
            rangelList = data1.getS_lv();
            rangelNameList = CodeUtils.bonusSLvList(rangelList);
        }
        if (data1.getP_lv() != null && data1.getP_lv().size() > 0) {
            // A level list that contains code 1, and a level list that is missing or empty, both
            // hide the level row. uploadData then sends level 1 for it.
            if (data1.getP_lv().contains(1)) {
                activityUploadHonorLine4Rl.setVisibility(View.GONE);
            } else {
                levelList = data1.getP_lv();
                levelNameList = CodeUtils.bonusPLvList(levelList);
            }
        } else {
            activityUploadHonorLine4Rl.setVisibility(View.GONE);
        }

        // Limits the match name to 15 characters. Input that is exactly a lone space or line break
        // is dropped, and returning null accepts the input unchanged.
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (" ".equals(source) || "\n".equals(source)) {
                    return "";
                } else {
                    // The length is counted over the whole current text, not just the replaced
                    // span. For example, with 12 characters already present and a 5-character
                    // paste, the total is 17, which is over 15, so only the first 3 pasted
                    // characters are kept.
                    int kProcessedSourceLength = dest.toString().length() + source.toString().length(); //缓存即将输入后的字符长度
                    final int kLimitLength = 15;                                                                                 //设置可输入的长度
                    if (kProcessedSourceLength > kLimitLength) {
                        return source.toString().substring(0, kLimitLength - dest.length());
                    }
                    return null;
                }
            }
        };
        activity_upload_honor_line2_et.setFilters(new InputFilter[]{filter});
        // Builds the grid for the first time, with only the "add" tile because listPhoto starts
        // empty.
        renderGridView();
    }


    @Override
    public void onRightTextClick() {
        super.onRightTextClick();
        // The release button in the title bar is the only trigger for submitting.
        uploadData();
    }

    /**
     * 上传数据
     */
    private void uploadData() {
        // Checks run in this order: subject, name, type, range, level, date, photos. The first one
        // that fails shows a prompt and stops the submit before any request is sent.
        if (StringUtils.isEmpty(subject)) {
            showToast(getString(R.string.please_select) + getString(R.string.subject));
            return;
        }
        // The name is read from the EditText only at submit time, so it reflects the final
        // filtered text.
        matchName = activity_upload_honor_line2_et.getText().toString();
        if (StringUtils.isEmpty(matchName)) {
            showToast(getString(R.string.please_enter) + getString(R.string.match_name));
            return;
        }

        // A null typeList means the type row was hidden in setup, so type 1 is sent. Otherwise a
        // visible row with nothing chosen blocks the submit.
        if (typeList == null) {
            matchType = 1;
        } else if (matchType == 0 && uploadHonorMatchTypeRl.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.please_enter) + getString(R.string.bonus_type));
            return;
        }

        if (matchRange == 0) {
            showToast(getString(R.string.please_select) + getString(R.string.match_range));
            return;
        }

        if (matchLevel == 0 && activityUploadHonorLine4Rl.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.please_select) + getString(R.string.match_level));
            return;
        }

        // A hidden level row has no picker, so level 1 is written here after the check above is
        // skipped.
        if (activityUploadHonorLine4Rl.getVisibility() == View.GONE) {
            matchLevel = 1;
        }
        if (when == 0) {
            showToast(getString(R.string.please_select) + getString(R.string.get_honor_time));
            return;
        }
        // Drops the "add" entry so only real paths are counted and uploaded. When no photos are
        // left, the entry is put back so the grid keeps its add tile.
        listPhoto.remove("add");
        if (listPhoto.size() < 1) {
            showToast(getString(R.string.please_select) + getString(R.string.photo));
            listPhoto.add("add");
            return;
        }

        // Photos go out as one multipart request with type 1. The first file is sent under "data"
        // and the rest under "data" plus their index; for example, three photos give data, data1
        // and data2.
        PostRequest<String> params = OkGo.<String>post(Constants.URL("/v1/assets"))
                .params("type", 1);
        for (int i = 0; i < listPhoto.size(); i++) {
            if (i == 0) {
                params.params("data", FileUtils.getFileByPath(listPhoto.get(i)));
            } else {
                params.params("data" + i, FileUtils.getFileByPath(listPhoto.get(i)));
            }
        }
        // This progress stays up across both requests and is dismissed in upload()'s callbacks, or
        // when the asset upload fails.
        showProgress(getString(R.string.wait_for_upload));
        params.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Every top-level reply key that starts with "url" adds its string value to
                    // the certificate array. With no such key, an empty array is still passed on.
                    JSONObject jsonObject = new JSONObject(response.body());
                    Iterator<String> keys = jsonObject.keys();
                    List<String> urls = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (key.startsWith("url")) {
                            urls.add(jsonObject.getString(key));
                            jsonArray.put(jsonObject.getString(key));
                        }
                    }
                    upload(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON goes down the same failure path as a network
                    // error.
                    onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                uploadFailed();
            }
        });
    }

    /** Ends the wait, says the upload failed and puts the add tile back for another try. */
    private void uploadFailed() {
        // The progress check lets this run from either request's callback without dismissing
        // twice.
        if (isProgressShowing()) {
            dismissProgress();
        }
        showToast(getString(R.string.upload_fail));
        // uploadData removed the "add" entry before sending, so re-rendering the grid puts it back
        // and the user can edit the photos and retry.
        renderGridView();
    }

    /**
     * Builds the JSON body from the student and class values in HttpUtils, the form fields, the
     * asset URLs and the stored "pointType" preference, then posts it.
     */
    private void upload(JSONArray certificate) {
        int grade = HttpUtils.getGrade();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sId", HttpUtils.getId());
            jsonObject.put("aId", HttpUtils.getAId());
            jsonObject.put("grade", grade);
            jsonObject.put("klass", HttpUtils.getKlass());
            jsonObject.put("title", matchName);
            jsonObject.put("subject", subject);
            jsonObject.put("type", matchType);
            jsonObject.put("s_lv", matchRange);
            jsonObject.put("p_lv", matchLevel);
            jsonObject.put("getTime", when);
            jsonObject.put("certificate", certificate);
            jsonObject.put("pointType", SPUtils.getInstance().getInt("pointType"));
        } catch (JSONException e) {
            // A failure while building the body is only printed, and the request is still posted
            // with whatever fields were set.
            e.printStackTrace();
        }
        // The activity is passed to ENet.post here, and the same object is passed to
        // ENet.cancelRequest in onDestroy.
        ENet.post(Constants.URL("/v2/extra/students/certificate"), this, jsonObject, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                uploadFailed();
            }
            @Override
            public void onSuccess(Response<String> response) {
                // Only HTTP 200 counts as success and closes the screen. Any other code goes to
                // uploadFailed, which also restores the add tile.
                if (response.code() == 200) {
                    showToast(getString(R.string.upload_success));
                    UploadHonorActivity.this.finish();
                } else {
                    uploadFailed();
                }
                // On the success path the progress is still showing and is dismissed here. After
                // uploadFailed it is already gone, so the check skips it.
                if (isProgressShowing()) {
                    dismissProgress();
                }
            }
        });
    }

    /**
     * choose when have this match
     */
    @OnClick(R.id.activity_upload_honor_line5_tv)
    public void selectDate() {
        Calendar now = Calendar.getInstance();
        // The picker opens on today's date.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added. The label is built from the year,
                // month and day resource suffixes, and the same suffixes form the pattern that
                // parses it back to local-midnight millis.
                String date = String.valueOf(year) + getString(R.string.year) + String.valueOf(monthOfYear + 1) + getString(R.string.month) + dayOfMonth + getString(R.string.day);
                long picked = TimeUtils.string2Millis(date, new SimpleDateFormat("yyyy" + getString(R.string.year) + "MM" + getString(R.string.month) + "dd" + getString(R.string.day)));
                // A date later than now gets a warning and is neither shown nor kept.
                if (picked > new Date().getTime()) {
                    showToast(getString(R.string.select_time_not_later_then_this_time));
                } else {
                    when = picked;
                    activity_upload_honor_line5_tv.setText(date);
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.main_color));
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * choose which subject this match belongs to
     */
    @OnClick(R.id.activity_upload_honor_line1_tv)
    public void selectSubject() {
        // The subject items come from a fixed string array, and only their index decides the code
        // that is sent.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select) + getString(R.string.subject))
                .titleColor(ContextCompat.getColor(this, R.color.main_color))
                .items(R.array.album_subject)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The label shows the chosen text even when the index maps to "", so a
                        // subject can look picked while the submit still asks for one.
                        activity_upload_honor_line1_tv.setText(text);
                        if (0 == which) {
                            subject = "mu";
                        } else if (1 == which) {
                            subject = "ar";
                        } else {
                            subject = "";
                        }
                        return true;
                    }
                })
                .positiveColor(ContextCompat.getColor(UploadHonorActivity.this, R.color.main_color))
                .positiveText(getString(R.string.confirm))
                .show().setSelectedIndex(0);
    }


    @OnClick(R.id.activity_upload_honor_line3_tv)
    public void selectRange() {
        // Item order matches rangelList, so an index maps straight to the code stored in
        // matchRange. The label comes from CodeUtils.bonusSLv.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select) + getString(R.string.match_range))
                .titleColor(ContextCompat.getColor(this, R.color.main_color))
                .items(rangelNameList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        activity_upload_honor_line3_tv.setText(CodeUtils.bonusSLv(rangelList.get(which)));
                        matchRange = rangelList.get(which);
                        return true;
                    }
                })
                .positiveColor(ContextCompat.getColor(UploadHonorActivity.this, R.color.main_color))
                .positiveText(getString(R.string.confirm))
                .show().setSelectedIndex(0);
    }


    @OnClick(R.id.activity_upload_honor_line4_tv)
    public void selectLevel() {
        // Same index-to-code mapping as selectRange, over levelList, with the label from
        // CodeUtils.bonusPLv.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select) + getString(R.string.match_level))
                .titleColor(ContextCompat.getColor(this, R.color.main_color))
                .items(levelNameList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        activity_upload_honor_line4_tv.setText(CodeUtils.bonusPLv(levelList.get(which)));
                        matchLevel = levelList.get(which);
                        return true;
                    }
                })
                .positiveColor(ContextCompat.getColor(UploadHonorActivity.this, R.color.main_color))
                .positiveText(getString(R.string.confirm))
                .show().setSelectedIndex(0);
    }

    /**
     * Surplus is how many more photos the picker may return. Without storage permission, the
     * permission is requested once. After that, a dialog points the user to the settings page
     * instead.
     */
    private void lanuchImagePicker(int Surplus) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //如果没有存储的权限，则动态请求
            //第一次直接请求，之后弹框引导去设置页面
            if (!SPUtils.getInstance().getBoolean("albumpermission", false)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_PHOTO);
                // Records that the system prompt was already shown, so later taps open the
                // settings dialog instead.
                SPUtils.getInstance().put("albumpermission", true);//更改登记，表示已经请求过一次
            } else {
                dialog = new CustomDialog(this);
                dialog.setMessage(getString(R.string.open_permission) + getString(R.string.read_and_write_permission) + getString(R.string.to_use_function_normal));
                dialog.setTitle(getString(R.string.permission_application));
                dialog.setYesOnclickListener(getString(R.string.to_set), new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        JumpPermissionManagementUtils.GoToSetting(UploadHonorActivity.this);
                        dialog.dismiss();
                    }
                });
                dialog.setNoOnclickListener(getString(R.string.cancel), new CustomDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else {
            // The picker is started with request code 204. onActivityResult checks the result code
            // against 204, so the picker is expected to finish with that code.
            Intent intent = new Intent(this, MediaPickerActivity.class);
            intent.putExtra("mediaType", "photo");//默认：选择图片
            intent.putExtra("from", "CreateAlbumActivity");
            intent.putExtra("surplus", Surplus);
            startActivityForResult(intent, 204);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, and data must carry a "photoPath" list when it matches.
        if (resultCode == 204) {
            ArrayList<String> list = data.getStringArrayListExtra("photoPath");
            // New paths are added after the existing ones with the old "add" entry removed, and
            // renderGridView appends a new one if fewer than nine remain.
            listPhoto.remove("add");
            listPhoto.addAll(list);
            renderGridView();
        }
    }

    private void renderGridView() {
        // Recreates the list if it is null, then appends "add" when below nine entries. Callers
        // must remove any existing "add" first so it is not duplicated.
        if (listPhoto == null || listPhoto.size() < 0) {
            listPhoto = new ArrayList<>();
        }
        if (listPhoto.size() < 9) {
            listPhoto.add("add");
        }
        // A new adapter is set on each call, and the delete listener below updates the list in
        // place.
        CommonAdapter<String> stringCommonAdapter = new CommonAdapter<String>(this, R.layout.item_create_album_gv, listPhoto) {
            @Override
            protected void convert(ViewHolder viewHolder, String s, final int postion) {
                ImageView iv = viewHolder.getView(R.id.item_create_album_iv);
                ImageView delete = viewHolder.getView(R.id.item_create_album_delete);
                RelativeLayout.LayoutParams layoutParams;
                // Tiles are 180dp tall on tablets and 90dp elsewhere, with 10dp margins on the top
                // and sides.
                if (ViewUtils.isPad()) {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(180));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(90));
                }

                layoutParams.setMargins(SizeUtils.dp2px(10), SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0);
                iv.setLayoutParams(layoutParams);
                if (StringUtils.equals("add", s)) {
                    delete.setVisibility(View.GONE);
                    Glide.with(UploadHonorActivity.this)
                            .load(R.drawable.add)
                            .apply(GlideOpitionUtils.getWrongRectOptions(UploadHonorActivity.this).fitCenter())
                            .into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Slots left equal 9 minus the paths held, and listPhoto.size() counts
                            // this "add" entry too, hence the +1. For example, three photos plus
                            // "add" give size 4, so 9 - 4 + 1 = 6.
                            lanuchImagePicker(9 - listPhoto.size() + 1);
                        }
                    });
                } else {
                    delete.setVisibility(View.VISIBLE);
                    Glide.with(UploadHonorActivity.this)
                            .load(s)
                            .apply(GlideOpitionUtils.getCenterOptions())
                            .into(iv);
                }
                // The listener is also set on the add tile, but its delete icon is hidden there.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing by position and then removing and re-adding "add" keeps exactly
                        // one add tile at the end. For example, nine photos with no tile drop to
                        // eight, and "add" is appended.
                        listPhoto.remove(postion);
                        if (listPhoto != null && listPhoto.size() < 9) {
                            listPhoto.remove("add");
                            listPhoto.add("add");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        activity_upload_honor_gv.setAdapter(stringCommonAdapter);
        stringCommonAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.activity_upload_honor_line6_tv)
    public void onViewClicked() {
        // The type codes are only 2 or 3 here, because this row is hidden when typeList is null.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select) + getString(R.string.bonus_type))
                .titleColor(ContextCompat.getColor(this, R.color.main_color))
                .items(typeNameList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        activityUploadHonorLine6Tv.setText(CodeUtils.bonusType(typeList.get(which)));
                        matchType = typeList.get(which);
                        return true;
                    }
                })
                .positiveColor(ContextCompat.getColor(UploadHonorActivity.this, R.color.main_color))
                .positiveText(getString(R.string.confirm))
                .show().setSelectedIndex(0);
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests posted through ENet with this activity before the base class tears
        // the activity down.
        ENet.cancelRequest(this);
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upload_honor;
    }
}
