/*
 * Confirms a like toggle from the server. On "success", the holder and the post both take the
 * state given by the unliked field, plus the like count when the response carries numberOfLikes.
 * On error, the holder goes back to the post's stored state, undoing the toggle that onLikeClick
 * showed.
 */
package com.ixmezo.photoblender;

import org.json.JSONException;
import org.json.JSONObject;
import brarora.CrashReporter;

class LikeResponseCallback implements JsonRequestTask.JsonResponseCallback {

    final PostActionHandler handler;

    LikeResponseCallback(PostActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if ("success".equals(response.getString("response"))) {
                // An unliked value of "0" means liked; any other string means not liked.
                handler.holder.setLikeState("0".equals(response.getString("unliked")) ? PostViewHolder.LikeState.LIKED : PostViewHolder.LikeState.NOT_LIKED);
                handler.post.setLiked("0".equals(response.getString("unliked")));
                if (response.has("numberOfLikes")) {
                    handler.holder.setLikeCount(response.getInt("numberOfLikes"));
                    handler.post.setLikeCount(response.getInt("numberOfLikes"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    @Override
    public void onError(Throwable e) {
        // Nothing changed on the server: the holder goes back to the post's own state.
        handler.holder.setLikeState(handler.post.isLiked() ? PostViewHolder.LikeState.LIKED : PostViewHolder.LikeState.NOT_LIKED);
    }

}
