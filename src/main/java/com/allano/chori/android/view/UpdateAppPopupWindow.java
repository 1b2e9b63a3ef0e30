/*
 * Shows a focusable sheet from popup_update_app with a version label and a notes text, and
 * forwards taps on its yes and no buttons to a single listener. Neither choice closes the sheet,
 * so dismissing it is left to the listener or the host.
 */
package com.allano.chori.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allano.chori.android.R;

import org.json.JSONException;

/**
 * Offers a newer app version: its version name, what is new, update or not now.
 */
public class UpdateAppPopupWindow extends PopupWindow {
    public interface UpdateAppListener {
        /**
         * May throw JSONException. The yes click catches and logs it, so a failed update leaves
         * the sheet as it was.
         */
        void onYes() throws JSONException;

        void onNo();
    }

    private final TextView codeTv;
    private final TextView contentTv;
    private UpdateAppListener listener;

    public UpdateAppPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_update_app, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        codeTv = view.findViewById(R.id.update_app_code_tv);
        contentTv = view.findViewById(R.id.update_app_content_tv);
        view.findViewById(R.id.update_app_yes_tv).setOnClickListener(v -> {
            try {
                if (listener != null) listener.onYes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Taps made before a listener is set are ignored, on both buttons.
        view.findViewById(R.id.update_app_no_tv).setOnClickListener(v -> {
            if (listener != null) listener.onNo();
        });
    }

    public void setCode(String code) {
        codeTv.setText(code);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setUpdateAppListener(UpdateAppListener listener) {
        this.listener = listener;
    }
}
