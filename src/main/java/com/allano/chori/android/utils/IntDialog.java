/*
 * A two-button confirm dialog with an optional title, shared through a single static instance.
 * getInstance builds it on the current top activity, and dismiss clears the shared reference so
 * the next call builds a fresh one. Text, labels and listeners are stored in fields by the setters
 * and only applied in onCreate, because the views exist only after setContentView. Values set
 * after the first show therefore do not reach the views. The buttons never dismiss the dialog
 * themselves; the registered listeners must do that.
 */
package com.allano.chori.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allano.chori.android.R;
import com.blankj.utilcode.util.ActivityUtils;

/**
 * 自定义dialog
 *
 */
public class IntDialog extends Dialog {
    /**
     * The shared instance returned by getInstance. dismiss resets it to null.
     */
    private static IntDialog mintDialog;
    /**
     * Kept so getInstance can check whether the owning activity is still alive.
     */
    private Context mContext;//上下文环境

    private LinearLayout custom_dialog_title_ll;

    private Button yes;//确定按钮

    private Button no;//取消按钮

    private TextView titleTv;//消息标题文本

    private TextView messageTv;//消息提示文本


    private String titleStr;//从外界设置的title文本
    private String messageStr;//从外界设置的消息文本
    /**
     * Stored so that a gravity set before creation can be applied when initView runs.
     */
    private int messageGravity = Gravity.CENTER;//从外界设置的消息位置
    //确定文本和取消文本的显示内容
    private String yesStr, noStr;

    private View custom_dialog_title_v;//分割线

    private onNoOnclickListener noOnclickListener;//取消按钮被点击了的监听器
    private onYesOnclickListener yesOnclickListener;//确定按钮被点击了的监听器


    /**
     * 设置取消按钮的显示内容和监听
     */
    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    @Override
    public void dismiss() {
        // Clearing the static reference makes the next getInstance build a new dialog. Dismissing
        // any IntDialog, even one built directly with new, clears the shared one.
        super.dismiss();
        if(mintDialog!=null){
            mintDialog = null;
        }
    }

    /**
     * 设置确定按钮的显示内容和监听
     */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public IntDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData and initEvent, because both use the views it looks up.
        setContentView(R.layout.layout_dialog);
        //点击外部区域不会dismiss
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化界面的确定和取消监听器
     */
    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set does nothing, and the dialog stays open.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        //设置取消按钮被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initData() {
        //如果用户自定了title和message
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        //如果设置按钮的文字
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }

    }

    /**
     * The dialog is bound to the activity that is on top at the time of the first call; once that
     * activity is finishing or gone, a new dialog is built on the activity then on top.
     */
    public static IntDialog getInstance() {
        if (mintDialog == null || !ActivityUtils.isActivityAlive(mintDialog.mContext)) {
            synchronized (IntDialog.class) {
                // Checked again inside the lock so that two threads arriving together do not both
                // build a dialog.
                if (mintDialog == null || !ActivityUtils.isActivityAlive(mintDialog.mContext)) {
                    mintDialog = new IntDialog(ActivityUtils.getTopActivity());
                    return mintDialog;
                }
            }
        }
        return mintDialog;
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        custom_dialog_title_ll = findViewById(R.id.custom_dialog_title_ll);
        custom_dialog_title_v = findViewById(R.id.custom_dialog_title_v);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        setMessageGravity(messageGravity);
        // The title is hidden by default. Showing it needs setTitleVisible(true) after the dialog
        // has been created.
        setTitleVisible(false);
    }

    /**
     * Returns null until onCreate has run.
     */
    public Button getNo() {
        return no;
    }

    /**
     * 从外界Activity为Dialog设置标题
     */
    public void setTitle(String title) {
        // Read only in initData, so this must be called before the first show.
        this.titleStr = title;
    }

    /**
     * Valid only after onCreate, because the views it changes are null before that.
     */
    public void setTitleVisible(boolean isvisible) {
        if (isvisible) {
            custom_dialog_title_ll.setVisibility(View.VISIBLE);
            custom_dialog_title_v.setVisibility(View.VISIBLE);
        } else {
            custom_dialog_title_ll.setVisibility(View.GONE);
            custom_dialog_title_v.setVisibility(View.GONE);
        }
    }


    /**
     * 从外界Activity为Dialog设置dialog的message
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }


    /**
     * 为message设置位置 Gravity.CENTER
     */
    public void setMessageGravity(int gravity) {
        messageGravity = gravity;

        // Before creation the value is only stored. initView applies it later.
        if (messageTv != null) {
            messageTv.setGravity(gravity);
        }
    }

    /**
     * 设置确定按钮和取消被点击的接口
     */
    public interface onYesOnclickListener {
        public void onYesClick();
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }
}
