/*
 * Reacts to taps on one bound post. Most actions need a signed-in user and open the fragment's
 * sign-in dialog otherwise. Media, header and action taps open SinglePostActivity with the post
 * and a clickType, while repost-count taps open MainActivity. Like and follow taps change the
 * holder at once, then send a JsonRequestTask whose callback writes the server's answer back to
 * the post, the holder and, for follows, the adapter.
 */
package com.ixmezo.photoblender;

import android.content.Intent;
import android.util.Log;

import app.model.Post;
import org.json.JSONException;
import org.json.JSONObject;
import brarora.CrashReporter;
import brarora.ServiceUrls;

class PostActionHandler implements PostViewHolder.PostActionListener {

    final PostsFragment fragment;
    /**
     * Adapter position at bind time; within this class it only appears in debug logs.
     */
    final int position;
    final Post post;
    final PostViewHolder holder;
    /**
     * Server id of the post, sent with like requests and with repost-count taps.
     */
    final int postId;

    PostActionHandler(PostsFragment fragment, int position, Post post, PostViewHolder holder, int postId) {
        this.fragment = fragment;
        this.position = position;
        this.post = post;
        this.holder = holder;
        this.postId = postId;
    }

    @Override
    public void onMediaClick(Post post) {
        if (FirebaseUserHelper.getCurrentUserId() != null) {
            Intent intent = new Intent(fragment.getActivity(), SinglePostActivity.class);
            intent.putExtra("postDataObject", post);
            // Media taps send clickType "like", while header taps send "comment".
            intent.putExtra("clickType", "like");
            fragment.startActivity(intent);
        } else {
            fragment.showPrivacyDialog();
        }
    }

    @Override
    public void onRepostCountClick() {
        if (FirebaseUserHelper.getCurrentUserId() != null) {
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            // The post id travels as a string under postKey, together with the post's full image
            // url.
            intent.putExtra("postKey", String.valueOf(postId));
            intent.putExtra("full_url", post.getFullUrl());
            fragment.startActivity(intent);
        } else {
            fragment.showPrivacyDialog();
        }
    }

    @Override
    public void onLikeClick() {
        Log.d("PostsFragment", "Like position: " + position);

        String currentUserId = FirebaseUserHelper.getCurrentUserId();

        if (currentUserId != null) {
            try {
                // Show the toggled state at once; the server response confirms it
                holder.setLikeState(!(post.isLiked()) ? PostViewHolder.LikeState.LIKED : PostViewHolder.LikeState.NOT_LIKED);

                JSONObject queryObj = new JSONObject();
                queryObj.put("postId", postId);
                queryObj.put("likerId", currentUserId);
                // Milliseconds since the epoch at the moment of the tap.
                queryObj.put("timestamp", System.currentTimeMillis());

                JSONObject requestData = new JSONObject();
                requestData.put("baseUrl", ServiceUrls.likeUrl);
                requestData.put("queryParamsData", queryObj);

                // Like and follow requests pass true here, while feed loads pass false.
                new JsonRequestTask(fragment.getActivity(), requestData, true).setCallback(
                        new LikeResponseCallback(this)
                ).execute();

            } catch (JSONException e) {
                e.printStackTrace();
                new CrashReporter().reportError(e, "Exception");
            }
        } else {
            fragment.showPrivacyDialog();
        }
    }

    @Override
    public void onHeaderClick() {
        Log.d("PostsFragment", "Comment position: " + position);
        if (FirebaseUserHelper.getCurrentUserId() != null) {
            Intent intent = new Intent(fragment.getActivity(), SinglePostActivity.class);
            intent.putExtra("postDataObject", post);
            intent.putExtra("clickType", "comment");
            fragment.startActivity(intent);
        } else {
            fragment.showPrivacyDialog();
        }
    }

    @Override
    public void onFollowClick() {
        String currentUserId = FirebaseUserHelper.getCurrentUserId();

        if (currentUserId != null) {
            try {
                // The button flips first, and post.isFollowing keeps its old value until
                // FollowResponseCallback stores the server's value.
                holder.setFollowed(!(post.isFollowing()));

                JSONObject queryObj = new JSONObject();
                // The author is the user being followed and the signed-in user is the follower.
                queryObj.put("p_uId", post.getAuthor().getUserId());
                queryObj.put("p_follower_uId", currentUserId);
                queryObj.put("timestamp", System.currentTimeMillis());


                JSONObject requestData = new JSONObject();
                requestData.put("baseUrl", ServiceUrls.followerUploadUrl);
                requestData.put("queryParamsData", queryObj);

                new JsonRequestTask(fragment.getActivity(), requestData, true).setCallback(
                        new FollowResponseCallback(this)
                ).execute();

            } catch (JSONException e) {
                e.printStackTrace();
                new CrashReporter().reportError(e, "Exception");
            }
        } else {
            fragment.showPrivacyDialog();
        }
    }

    @Override
    public void onActionClick(String action) {
        // The action string is passed straight through as clickType, with no sign-in branch in
        // this method.
        Intent intent = new Intent(fragment.getActivity(), SinglePostActivity.class);
        intent.putExtra("postDataObject", post);
        intent.putExtra("clickType", action);
        fragment.startActivity(intent);
    }

    @Override
    public void onLoginRequired() {
        fragment.showPrivacyDialog();
    }

}
