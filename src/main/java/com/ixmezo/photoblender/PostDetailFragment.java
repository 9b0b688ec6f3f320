/*
 * Shows who liked a post and lets the signed-in user toggle their own like. The post id comes in
 * through the argument bundle built by newInstance and is read in onCreate. onViewCreated finds
 * the list and the like button, calls loadLikes and wires the button. loadLikes fetches the likers
 * from ServiceUrls.postLikesUrl, builds a fresh CommentAdapter of User rows and sets the icon from
 * the shared liked flag. A tap flips the icon at once and sends the like request; on success it
 * stores the server's answer in liked and calls loadLikes again, and on error it restores the icon
 * from liked.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.User;
import brarora.CrashReporter;
import brarora.DrawableIds;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

public class PostDetailFragment extends Fragment
{
    /**
     * Id of the post whose likes are shown; it is set once in onCreate from the "post_ref_param"
     * argument and sent as "postId" in both requests.
     */
    private String postId;
    private RecyclerView recyclerView;
    private ImageView likeButton;

    /**
     * Whether the current user is among the likers. It drives the icon in loadLikes, the immediate
     * flip in the click handler and the restore on error.
     */
    private boolean liked = false;

    /**
     * Replaced by a new instance on every successful loadLikes response.
     */
    private CommentAdapter adapter;
    /**
     * Refreshed at the start of each loadLikes. It is null when nobody is signed in, and then no
     * liker's uid equals it.
     */
    private String currentUserId;

    /**
     * Stores postKey under "post_ref_param". onCreate throws when a fragment has no arguments, so
     * fragments are built through this factory.
     */
    public static PostDetailFragment newInstance(String postKey)
    {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putString("post_ref_param", postKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onViewCreated and again after each successful like toggle. Its callback writes to
     * recyclerView and likeButton, which are only set in onViewCreated.
     */
    public void loadLikes()
    {
        currentUserId = FirebaseUserHelper.getCurrentUserId();
        try
        {
            JSONObject params = new JSONObject();
            params.put("postId", postId);

            JSONObject urlRequestData = new JSONObject();
            urlRequestData.put("baseUrl", ServiceUrls.postLikesUrl);
            urlRequestData.put("queryParamsData", params);

            JsonRequestTask postLikesRequest = new JsonRequestTask(getContext(), urlRequestData, false);
            postLikesRequest.setCallback(new JsonRequestTask.JsonResponseCallback()
            {
                @Override
                public void onResponse(JSONObject responseJson)
                {
                    Log.e("responseJson", responseJson.toString());
                    try
                    {
                        // Any response other than "success" leaves the list and the icon as they
                        // were.
                        if ("success".equals(responseJson.getString("response")))
                        {
                            JSONArray likesArray = responseJson.getJSONArray("jsonData");
                            // A new adapter per response means a reload replaces the shown list
                            // rather than appending to it.
                            adapter = new CommentAdapter();
                            for(int i = 0; i < likesArray.length(); i++)
                            {
                                JSONObject likesJson = likesArray.getJSONObject(i);
                                User likeModel = new User(likesJson);
                                adapter.addItem(likeModel);

                                // The post counts as liked once the current user appears among the likers
                                if(!liked)
                                {
                                    liked = likeModel.getUid().equals(currentUserId);
                                }
                            }
                            recyclerView.setAdapter(adapter);
                            likeButton.setImageResource(liked ? DrawableIds.likedIcon : DrawableIds.notLikedIcon);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        new CrashReporter().reportError(e, "Exception");
                    }
                }
                @Override
                public void onError(Throwable error)
                {
                }
            }).execute();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fails at once, because without arguments there is no post id to query.
        if (getArguments() == null)
        {
            throw new RuntimeException("You must specify a post reference.");
        }
        postId = getArguments().getString("post_ref_param");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.fragment_post_likes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up before loadLikes runs, because its response callback uses them.
        recyclerView = (RecyclerView) view.findViewById(ViewIds.likes_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        likeButton = (ImageView) view.findViewById(ViewIds.like_button);

        loadLikes();

        likeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String userId = FirebaseUserHelper.getCurrentUserId();
                // When no user is signed in, the host activity is cast to SinglePostActivity to
                // show its policy dialog, so this fragment must be hosted by that activity.
                if (userId != null)
                {
                    try
                    {
                        // Optimistic update that shows the opposite of the current state before
                        // the server answers; for example, liked=false shows likedIcon.
                        likeButton.setImageResource(!liked ? DrawableIds.likedIcon : DrawableIds.notLikedIcon);
                        JSONObject params = new JSONObject();
                        params.put("postId", postId);
                        params.put("likerId", userId);
                        // The timestamp is sent as epoch milliseconds from the device clock.
                        params.put("timestamp", System.currentTimeMillis());

                        JSONObject urlRequestData = new JSONObject();
                        urlRequestData.put("baseUrl", ServiceUrls.likeUrl);
                        urlRequestData.put("queryParamsData", params);

                        JsonRequestTask likeTask = new JsonRequestTask(getActivity(), urlRequestData, true);
                        likeTask.setCallback(new JsonRequestTask.JsonResponseCallback()
                        {
                            @Override
                            public void onResponse(JSONObject responseJson)
                            {
                                Log.e("responseJson", responseJson.toString());
                                try
                                {
                                    if ("success".equals(responseJson.getString("response")))
                                    {
                                        // The server answers with "unliked": "0" means the like
                                        // now exists, and any other value means it was removed.
                                        liked = "0".equals(responseJson.getString("unliked"));
                                        // Reloading refreshes the likers list and redraws the icon
                                        // from it.
                                        loadLikes();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    new CrashReporter().reportError(e, "Exception");
                                }
                            }

                            @Override
                            public void onError(Throwable error)
                            {
                                // Nothing changed on the server: the icon goes back to `liked`.
                                likeButton.setImageResource(liked ? DrawableIds.likedIcon : DrawableIds.notLikedIcon);
                            }
                        }).execute();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        new CrashReporter().reportError(e, "Exception");
                    }
                }
                else
                    ((SinglePostActivity)getActivity()).showPolicyDialog();
            }
        });
    }

    /**
     * Adapter over the User objects built from the likes response; each row shows an avatar, a
     * name, a relative like time and a tappable name.
     */
    class CommentAdapter extends RecyclerView.Adapter
    {
        private List items = new ArrayList();

        public CommentAdapter() {}

        /**
         * Fills one row. The timestamp string must be a decimal count of epoch milliseconds,
         * because Long.parseLong converts it for DateUtils, which words it relative to now (for
         * example "5 minutes ago").
         */
        private void bindItem(CommentViewHolder h, User model)
        {
            h.loadAvatar(model.getPhotoUrl());
            h.setName(model.getDisplayName());
            h.setTime(DateUtils.getRelativeTimeSpanString(Long.parseLong(model.getTimestamp())).toString());
            h.setProfileLink(model.getUid());
        }

        /**
         * Appends at the end of the list and notifies the RecyclerView.
         */
        public void addItem(User model)
        {
            items.add(model);
            notifyItemInserted(items.size());
        }

        public void bindPosition(CommentViewHolder h, int position)
        {
            bindItem(h, (User) items.get(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindPosition((CommentViewHolder) holder, position);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_like, parent, false);
            // Holders get the fragment's activity as their context, which they use for image
            // loading and string resources.
            return new CommentViewHolder(getActivity(), view);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    /**
     * Holds one liker row's avatar, name and time views.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private Context context;

        public CommentViewHolder(Context context, View view)
        {
            super(view);
            this.context = context;
            avatarView = (ImageView) view.findViewById(ViewIds.liker_avatar);
            nameView = (TextView) view.findViewById(ViewIds.liker_name);
            timeView = (TextView) view.findViewById(ViewIds.like_time);
        }

        public void loadAvatar(String url)
        {
            ImageLoader.loadImageUrl(url, avatarView, context);
        }

        public void setTime(String time)
        {
            timeView.setText(time);
        }

        public void setName(String name)
        {
            // A null or empty name falls back to the default user name string resource.
            String userName = (name == null || name.isEmpty() ? context.getResources().getString(StringIds.defaultUserName) : name);
            nameView.setText(userName);
        }

        /**
         * Sets a new click listener on every bind, so a recycled row always opens the profile of
         * the user it now shows.
         */
        public void setProfileLink(final String userId)
        {
            nameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (userId != null)
                    {
                        Context ctx = v.getContext();
                        String currentUserId = FirebaseUserHelper.getCurrentUserId();
                        // Opening a profile needs a signed-in user, and taps do nothing otherwise.
                        // The liker's uid goes under "user_name", and "is_my_profile" is true when
                        // that liker is the signed-in user.
                        if (currentUserId != null)
                        {
                            Intent intent = new Intent(ctx, UserDetailActivity.class);
                            intent.putExtra("user_name", userId);
                            intent.putExtra("is_my_profile", userId.equals(currentUserId));
                            ctx.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
