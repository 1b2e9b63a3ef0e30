/*
 * Stand-in for OkGo's request builder (see com.lzy.okgo.OkGo): query/form/multipart params, headers,
 * a JSON body and a tag, executed on okhttp with OkGo's client, common headers and retry count.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<File>> files = new LinkedHashMap<>();
    protected final HttpHeaders headers = new HttpHeaders();
    protected String json;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    /** The HTTP method; GET sends the params as the query, the others in the body. */
    protected abstract String method();

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * Without isReplace, this stub appends a further value under a repeated key. OkGo's params
     * replaces the earlier value by default and appends only when isReplace is false.
     */
    public R params(String key, String value, boolean... isReplace) {
        List<String> values = params.get(key);
        if (values == null || (isReplace.length > 0 && isReplace[0])) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(Map<String, String> map, boolean... isReplace) {
        for (Map.Entry<String, String> e : map.entrySet()) params(e.getKey(), e.getValue(), isReplace);
        return (R) this;
    }

    public R params(String key, File file) {
        List<File> list = files.get(key);
        if (list == null) {
            list = new ArrayList<>();
            files.put(key, list);
        }
        list.add(file);
        return (R) this;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R upJson(org.json.JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    protected RequestBody body() {
        if (json != null) return RequestBody.create(json, MediaType.parse("application/json;charset=utf-8"));
        if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String v : e.getValue()) multipart.addFormDataPart(e.getKey(), v);
            }
            for (Map.Entry<String, List<File>> e : files.entrySet()) {
                for (File f : e.getValue()) {
                    // Every file part is sent here as application/octet-stream, whereas OkGo
                    // guesses each part's content type from the file name.
                    multipart.addFormDataPart(e.getKey(), f.getName(),
                            RequestBody.create(f, MediaType.parse("application/octet-stream")));
                }
            }
            return multipart.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) form.add(e.getKey(), v);
        }
        return form.build();
    }

    public okhttp3.Request generateRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        boolean isGet = "GET".equals(method());
        if (isGet) {
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String v : e.getValue()) urlBuilder.addQueryParameter(e.getKey(), v);
            }
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag);
        HttpHeaders all = new HttpHeaders();
        all.put(OkGo.getInstance().getCommonHeaders());
        all.put(headers);
        for (Map.Entry<String, String> e : all.headersMap.entrySet()) builder.header(e.getKey(), e.getValue());
        builder.method(method(), isGet ? null : body());
        return builder.build();
    }

    /** Runs the request; the callback hears on the main thread, and not at all once cancelled. */
    public void execute(final StringCallback callback) {
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
        call.enqueue(new RetryingCallback(call, callback, OkGo.getInstance().getRetryCount()));
    }

    private static final class RetryingCallback implements Callback {
        private final StringCallback callback;
        private int retriesLeft;
        private Call current;

        RetryingCallback(Call call, StringCallback callback, int retries) {
            this.current = call;
            this.callback = callback;
            this.retriesLeft = retries;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (call.isCanceled()) return;
            if (retriesLeft-- > 0) {
                current = call.clone();
                current.enqueue(this);
                return;
            }
            deliver(new Response<String>(-1, null, e));
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {
            String body = response.body() == null ? null : response.body().string();
            int code = response.code();
            response.close();
            if (call.isCanceled()) return;
            deliver(response.isSuccessful() ? new Response<>(code, body, null)
                    : new Response<>(code, body, new IOException("HTTP " + code)));
        }

        private void deliver(final Response<String> result) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (current.isCanceled()) return;
                    if (result.isSuccessful()) callback.onSuccess(result);
                    else callback.onError(result);
                    callback.onFinish();
                }
            });
        }
    }
}
