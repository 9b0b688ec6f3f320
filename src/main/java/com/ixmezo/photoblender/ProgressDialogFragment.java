/*
 * Shows a modal, indeterminate progress dialog whose message is the title given to newInstance,
 * which stores it in the fragment arguments so the dialog can be rebuilt with it. Neither the back
 * button nor an outside touch can dismiss it.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";

    public static ProgressDialogFragment newInstance(String title) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Fragment-level cancel is off; the dialog below repeats the setting for itself and for
        // outside touches.
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(KEY_TITLE));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
