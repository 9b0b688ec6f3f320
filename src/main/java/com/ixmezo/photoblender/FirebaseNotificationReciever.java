/*
 * Receives push messages and turns each one that carries a data payload into a system
 * notification; tapping the notification opens an activity chosen by the payload's type.
 * onMessageReceived logs the sender. For a non-empty data map it calls clearPendingState and then
 * showNotification. A notification payload is only logged. showNotification builds the target
 * Intent and its extras and wraps it in a PendingIntent. It then makes sure the channel exists on
 * Oreo and later and posts the notification. onNewToken logs each refreshed token and hands it to
 * storeToken.
 */
package com.ixmezo.photoblender;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import brarora.CrashReporter;
import app.model.Post;

public class FirebaseNotificationReciever extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        // Called on every token refresh, so storeToken sees the latest token each time.
        storeToken(token);
    }

    private void storeToken(String token) {
    }

    private void clearPendingState() {
    }

    private void showNotification(Map<String, String> data) {
        // Create a pending intent to redirect to the appropriate activity
        Intent intent;
        String notificationType = data.get(Constants.KEY_TYPE);

        switch (notificationType) {
            // These four post events share one branch: they all open the post they refer to.
            case "newPost":
            case "like":
            case "remix":
            case "comment":
                // The welcome screen is set first as a fallback. If building the Post throws, the
                // notification still opens this screen, with no extras.
                intent = new Intent(this, WelcomeActivity.class);
                try {
                    Post post = new Post();
                    // Fills the Post from the same payload map. Any exception here leaves intent
                    // on the fallback set above.
                    post.loadFromMap(data);
                    intent = new Intent(this, SinglePostActivity.class);
                    intent.putExtra("postDataObject", post);
                    // Passes the event type along so SinglePostActivity can tell which of the four
                    // events was tapped.
                    intent.putExtra("clickType", data.get(Constants.KEY_TYPE));
                    intent.putExtra("fromNotification", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is reported and the notification is still shown, opening the
                    // fallback screen.
                    new CrashReporter().reportError(e, "Exception");
                }
                break;
            case "follow":
                // A follow notification can only open a profile while a user is signed in.
                String currentUserId = FirebaseUserHelper.getCurrentUserId();
                if(currentUserId != null){
                    intent = new Intent(this, UserDetailActivity.class);  // Redirect to the new activity for 'follow' type
                    String followerId= data.get("followerId");
                    // The follower is treated as the viewer's own profile only when the ids match,
                    // e.g. follower "u1" with current user "u1" gives true.
                    boolean isMyProfile = followerId.equals(currentUserId);
                    intent.putExtra("user_name", followerId);
                    intent.putExtra("is_my_profile", isMyProfile);
                    intent.putExtra("fromNotification", true);
                }else{
                    // Unlike the other branches, this fallback carries no fromNotification extra.
                    intent = new Intent(this, WelcomeActivity.class);
                }

                break;
            default:
                // Any other type, including ones added later on the sending side, opens the
                // welcome screen.
                intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("fromNotification", true);

        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT puts this
        // message's extras into one still unsent; FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        String channelId = getString(com.ixmezo.photoblender.R.string.notification_channel_id);
        // Plays the device's default notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(com.ixmezo.photoblender.R.drawable.ic_notification)
                .setContentTitle(getString(com.ixmezo.photoblender.R.string.app_name))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since Android Oreo notification channel is needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on each message. Creating a channel whose id already exists adds no second
            // channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification is posted under the fixed id 0, so a new message replaces the one
        // still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            // Runs before the notification is built.
            clearPendingState();
            showNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged here; no notification is built for it in this
            // method.
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
