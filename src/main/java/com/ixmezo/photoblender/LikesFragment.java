/*
 * Shows who liked one post, with a heart icon for liking or unliking it. newInstance stores the
 * post reference in the arguments, and onCreate refuses to run without them. reloadData sends the
 * post id to the likes-list URL, rebuilds the adapter from the "jsonData" array and fills the
 * heart when a row's uid matches the signed-in user. A tap on the heart flips the icon at once and
 * sends postId, likerId and a timestamp to the like/unlike URL. On success it sets isLiked from
 * "unliked" and reloads. On error it restores the icon. A user who is not signed in gets
 * SinglePostActivity's sign-in dialog instead.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmezo.photoblender.Models.LikeRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String POST_REF_PARAM = "post_ref_param";
    private UserListAdapter mAdapter;
    private RecyclerView mLikesRecyclerView;
    private String mPostRef;
    private String mCurrentUserId;
    private ImageView post_like_icon;
    /**
     * Drives which heart drawable is shown; reloadData only ever sets it to true, while a
     * successful like/unlike response may set it either way.
     */
    private boolean isLiked = false;

    /**
     * Use this factory, since onCreate throws when the fragment has no arguments.
     */
    public static LikesFragment newInstance(String postRef) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putString(POST_REF_PARAM, postRef);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPostRef = getArguments().getString(POST_REF_PARAM);
        } else {
            throw new RuntimeException("You must specify a post reference.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_likes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLikesRecyclerView = (RecyclerView) view.findViewById(R.id.likes_list);
        mLikesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        post_like_icon = (ImageView) view.findViewById(R.id.post_like_icon);
        // Runs before the click listener is attached; the recycler view and heart icon that its
        // callback touches are already assigned above.
        reloadData();
        post_like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user;
                // A null id means no one is signed in, which leads to the sign-in dialog branch.
                if ( (user = FirebaseUtil.getCurrentUserId()) != null)
                {
                    try {
                        // Shows the opposite of isLiked straight away, while isLiked itself stays
                        // unchanged until the server answers, so onError can restore the old icon
                        // from it.
                        post_like_icon.setImageResource(!isLiked ? R.drawable.heart_full : R.drawable.heart_empty);

                        JSONObject params = new JSONObject();
                        params.put("postId", mPostRef);
                        params.put("likerId", user);
                        params.put("timestamp", System.currentTimeMillis());
                        JSONObject data = new JSONObject();
                        data.put("baseUrl", Constants.LIKE_UNLIKE_URL);
                        data.put("queryParamsData", params);
                        new ServerRequestTask(getActivity(), data, true).setListener(new ServerRequestTask.HttpResponseListener() {
                            @Override
                            public void onResponse(JSONObject responseJson) {
                                Log.e("responseJson", responseJson.toString());
                                try {
                                    if ("success".equals(responseJson.getString("response")))
                                    {
                                        // An "unliked" value of "0" means the like now stands; any
                                        // other value clears isLiked. For example,
                                        // {"response":"success","unliked":"0"} sets isLiked true
                                        // and the reload keeps the heart full.
                                        isLiked = "0".equals(responseJson.getString("unliked"));
                                        reloadData();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(Throwable throwable) {
                                // isLiked was not touched before the failure, so this puts the
                                // icon back to its pre-tap state.
                                post_like_icon.setImageResource(isLiked ? R.drawable.heart_full : R.drawable.heart_empty);
                            }
                        }).execute();

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    ((SinglePostActivity)getActivity()).signInDialog();
                }


            }
        });
    }

    public void reloadData() {
        // Read again on every reload so a sign-in since the last load is used in the match below.
        mCurrentUserId = FirebaseUtil.getCurrentUserId();

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("postId", mPostRef);

            JSONObject data = new JSONObject();
            data.put("baseUrl", Constants.GET_POST_LIKES_LIST_URL);
            data.put("queryParamsData", jObj);

            new ServerRequestTask(getContext(), data, false).setListener(new ServerRequestTask.HttpResponseListener() {
                @Override
                public void onResponse(JSONObject responseJson) {
                    Log.e("responseJson", responseJson.toString());
                    try {
                        if ("success".equals(responseJson.getString("response")))
                        {
                            JSONArray obj = responseJson.getJSONArray("jsonData");
                            // A fresh adapter per response replaces the whole list instead of
                            // adding to the old rows.
                            mAdapter = new UserListAdapter();
                            LikeRow mLikeRow;

                            for (int i=0; i < obj.length(); i++) {
                                JSONObject des_obj = obj.getJSONObject(i);
                                mLikeRow = new LikeRow(des_obj);

                                mAdapter.addLikeRow(mLikeRow);
                                // Once a row matches, later rows cannot clear the flag, so one
                                // match anywhere in the array fills the heart.
                                if(!isLiked)
                                    isLiked = mLikeRow.getuId().equals(mCurrentUserId);
                            }

                            mLikesRecyclerView.setAdapter(mAdapter);
                            // Set only after the whole array is read, so the icon reflects every
                            // row.
                            post_like_icon.setImageResource(isLiked ? R.drawable.heart_full : R.drawable.heart_empty);
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed element stops the rebuild before setAdapter,
                        // leaving the previous list and icon on screen.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable throwable) {
                }
            }).execute();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * One like row; setUpListItem calls its setters for each bound position.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private ImageView person_icon;
        private TextView person_name;
        private TextView timestamp;

        public UserViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            person_icon = (ImageView) view.findViewById(R.id.person_icon);
            person_name = (TextView) view.findViewById(R.id.person_name);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }

        public void setIcon(String iconUrl) {
            // Loads the liker's avatar from the URL into person_icon with the holder's context.
            brarora.ImageLoader.loadImageUrl(iconUrl, person_icon, mContext);
        }

        public void setUser(String userName) {
            String name;
            // A null or empty name shows the no-name string resource instead.
            if (userName == null || userName.isEmpty()) {
                name = mContext.getResources().getString(R.string.user_info_no_name);
            } else {
                name = userName;
            }
            person_name.setText(name);
        }

        public void setUserClickListener(final String userId) {
            person_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only when the row carries a user id and the viewer is
                    // signed in; otherwise the tap does nothing.
                    if (userId != null) {
                        Context context = v.getContext();
                        String mCurrentUserId = FirebaseUtil.getCurrentUserId();
                        if (mCurrentUserId != null) {
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            intent.putExtra("user_name", userId);
                            // Marks the profile as the viewer's own when the row's id equals the
                            // signed-in id.
                            intent.putExtra("is_my_profile", userId.equals(mCurrentUserId));
                            context.startActivity(intent);
                        }
                    }
                }
            });

        }

        public void setTimestamp(String timeSpan) {
            timestamp.setText(timeSpan);
        }

    }

    class UserListAdapter extends RecyclerView.Adapter<UserViewHolder> {

        /**
         * Rows stay in the order the server array delivered them.
         */
        private List<LikeRow> mLikesList;

        public UserListAdapter() {
            mLikesList = new ArrayList<>();
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.like_list_row, parent, false);
            // The fragment's activity serves as the context for resources and image loading in
            // each holder.
            return new UserViewHolder(getActivity(), view);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            setUpListItem(holder, mLikesList.get(position));
        }

        private void setUpListItem(UserViewHolder holder, LikeRow likeRow) {
            holder.setIcon(likeRow.getPhotoUrl());
            holder.setUser(likeRow.getDisplayName());
            // The timestamp must be a decimal string of epoch milliseconds or parseLong throws; a
            // value 60000 ms before now renders as a relative phrase such as one minute ago.
            holder.setTimestamp(DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(likeRow.getTimestamp())).toString());
            holder.setUserClickListener(likeRow.getuId());
        }

        /**
         * Called in reloadData while the adapter is being filled, before it is set on the recycler
         * view.
         */
        public void addLikeRow(LikeRow likeRow) {
            mLikesList.add(likeRow);
            notifyItemInserted(mLikesList.size());
        }

        @Override
        public int getItemCount() {
            return mLikesList.size();
        }
    }
}
