/*
 * Shows a blocking, indeterminate progress dialog. newInstance stores the caller's text under the
 * "title" argument key, and onCreateDialog reads it back as the dialog message.
 */
package brarora;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(final String title) {
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        // A non-cancelable fragment keeps back presses from dismissing it, and the dialog below
        // also ignores touches outside it.
        progressDialogFragment.setCancelable(false);
        final Bundle arguments = new Bundle();
        arguments.putString("title", title);
        progressDialogFragment.setArguments(arguments);
        return progressDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Reads the arguments bundle, so instances must be created through newInstance.
        final ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(this.getArguments().getString("title"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
