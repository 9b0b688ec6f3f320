/*
 * Lists the followers of the user whose id comes in the user_id extra, or that user's followings
 * when the boolean extra is set. onCreate titles the screen, then sends one request to
 * userInfoDetailsUrl with the user and a requestType of FOLLOWERS or FOLLOWING. On a "success"
 * reply every jsonData entry becomes a Follow, and a new adapter holding them replaces the list's
 * adapter. Each row shows the avatar and name and opens UserDetailActivity for that uid.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.model.Follow;
import brarora.CrashReporter;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

/**
 * Followers (or, with "user_query_for_following", followings) of the user in "user_id". A row tap
 * opens that user's profile.
 */
public class ConnectionsActivity extends AppCompatActivity {

    private RecyclerView connectionsList;
    /**
     * Kept as a field because the response callback reads it to pick how each row is parsed.
     */
    private boolean queryForFollowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityConnections);

        Intent intent = getIntent();
        String userId = intent.getStringExtra("user_id");
        CharSequence userName = intent.getCharSequenceExtra("user_name");
        // Defaults to false, which gives the followers list.
        queryForFollowing = intent.getBooleanExtra("user_query_for_following", false);

        TextView titleView = findViewById(ViewIds.connectionsTitle);
        // With a name, the title reads the name, a middle dot, then the list label; with no name
        // it is the label alone.
        titleView.setText((userName != null ? userName + " · " : "")
                + getResources().getString(queryForFollowing ? StringIds.socialFollowingList : StringIds.socialFollowers));

        connectionsList = findViewById(ViewIds.connectionsList);
        connectionsList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", userId);
            jsonObject.put("requestType", queryForFollowing ? "FOLLOWING" : "FOLLOWERS");

            JSONObject requestObject = new JSONObject();
            requestObject.put("baseUrl", ServiceUrls.userInfoDetailsUrl);
            requestObject.put("queryParamsData", jsonObject);

            new JsonRequestTask(ConnectionsActivity.this, requestObject, false).setCallback(new JsonRequestTask.JsonResponseCallback() {
                @Override
                public void onError(Throwable error) {
                    // String.valueOf turns a null message into the text null before logging.
                    Log.e("responseJson", String.valueOf(error.getMessage()));
                }

                @Override
                public void onResponse(JSONObject responseJson) {
                    try {
                        // Any other response value leaves the list without an adapter, and a
                        // missing key throws into the catch below.
                        if ("success".equals(responseJson.getString("response"))) {
                            JSONArray jData = responseJson.getJSONArray("jsonData");
                            // Rows are added before setAdapter, so no change notification is
                            // needed.
                            ConnectionAdapter adapter = new ConnectionAdapter();
                            for (int i = 0; i < jData.length(); i++) {
                                // Followers rows carry follower* keys, following rows following* keys.
                                adapter.connections.add(new Follow(jData.getJSONObject(i), !queryForFollowing));
                            }
                            connectionsList.setAdapter(adapter);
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

    class ConnectionAdapter extends RecyclerView.Adapter<ConnectionViewHolder> {
        /**
         * Package-private so the response callback can fill it before the adapter is attached.
         */
        final List<Follow> connections = new ArrayList<>();

        @Override
        public ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemConnection, parent, false);
            return new ConnectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ConnectionViewHolder holder, int position) {
            holder.bind(connections.get(position));
        }

        @Override
        public int getItemCount() {
            return connections.size();
        }
    }

    class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;

        ConnectionViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(ViewIds.connectionAvatar);
            nameView = view.findViewById(ViewIds.connectionName);
        }

        void bind(final Follow follow) {
            Context context = itemView.getContext();
            ImageLoader.loadImageUrl(follow.getFollowPhotoUrl(), avatarView, context);
            String name = follow.getFollowName();
            // A null or empty name falls back to the default user name string.
            nameView.setText(name == null || name.isEmpty() ? context.getResources().getString(StringIds.defaultUserName) : name);
            // Set on the whole row and replaced on every bind, so a recycled row opens its current
            // user.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), UserDetailActivity.class);
                    // As in CommentsFragment, the user_name extra carries the uid.
                    intent.putExtra("user_name", follow.getFollowUid());
                    // Compared with the signed-in id at tap time; when no one is signed in, the
                    // comparison is false.
                    intent.putExtra("is_my_profile", follow.getFollowUid().equals(FirebaseUserHelper.getCurrentUserId()));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
