/*
 * Tests the home screen NewMainActivity by clicking its buttons and reading, through Robolectric
 * shadows, which activity, permission request or dialog followed. The gallery tests trace the
 * permission path: a granted permission opens GalleryActivity at once, a missing one triggers a
 * request, a due rationale shows the explanation first, and a second denial in a row switches the
 * explanation's button to the app's settings. Each test builds a fresh activity with start(), so
 * state set in one test does not reach another.
 */
package com.ixmezo.photoblender;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen (NewMainActivity): editor, gallery with the image permission, premium, info link, exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMainHomeTest {

    /**
     * The name every request is checked against; PermissionType.IMAGE maps to it only on API 33
     * and later.
     */
    private static final String IMAGE_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;

    private NewMainActivity start() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started or the intent has no explicit component, such as an
        // implicit ACTION_VIEW.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void editorButtonOpensTheBlendEditor() {
        NewMainActivity home = start();
        home.findViewById(R.id.btn_main).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(home));
    }

    @Test
    public void galleryOpensAtOnceWhenThePermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(IMAGE_PERMISSION);
        NewMainActivity home = start();
        home.findViewById(R.id.btn_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), startedClass(home));
    }

    @Test
    public void galleryAsksForThePermissionAndAGrantOpensIt() {
        NewMainActivity home = start();
        home.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(IMAGE_PERMISSION, request.requestedPermissions[0]);
        // Nothing opens while the request is pending.
        assertNull(startedClass(home));

        // The grant is set on the application first, so a later check also sees it; the result is
        // then delivered by hand, as the system would.
        shadowOf(home.getApplication()).grantPermissions(IMAGE_PERMISSION);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(), startedClass(home));
    }

    @Test
    public void galleryShowsTheExplanationWhenARationaleIsDue() {
        NewMainActivity home = start();
        // Setting the rationale flag makes the click show the explanation instead of requesting at
        // once.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGE_PERMISSION, true);
        home.findViewById(R.id.btn_gallery).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request is made while the explanation is showing.
        assertNull(shadowOf(home).getLastRequestedPermission());

        // Its button asks for the permission.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work, the launcher call included, run before the last request is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(IMAGE_PERMISSION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aSecondDenialOffersTheSettingsInsteadOfAskingAgain() {
        NewMainActivity home = start();
        home.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest second = shadowOf(home).getLastRequestedPermission();
        // The first denial showed the explanation, and its button made a second, distinct request.
        assertTrue(second != first);

        home.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the second denial the button no longer requests: the last request is still the
        // second one, and the settings screen was started instead.
        assertTrue(second == shadowOf(home).getLastRequestedPermission());
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void premiumOpensForResultAndTheButtonSaysUnpaid() {
        NewMainActivity home = start();
        TextView premium = home.findViewById(R.id.btn_premium);
        // Before any purchase the button shows the premium_get text.
        assertEquals(home.getString(R.string.premium_get), premium.getText().toString());
        premium.performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        // Premium starts for a result under code 1111 with the reward-video flag false; the
        // default of true in getBooleanExtra makes a missing extra fail the check.
        assertEquals(1111, started.requestCode);
        assertFalse(started.intent.getBooleanExtra("showRewardVideoDialog", true));
    }

    @Test
    public void infoLinkOpensItsUrl() {
        NewMainActivity home = start();
        home.findViewById(R.id.txt_info_link).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The expected Uri is read from the info_link_url resource, so the test follows any change
        // to that text.
        assertEquals(Uri.parse(home.getString(R.string.info_link_url)), browse.getData());
    }

    @Test
    public void backShowsTheExitDialogAndNoClosesIt() {
        NewMainActivity home = start();
        // Back does not finish the screen; it opens the exit dialog.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_no).performClick();
        // The No button only dismisses the dialog and leaves the home screen running.
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
