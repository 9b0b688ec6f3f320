/*
 * Shows the comments of one post and posts new ones for the signed-in user. onCreate takes the
 * post id from the arguments, and onViewCreated sets up the list, starts the first load and wires
 * the send button. Both requests are JSON objects with a baseUrl and queryParamsData handed to
 * JsonRequestTask, and their callbacks act only when the response field equals "success". A
 * successful post clears the input and reloads, and every load builds a new adapter from jsonData
 * and swaps it in. JSON errors are printed and passed to CrashReporter.
 */
package com.ixmezo.photoblender;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import app.model.Comment;
import brarora.CrashReporter;
import brarora.ImageLoader;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.StringIds;
import brarora.ViewIds;

/**
 * Comments tab of SinglePostActivity: lists the comments of one post and lets the signed-in user
 * add one. Signed-out users get the host's login prompt instead.
 */
public class CommentsFragment extends Fragment
{
    /**
     * Set once in onCreate and sent as postId with every load and post.
     */
    private String postId;
    /**
     * Both views are assigned in onViewCreated and later used by the request callbacks.
     */
    private RecyclerView recyclerView;
    private EditText commentInput;

    /**
     * The post key goes under "post_ref_param", like the likes and remixes tabs.
     */
    public static CommentsFragment newInstance(String postKey)
    {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putString("post_ref_param", postKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the comments of postId and replaces the adapter, so a reload never appends twice.
     */
    public void loadComments()
    {
        try
        {
            JSONObject params = new JSONObject().put("postId", postId);
            JSONObject urlRequestData = new JSONObject().put("baseUrl", ServiceUrls.postCommentsUrl).put("queryParamsData", params);

            new JsonRequestTask(getContext(), urlRequestData, false).setCallback(new JsonRequestTask.JsonResponseCallback()
            {
                @Override
                public void onResponse(JSONObject responseJson)
                {
                    try
                    {
                        // A missing response or jsonData key throws JSONException and is caught
                        // below; any other response value leaves the list as it is.
                        if ("success".equals(responseJson.getString("response")))
                        {
                            JSONArray commentsArray = responseJson.getJSONArray("jsonData");
                            CommentAdapter adapter = new CommentAdapter();
                            // All rows are added before setAdapter, so no change notification is
                            // needed; an empty array gives an empty list.
                            for (int i = 0; i < commentsArray.length(); i++)
                            {
                                adapter.items.add(new Comment(commentsArray.getJSONObject(i)));
                            }
                            recyclerView.setAdapter(adapter);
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

    /**
     * Sends the typed comment as the current user, then clears the input and reloads the list.
     */
    private void postComment(String userId, String text)
    {
        try
        {
            // The timestamp is System.currentTimeMillis, in epoch milliseconds; the text is sent
            // as typed, even when it is empty.
            JSONObject params = new JSONObject().put("postId", postId).put("uId", userId)
                    .put("comment_text", text).put("timestamp", System.currentTimeMillis());
            JSONObject urlRequestData = new JSONObject().put("baseUrl", ServiceUrls.commentUploadUrl).put("queryParamsData", params);

            new JsonRequestTask(getActivity(), urlRequestData, true).setCallback(new JsonRequestTask.JsonResponseCallback()
            {
                @Override
                public void onResponse(JSONObject responseJson)
                {
                    try
                    {
                        if ("success".equals(responseJson.getString("response")))
                        {
                            // The input is cleared only after a success reply, so a failed send
                            // keeps the typed text.
                            commentInput.setText("");
                            // Reloads the whole list so the new comment shows with the server's
                            // data.
                            loadComments();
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
        // Expects arguments as set by newInstance; without them getArguments returns null and this
        // line throws.
        postId = getArguments().getString("post_ref_param");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(LayoutIds.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.comments_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentInput = (EditText) view.findViewById(ViewIds.comment_input);

        loadComments();

        view.findViewById(ViewIds.comment_send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The user is checked at tap time, so signing in after the tab opened is picked
                // up.
                String userId = FirebaseUserHelper.getCurrentUserId();
                // A signed-out tap casts the host to SinglePostActivity, so this fragment must be
                // hosted there.
                if (userId != null)
                    postComment(userId, commentInput.getText().toString());
                else
                    ((SinglePostActivity) getActivity()).showPolicyDialog();
            }
        });
    }

    /**
     * Items are filled directly by loadComments before the adapter is attached and are not changed
     * afterwards.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder>
    {
        private final List<Comment> items = new ArrayList<>();

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position)
        {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarView;
        private TextView nameView;
        private TextView textView;
        private TextView timeView;

        public CommentViewHolder(View view)
        {
            super(view);
            avatarView = (ImageView) view.findViewById(ViewIds.commenter_avatar);
            nameView = (TextView) view.findViewById(ViewIds.commenter_name);
            textView = (TextView) view.findViewById(ViewIds.comment_text);
            timeView = (TextView) view.findViewById(ViewIds.comment_time);
        }

        /**
         * The timestamp is epoch milliseconds, shown relative to now.
         */
        public void bind(Comment comment)
        {
            // Final so the click listener below can capture it.
            final String authorId = comment.getAuthor().getUserId();
            String name = comment.getAuthor().getDisplayName();
            ImageLoader.loadImageUrl(comment.getAuthor().getPhotoUrl(), avatarView, itemView.getContext());
            // Null or empty display names fall back to the default user name string.
            nameView.setText(name == null || name.isEmpty() ? itemView.getResources().getString(StringIds.defaultUserName) : name);
            textView.setText(comment.getText());
            // toString followed by parseLong accepts the timestamp whether it is held as a number
            // or a digit string; anything else throws NumberFormatException. A value from three
            // minutes ago shows as about "3 minutes ago".
            timeView.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(comment.getTimestamp().toString())).toString());
            // Set on every bind, so a recycled row opens the profile of its current comment's
            // author.
            nameView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String currentUserId = FirebaseUserHelper.getCurrentUserId();
                    // Signed-out users get no reaction to the tap.
                    if (currentUserId != null)
                    {
                        Intent intent = new Intent(v.getContext(), UserDetailActivity.class);
                        // The user_name extra carries the author's uid, not the display name.
                        intent.putExtra("user_name", authorId);
                        // True only when the author is the signed-in user.
                        intent.putExtra("is_my_profile", authorId.equals(currentUserId));
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
