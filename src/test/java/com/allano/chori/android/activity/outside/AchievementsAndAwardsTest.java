/*
 * Checks the medal wall and the award upload form under Robolectric after StandIn.login(). The
 * wall test seeds the HOME_PAGE_ACHIEVEMENT preference, checks which new-medal markers show and
 * the level screen a tile opens, and after back checks that the server's achievement record has
 * newest cleared. The form tests build UploadHonorActivity from a settings JSON through form(),
 * accept the subject and range rows through choose(), and set the date through the picker fragment
 * in pickDate(). They then submit with onRightTextClick and compare the server's posted
 * certificates list from before and after.
 */
package com.allano.chori.android.activity.outside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allano.chori.android.R;
import com.allano.chori.android.StandIn;
import com.allano.chori.android.activity.minesecondpage.MineAchievementActivity;
import com.allano.chori.android.mediapicker.MediaPickerActivity;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AchievementsAndAwardsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.login();
    }

    @Test
    public void medalWallShowsTheNewMedalAndBackAcknowledgesIt() throws Exception {
        // One record with newest 1 and two medals: talent at level 2 with newest 1, and thumb at
        // level 1 with newest 0. Only the level-2 talent marker should show.
        SPUtils.getInstance().put("HOME_PAGE_ACHIEVEMENT",
                "[{\"newest\":1,\"achievements\":{\"talent\":{\"lvl\":2,\"num\":12,\"newest\":1},\"thumb\":{\"lvl\":1,\"num\":3,\"newest\":0}}}]");
        MineAchievementActivity wall = Robolectric.buildActivity(MineAchievementActivity.class).setup().get();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.iv_new_talent_level2).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.iv_new_thumb_level1).getVisibility());
        // The talent level-2 tile starts the level screen with currentLevel 2, and the default of
        // 0 in the check would expose a missing extra.
        wall.findViewById(R.id.iv_talent_level2).performClick();
        Intent level = shadowOf(wall).getNextStartedActivity();
        assertEquals(2, level.getIntExtra("currentLevel", 0));
        // Back finishes the wall, and once it has finished, the server's first student achievement
        // must have newest 0.
        wall.onBackPressed();
        StandIn.waitFor(wall::isFinishing);
        JsonObject achievement = StandIn.server().seed.getAsJsonObject("student").getAsJsonArray("achievement").get(0).getAsJsonObject();
        assertEquals(0, achievement.get("newest").getAsInt());
    }

    private UploadHonorActivity form() {
        // extraSetting gives type 1, s_lv options 1 to 5 and p_lv option 1. The certificate
        // submitted later carries 1 for both s_lv and p_lv.
        Intent intent = new Intent().putExtra("settings", "{\"extraSetting\":{\"type\":1,\"s_lv\":[1,2,3,4,5],\"p_lv\":[1]}}");
        return Robolectric.buildActivity(UploadHonorActivity.class, intent).setup().get();
    }

    /** The form with a subject, the match name 合唱比赛 and a range chosen. */
    private UploadHonorActivity namedForm() {
        UploadHonorActivity form = form();
        choose(form.findViewById(R.id.activity_upload_honor_line1_tv));
        ((EditText) form.findViewById(R.id.activity_upload_honor_line2_et)).setText("合唱比赛");
        choose(form.findViewById(R.id.activity_upload_honor_line3_tv));
        return form;
    }

    /**
     * Clicks a row, idles so that its MaterialDialog shows, then presses the latest dialog's
     * positive button, accepting whatever the dialog has preselected.
     */
    private void choose(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the date row, finds the picker by its Datepickerdialog fragment tag, selects the day
     * and fires the date listener by hand before dismissing. The listener is where the form
     * accepts or refuses the date.
     */
    private void pickDate(UploadHonorActivity form, Calendar day) {
        form.findViewById(R.id.activity_upload_honor_line5_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.notifyOnDateListener();
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void releaseStoresThePhotosAndACertificateMatchingTheForm() throws Exception {
        UploadHonorActivity form = namedForm();
        // A date three days ahead is refused with a toast and leaves the empty field empty, and a
        // date a week back is accepted.
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(form, future);
        assertEquals("获奖时间不能晚于今天", StandIn.toast());
        assertEquals("", ((TextView) form.findViewById(R.id.activity_upload_honor_line5_tv)).getText().toString());
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        pickDate(form, lastWeek);
        String shown = ((TextView) form.findViewById(R.id.activity_upload_honor_line5_tv)).getText().toString();
        assertFalse(shown.isEmpty());
        // a later future pick is refused and leaves the date that is shown
        pickDate(form, future);
        assertEquals(shown, ((TextView) form.findViewById(R.id.activity_upload_honor_line5_tv)).getText().toString());

        ArrayList<String> photos = new ArrayList<>();
        photos.add(File.createTempFile("award1", ".jpg").getPath());
        photos.add(File.createTempFile("award2", ".jpg").getPath());
        // Request and result code 204 return a photoPath list, here two empty temp photos.
        form.onActivityResult(204, 204, new Intent().putStringArrayListExtra("photoPath", photos));
        // Counting before submitting makes the check before + 1 hold whatever earlier tests
        // posted.
        int before = StandIn.server().posted("certificates").size();
        form.onRightTextClick();
        StandIn.waitFor(form::isFinishing);
        JsonArray certificates = StandIn.server().posted("certificates");
        assertEquals(before + 1, certificates.size());
        JsonObject certificate = certificates.get(certificates.size() - 1).getAsJsonObject();
        assertEquals("合唱比赛", certificate.get("title").getAsString());
        // mu is the subject the first choose() left selected.
        assertEquals("mu", certificate.get("subject").getAsString());
        assertEquals(1, certificate.get("s_lv").getAsInt());
        assertEquals(1, certificate.get("p_lv").getAsInt());
        assertEquals(2, certificate.getAsJsonArray("certificate").size());
        // The photos come back as URLs under /files/, not as local paths.
        assertTrue(certificate.getAsJsonArray("certificate").get(0).getAsString().contains("/files/"));
        // getTime holds the week-ago date, so it lies before now.
        assertTrue(certificate.get("getTime").getAsLong() < System.currentTimeMillis());
    }

    @Test
    public void aFailedPhotoUploadEndsTheWaitAndKeepsTheAddTile() throws Exception {
        UploadHonorActivity form = namedForm();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        pickDate(form, lastWeek);
        ArrayList<String> photos = new ArrayList<>();
        // A path in the cache dir that was never created, so uploading it cannot succeed.
        photos.add(new File(form.getCacheDir(), "gone.jpg").getPath());
        form.onActivityResult(204, 204, new Intent().putStringArrayListExtra("photoPath", photos));
        form.onRightTextClick();
        // Waits for the progress indicator to close. The failure toast must follow, and the form
        // stays open.
        StandIn.waitFor(() -> !form.isProgressShowing());
        assertEquals("上传失败", StandIn.toast());
        assertFalse(form.isFinishing());
        // the photo and the add tile
        assertEquals(2, ((android.widget.GridView) form.findViewById(R.id.activity_upload_honor_gv)).getAdapter().getCount());
    }

    @Test
    public void aMissingNameIsRefusedAndNothingSent() throws Exception {
        // Only the subject row is accepted. Submitting without a match name must toast, post
        // nothing and keep the form open.
        UploadHonorActivity form = form();
        choose(form.findViewById(R.id.activity_upload_honor_line1_tv));
        int before = StandIn.server().posted("certificates").size();
        form.onRightTextClick();
        assertEquals("请输入比赛名称", StandIn.toast());
        assertEquals(before, StandIn.server().posted("certificates").size());
        assertFalse(form.isFinishing());
    }
}
