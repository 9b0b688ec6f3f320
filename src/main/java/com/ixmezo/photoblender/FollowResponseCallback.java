/*
 * Applies the server's answer to a follow toggle. On "success" it stores the follow state on the
 * post, sets the holder's button, and has the adapter update every post by that author. Errors are
 * only logged, so the button keeps the state onFollowClick showed.
 */
package com.ixmezo.photoblender;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import brarora.CrashReporter;

class FollowResponseCallback implements JsonRequestTask.JsonResponseCallback {

    final PostActionHandler handler;

    FollowResponseCallback(PostActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if ("success".equals(response.getString("response"))) {
                // Any nonzero isFollowing counts as following.
                handler.post.setFollowing(response.getInt("isFollowing") != 0);
                handler.holder.setFollowed(handler.post.isFollowing());
                handler.fragment.adapter.updateFollowing(handler.post.getAuthor().getUserId(), handler.post.isFollowing());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("responseJson", e.getMessage());
    }

}
