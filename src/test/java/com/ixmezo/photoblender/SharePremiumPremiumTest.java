/*
 * Drives PremiumActivity under Robolectric in three modes: the plain purchase offer, the
 * reward-video offer reached from ShareActivity's watermark button, and the error dialog shown
 * under a plain Application. Tests either build the opening intent by hand or capture the real one
 * ShareActivity sends through fromShare. They then press buttons found by id or by label, and read
 * the finishing state and the result intent from the activity's shadow. Premium state comes from
 * buyPremium, and each test starts signed out with a cleared FileProvider cache.
 */
package com.ixmezo.photoblender;

import static com.ixmezo.photoblender.SharePremiumSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import utils.DensityUtils;

/** PremiumActivity: the offer, the rewarded-video offer and the error dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePremiumPremiumTest {

    @Before
    public void setUp() throws Exception {
        freshStorage();
        signOut();
    }

    /** The intent ShareActivity's "Remove watermark" button opens the screen with. */
    private Intent fromShare() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, saveInEditor(Color.RED)).setup().get();
        share.findViewById(R.id.premiumButton).performClick();
        // The real click is used so the intent carries exactly the extras ShareActivity sets;
        // saveInEditor supplies a ShareActivity intent backed by a saved photo.
        return shadowOf(share).getNextStartedActivityForResult().intent;
    }

    private static PremiumActivity open(Intent intent) {
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first Button whose text equals the label; it returns null when
     * nothing matches, so a caller clicking the result throws on a missing label.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order and the first match anywhere below wins, so with
                // duplicate labels the earliest in layout order is returned.
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buyingGoesThroughBillingAndStaysUnpaid() {
        PremiumActivity premium = open(new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", false));
        ViewGroup container = premium.findViewById(R.id.premiumContainer);
        // With showRewardVideoDialog false the container holds a single child, whose Purchase and
        // Close buttons are then found by label.
        assertEquals(1, container.getChildCount());
        button(container, "Purchase").performClick();
        button(container, "Close").performClick();

        assertTrue(premium.isFinishing());
        ShadowActivity shadow = shadowOf(premium);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default of true means this fails if the extra is missing, so it checks both presence
        // and the value false.
        assertFalse(shadow.getResultIntent().getBooleanExtra("isGetRewarded", true));
        // The click goes through billing, but nothing marks the SKU bought, so premium stays
        // locked.
        assertFalse(((MainApplication) premium.getApplication()).isPremiumUnlocked());
    }

    @Test
    public void rewardOfferFromShareGrantsNothingWithTheAdStandIn() {
        PremiumActivity premium = open(fromShare());
        // For a user without premium and with the offer enabled, back does not finish: it hides
        // the container and shows the watermark offer dialog.
        premium.onBackPressed();
        assertEquals(View.GONE, premium.findViewById(R.id.premiumContainer).getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(premium.getString(R.string.watermarkDialogTitle), ((TextView) offer.findViewById(R.id.HeaderText)).getText().toString());

        // Watch video: the stand-in has no ad, so nothing is granted and the screen stays.
        offer.findViewById(R.id.OkButton).performClick();
        assertFalse(premium.isFinishing());

        // A second back shows the offer again, and its No button finishes with a result that names
        // the offer type and grants no reward.
        premium.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.NoButton).performClick();
        assertTrue(premium.isFinishing());
        Intent result = shadowOf(premium).getResultIntent();
        assertFalse(result.getBooleanExtra("isGetRewarded", true));
        // The WATERMARK value ShareActivity put in the request comes back unchanged in the result.
        assertEquals(PremiumActivity.RewardVideoDialogType.WATERMARK, result.getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    public void premiumUsersLeaveWithoutTheRewardOffer() {
        buyPremium();
        PremiumActivity premium = open(new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", true));
        // With premium bought, back finishes at once and the container is never hidden, so no
        // offer was shown.
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.premiumContainer).getVisibility());
    }

    @Test
    @Config(application = Application.class)
    public void errorDialogContactSendsTheSupportMailWithDeviceInfo() {
        // Under a plain Application the screen opens straight into the error dialog.
        PremiumActivity premium = open(new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(premium.getString(R.string.errorTitle), ((TextView) error.findViewById(R.id.dialogTitle)).getText().toString());
        error.findViewById(R.id.dialogContactButton).performClick();

        ShadowActivity.IntentForResult mail = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        // The support mail is started for a result under request code 4444, and replaying any
        // answer to it finishes the screen, as the last assertion checks.
        assertEquals(4444, mail.requestCode);
        assertEquals(premium.getString(R.string.supportEmail), mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // endsWith checks that the device information is appended as the last part of the mail
        // body.
        assertTrue(mail.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(DensityUtils.getDeviceInfo(premium)));

        returnResult(premium, mail.intent, Activity.RESULT_CANCELED, null);
        assertTrue(premium.isFinishing());
    }
}
