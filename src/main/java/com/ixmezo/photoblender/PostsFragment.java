/*
 * Shows a scrolling feed of posts in a RecyclerView and pages them from the posts service.
 * initFeed builds a fresh PostAdapter and sends the first request, which FeedResponseCallback
 * answers. Later pages come from loadPosts: InfiniteScrollListener triggers it downward and
 * swipe-to-refresh triggers it upward. The loading flag lets one loadPosts request run at a time,
 * and the adapter's topCount and bottomCount serve as offsets on each side. bindPost fills each
 * PostViewHolder and attaches a PostActionHandler, and showPrivacyDialog offers sign-in when an
 * action needs a user.
 */
package com.ixmezo.photoblender;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Author;
import app.model.Post;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.ServiceUrls;
import brarora.ViewIds;
import brarora.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsFragment extends Fragment {

    /**
     * Feed types read from the KEY_TYPE argument; ALL, FOR_SPECIFIC_USER and FOLLOWING each map to
     * a requestType, and POST gets no feed request from initFeed.
     */
    static final int ALL = 1001;
    static final int POST = 1002;
    static final int FOR_SPECIFIC_USER = 1003;
    static final int FOLLOWING = 1004;
    /**
     * Direction for older posts appended at the bottom; swipe refresh passes "UP" for newer posts
     * added at the top.
     */
    static final String DOWN = "DOWN";

    RecyclerView recyclerView;
    TextView emptyText;
    PostAdapter adapter;
    ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Spinners at the ends of the list while a page loads; every response and error hides both.
     */
    private RelativeLayout bottomLoader, topLoader;
    /**
     * Position restored from saved state and scrolled to in onViewStateRestored.
     */
    private int layoutPosition = 0;
    int feedType = ALL;
    /**
     * Only set here and in initFeed, so successive pages move by offset against one fixed
     * timeStamp.
     */
    long lastTimeStamp = System.currentTimeMillis();

    /**
     * Number of posts asked for in each request.
     */
    int pageLimit = 10;
    /**
     * Set when loadPosts starts a request and cleared in that request's onResponse and onError.
     */
    boolean loading = false;

    /**
     * Last first-visible position seen by InfiniteScrollListener, so that it loads only when the
     * threshold is crossed.
     */
    int firstVisiblePosition = 0;

    /**
     * Sends one page request unless another is already in flight. Calls made while loading are
     * dropped, not queued. The offset counts the posts already held on that side, and the
     * direction decides whether the response prepends or appends.
     */
    final void loadPosts(long timeStamp, int offset, int limit, final String direction){

        if(!loading) {
            loading = true;

            // Only the downward direction shows a spinner here; an upward refresh relies on the
            // swipe indicator.
            if (DOWN.equals(direction))
                bottomLoader.setVisibility(View.VISIBLE);

            try {
                JSONObject queryObj = new JSONObject();
                // A POST feed type adds neither requestType nor userId.
                if (feedType == ALL)
                    queryObj.put("requestType", "ALL");

                if (feedType == FOR_SPECIFIC_USER) {
                    queryObj.put("requestType", "USER");
                    queryObj.put("userId", getArguments().getString("user_id"));
                }

                if (feedType == FOLLOWING) {
                    queryObj.put("requestType", "MYFEED");
                    queryObj.put("userId", getArguments().getString("user_id"));
                }

                // All paging values are sent as strings.
                queryObj.put("timeStamp", String.valueOf(timeStamp));
                queryObj.put("offset", String.valueOf(offset));
                queryObj.put("limit", String.valueOf(limit));
                queryObj.put("direction", direction);

                String currentUserId = FirebaseUserHelper.getCurrentUserId();
                if (currentUserId != null)
                    queryObj.put("requestingUser", currentUserId);

                JSONObject requestData = new JSONObject();
                requestData.put("baseUrl", ServiceUrls.postsUrl);
                requestData.put("queryParamsData", queryObj);

                new JsonRequestTask(getActivity(), requestData, false).setCallback(
                        new JsonRequestTask.JsonResponseCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Item count before adding, used below to work out how many posts
                                // arrived.
                                int positionIndex = adapter.getItemCount();
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = response.getJSONArray("jsonData");
                                    int arrLength = jsonArray.length();
                                    for (int i = 0; i < arrLength; i++) {
                                        try {
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                            Post postData = new Post(jsonObject);
                                            // DOWN appends; any other direction inserts each post
                                            // at index 0, so the last element of jsonData ends up
                                            // first in the list.
                                            adapter.addPost(postData, DOWN.equals(direction));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            new CrashReporter().reportError(e, "Exception");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new CrashReporter().reportError(e, "Exception");
                                }
                                // Cleared even when the page could not be parsed, so later loads
                                // are not blocked.
                                loading = false;
                                bottomLoader.setVisibility(View.GONE);
                                topLoader.setVisibility(View.GONE);
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // After a pull-to-refresh, scrolls to the last post just
                                    // added. With 10 posts before and 3 prepended, the count is 13
                                    // and it scrolls to 13 - 10 - 1 = 2; with one new post the
                                    // value is 0, so there is no scroll.
                                    if (adapter.getItemCount() - positionIndex - 1 > 0)
                                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - positionIndex - 1);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                loading = false;
                                bottomLoader.setVisibility(View.GONE);
                                topLoader.setVisibility(View.GONE);
                                if (swipeRefreshLayout.isRefreshing())
                                    swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                ).execute();


            } catch (JSONException e) {
                e.printStackTrace();
                new CrashReporter().reportError(e, "Exception");
            }
        }
    }

    /**
     * Falls back to 0 when there is no view or layout manager; LinearLayoutManager itself returns
     * RecyclerView.NO_POSITION (-1) when no item is fully shown.
     */
    private int getFirstCompletelyVisiblePosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        else
            return 0;
    }

    /**
     * Returns false when the fragment has no activity, or when there is no active network or it is
     * not connected.
     */
    final boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (getActivity() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    private void openSignIn() {
        Intent intent = new Intent(getActivity(), SigninActivity.class);
        // Started from the activity with request code 103, so the result goes to the activity's
        // onActivityResult rather than to this fragment.
        getActivity().startActivityForResult(intent, 103);
    }

    public static PostsFragment newInstance(int type){

        PostsFragment fragment = new PostsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_TYPE, type);
        fragment.setArguments(bundle);
        return  fragment;
    }

    /**
     * The id is stored as POST_PATH for POST and as "user_id" for FOR_SPECIFIC_USER and FOLLOWING,
     * and is dropped for any other type; later requests read "user_id" from these arguments.
     */
    public static PostsFragment newInstanceWithId(int type, String id){

        PostsFragment fragment = new PostsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_TYPE, type);
        if (type == PostsFragment.POST) {
            bundle.putString(Constants.POST_PATH, id);
        }
        if (type == PostsFragment.FOR_SPECIFIC_USER || type == PostsFragment.FOLLOWING) {
            bundle.putString("user_id", id);
        }
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }




    /**
     * Fills a holder from one post and gives it a new PostActionHandler bound to this post, holder
     * and position.
     */
    private void bindPost(PostViewHolder holder, Post postData, final int itemIndex, String type){

        holder.bindPhoto(postData.getFullUrl(), postData.getWidth(), postData.getHeight());

        holder.bindDescription(postData.getText());
        // The timestamp is parsed through its string form as epoch milliseconds and shown relative
        // to now.
        holder.setTitle(DateUtils.getRelativeTimeSpanString(Long.parseLong(postData.getTimestamp().toString())).toString());

        final int postId = postData.getPostId();

        Author author = postData.getAuthor();
        holder.bindName(author.getDisplayName(), author.getUserId());
        holder.bindAvatar(author.getPhotoUrl(), author.getUserId());

        holder.setLikeCount(postData.getLikeCount());

        holder.setCommentCount(postData.getCommentCount());

        holder.setShareCount(postData.getRemixCount());

        holder.setLikeState(postData.isLiked()?PostViewHolder.LikeState.LIKED: PostViewHolder.LikeState.NOT_LIKED);

        // A remixed post is shown as the media; otherwise bindMedia receives null.
        if(postData.getRemixedPost() != null)
            holder.bindMedia(postData.getRemixedPost());
        else
            holder.bindMedia(null);

        // No follow button on a user's own feed or on the signed-in user's posts
        if (feedType==FOR_SPECIFIC_USER)
            holder.setFollowVisibility(View.GONE);
        else if (postData.getAuthor().getUserId().equals(FirebaseUserHelper.getCurrentUserId()))
            holder.setFollowVisibility(View.GONE);
        else
            holder.setFollowed(postData.isFollowing());

        // A new handler on each bind, so a recycled holder's taps act on the post it now shows.
        holder.setListener(new PostActionHandler(this, itemIndex, postData, holder, postId));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_posts, container, false);
        v.setTag(PostsFragment.class.getSimpleName());

        swipeRefreshLayout = v.findViewById(ViewIds.swipe_refresh_layout);

        bottomLoader = v.findViewById(ViewIds.bottom_loader);
        topLoader = v.findViewById(ViewIds.top_loader);

        recyclerView = v.findViewById(ViewIds.recycler_view);
        emptyText = v.findViewById(ViewIds.empty_text);
        progressBar = v.findViewById(ViewIds.progress_bar);

        // Before any data arrives, the spinner shows when online and the empty text shows when
        // offline.
        if (ViewUtils.isNetworkAvailable(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stored as a Serializable and read back in onViewStateRestored with a cast to Integer.
        outState.putSerializable(Constants.KEY_LAYOUT_POSITION, getFirstCompletelyVisiblePosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // initFeed uses the views found in onCreateView, so it runs here, after they exist.
        initFeed();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for newer posts, with offset topCount, the number of posts
                // already prepended.
                loadPosts(lastTimeStamp, adapter.getTopCount(), pageLimit, "UP");
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Scrolls back to the first fully visible item saved by onSaveInstanceState.
            layoutPosition = (Integer) savedInstanceState.getSerializable(Constants.KEY_LAYOUT_POSITION);
            recyclerView.scrollToPosition(layoutPosition);
        }
    }

    /**
     * Starts the feed over with a new timestamp, a new empty adapter, and a first-page request
     * that FeedResponseCallback answers. Any exception here is reported rather than thrown.
     */
    public void initFeed() {

        try {

            lastTimeStamp = System.currentTimeMillis();

            progressBar.setVisibility(View.VISIBLE);

            // bindPost and FeedResponseCallback also read this field.
            feedType = getArguments().getInt(Constants.KEY_TYPE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);

            // Each call creates an empty adapter, so topCount and bottomCount start again at zero.
            adapter = new PostAdapter();

            // For POST, no request is sent from here.
            if (feedType == ALL || feedType == FOR_SPECIFIC_USER || feedType == FOLLOWING) {


                try {
                    JSONObject queryObj = new JSONObject();
                    if (feedType == ALL)
                        queryObj.put("requestType", "ALL");

                    if (feedType == FOR_SPECIFIC_USER) {
                        queryObj.put("requestType", "USER");
                        queryObj.put("userId", getArguments().getString("user_id"));
                    }

                    if (feedType == FOLLOWING) {
                        queryObj.put("requestType", "MYFEED");
                        queryObj.put("userId", getArguments().getString("user_id"));
                    }

                    queryObj.put("timeStamp", String.valueOf(lastTimeStamp));
                    // The adapter is new, so this offset is 0; unlike loadPosts, this first
                    // request carries no direction field.
                    queryObj.put("offset", String.valueOf(adapter.getBottomCount()));
                    queryObj.put("limit", String.valueOf(pageLimit));

                    String currentUserId = FirebaseUserHelper.getCurrentUserId();
                    if (currentUserId != null)
                        queryObj.put("requestingUser", currentUserId);

                    JSONObject requestData = new JSONObject();
                    requestData.put("baseUrl", ServiceUrls.postsUrl);
                    requestData.put("queryParamsData", queryObj);

                    // The layout manager goes to the callback so that the scroll listener it adds
                    // can read positions.
                    new JsonRequestTask(getActivity(), requestData, false).setCallback(
                            new FeedResponseCallback(this, layoutManager)
                    ).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }
            }

            recyclerView.setAdapter(adapter);

            if(adapter.getItemCount() > 0)
                recyclerView.smoothScrollToPosition(0);


        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }


    }

    /**
     * Offers sign-in together with the privacy policy and terms of use, which open in a browser
     * view intent. The sign-in button starts SigninActivity and closes the dialog, and close only
     * dismisses it.
     */
    public void showPrivacyDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(LayoutIds.dialog_sign_in);
        dialog.setCancelable(true);


        dialog.findViewById(ViewIds.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://apps-site.example/photo-overlays-privacy-policy/"));
                startActivity(i);
            }
        });

        dialog.findViewById(ViewIds.terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://apps-site.example/photo-overlays-terms-of-use/"));
                startActivity(i);
            }
        });


        dialog.findViewById(ViewIds.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignIn();
                dialog.dismiss();
            }
        });

        dialog.findViewById(ViewIds.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Holds the posts for the list. topCount counts posts prepended since the adapter was created
     * and bottomCount counts those appended; loadPosts and InfiniteScrollListener use them as the
     * next offset on each side.
     */
    class PostAdapter extends RecyclerView.Adapter {



        private int topCount = 0;
        private int bottomCount = 0;
        private int placeholderCount = 0;
        private int prefetchDistance = 5;
        private int visibleThreshold = 3;

        private List posts = new ArrayList();
        SharedPreferences preferences;


        public PostAdapter() {
            // Reads the default shared preferences of the fragment's activity when the adapter is
            // created.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        // Appends older posts at the bottom, or prepends newer ones at the top
        public void addPost(Post post, boolean doAppend){

            if(!doAppend) {
                posts.add(0, post);
                // Notifying the exact index lets RecyclerView insert one row rather than rebinding
                // the whole list.
                notifyItemInserted(0);
                topCount++;
            }
            else {
                posts.add(post);
                notifyItemInserted(posts.size() - 1);
                bottomCount++;
            }

            // Any added post hides both the spinner and the empty message.
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

        }

        public int getTopCount(){
            return topCount;
        }

        public int getBottomCount() {
            return bottomCount;
        }

        /**
         * Marks every post by this author, not just the tapped one, so that all their follow
         * buttons agree; each changed row is rebound.
         */
        public void updateFollowing(String uid, boolean isFollowing) {
            for (int i=0; i<posts.size(); i++) {
                if (((Post) posts.get(i)).getAuthor().getUserId().equals(uid)) {
                    ((Post) posts.get(i)).setFollowing(isFollowing);
                    notifyItemChanged(i);
                }
            }
        }


        @Override
        public int getItemCount() {
            return posts.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Passes null as the type argument.
            PostsFragment.this.bindPost((PostViewHolder)holder, (Post)posts.get(position), position, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_post and wrapped in a PostViewHolder.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_post, parent, false);
            return new PostViewHolder(getActivity(), v);
        }

    }

}
