/*
 * Tests that FirebaseNotificationReciever turns a data message into a notification whose tap opens
 * a screen chosen by the "type" field, and that Post builds the right model from feed rows.
 * notify() builds a RemoteMessage from key/value pairs and hands it to a newly created service. It
 * then reads the notification under id 0, checks its text and its immutable content intent, and
 * returns the intent that the tap would launch. The parsing test seeds an original, a remix and a
 * like on the local server, then reads the rows back with Post.
 */
package com.ixmezo.photoblender;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Post;

import static com.ixmezo.photoblender.SocialSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FirebaseNotificationReciever routing, and the post JSON the feed parses. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotificationTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private static Intent notify(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        // keyValues holds key then value, so its length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(FirebaseNotificationReciever.class).create().get().onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Always reads the notification under id 0, so each call checks whatever the latest
        // message posted or replaced there.
        Notification notification = shadowOf(manager).getNotification(0);
        // Callers put the "message" pair last, and its value must be the notification's content
        // text.
        assertEquals(keyValues[keyValues.length - 1], shadowOf(notification).getContentText().toString());
        // The content PendingIntent must carry FLAG_IMMUTABLE.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        Intent intent = notify("type", "comment", "postId", "7", "full_url", "http://demo.example/p.png",
                "timestamp", "1700000000000", "displayName", "Ann", "photoUrl", "", "uId", "ann",
                "message", "Ann commented");
        assertEquals(SinglePostActivity.class.getName(), intent.getComponent().getClassName());
        Post post = intent.getParcelableExtra("postDataObject");
        assertEquals(7, post.getPostId());
        assertEquals("ann", post.getAuthor().getUserId());
        assertEquals("comment", intent.getStringExtra("clickType"));
        assertTrue(intent.getBooleanExtra("fromNotification", false));
        // A second message about another post: the notification shown now opens that post.
        intent = notify("type", "like", "postId", "8", "full_url", "http://demo.example/q.png",
                "timestamp", "1700000000001", "displayName", "Bob", "photoUrl", "", "uId", "bob",
                "message", "Bob likes your post");
        assertEquals(SinglePostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, ((Post) intent.getParcelableExtra("postDataObject")).getPostId());
        assertEquals("like", intent.getStringExtra("clickType"));

        // follow: the follower's profile when signed in, else home
        intent = notify("type", "follow", "followerId", "bob", "message", "Bob follows you");
        // No user is signed in yet, so a follow message falls back to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        signIn("ann", "Ann");
        intent = notify("type", "follow", "followerId", "bob", "message", "Bob follows you");
        assertEquals(UserDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra("user_name"));

        // A type with no screen of its own opens WelcomeActivity.
        intent = notify("type", "news", "message", "Hello");
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aRemixRowParsesWithItsOriginal() throws Exception {
        signIn("ann", "Ann");
        // ann must be registered before she uploads; timestamps 1000 and 2000 fix the feed order.
        upload("ann", "Ann", "original", "", 1000);
        String originalId = String.valueOf(feed("ALL", "", "ann").getJSONArray("jsonData").getJSONObject(0).getInt("id"));
        upload("ann", "Ann", "my remix", originalId, 2000);
        // ann likes her own original, so the isLiked check below holds for requestingUser "ann".
        api("LikeUnlikePost.php", "postId", originalId, "likerId", "ann", "timestamp", "3000");

        // Newest first, so the remix (2000) is row 0 and the original (1000) is row 1.
        JSONObject rows = feed("ALL", "", "ann");
        Post remix = new Post(rows.getJSONArray("jsonData").getJSONObject(0));
        Post original = new Post(rows.getJSONArray("jsonData").getJSONObject(1));
        assertEquals("my remix", remix.getText());
        assertEquals("2000", remix.getTimestamp());
        // 40 by 30 comes from the Width and Height fields that upload sends.
        assertEquals(40, remix.getWidth());
        assertEquals(30, remix.getHeight());
        // The remix row carries the original's id, image URL and author, which Post builds into
        // getRemixedPost().
        assertEquals(original.getPostId(), remix.getRemixedPost().getPostId());
        assertEquals(original.getFullUrl(), remix.getRemixedPost().getFullUrl());
        assertEquals("Ann", remix.getRemixedPost().getAuthor().getDisplayName());
        // Remix and like counts are totals from the server; isLiked is worked out for the
        // requesting user.
        assertEquals(1, original.getRemixCount());
        assertEquals(1, original.getLikeCount());
        assertTrue(original.isLiked());
        assertEquals(null, original.getRemixedPost());
    }
}
