/*
 * Tests SigninActivity against the local web service, with the account picker answering from the
 * signin.account system properties. A complete sign-in must finish with RESULT_OK, leave the
 * Firebase user id set and register the display name on the server. A second test shows that two
 * showDialog calls are cleared by one dismissDialog. A third shows that a picker that gives back
 * no account produces an error dialog that cancels the activity.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brarora.ViewIds;

import static com.ixmezo.photoblender.SocialSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** SigninActivity: Google sign-in stand-in, Firebase credential, registration on the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialSigninTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void signInRegistersTheUserAndReturnsOk() throws Exception {
        // signIn only returns once the activity is finishing.
        SigninActivity screen = signIn("ann", "Ann");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ann", FirebaseUserHelper.getCurrentUserId());
        // The server has stored the name from the sign-in, which confirms registration.
        JSONObject info = api("GetUserInfo.php", "user", "ann").getJSONObject("jsonData");
        assertEquals("Ann", info.getString("displayName"));
    }

    @Test
    public void aProgressDialogShownTwiceCloses() {
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Two showDialog calls in a row, then one dismissDialog, must leave no fragment behind;
        // each idle lets the fragment transactions run.
        screen.showDialog("one");
        screen.showDialog("two");
        shadowOf(getMainLooper()).idle();
        screen.dismissDialog();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aCancelledPickerShowsTheErrorDialogAndClosing() throws Exception {
        // No signin.account properties are set in this test, so the picker comes back without an
        // account.
        SigninActivity screen = startSignIn();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(brarora.StringIds.signInErrorTitle),
                ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText().toString());
        // The right button of the error dialog closes the activity with RESULT_CANCELED, and
        // nobody is signed in.
        dialog.findViewById(ViewIds.dialogRightButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(FirebaseUserHelper.getCurrentUserId());
    }
}
