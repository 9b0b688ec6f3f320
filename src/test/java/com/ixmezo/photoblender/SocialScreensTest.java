/*
 * Robolectric tests for the app's main screens, each checked through its views and then through
 * the local web service's data. setUp has ann post one photo, "sunset", and leaves bob signed in.
 * fragment() finds the first fragment of a class in an activity, and rows() counts a list's
 * adapter items, returning -1 while no adapter is set. Each test starts an activity with the
 * intent extras the app itself uses, waits with await for background loads, and checks the intents
 * the screen starts with shadowOf.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.model.Post;
import brarora.ViewIds;

import static com.ixmezo.photoblender.SocialSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WelcomeActivity, PostActivity, SinglePostActivity, UserDetailActivity and ConnectionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        signIn("ann", "Ann");
        upload("ann", "Ann", "sunset", "", System.currentTimeMillis() - 5000);
        signIn("bob", "Bob");
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first matching fragment in the manager's order and throws if there is none.
     */
    private static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    private static int rows(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // -1 sets "no adapter yet" apart from an empty list, so an await on a count keeps polling
        // until the adapter is attached.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void welcomeShowsTheUserTheFeedsAndItsButtons() throws Exception {
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The header shows the signed-in user's display name.
        assertEquals("Bob", text(screen, ViewIds.nameText));
        PostsFragment all = fragment(screen, PostsFragment.class);
        await(() -> all.adapter.getItemCount() == 1);
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(ViewIds.profileTab).performClick();
        // The profile tab moves the pager to page index 2.
        assertEquals(2, ((ViewPager) screen.findViewById(ViewIds.viewPager)).getCurrentItem());
        screen.findViewById(ViewIds.galleryButton).performClick();
        // The gallery button starts an activity for a result under the app's own request code.
        assertEquals(8596, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        screen.findViewById(ViewIds.premiumButton).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(ViewIds.startButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(ViewIds.privacyButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(ViewIds.nameText).performClick();
        assertEquals("bob", shadowOf(screen).getNextStartedActivity().getStringExtra("user_name"));

        upload("ann", "Ann", "fresh", "", System.currentTimeMillis());
        // showCommunityPage reloads the feed, which now has "fresh" too, and moves the pager back
        // to page 0.
        screen.onNewIntent(new Intent().putExtra("showCommunityPage", true));
        await(() -> all.adapter.getItemCount() == 2);
        assertEquals(0, ((ViewPager) screen.findViewById(ViewIds.viewPager)).getCurrentItem());

        // The first tap signs bob out, so the header shows the signed-out name; the second tap,
        // made while signed out, opens a dialog whose button starts SigninActivity for a result.
        screen.findViewById(ViewIds.signInBtn).performClick();
        assertEquals(screen.getString(brarora.StringIds.signedOutName), text(screen, ViewIds.nameText));
        screen.findViewById(ViewIds.signInBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.signInBtn).performClick();
        Intent signin = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The sign-in runs separately and the result is then fed back as RESULT_OK, after which
        // the header shows "Bob" again.
        signIn("bob", "Bob");
        shadowOf(screen).receiveResult(signin, Activity.RESULT_OK, null);
        assertEquals("Bob", text(screen, ViewIds.nameText));

        // Back opens an exit dialog instead of finishing; "no" only closes the dialog.
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(ViewIds.noBtn).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void postActivityUploadsAPhotoAndARemix() throws Exception {
        String originalId = feed("ALL", "", "bob").getJSONArray("jsonData").getJSONObject(0).getString("id");
        // The image arrives as a file URI in the intent data, and postKey marks the upload as a
        // remix of that post.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pngFile()))
                .putExtra("postText", "").putExtra("postKey", originalId);
        PostActivity screen = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(ViewIds.captionInput)).setText("my remix");
        screen.findViewById(ViewIds.postButton).performClick();
        // The activity finishes only after the upload completes, so its result and the server rows
        // are ready to check.
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject post = feed("USER", "bob", "bob").getJSONArray("jsonData").getJSONObject(0);
        assertEquals("my remix", post.getString("text"));
        assertEquals(originalId, post.getString("remixFrom"));
        assertEquals("Bob", post.getString("displayName"));
        // The original is now row 1 under the newer remix, and its remix count is 1.
        assertEquals(1, feed("ALL", "", "bob").getJSONArray("jsonData").getJSONObject(1).getInt("numberOfRemixes"));
    }

    @Test
    public void singlePostListsAndTogglesLikesCommentsAndRemixes() throws Exception {
        String id = feed("ALL", "", "bob").getJSONArray("jsonData").getJSONObject(0).getString("id");
        // Seeds one like and one comment by ann, plus a newer remix; the remix becomes row 0, so
        // the original "sunset" is row 1.
        api("LikeUnlikePost.php", "postId", id, "likerId", "ann", "timestamp", "1");
        api("UploadCommentData.php", "postId", id, "uId", "ann", "comment_text", "nice", "timestamp", "2");
        upload("ann", "Ann", "remix", id, System.currentTimeMillis() - 1000);
        JSONArray rows = feed("ALL", "", "bob").getJSONArray("jsonData");
        Post post = new Post(rows.getJSONObject(1));
        // clickType "comment" opens the detail pager on page 1.
        Intent intent = new Intent().putExtra("postDataObject", post).putExtra("clickType", "comment");
        SinglePostActivity screen = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        assertEquals("Ann", text(screen, ViewIds.userName));
        assertEquals(1, ((ViewPager) screen.findViewById(ViewIds.viewPager)).getCurrentItem());

        PostDetailFragment likes = fragment(screen, PostDetailFragment.class);
        await(() -> rows(likes, ViewIds.likes_list) == 1);
        // bob's like joins ann's, raising the list from 1 to 2.
        likes.getView().findViewById(ViewIds.like_button).performClick();
        await(() -> rows(likes, ViewIds.likes_list) == 2);

        CommentsFragment comments = fragment(screen, CommentsFragment.class);
        await(() -> rows(comments, ViewIds.comments_list) == 1);
        ((EditText) comments.getView().findViewById(ViewIds.comment_input)).setText("thanks");
        // Sending a comment adds a second row, and the server's comment count for the post is then
        // 2.
        comments.getView().findViewById(ViewIds.comment_send).performClick();
        await(() -> rows(comments, ViewIds.comments_list) == 2);
        assertEquals(2, feed("ALL", "", "bob").getJSONArray("jsonData").getJSONObject(1).getInt("numberOfComments"));

        RemixesFragment remixes = fragment(screen, RemixesFragment.class);
        // The remixes list shows the one remix, and its button opens MainActivity to remix the
        // original again.
        await(() -> rows(remixes, R.id.remixes_list) == 1);
        shadowOf(screen).clearNextStartedActivities();
        remixes.getView().findViewById(R.id.post_remix).performClick();
        Intent remix = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), remix.getComponent().getClassName());
        assertEquals(id, remix.getStringExtra("postKey"));

        screen.findViewById(ViewIds.userName).performClick();
        assertEquals("ann", shadowOf(screen).getNextStartedActivity().getStringExtra("user_name"));
        // Signing out through FirebaseAuth directly makes the next like show a login dialog; the
        // server still has the 2 likes from before.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        likes.getView().findViewById(ViewIds.like_button).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(ViewIds.loginButton));
        assertEquals(2, api("GetPostLikes.php", "postId", id).getJSONArray("jsonData").length());
    }

    @Test
    public void profileFollowsAndListsConnections() throws Exception {
        // is_my_profile false makes the screen show a follow button for ann.
        Intent intent = new Intent().putExtra("user_name", "ann").putExtra("is_my_profile", false);
        ActivityController<UserDetailActivity> controller = Robolectric.buildActivity(UserDetailActivity.class, intent).setup();
        UserDetailActivity screen = controller.get();
        await(() -> text(screen, ViewIds.displayNameText).equals("Ann"));
        assertEquals("0 followers", text(screen, ViewIds.followersText));
        assertEquals("Follow", text(screen, ViewIds.followButton));
        PostsFragment posts = fragment(screen, PostsFragment.class);
        // The posts list creates its adapter during a later load, so the null check keeps await
        // from throwing before then.
        await(() -> posts.adapter != null && posts.adapter.getItemCount() == 1);

        screen.findViewById(ViewIds.followButton).performClick();
        await(() -> text(screen, ViewIds.followButton).equals("Unfollow"));
        assertEquals(1, api("GetUserInfo.php", "user", "ann").getJSONObject("jsonData").getInt("NumberOfFollowers"));

        // The followers text opens the connections list for the profile's user id.
        screen.findViewById(ViewIds.followersText).performClick();
        Intent followers = shadowOf(screen).getNextStartedActivity();
        assertEquals("ann", followers.getStringExtra("user_id"));
        ConnectionsActivity list = Robolectric.buildActivity(ConnectionsActivity.class, followers).setup().get();
        RecyclerView rows = list.findViewById(ViewIds.connectionsList);
        // The one follower is bob; tapping his row opens his profile.
        await(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(ViewIds.connectionName)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("bob", shadowOf(list).getNextStartedActivity().getStringExtra("user_name"));

        // A recreated profile keeps one posts list, the restored one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostsFragment).count());
    }
}
