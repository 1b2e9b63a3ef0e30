/*
 * Shows one level of a medal series, chosen entirely from intent extras. The series selects the
 * image table and the title. The clicked level selects the image and the level name. Comparing it
 * with the student's current level selects the earned or not-yet-earned text. Nothing is loaded
 * from storage or the network.
 */
package com.allano.chori.android.activity.minesecondpage;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.allano.chori.android.BaseActivity;
import com.allano.chori.android.R;

/**
 * One medal level: its image, and whether the student has reached it (extras type 0 talent / 1
 * thumb, clickLevel and currentLevel 1..5, num the medals earned so far).
 */
public class LevelIntroduceActivity extends BaseActivity {
    /**
     * Both tables hold five images, indexed by level minus one.
     */
    private static final int[] TALENT = {R.drawable.talent_1, R.drawable.talent_2, R.drawable.talent_3, R.drawable.talent_4, R.drawable.talent_5};
    private static final int[] THUMB = {R.drawable.thumb_1, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4, R.drawable.thumb_5};

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_level_introduce;
    }

    @Override
    public void initBindView(Bundle savedInstanceState) {
        // Any type other than 0 shows the second series.
        int type = getIntent().getIntExtra("type", 0);
        // Clamped to 1..5 so the table index stays within 0..4; a clickLevel of 7 shows level 5
        // and 0 shows level 1.
        int clickLevel = Math.max(1, Math.min(5, getIntent().getIntExtra("clickLevel", 1)));
        int currentLevel = getIntent().getIntExtra("currentLevel", 0);
        int num = getIntent().getIntExtra("num", 0);
        String kind = type == 0 ? "才艺之星" : "点赞之星";
        setTitle(kind);
        ((ImageView) findViewById(R.id.level_introduce_iv)).setImageResource((type == 0 ? TALENT : THUMB)[clickLevel - 1]);
        ((TextView) findViewById(R.id.level_introduce_name_tv)).setText(kind + " " + clickLevel + "级");
        ((TextView) findViewById(R.id.level_introduce_desc_tv)).setText(
                (clickLevel <= currentLevel ? "已获得此勋章" : "尚未获得此勋章，继续努力！") + "\n当前等级：" + currentLevel + "级，累计 " + num + " 个");
    }
}
