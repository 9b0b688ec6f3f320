/*
 * Handles the answer to the first feed page. On a "success" response it turns each element of
 * jsonData into a Post and appends it to the fragment's adapter. When the page is empty, it picks
 * the empty-text message from connectivity, sign-in state and feed type, then hides the progress
 * bar. When the page has posts, it attaches an InfiniteScrollListener, which reaches the fragment
 * and layout manager through this callback to load later pages.
 */
package com.ixmezo.photoblender;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.Post;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import brarora.CrashReporter;
import brarora.StringIds;

class FeedResponseCallback implements JsonRequestTask.JsonResponseCallback {

    /**
     * Shared with InfiniteScrollListener, which reads paging state and calls loadPosts through
     * this field.
     */
    final PostsFragment fragment;
    /**
     * The manager installed on the fragment's recycler view; the scroll listener asks it for the
     * first visible position.
     */
    final LinearLayoutManager layoutManager;

    FeedResponseCallback(PostsFragment fragment, LinearLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONArray jsonArray;
        try {
            // Any other value in the response field leaves the UI as it is, including a
            // still-visible progress bar.
            if ("success".equals(response.getString("response"))) {
                jsonArray = response.getJSONArray("jsonData");
                // A malformed element is reported and skipped, so one bad post does not drop the
                // rest of the page.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        Post postData = new Post(jsonObject);
                        fragment.adapter.addPost(postData, true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        new CrashReporter().reportError(e, "Exception");
                    }
                }
                // The scroll listener is only added when this first page held posts, so an empty
                // feed never asks for more.
                if (jsonArray.length() == 0) {
                    if (fragment.isNetworkAvailable()) {
                        // Signed-out users get one message whatever the feed type; for signed-in
                        // users only FOR_SPECIFIC_USER and FOLLOWING set a message, so an empty
                        // ALL feed keeps whatever text the view already holds.
                        if (FirebaseUserHelper.getCurrentUserId() == null)
                            fragment.emptyText.setText(fragment.getResources().getString(StringIds.empty_feed_signed_out));
                        else {
                            if (fragment.feedType == PostsFragment.FOR_SPECIFIC_USER) {
                                // Compares against the "user_id" argument set by
                                // newInstanceWithId, which separates one's own profile from
                                // another user's.
                                if (FirebaseUserHelper.getCurrentUserId().equals(fragment.getArguments().getString("user_id")))
                                    fragment.emptyText.setText(fragment.getResources().getString(StringIds.no_posts_own_profile));
                                else
                                    fragment.emptyText.setText(fragment.getResources().getString(StringIds.no_posts_user));
                            }
                            if (fragment.feedType == PostsFragment.FOLLOWING)
                                fragment.emptyText.setText(fragment.getResources().getString(StringIds.no_posts_following));
                        }
                    } else
                        fragment.emptyText.setText(fragment.getResources().getString(StringIds.no_internet));
                    fragment.progressBar.setVisibility(View.GONE);
                    fragment.emptyText.setVisibility(View.VISIBLE);
                }
                else
                    fragment.recyclerView.addOnScrollListener(new InfiniteScrollListener(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed request only hides the progress bar; the empty text keeps the visibility
        // onCreateView gave it.
        fragment.progressBar.setVisibility(View.GONE);
    }
}
