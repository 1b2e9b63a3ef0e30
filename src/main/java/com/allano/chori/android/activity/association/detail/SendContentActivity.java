/*
 * Publishes a post made of the media paths and type from the starting intent plus the text typed
 * on screen. Tapping the right-hand send text posts at once when there are no files. Otherwise it
 * first uploads the files, collects the returned URLs into an assets array and then posts that
 * array with the text. A progress dialog spans both requests. Success closes the screen, while a
 * failed upload, an unreadable upload answer or a failed post all go through fail.
 */
package com.allano.chori.android.activity.association.detail;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.Constants;
import com.allano.chori.android.R;
import com.allano.chori.android.http.ENet;
import com.allano.chori.android.utils.HttpUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布：a post of the captured media (extras tId, type "image"/"video", assets) with a text; the files
 * are uploaded, then the post is sent to the association's posts.
 */
public class SendContentActivity extends BaseActivity {
    private ArrayList<String> assets;
    private String type;
    private EditText text;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_association_send;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        setTitle(getString(R.string.upload));
        hideRightIcon();
        setRightText(getString(R.string.send));
        type = getIntent().getStringExtra("type");
        assets = getIntent().getStringArrayListExtra("assets");
        text = findViewById(R.id.association_send_et);
        // Only the first asset is shown as the preview; with no assets the image view keeps its
        // layout default.
        if (assets != null && !assets.isEmpty()) {
            Glide.with(this).load(assets.get(0)).into((ImageView) findViewById(R.id.association_send_iv));
        }
    }

    @Override
    public void onRightTextClick() {
        List<File> files = new ArrayList<>();
        if (assets != null) {
            for (String path : assets) files.add(new File(path));
        }
        // A post needs at least one file or non-blank text; whitespace-only text with no files is
        // refused before any request.
        if (files.isEmpty() && text.getText().toString().trim().isEmpty()) {
            showToast(getString(R.string.content_not_empty));
            return;
        }
        showProgress();
        // Text-only posts skip the upload and send an empty assets array.
        if (files.isEmpty()) {
            post(new JSONArray());
            return;
        }
        // The upload kind is 3 for "video" and 1 for anything else, including a missing type.
        final int uploadType = "video".equals(type) ? 3 : 1;
        ENet.post(uploadType, null, files, this, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject answer = new JSONObject(response.body());
                    JSONArray uploaded = new JSONArray();
                    // Each top-level key of the upload answer that starts with "url" counts as one
                    // uploaded file. {"url1":"a","url2":"b"} gives two assets, in the JSONObject's
                    // key iteration order.
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (key.startsWith("url")) {
                            JSONObject asset = new JSONObject().put("url", answer.getString(key)).put("type", type);
                            // For videos, the answer's single cover value, when present, is
                            // attached to every asset.
                            if (uploadType == 3 && answer.has("cover")) asset.put("cover", answer.getString("cover"));
                            uploaded.put(asset);
                        }
                    }
                    post(uploaded);
                } catch (JSONException e) {
                    fail();
                }
            }

            @Override
            public void onError(Response<String> response) {
                fail();
            }
        });
    }

    private void post(JSONArray uploaded) {
        JSONObject body = new JSONObject();
        try {
            // tId comes from the starting intent; sId and aId come from the account stored in
            // HttpUtils.
            body.put("tId", getIntent().getStringExtra("tId")).put("sId", HttpUtils.getId()).put("aId", HttpUtils.getAId())
                    .put("info", text.getText().toString()).put("assets", uploaded);
        } catch (JSONException e) {
            return;
        }
        ENet.post(Constants.URL("/v2/association/posts"), this, body, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissProgress();
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                fail();
            }
        });
    }

    /**
     * Used by upload errors, unreadable upload answers and post errors. The screen stays open so
     * the user can tap send again.
     */
    private void fail() {
        dismissProgress();
        showToast(getString(R.string.upload_fail));
    }

    @Override
    protected void onDestroy() {
        // Requests were started with this activity passed to ENet, and the same object is passed
        // here to cancel them before the screen goes away.
        ENet.cancelRequest(this);
        super.onDestroy();
    }
}
