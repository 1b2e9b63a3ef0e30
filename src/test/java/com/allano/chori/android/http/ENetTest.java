/*
 * Robolectric tests for the ENet request helpers against the StandIn server: a GET with query
 * parameters, a POST with a JSON body, a multipart file upload, and cancelling by tag. Each
 * request reports into an Answer, which keeps whichever response arrives, success or error, and
 * lets the test block in await until one is set. setUp logs in before each test.
 */
package com.allano.chori.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allano.chori.android.Constants;
import com.allano.chori.android.StandIn;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ENetTest {

    @Before
    public void setUp() throws Exception {
        StandIn.login();
    }

    /**
     * Both callbacks store into one AtomicReference, so an error counts as an answer too and the
     * value set on the callback side is seen by the test thread.
     */
    private static class Answer extends StringCallback {
        final AtomicReference<Response<String>> response = new AtomicReference<>();

        @Override
        public void onSuccess(Response<String> r) {
            response.set(r);
        }

        @Override
        public void onError(Response<String> r) {
            response.set(r);
        }

        Response<String> await() throws Exception {
            // Polls through StandIn.waitFor until either callback has stored a response.
            StandIn.waitFor(() -> response.get() != null);
            return response.get();
        }
    }

    @Test
    public void getSendsParamsAsQuery() throws Exception {
        // The four parameters are expected to go out as the query string of the GET.
        Map<String, String> params = new HashMap<>();
        params.put("exam", "history");
        params.put("sId", "s1001");
        params.put("offset", "0");
        params.put("limit", "10");
        Answer answer = new Answer();
        ENet.get(Constants.URL("/v2/skillExams"), this, params, answer);
        Response<String> r = answer.await();
        assertEquals(200, r.code());
        JSONArray data = new JSONObject(r.body()).getJSONArray("data");
        // The first result must be e3, and every result must belong to s1001, which shows that the
        // sId filter reached the server.
        assertEquals("e3", data.getJSONObject(0).getString("_id"));
        for (int i = 0; i < data.length(); i++) assertEquals("s1001", data.getJSONObject(i).getString("sId"));
    }

    @Test
    public void postSendsJsonBody() throws Exception {
        Answer answer = new Answer();
        // The JSONObject is sent as the request body.
        ENet.post(Constants.URL("/v2/taskcommits"), this, new JSONObject().put("sId", "s1001").put("info", "作业"), answer);
        assertEquals(200, answer.await().code());
        // Reads back the last recorded commit; the non-ASCII info text must arrive unchanged.
        JsonObject kept = StandIn.server().posted("taskcommits").get(StandIn.server().posted("taskcommits").size() - 1).getAsJsonObject();
        assertEquals("作业", kept.get("info").getAsString());
    }

    @Test
    public void fileUploadAnswersUrlServingTheSameBytes() throws Exception {
        // The file is written into the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        byte[] bytes = "fake jpeg bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        Answer answer = new Answer();
        // This overload takes a list of files to upload; its answer body holds the url of the
        // stored file.
        ENet.post(1, "-1", Collections.singletonList(file), this, answer);
        Response<String> r = answer.await();
        assertEquals(200, r.code());
        String url = new JSONObject(r.body()).getString("url");
        // Fetches the returned url synchronously with the OkHttp client behind OkGo, and the body
        // must equal the uploaded bytes.
        okhttp3.Response served = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertArrayEquals(bytes, served.body().bytes());
    }

    @Test
    public void cancelledRequestNeverCallsBack() throws Exception {
        // A new object serves as a tag that no other request uses.
        Object tag = new Object();
        Answer cancelled = new Answer();
        ENet.get(Constants.URL("/v1/choir/version"), tag, cancelled);
        // The request is cancelled right after it is queued.
        ENet.cancelRequest(tag);
        Answer other = new Answer();
        // A second request under another tag acts as a marker: by the time it answers, the
        // cancelled one had the same time to answer.
        ENet.get(Constants.URL("/v1/choir/version"), this, other);
        other.await();
        // The extra 200 ms and the final waitFor give any late callback for the cancelled request
        // time to arrive before the null check.
        Thread.sleep(200);
        StandIn.waitFor(() -> true);
        assertNull(cancelled.response.get());
        assertTrue(other.response.get().isSuccessful());
    }
}
