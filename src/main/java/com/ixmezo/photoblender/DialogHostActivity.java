/*
 * Gives subclass activities one shared progress dialog, kept as a fragment under a fixed tag in
 * the support fragment manager. showDialog adds a progress dialog with the given text only when no
 * fragment holds that tag. dismissDialog looks up the same tag and removes what it finds, so
 * repeated show calls never stack dialogs and a dismiss with nothing shown does nothing.
 */
package com.ixmezo.photoblender;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import brarora.CrashReporter;
import brarora.ProgressDialogFragment;

public abstract class DialogHostActivity extends AppCompatActivity {
    /**
     * Any exception from the lookup or the commit is printed and sent to the crash reporter
     * instead of being thrown, so a failed removal never reaches the caller.
     */
    protected void dismissDialog() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            Fragment dialogFragment = findDialogFragment();
            if (null != dialogFragment)
                fragmentTransaction.remove(dialogFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e,"Exception");
        }
    }

    private Fragment findDialogFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag("tagDialogFragment");
    }

    protected void showDialog(String loadingText) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment dialogFragment = findDialogFragment();
        if (null == dialogFragment) {
            ProgressDialogFragment.newInstance(loadingText).show(fragmentTransaction, "tagDialogFragment");
            // Added at once, so a second call before the commit would run finds it by its tag.
            fragmentManager.executePendingTransactions();
        }
    }
}
