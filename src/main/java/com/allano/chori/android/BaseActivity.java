/*
 * Lays out every screen in one frame: onCreate sets the shared base layout, inflates the
 * subclass's content layout into its content slot, wires the title-bar clicks to overridable
 * hooks, pads the root below the status bar, binds ButterKnife and then calls initBindView.
 * Subclasses supply getContentLayoutId and initBindView, and may override isStatusPadding and the
 * three click hooks. The title-bar views and the progress dialog are fields that are set or
 * created once and reused for the activity's life, and onDestroy dismisses the dialog.
 */
package com.allano.chori.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: a title bar (left icon, title, right icon, right text) above the
 * content layout, padding for the translucent status bar, a progress mask, and the ButterKnife
 * binding of the subclass before initBindView runs.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private View rootView;
    private View titleLayout;
    private ImageView leftIcon;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView rightText;
    private ProgressDialog progressDialog;

    protected abstract int getContentLayoutId();

    public abstract void initBindView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag lets the window draw under the status bar, which is why the
        // root gets top padding further down when isStatusPadding is true.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_base);
        rootView = findViewById(R.id.base_root);
        titleLayout = findViewById(R.id.base_title_layout);
        leftIcon = findViewById(R.id.base_left_icon);
        titleView = findViewById(R.id.base_title);
        rightIcon = findViewById(R.id.base_right_icon);
        rightText = findViewById(R.id.base_right_text);
        FrameLayout content = findViewById(R.id.base_content);
        // The content is inflated before ButterKnife.bind so that views declared in the subclass
        // layout can be found from the decor view.
        getLayoutInflater().inflate(getContentLayoutId(), content, true);
        leftIcon.setOnClickListener(v -> onLeftIconClick());
        rightIcon.setOnClickListener(v -> onRightIconClick());
        rightText.setOnClickListener(v -> onRightTextClick());
        if (isStatusPadding()) {
            addStatusPadding();
        }
        ButterKnife.bind(this);
        // initBindView runs last, so subclasses can use their bound views and the title-bar
        // setters there.
        initBindView(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window.
        dismissProgress();
        super.onDestroy();
    }

    /** Whether the content is kept below the status bar. */
    public boolean isStatusPadding() {
        return true;
    }

    public void addStatusPadding() {
        // setPadding replaces the padding rather than adding to it, so calling this twice still
        // gives one status-bar height.
        rootView.setPadding(0, getStatusBarHeight(this), 0, 0);
    }

    public void deleteStatusPadding() {
        rootView.setPadding(0, 0, 0, 0);
    }

    /** Height of the status bar in px. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, which gives a height of 0 and so no
        // padding.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public void setTitleLayoutVisible(int visibility) {
        titleLayout.setVisibility(visibility);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is only assigned in onCreate, so this must run after onCreate has found the
        // views.
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string and goes through setTitle(CharSequence), so the window title and the
        // bar's title view stay in step.
        setTitle(getText(titleId));
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        // Setting an icon also shows it; hideLeftIcon uses GONE, so the bar reflows without the
        // icon's space.
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    public void onLeftIconClick() {
        // By default the left icon closes the screen; subclasses override this to do something
        // else.
        finish();
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(View.GONE);
    }

    public void onRightIconClick() {
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        setRightText(getString(resId));
    }

    public void onRightTextClick() {
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(String message) {
        // A finishing activity gets no dialog, because its window is about to go away.
        if (isFinishing()) return;
        // One dialog is created lazily and reused; later calls only replace its message and show
        // it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The dialog is not cancelable, so back does not close it; only dismissProgress or
            // onDestroy does.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
