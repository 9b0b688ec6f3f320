/*
 * Drives ShareActivity under Robolectric in the two ways it is opened. One is the intent
 * PhotoEditor's save button sends for a red photo, captured in setUp; the other is a hand-built
 * ACTION_VIEW intent marked as coming from the gallery. Tests click buttons, inspect the chooser,
 * sign-in, post, premium, home and mail intents on the activity's shadow, and replay results
 * through SharePremiumSupport. Effects on the saved file are checked by decoding it straight from
 * the pictures folder and comparing pixels within a tolerance. Work that finishes on worker
 * threads is awaited with waitFor, or with a sleep followed by idling the main looper.
 */
package com.ixmezo.photoblender;

import static com.ixmezo.photoblender.SharePremiumSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/** ShareActivity as PhotoEditor's save and GalleryActivity open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePremiumShareTest {

    /**
     * The intent PhotoEditor produced; its data Uri names the saved file that every test reads
     * back.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        freshStorage();
        signOut();
        // saveInEditor runs the real editor save, so the photo is on disk before any ShareActivity
        // opens.
        request = saveInEditor(Color.RED);
    }

    private ShareActivity open(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static Bitmap saved(Uri uri) throws Exception {
        // Read from the pictures folder with a plain stream: closing Android's file streams needs
        // java.io opened to Robolectric.
        FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(),
                "Pictures/Photo Overlays/" + uri.getLastPathSegment()));
        // The file is located by joining the Uri's last path segment to Pictures/Photo Overlays,
        // so the saved name must match that segment; decodeStream returns null for data it cannot
        // decode, and callers would then fail on getWidth or getPixel.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    /** Whether the pixel has this colour (JPEG shifts colours a little). */
    private static boolean near(int pixel, int color) {
        // Each channel must differ by less than 16 out of 255, and alpha is ignored; for example a
        // pixel of (250, 8, 3) is near red (255, 0, 0) because the differences are 5, 8 and 3.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /** Whether the saved photo's middle has this colour. */
    private static boolean hasColor(Context context, Uri uri, int color) throws Exception {
        Bitmap bitmap = saved(uri);
        // Only the centre pixel is sampled, (200, 150) for a 400 by 300 photo.
        return near(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), color);
    }

    /** How many pixels of the saved photo are not of this colour. */
    private static int pixelsOff(Uri uri, int color) throws Exception {
        Bitmap bitmap = saved(uri);
        int off = 0;
        // Every pixel is visited, 120000 of them for a 400 by 300 photo, so even a single pixel
        // outside the tolerance makes the count non-zero.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (!near(bitmap.getPixel(x, y), color)) off++;
            }
        }
        return off;
    }

    @Test
    public void showsTheSavedPhotoAndWhereItWasSaved() {
        assertEquals(ShareActivity.class.getName(), startedClass(request));
        assertEquals("PhotoEditor", request.getStringExtra("from"));
        ShareActivity share = open(request);
        // hasImage is true once the view has loaded the saved photo.
        assertTrue(((SubsamplingScaleImageView) share.findViewById(R.id.imageView)).hasImage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message dialog opens by itself, its text ends with the folder name, and its left
        // button is hidden, leaving one button.
        assertTrue(((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString().endsWith("Photo Overlays"));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogLeftButton).getVisibility());
    }

    @Test
    public void shareSendsTheImageAfterTheInterstitial() {
        ShareActivity share = open(request);
        share.findViewById(R.id.shareButton).performClick();
        // Sharing is not started for a result; the chooser wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is the Uri the editor sent, so the file being shared is the saved
        // photo.
        assertEquals(request.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Unpaid users also share the app's promotion text.
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void premiumSharesWithoutThePromotionText() {
        buyPremium();
        ShareActivity share = open(request);
        share.findViewById(R.id.shareButton).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With the SKU bought, the send intent has no text extra at all.
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postWhenSignedInOpensPostActivityFor105() {
        signIn();
        ShareActivity share = open(request);
        share.findViewById(R.id.postButton).performClick();
        ShadowActivity.IntentForResult post = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), startedClass(post.intent));
        // ShareActivity's result handling tells the post (105) and sign-in (104) requests apart by
        // these codes.
        assertEquals(105, post.requestCode);
        assertEquals(request.getData(), post.intent.getData());
    }

    @Test
    public void postWhenSignedOutSignsInFor104ThenSavesAndPosts() throws Exception {
        final ShareActivity share = open(request);
        share.findViewById(R.id.postButton).performClick();
        // Signed out, the post button asks first, and OK on that dialog starts SigninActivity for
        // a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkButton).performClick();
        final ShadowActivity.IntentForResult signin = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(SigninActivity.class.getName(), startedClass(signin.intent));
        assertEquals(104, signin.requestCode);

        // Signing in before replaying the result makes the return handler find a user and go on to
        // posting.
        signIn();
        returnResult(share, signin.intent, Activity.RESULT_OK, new Intent());
        final ShadowActivity.IntentForResult[] post = new ShadowActivity.IntentForResult[1];
        // PostActivity is started only after work posts back to the main looper, so the test
        // polls; the one-element array lets the lambda hand the captured intent out.
        waitFor(() -> (post[0] = shadowOf(share).getNextStartedActivityForResult()) != null);
        assertEquals(PostActivity.class.getName(), startedClass(post[0].intent));
        assertEquals(105, post[0].requestCode);
    }

    @Test
    public void postSuccessOkGoesHomeToTheCommunityPage() {
        ShareActivity share = open(request);
        signIn();
        // Because the user is already signed in, the post button starts PostActivity directly, and
        // RESULT_OK then brings up the success dialog.
        clickAndReturn(share, R.id.postButton, Activity.RESULT_OK, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkButton).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), startedClass(home));
        // The home intent asks WelcomeActivity to open its community page, and ShareActivity
        // finishes itself.
        assertTrue(home.getBooleanExtra("showCommunityPage", false));
        assertTrue(share.isFinishing());
    }

    @Test
    public void removeWatermarkOpensPremiumWithTheRewardOffer() {
        ShareActivity share = open(request);
        Button premium = share.findViewById(R.id.premiumButton);
        assertEquals(share.getString(R.string.removeWatermark), premium.getText().toString());
        premium.performClick();
        ShadowActivity.IntentForResult offer = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), startedClass(offer.intent));
        // The premium result comes back under 1111, and the request turns on the reward offer for
        // the watermark.
        assertEquals(1111, offer.requestCode);
        assertTrue(offer.intent.getBooleanExtra("showRewardVideoDialog", false));
        assertEquals(PremiumActivity.RewardVideoDialogType.WATERMARK, offer.intent.getSerializableExtra("rewardVideoDialogType"));
    }

    @Test
    public void unpaidReturnFromPremiumKeepsTheBannerAndThePhoto() throws Exception {
        // The clean photo differs from the saved one, so a second save would show.
        PhotoEditor.finalBitmap = photo(Color.BLUE);
        ShareActivity share = open(request);
        Intent result = new Intent().putExtra("isGetRewarded", false)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
        clickAndReturn(share, R.id.premiumButton, Activity.RESULT_OK, result);
        // The pause gives any background save time to finish, so the red check below would catch
        // an overwrite.
        Thread.sleep(300);
        // With neither a reward nor a purchase, the banner stays and the file still holds the red
        // save.
        assertEquals(View.VISIBLE, share.findViewById(R.id.bannerLayout).getVisibility());
        assertTrue(hasColor(share, request.getData(), Color.RED));
    }

    @Test
    public void premiumBoughtSavesTheCleanPhotoAgainAndHidesTheBanner() throws Exception {
        // The unpaid save carries the watermark.
        assertTrue(pixelsOff(request.getData(), Color.RED) > 0);
        final ShareActivity share = open(request);
        // The purchase is marked after the screen opened, so ShareActivity learns of it from the
        // returned result, not at startup.
        buyPremium();
        clickAndReturn(share, R.id.premiumButton, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        assertEquals(View.GONE, share.findViewById(R.id.bannerLayout).getVisibility());
        // The clean re-save finishes off the main thread; polling until every pixel is red shows
        // the watermark is gone from the file.
        waitFor(() -> pixelsOff(request.getData(), Color.RED) == 0);
        assertEquals(0, pixelsOff(request.getData(), Color.RED));
    }

    @Test
    public void homeReturnsToTheHomeScreenClearingTheScreensAbove() {
        ShareActivity share = open(request);
        share.findViewById(R.id.homeButton).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), startedClass(home));
        // CLEAR_TOP with SINGLE_TOP brings an existing NewMainActivity forward and removes the
        // screens above it, instead of stacking a new instance.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(share.isFinishing());
    }

    @Test
    public void feedbackMailIsSentAndTheRowGivesWayToTheAdContainer() {
        ShareActivity share = open(request);
        share.findViewById(R.id.feedbackDislike).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertTrue(mail.intent.getData().toString().startsWith("mailto:"));
        assertEquals(2299, mail.requestCode);
        // The flag is already stored when the mail starts, before any result comes back.
        assertTrue(share.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getBoolean("feedBack", false));

        returnResult(share, mail.intent, Activity.RESULT_CANCELED, null);
        // Any result, even RESULT_CANCELED, swaps the feedback row for the ad container.
        assertEquals(View.GONE, share.findViewById(R.id.feedbackLayout).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.adContainer).getVisibility());
        // Stored: the next visit starts with the ad container.
        assertEquals(View.GONE, open(request).findViewById(R.id.feedbackLayout).getVisibility());
    }

    @Test
    public void rateOpensTheStorePage() {
        ShareActivity share = open(request);
        share.findViewById(R.id.feedbackRate).performClick();
        ShadowActivity.IntentForResult store = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        // The store Uri ends in id= followed by the package name; both feedback actions use
        // request code 2299.
        assertTrue(store.intent.getData().toString().endsWith("id=" + share.getPackageName()));
        assertEquals(2299, store.requestCode);
    }

    @Test
    public void tabsSwitchPanelsAndLabelColours() {
        ShareActivity share = open(request);
        int selected = ContextCompat.getColor(share, R.color.tabTextSelected);
        // Tapping the right tab hides the options layout, shows the right panel and gives its
        // label the selected colour.
        share.findViewById(R.id.rightTab).performClick();
        assertEquals(View.GONE, share.findViewById(R.id.optionsLayout).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.rightPanel).getVisibility());
        assertEquals(selected, ((TextView) share.findViewById(R.id.rightTabLabel)).getCurrentTextColor());

        // The left tab is tapped through its layout, not its label; it shows only the left panel
        // and moves the selected colour off the right label.
        share.findViewById(R.id.leftTabLayout).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.leftPanel).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.rightPanel).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.middlePanel).getVisibility());
        assertEquals(selected, ((TextView) share.findViewById(R.id.leftTabLabel)).getCurrentTextColor());
        assertFalse(selected == ((TextView) share.findViewById(R.id.rightTabLabel)).getCurrentTextColor());
    }

    @Test
    public void fromGalleryOffersPremiumAndNeverOverwritesThePhoto() throws Exception {
        signIn();
        // finalBitmap is blue and the saved file is green, so any save on the gallery path would
        // change the file's centre colour.
        PhotoEditor.finalBitmap = photo(Color.BLUE);
        Uri photo = savePhoto(Color.GREEN);
        final ShareActivity share = open(new Intent(Intent.ACTION_VIEW, photo, 
                RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("from", "Gallery"));
        // Opened from the gallery, the button reads goPremium rather than removeWatermark.
        assertEquals(share.getString(R.string.goPremium), ((Button) share.findViewById(R.id.premiumButton)).getText().toString());
        buyPremium();
        clickAndReturn(share, R.id.premiumButton, Activity.RESULT_OK, new Intent());
        // The sleep and idle give any background save time to land, so a file that is still green
        // shows nothing was written.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(hasColor(share, photo, Color.GREEN));
    }
}
