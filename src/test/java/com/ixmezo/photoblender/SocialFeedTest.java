/*
 * Robolectric tests that drive WelcomeActivity's feed pages against the local web service that
 * SocialSupport starts for each test. setUp has ann register and post twelve captions, then signs
 * bob in, so every test reads ann's posts as another user. page() builds the activity once per
 * test and picks a PostsFragment by its "type" argument. card() scrolls the RecyclerView until a
 * holder is bound at a position, and text() reads a TextView from that card. Each test acts
 * through the views and then checks what reached the server with api().
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.model.Post;
import brarora.ViewIds;

import static com.ixmezo.photoblender.SocialSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed: PostsFragment, PostViewHolder, PostActionHandler, the callbacks and the scroll listener. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {
    /**
     * Read once so all seeded timestamps are relative to one instant: post i gets now - 100000 + i
     * * 1000, so "post 11" (now - 89000) is the newest and "post 0" the oldest.
     */
    private final long now = System.currentTimeMillis();
    private WelcomeActivity screen;

    @Before
    public void setUp() throws Exception {
        startServer();
        // ann signs in first so the server has her registered before her uploads; bob signs in
        // last and is the current user when the screens are built.
        signIn("ann", "Ann");
        for (int i = 0; i < 12; i++) upload("ann", "Ann", "post " + i, "", now - 100000 + i * 1000);
        signIn("bob", "Bob");
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private PostsFragment page(int type) throws Exception {
        // Built lazily and then reused, so several page() calls in one test return fragments of
        // the same activity and share its sign-in and network state.
        if (screen == null) screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Every fragment in the manager must carry arguments with an int "type"; the first one
            // that matches is returned.
            if (fragment.getArguments().getInt("type") == type) return (PostsFragment) fragment;
        }
        throw new AssertionError("no page " + type);
    }

    private static PostViewHolder card(PostsFragment feed, int position) {
        // scrollToPosition only requests a layout, so the holder exists only after the main looper
        // has run; await idles it until the holder is bound.
        feed.recyclerView.scrollToPosition(position);
        await(() -> feed.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return (PostViewHolder) feed.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String text(PostViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageThenOlderOnScrollThenNewerOnRefresh() throws Exception {
        PostsFragment feed = page(PostsFragment.ALL);
        // The first load holds 10 of the 12 posts, newest first, so position 0 is "post 11".
        await(() -> feed.adapter.getItemCount() == 10);
        assertEquals("post 11", text(card(feed, 0), ViewIds.postDescription));

        // Scrolling past the last of the ten loaded cards fires the scroll listener, which appends
        // the two older posts; the oldest, "post 0", then sits at position 11.
        feed.recyclerView.scrollToPosition(9);
        feed.recyclerView.scrollBy(0, 200);
        await(() -> feed.adapter.getItemCount() == 12);
        assertEquals("post 0", text(card(feed, 11), ViewIds.postDescription));

        // A timestamp one second ahead of now puts this post above every seeded one.
        upload("ann", "Ann", "newer", "", System.currentTimeMillis() + 1000);
        SwipeRefreshLayout swipe = feed.getView().findViewById(ViewIds.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test fire onRefresh directly instead of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Waits for the older-page load to end, so the refresh does not start while that load is
        // still running.
        await(() -> !feed.loading);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 12 + 1 = 13 items, and the spinner must be off again; getTopCount of 1 shows the refresh
        // put exactly one post at the top.
        await(() -> feed.adapter.getItemCount() == 13 && !swipe.isRefreshing());
        assertEquals(1, feed.adapter.getTopCount());
        assertEquals("newer", text(card(feed, 0), ViewIds.postDescription));
    }

    @Test
    public void cardActionsReachTheServerAndOpenTheirScreens() throws Exception {
        // The id of the post at index 3 of ann's own feed, read as bob, becomes the original that
        // the next upload remixes.
        String originalId = String.valueOf(feed("USER", "ann", "bob").getJSONArray("jsonData").getJSONObject(3).getInt("id"));
        // Eight lines of caption let the tap further down expand it; now - 10 makes this remix the
        // newest post, which the server numbers 13 after the twelve seeded ones.
        upload("ann", "Ann", "a remix\n2\n3\n4\n5\n6\n7\n8", originalId, now - 10);
        PostsFragment feed = page(PostsFragment.ALL);
        await(() -> feed.adapter.getItemCount() == 10);
        PostViewHolder top = card(feed, 0);

        top.itemView.findViewById(ViewIds.postLikeButton).performClick();
        // The like count text starts with the number, so "1 " and then "0 " show each tap toggling
        // the like.
        await(() -> text(top, ViewIds.postLikeCount).startsWith("1 "));
        assertEquals(1, api("GetPostLikes.php", "postId", "13").getJSONArray("jsonData").length());
        top.itemView.findViewById(ViewIds.postLikeButton).performClick();
        await(() -> text(top, ViewIds.postLikeCount).startsWith("0 "));

        top.itemView.findViewById(ViewIds.followButton).performClick();
        // Both cards belong to ann, so following from the top card must also flip the button on
        // card 1.
        await(() -> text(top, ViewIds.followButton).equals("Following") && text(card(feed, 1), ViewIds.followButton).equals("Following"));
        assertEquals(1, api("GetUserInfo.php", "user", "ann").getJSONObject("jsonData").getInt("NumberOfFollowers"));

        TextView caption = top.itemView.findViewById(ViewIds.postDescription);
        caption.performClick();
        // Tapping the caption lifts its line limit to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, caption.getMaxLines());

        // Clears earlier starts so each getNextStartedActivity below returns only what the next
        // click launched.
        shadowOf(screen).clearNextStartedActivities();
        PostViewHolder card = card(feed, 0);
        // The media container of a remix shows the original post, so tapping it opens the original
        // rather than post 13.
        card.itemView.findViewById(ViewIds.postMediaContainer).performClick();
        Intent original = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), original.getComponent().getClassName());
        assertEquals(Integer.parseInt(originalId), ((Post) original.getParcelableExtra("postDataObject")).getPostId());

        // The photo opens the card's own post, with clickType "like".
        card.itemView.findViewById(ViewIds.postPhoto).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(13, ((Post) open.getParcelableExtra("postDataObject")).getPostId());
        assertEquals("like", open.getStringExtra("clickType"));

        card.itemView.findViewById(ViewIds.postUserName).performClick();
        Intent author = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("ann", author.getStringExtra("user_name"));
        assertFalse(author.getBooleanExtra("is_my_profile", true));

        // The repost count opens MainActivity with this post's key and the full URL of its
        // uploaded image.
        card.itemView.findViewById(ViewIds.postRepostCount).performClick();
        Intent remix = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), remix.getComponent().getClassName());
        assertEquals("13", remix.getStringExtra("postKey"));
        assertTrue(remix.getStringExtra("full_url").endsWith("/uploads/post13.png"));
    }

    @Test
    public void signedOutUsersGetThePromptAndEmptyTexts() throws Exception {
        // Signed in as bob, who has no posts and follows nobody, the own-profile and following
        // pages each show their own empty text.
        PostsFragment mine = page(PostsFragment.FOR_SPECIFIC_USER);
        await(() -> mine.emptyText.getText().toString().equals(screen.getString(brarora.StringIds.no_posts_own_profile)));
        PostsFragment following = page(PostsFragment.FOLLOWING);
        await(() -> following.emptyText.getText().toString().equals(screen.getString(brarora.StringIds.no_posts_following)));

        // While a user is signed in this button signs out, and the following page switches to the
        // signed-out text.
        screen.findViewById(ViewIds.signInBtn).performClick();
        await(() -> following.emptyText.getText().toString().equals(screen.getString(brarora.StringIds.empty_feed_signed_out)));

        PostsFragment all = page(PostsFragment.ALL);
        await(() -> all.adapter.getItemCount() == 10);
        // The top card is "post 11", which the server numbered 12; a like while signed out only
        // shows the sign-in prompt, and the assertion below confirms no like reached the server.
        card(all, 0).itemView.findViewById(ViewIds.postLikeButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(ViewIds.sign_in));
        shadowOf(screen).clearNextStartedActivities();
        prompt.findViewById(ViewIds.sign_in).performClick();
        // The prompt starts SigninActivity for a result.
        assertEquals(SigninActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, api("GetPostLikes.php", "postId", "12").getJSONArray("jsonData").length());

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reload that showCommunityPage starts leaves the own-profile
        // page showing the no-internet text.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.onNewIntent(new Intent().putExtra("showCommunityPage", true));
        await(() -> mine.emptyText.getText().toString().equals(screen.getString(brarora.StringIds.no_internet)));
    }
}
