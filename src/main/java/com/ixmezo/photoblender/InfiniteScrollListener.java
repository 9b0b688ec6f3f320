/*
 * Loads the next page of older posts when the user scrolls near the end of the appended posts. It
 * works through the fragment and layout manager held by the FeedResponseCallback it was built
 * with.
 */
package com.ixmezo.photoblender;

import androidx.recyclerview.widget.RecyclerView;

class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    final FeedResponseCallback callback;

    InfiniteScrollListener(FeedResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Load the next page once the list nears its end while scrolling down
        if (callback.layoutManager.findFirstVisibleItemPosition()>=callback.fragment.adapter.getBottomCount()-2) {
            // Loads only on the scroll that crosses the threshold, because the previous first
            // visible position, saved below, must still be under it. With 10 appended posts the
            // threshold is 8, so moving from 7 to 8 requests offset 10.
            if (callback.fragment.firstVisiblePosition<callback.fragment.adapter.getBottomCount()-2)
                callback.fragment.loadPosts(callback.fragment.lastTimeStamp, callback.fragment.adapter.getBottomCount(), callback.fragment.pageLimit, PostsFragment.DOWN);
        }
        // Saved on every scroll for the comparison above on the next call.
        callback.fragment.firstVisiblePosition = callback.layoutManager.findFirstVisibleItemPosition();
    }
}
