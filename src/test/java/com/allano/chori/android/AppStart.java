/*
 * Drives the app through its start-up flows under Robolectric on a 360x640dp xhdpi screen. start
 * walks the first-run path from launcher to guide, login and the main screen, clicks each home
 * row, then launches again. follow takes the intent the previous activity started, builds that
 * activity, lets it run briefly and shows it. show idles the main looper, draws the decor view
 * into a PNG numbered by a running counter, and prints a text dump built by describe.
 */
package com.allano.chori.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.allano.chori.android.activity.LauncherActivity;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The README's start command: runs the app from its launcher, as a first-time user (guide, login,
 * tab shell and the screens its home rows open) and as a returning user (H5 shell), against the
 * stand-in server; saves each screen
 * as target/screens/*.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Shared by every show call; it numbers the PNG files in the order the screens were shown.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // Calling StandIn.server() first starts the server and sets the app's server address
        // before anything reads Constants.
        System.out.println("stand-in server at " + StandIn.server().baseUrl());
        // With preferences empty there is no stored consent, so the launcher takes the
        // first-launch path to the guide.
        SPUtils.getInstance().clear();
        Activity guide = follow(Robolectric.setupActivity(LauncherActivity.class));
        ((BGABanner) guide.findViewById(R.id.banner_guide_background)).getViewPager().setCurrentItem(1, false);
        show(guide);
        guide.findViewById(R.id.btn_guide_enter).performClick();
        Activity login = follow(guide);
        ((EditText) login.findViewById(R.id.login_name_et)).setText("20230101");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.login_privacy_cb)).setChecked(true);
        show(login);
        login.findViewById(R.id.login_btn).performClick();
        // Login answers asynchronously, and the activity finishes only after a successful answer,
        // so following before that would find nothing started.
        StandIn.waitFor(login::isFinishing);
        Activity main = follow(login);
        ViewGroup rows = main.findViewById(R.id.home_rows_ll);
        // Child 0 is skipped; only children from index 1 on are clicked as rows.
        for (int i = 1; i < rows.getChildCount(); i++) {
            System.out.println("-- home row " + ((TextView) rows.getChildAt(i)).getText());
            rows.getChildAt(i).performClick();
            // peekNextStartedActivity leaves the intent in place, so follow can then take it with
            // getNextStartedActivity.
            StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            follow(main);
        }
        System.out.println("-- returning user");
        // The login above stored its state in preferences, so this launch takes the returning-user
        // path instead of the guide.
        follow(Robolectric.setupActivity(LauncherActivity.class));
    }

    /** Starts the activity the given one started, shows it and returns it. */
    private Activity follow(Activity from) throws Exception {
        // Takes and removes the next started intent, so consecutive follows see started activities
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the new screen half a second of real time while waitFor keeps idling the main
        // looper, so asynchronous loads can answer before the screenshot.
        long answered = System.currentTimeMillis() + 500;
        StandIn.waitFor(() -> System.currentTimeMillis() > answered);
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        // Runs pending main-looper tasks, so posted updates and layout are done before drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because createBitmap rejects zero sizes,
        // which a view has before it is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is pre-incremented, so the first file is target/screens/1-<Activity>.png.
        File file = new File("target/screens/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on first use; later calls find it already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        describe(root, text);
        System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + file + "\n" + text);
    }

    private static void describe(View view, StringBuilder out) {
        // Hidden views and their whole subtrees are left out of the dump.
        if (!view.isShown()) return;
        // A web view prints its URL, an edit text its hint and text, and any other text view
        // prints only when it has text; the checks go in this order because EditText is itself a
        // TextView.
        if (view instanceof WebView) {
            out.append("  [web page] ").append(((WebView) view).getUrl()).append('\n');
        } else if (view instanceof EditText) {
            out.append("  [field] ").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // A group is descended into after its own line, so the dump follows depth-first tree
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
