/*
 * Shows a non-cancelable progress dialog over the hosting activity, created on the first
 * showProgress and reused afterwards. It does nothing when the fragment is detached or the
 * activity is finishing, and dismissProgress only acts on a dialog that is showing.
 */
package com.allano.chori.android;

import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: a progress mask over the hosting activity.
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog progressDialog;

    public void showProgress() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
