/*
 * Checks that the values HttpUtils reads back match the login answer and the schedule passed to
 * initSchedule. The user_sn and mu entries are read straight from SPUtils, and the Authorization
 * header straight from OkGo's common headers.
 */
package com.allano.chori.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allano.chori.android.StandIn;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void loginAnswerGivesUserValuesAndAuthorizationHeader() throws Exception {
        // StandIn.login() returns the login answer; its user object supplies the expected
        // Authorization value.
        JSONObject user = StandIn.login().getJSONObject("user");
        assertEquals("s1001", HttpUtils.getId());
        assertEquals("a01", HttpUtils.getAId());
        assertEquals(3, HttpUtils.getGrade());
        assertEquals(2, HttpUtils.getKlass());
        assertEquals("实验小学", HttpUtils.getSchoolName());
        assertEquals("20230101", SPUtils.getInstance().getString("user_sn"));
        assertTrue(HttpUtils.getAuthorization().startsWith("Bearer "));
        // The Authorization value from the login is installed as an OkGo common header, which
        // Request.generateRequest merges into every request it builds.
        assertEquals(user.getString("Authorization"), OkGo.getInstance().getCommonHeaders().get("Authorization"));
        assertEquals("tb-mu-3", SPUtils.getInstance().getString("mu"));
    }

    @Test
    public void termAndYearReadBackWhatInitScheduleStored() throws Exception {
        long now = System.currentTimeMillis();
        // entries that are not objects or lack a termDetail object are passed over
        HttpUtils.initSchedule("[5,{\"year\":2030},{\"year\":2031,\"termDetail\":{\"0\":7,\"1\":{\"termStart\":" + (now - 2000) + ",\"termEnd\":" + (now - 1000)
                + "},\"2\":{\"termStart\":" + (now - 999) + ",\"termEnd\":" + (now + 100000) + "}}}]");
        // Term 1 ended at now - 1000, and term 2 runs from now - 999 to now + 100000, so now falls
        // only in term 2 of 2031.
        assertEquals(2, HttpUtils.getTerm());
        assertEquals(2031, HttpUtils.getYear());
        // The stored current_start_time is term 1's start (now - 2000), not the start of term 2.
        assertEquals(now - 2000, SPUtils.getInstance().getLong("current_start_time"));
    }
}
