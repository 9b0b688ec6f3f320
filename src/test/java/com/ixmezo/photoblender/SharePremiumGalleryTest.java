/*
 * Drives GalleryActivity under Robolectric against two photos saved before every test, one red and
 * then one blue a few milliseconds later, so their order is known. Each test opens the screen and
 * reads the RecyclerView adapter's count and the empty label. To act on a row it calls choose,
 * which lays the list out and taps an option in the dialog the row opens. Started intents and
 * results are read back from the activity's shadow and the latest dialog, with storage reset,
 * sign-in state and result replay supplied by SharePremiumSupport.
 */
package com.ixmezo.photoblender;

import static com.ixmezo.photoblender.SharePremiumSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GalleryActivity: the photos the app saved, and what can be done with each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePremiumGalleryTest {

    /**
     * Uris of the two saved photos; older is saved first, so in newest-first order it sits at
     * position 1 and newer at position 0.
     */
    private Uri older;
    private Uri newer;

    @Before
    public void setUp() throws Exception {
        // The FileProvider cache must be cleared before saving; signing out makes the post option
        // take the signed-out path unless a test signs in.
        freshStorage();
        signOut();
        older = savePhoto(Color.RED);
        // The pause gives the two saves different timestamps, so newest-first ordering has a
        // single answer.
        Thread.sleep(5);
        newer = savePhoto(Color.BLUE);
    }

    private GalleryActivity open() {
        // setup runs create, start and resume; visible attaches the window so clicks and dialogs
        // behave as on a device.
        return Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
    }

    private RecyclerView list(GalleryActivity gallery) {
        return gallery.findViewById(R.id.recycler_gallery);
    }

    /** Taps the photo at the position and then the option in the dialog that opens. */
    private void choose(GalleryActivity gallery, int position, int option) {
        RecyclerView list = list(gallery);
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The option is looked up in the most recently shown dialog, so this must follow the row
        // click that opened it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void listsTheSavedPhotosNewestFirst() {
        GalleryActivity gallery = open();
        assertEquals(2, list(gallery).getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_empty).getVisibility());
        choose(gallery, 0, R.id.txt_share);
        // Position 0 sharing the blue photo's Uri shows the newest photo is listed first.
        assertEquals(newer, shadowOf(gallery).getNextStartedActivity().getData());
    }

    @Test
    public void withoutPhotosTheEmptyLabelShows() {
        deleteSaved(older);
        deleteSaved(newer);
        GalleryActivity gallery = open();
        assertEquals(0, list(gallery).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_empty).getVisibility());
    }

    private static void deleteSaved(Uri uri) {
        // Deleting through the content resolver before open leaves the activity nothing to load.
        RuntimeEnvironment.getApplication().getContentResolver().delete(uri, null, null);
    }

    @Test
    public void shareOpensTheShareScreenAfterTheInterstitial() {
        GalleryActivity gallery = open();
        choose(gallery, 1, R.id.txt_share);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), startedClass(share));
        assertEquals(older, share.getData());
        assertEquals("Gallery", share.getStringExtra("from"));
    }

    @Test
    public void postWhenSignedInOpensPostActivityFor1285AndSuccessClosesTheGallery() {
        signIn();
        GalleryActivity gallery = open();
        choose(gallery, 0, R.id.txt_post);
        // Posting is started for a result, so it is read from the for-result queue rather than the
        // plain one.
        ShadowActivity.IntentForResult post = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), startedClass(post.intent));
        assertEquals(1285, post.requestCode);
        assertEquals(newer, post.intent.getData());

        // Replaying RESULT_OK as PostActivity's answer brings up a success dialog, and its OK
        // button sets the gallery's own result and finishes it.
        returnResult(gallery, post.intent, Activity.RESULT_OK, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void postWhenSignedOutOpensTheSignInScreen() {
        GalleryActivity gallery = open();
        choose(gallery, 0, R.id.txt_post);
        // Signed out, the post option first shows a dialog, and only its OK button starts
        // SigninActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkButton).performClick();
        assertEquals(SigninActivity.class.getName(), startedClass(shadowOf(gallery).getNextStartedActivity()));
    }

    @Test
    public void deleteRemovesThePhotoAndItsRow() {
        GalleryActivity gallery = open();
        choose(gallery, 0, R.id.txt_delete);
        assertEquals(1, list(gallery).getAdapter().getItemCount());
        assertEquals(gallery.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // A second gallery reads storage afresh, so a count of 1 shows the file itself was
        // deleted, not just the row.
        GalleryActivity reopened = open();
        assertEquals(1, list(reopened).getAdapter().getItemCount());
        choose(reopened, 0, R.id.txt_share);
        assertEquals(older, shadowOf(reopened).getNextStartedActivity().getData());
    }

    @Test
    public void deletingTheLastPhotoShowsTheEmptyLabel() {
        deleteSaved(older);
        GalleryActivity gallery = open();
        choose(gallery, 0, R.id.txt_delete);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void backClosesTheScreen() {
        GalleryActivity gallery = open();
        gallery.findViewById(R.id.backButton).performClick();
        assertTrue(gallery.isFinishing());
    }
}
