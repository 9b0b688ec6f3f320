/*
 * Lists the remixes of one post and offers a button to start a new remix. newInstance packs the
 * post reference and image URL into the arguments, onCreate unpacks them, and onViewCreated
 * requests the remix list, turns each returned item into a Post, and attaches a RemixListAdapter
 * holding them. For each row, setUpListItem fills a UserViewHolder with the author icon, the
 * author name, the remix image and a relative time. Tapping the remix image opens
 * SinglePostActivity, and tapping the author name opens UserDetailActivity for a signed-in user.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemixesFragment extends Fragment {

    private static final String POST_REF_PARAM = "post_ref_param";
    private static final String POST_IMAGE_URL_PARAM = "post_image_url_param";
    /**
     * onCreate overwrites this with the argument value, which is null if the bundle lacks that
     * key.
     */
    private String mPostImageUrl = "";

    /**
     * Stays null until a successful response arrives; each such response builds a new adapter
     * rather than adding to an old one.
     */
    private RemixListAdapter mAdapter;


    private String mPostRef;
    private RecyclerView mRemixesRecyclerView;
    private TextView remixButton;

    public RemixesFragment() {
        // Required empty public constructor
    }

    public static RemixesFragment newInstance(String postRef, String imageUrl) {
        RemixesFragment fragment = new RemixesFragment();
        Bundle args = new Bundle();
        args.putString(POST_REF_PARAM, postRef);
        args.putString(POST_IMAGE_URL_PARAM, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment cannot know which post to list, so creation stops here
        // with an exception.
        if (getArguments() != null) {
            mPostRef = getArguments().getString(POST_REF_PARAM);
            mPostImageUrl = getArguments().getString(POST_IMAGE_URL_PARAM);
        } else {
            throw new RuntimeException("You must specify a post reference.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_remixes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRemixesRecyclerView = (RecyclerView) view.findViewById(R.id.remixes_list);
        mRemixesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        try {
            // The request pairs the endpoint with its query parameters, here only the post id, for
            // JsonRequestTask to send.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("postId", mPostRef);

            JSONObject request = new JSONObject();
            request.put("baseUrl", Constants.GET_POST_REMIXES_LIST_URL);
            request.put("queryParamsData", jsonObject);

            new JsonRequestTask(getContext(), request, false)
                    .setCallback(new JsonRequestTask.JsonResponseCallback() {
                        // Errors are dropped, so after a failed request the list stays empty.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onResponse(JSONObject responseJson) {
                            Log.e("responseJson", responseJson.toString());
                            try {
                                // Only a "success" response fills the list; any other value leaves
                                // the list as it was.
                                if ("success".equals(responseJson.getString("response"))) {
                                    JSONArray jData = responseJson.getJSONArray("jsonData");
                                    // The adapter is filled completely before it is attached, with
                                    // one Post per element of jsonData, kept in array order.
                                    mAdapter = new RemixListAdapter();
                                    for (int i = 0; i < jData.length(); i++) {
                                        Post newPost = new Post();
                                        newPost.loadFromJson(jData.getJSONObject(i));
                                        mAdapter.addRemixRow(newPost);
                                    }
                                    mRemixesRecyclerView.setAdapter(mAdapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        remixButton = (TextView) view.findViewById(R.id.post_remix);
        remixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A signed-in user goes to MainActivity with the post key and full image URL.
                // Anyone else gets the policy dialog, which needs the host activity to be a
                // SinglePostActivity, or the cast throws ClassCastException.
                if (FirebaseUserHelper.getCurrentUserId() != null) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.putExtra("postKey", String.valueOf(mPostRef));
                    i.putExtra("full_url", mPostImageUrl);
                    startActivity(i);
                } else {
                    ((SinglePostActivity) getActivity()).showPolicyDialog();
                }


            }
        });
    }

    /**
     * Holds the views of one remix row. setUpListItem calls its setters on every bind. Each click
     * setter replaces the view's previous listener, so a recycled row never opens an older post or
     * author.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private ImageView person_icon;
        private TextView person_name;
        private TextView timestamp;
        private ImageView post_remix;

        public UserViewHolder(Context context, View v) {
            super(v);
            mContext = context;
            person_icon = (ImageView) v.findViewById(R.id.person_icon);
            post_remix = (ImageView) v.findViewById(R.id.post_remix);
            person_name = (TextView) v.findViewById(R.id.person_name);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
        }

        public void setIcon(String userIconUrl) {
            brarora.ImageLoader.loadImageUrl(userIconUrl, person_icon, mContext);
        }

        public void setPostRemix(final Post post) {
            // The remix image skips the memory cache but is kept on disk in both its source and
            // resized forms.
            Glide.with(mContext)
                    .load(post.getFullUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(post_remix);

            post_remix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole Post travels as an intent extra, so the receiving activity gets a
                    // copy and not this row's object.
                    Intent i = new Intent(getActivity(), SinglePostActivity.class);
                    i.putExtra("postDataObject", post);
                    i.putExtra("clickType", "like");
                    startActivity(i);
                }
            });

        }

        public void setUser(String userName) {
            // A null or empty name shows the user_info_no_name string instead.
            if (userName == null || userName.isEmpty()) {
                userName = mContext.getResources().getString(R.string.user_info_no_name);
            }
            person_name.setText(userName);
        }

        public void setUserClickListener(final String authorRef) {
            person_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens when the author reference is null or no user is signed in.
                    // Otherwise is_my_profile is true only when the author reference equals the
                    // signed-in user id.
                    if (authorRef != null) {
                        Context context = view.getContext();
                        String currentUserId = FirebaseUserHelper.getCurrentUserId();
                        if (currentUserId != null) {
                            Intent detailIntent = new Intent(context,
                                    UserDetailActivity.class);
                            detailIntent.putExtra("user_name",
                                    authorRef);
                            detailIntent.putExtra("is_my_profile",
                                    authorRef.equals(currentUserId));
                            context.startActivity(detailIntent);
                        }
                    }
                }
            });
        }

        public void setTimestamp(String dateString) {
            timestamp.setText(dateString);
        }

    }

    /**
     * Rows come only from addRemixRow, in the order they are added, and each position maps
     * directly to one Post.
     */
    class RemixListAdapter extends RecyclerView.Adapter<UserViewHolder> {
        private List<Post> mRemixesList = new ArrayList<>();

        public RemixListAdapter() {
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.remix_list_row, parent, false);
            return new UserViewHolder(getActivity(), view);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            setUpListItem(holder, mRemixesList.get(position));
        }

        private void setUpListItem(UserViewHolder holder, final Post post) {
            // Every Post here must have a non-null author, since the icon, name and click listener
            // all read from it.
            holder.setIcon(post.getAuthor().getPhotoUrl());
            holder.setUser(post.getAuthor().getDisplayName());
            holder.setPostRemix(post);
            // The timestamp is printed and then parsed as a long, so it must be a plain decimal
            // count of milliseconds. A value such as 1.5E12 throws NumberFormatException during
            // the bind. DateUtils then phrases it relative to the current time, so a value one
            // hour old reads as about an hour ago.
            String timestampString = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(post.getTimestamp().toString()))
                    .toString();
            holder.setTimestamp(timestampString);
            holder.setUserClickListener(post.getAuthor().getUserId());

        }

        public void addRemixRow(Post remixPost) {
            mRemixesList.add(remixPost);
            notifyItemInserted(mRemixesList.size());
        }

        @Override
        public int getItemCount() {
            return mRemixesList.size();
        }
    }
}
