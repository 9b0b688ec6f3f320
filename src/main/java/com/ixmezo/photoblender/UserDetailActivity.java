/*
 * Shows one user's profile: name, avatar, follower and following counts, a follow button and a
 * posts list. onCreate reads the profile id from the intent and wires the two count views to open
 * the connections screen. It then sends a single user info request, and the response fills the
 * views. Only on another user's profile does that response also set the follow label and attach
 * the click handler, which sends a follow request and relabels the button from the server's
 * isFollowing flag. Back navigation restarts the welcome screen when this screen was opened from a
 * notification and no task is rooted in that screen.
 */
package com.ixmezo.photoblender;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import brarora.CrashReporter;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

public class UserDetailActivity extends AppCompatActivity {
    private final String logTag = UserDetailActivity.class.getSimpleName();

    private TextView followButton;

    /**
     * Id of the profile being shown, read from the "user_name" extra. It keys the info request,
     * the follow request, the connections screen and the posts list.
     */
    private String profileUserId;

    private TextView displayNameView, followersView, followingView;
    private CircleImageView avatarView;

    /**
     * True hides the follow button and skips its setup. onCreate sets it from the "is_my_profile"
     * extra, which defaults to true when that extra is absent.
     */
    private boolean isMyProfile = false;

    /**
     * Returns true when some running task has a base (root) activity whose class name equals the
     * given class's canonical name, ignoring case; the task's top activity isn't checked.
     */
    private Boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext()
                .getSystemService(ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every task, so none is left out of the scan.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from the info response only after the first label is set, so until the profile has
     * loaded the button has no handler and a tap does nothing.
     */
    private void setupFollowButton() {
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentUserId = FirebaseUserHelper.getCurrentUserId();
                // With no current user id, the tap sends nothing.
                if (currentUserId != null)
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("p_uId", profileUserId);
                        jsonObject.put("p_follower_uId", currentUserId);
                        // The request body pairs the shown profile id with the current user's id
                        // and the tap time in milliseconds.
                        jsonObject.put("timestamp", System.currentTimeMillis());

                        JSONObject requestObject = new JSONObject();
                        requestObject.put("baseUrl", ServiceUrls.followerUploadUrl);
                        requestObject.put("queryParamsData", jsonObject);

                        new JsonRequestTask(UserDetailActivity.this, requestObject, true).setCallback(new JsonRequestTask.JsonResponseCallback() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("responseJson", error.getMessage());
                            }

                            @Override
                            public void onResponse(JSONObject responseJson) {
                                Log.e("responseJson", responseJson.toString());

                                try {
                                    if ("success".equals(responseJson.getString("response"))) {
                                        // Any nonzero isFollowing counts as following: 1 shows the
                                        // unfollow label and 0 the follow label. A response that
                                        // isn't "success" leaves the label unchanged.
                                        Boolean alreadyFollows = 0 != responseJson.getInt("isFollowing");
                                        if (alreadyFollows) {
                                            followButton.setText(getResources().getString(StringIds.unfollowLabel));
                                        } else {
                                            followButton.setText(getResources().getString(StringIds.followLabel));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new CrashReporter().reportError(e, "Exception");
                                }
                            }
                        }).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new CrashReporter().reportError(e, "Exception");
                    }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes first, then hands on to the default up handling.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called; every path ends by finishing this screen.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // The welcome screen is started, with its community page requested, only when this
            // screen came from a notification and no task is rooted in the welcome screen.
            // Clear-top with single-top reuses an existing instance rather than stacking a new
            // one.
            if (!isActivityRunning(WelcomeActivity.class)) {
                Intent intent = new Intent (getApplicationContext(), WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("showCommunityPage", true);
                startActivity(intent);
                finish();
            } else
                finish();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityUserDetail);

        Intent intent = getIntent();
        profileUserId = intent.getStringExtra("user_name");
        // A missing extra counts as the user's own profile, so the follow button stays hidden.
        isMyProfile = intent.getBooleanExtra("is_my_profile",true);

        String currentUserId = FirebaseUserHelper.getCurrentUserId();
        displayNameView = (TextView) findViewById(ViewIds.displayNameText);
        avatarView = findViewById(ViewIds.avatarImage);

        followersView = findViewById(ViewIds.followersText);
        followingView = findViewById(ViewIds.followingText);
        followButton = findViewById(ViewIds.followButton);

        if (isMyProfile)
            followButton.setVisibility(View.GONE);

        // Both count views open the connections screen for this profile, and the boolean extra
        // chooses followers (false) or following (true). The name sent is the view's current text,
        // so a tap before the info response arrives sends the layout's text.
        followersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserDetailActivity.this, ConnectionsActivity.class);
                intent.putExtra("user_id", profileUserId);
                intent.putExtra("user_name", displayNameView.getText());
                intent.putExtra("user_query_for_following", false);
                startActivity(intent);
            }
        });

        followingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserDetailActivity.this, ConnectionsActivity.class);
                intent.putExtra("user_id", profileUserId);
                intent.putExtra("user_name", displayNameView.getText());
                intent.putExtra("user_query_for_following", true);
                startActivity(intent);
            }
        });

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestingUser", currentUserId);
            jsonObject.put("user", profileUserId);

            JSONObject requestObject = new JSONObject();
            requestObject.put("baseUrl", ServiceUrls.userInfoUrl);
            requestObject.put("queryParamsData", jsonObject);

            // Sent on every creation, including a recreation. The views are filled only when the
            // response says "success"; otherwise they keep their layout text.
            new JsonRequestTask(UserDetailActivity.this, requestObject, false).setCallback(new JsonRequestTask.JsonResponseCallback() {
                @Override
                public void onError(Throwable error) {
                    Log.e("responseJson", error.getMessage());
                }

                @Override
                public void onResponse(JSONObject responseJson) {
                    Log.e("responseJson", responseJson.toString());

                    // A missing or mistyped field throws at that point. Views filled before it
                    // keep their new values, later ones stay untouched, and the error goes to the
                    // crash reporter.
                    try {
                        if ("success".equals(responseJson.getString("response"))) {
                            JSONObject dataObject = responseJson.getJSONObject("jsonData");

                            String displayName = dataObject.getString("displayName");
                            // A JSON null name is replaced with the default user name string.
                            if (dataObject.isNull("displayName"))
                                displayName = getString(StringIds.defaultUserName);
                            displayNameView.setText(displayName);

                            String photoUrl = dataObject.getString("photoUrl");
                            ImageLoader.loadImageUrl(photoUrl,avatarView, UserDetailActivity.this);

                            int numberOfFollowers = dataObject.getInt("NumberOfFollowers");

                            // Exactly one follower takes the singular word and any other count the
                            // plural: 1 gives "1 " plus the singular, while 0 or 2 take the
                            // plural.
                            followersView.setText(numberOfFollowers + " " + (numberOfFollowers == 1 ? getResources().getString(StringIds.followerSingular) : getResources().getString(StringIds.followersPlural)));

                            int numberOfFollowing = dataObject.getInt("NumberOfFollowing");

                            followingView.setText(numberOfFollowing + " " + getResources().getString(StringIds.followingSuffix));

                            // The user's own profile never gets a label or a handler for the
                            // hidden button.
                            if (!isMyProfile) {
                                boolean alreadyFollows = 0 != dataObject.getInt("isFollowing");

                                if (alreadyFollows) {
                                    followButton.setText(getResources().getString(StringIds.unfollowLabel));
                                } else {
                                    followButton.setText(getResources().getString(StringIds.followLabel));
                                }
                                setupFollowButton();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new CrashReporter().reportError(e, "Exception");
                    }
                }
            }).execute();

        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }

        // Hosts this profile's posts list in the posts container, keyed by the same profile id.
        // A recreated screen gets its list back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(ViewIds.postsContainer, PostsFragment.newInstanceWithId(PostsFragment.FOR_SPECIFIC_USER, profileUserId)).commit();

        // The layout's back button runs the same notification-aware back logic as the system back
        // key.
        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getIntent().getBooleanExtra("fromNotification", false))
        {
            if (!isActivityRunning(WelcomeActivity.class)) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
