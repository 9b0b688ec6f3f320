/*
 * Fills one post card in a RecyclerView list with a post's data and passes taps on the card to a
 * PostActionListener. The constructor looks up the card's child views once and wires the header,
 * like button, repost count, follow button and remix button to the listener. The bind and set
 * methods then fill text, images and media for each post, and some of them attach further click
 * handlers. Every handler calls the listener field, so setListener must run before the user can
 * tap. Tapping a name or avatar opens a profile screen when a user is signed in, and otherwise
 * asks the listener for login.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.model.Post;
import brarora.DrawableIds;
import brarora.ImageLoader;
import brarora.StringIds;
import brarora.ViewIds;

public class PostViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final ImageView likeButton;
    private TextView likesText;
    private TextView commentsText;
    private TextView repostCountText;
    private TextView followButton;
    private final String tag = "PostViewHolder";
    private ImageView avatarView;
    private TextView nameText;
    private ImageView photoView;
    private TextView descriptionText;
    private Context context;
    /**
     * Holds the value last passed to setFollowed; the label text is switched at the same time.
     */
    boolean followed = false;
    private PostActionListener listener;
    private TextView shareCountText;
    private TextView titleText;
    private RelativeLayout mediaContainer;
    private ImageView remixButton;
    private ImageView mediaView;

    /**
     * The photo tap sends "like" to onActionClick and the remix button sends "remix".
     */
    public interface PostActionListener {
        void onFollowClick();
        void onLikeClick();
        void onActionClick(String action); // "like" or "remix"
        void onLoginRequired();
        void onRepostCountClick();
        void onMediaClick(Post post);
        void onHeaderClick();
    }

    /**
     * Read only by setLikeState to pick the like button icon.
     */
    public enum LikeState {
        LIKED,
        NOT_LIKED
    }

    /**
     * The card must contain a child for each ViewIds entry looked up here, because the constructor
     * calls setOnClickListener directly on several of them. The context is kept for resource
     * strings and image loading.
     */
    public PostViewHolder(Context context, View card) {
        super(card);

        this.context = context;
        this.rootView = card;

        photoView = card.findViewById(ViewIds.postPhoto);


        avatarView = card.findViewById(ViewIds.postAvatar);

        nameText = card.findViewById(ViewIds.postUserName);
        descriptionText = card.findViewById(ViewIds.postDescription);
        titleText = card.findViewById(ViewIds.postTitle);
        commentsText = card.findViewById(ViewIds.postCommentCount);

        likesText = card.findViewById(ViewIds.postLikeCount);
        shareCountText = card.findViewById(ViewIds.postShareCount);

        repostCountText = card.findViewById(ViewIds.postRepostCount);

        followButton = card.findViewById(ViewIds.followButton);
        mediaContainer = card.findViewById(ViewIds.postMediaContainer);
        mediaView = card.findViewById(ViewIds.postMediaImage);
        remixButton = card.findViewById(ViewIds.postRemixButton);

        // The header view is not kept in a field; only its click handler is needed.
        card.findViewById(ViewIds.postHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderClick();
            }
        });

        likeButton = card.findViewById(ViewIds.postLikeButton);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClick();
            }
        });


        repostCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRepostCountClick();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick();
            }
        });

        remixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClick("remix");
            }
        });

    }

    /**
     * Receives the user id from bindName and bindAvatar. With no
     * signed-in user it asks the listener for login instead of opening a profile. The profile
     * counts as the user's own when the id equals the current user id.
     */
    private void openUserProfile(String profileUserId) {
        String currentUserId = FirebaseUserHelper.getCurrentUserId();
        Context context = rootView.getContext();
        if (currentUserId != null) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            // The "user_name" extra carries the user id passed in, not the display name.
            intent.putExtra("user_name", profileUserId);
            intent.putExtra("is_my_profile", profileUserId.equals(currentUserId));
            context.startActivity(intent);
        } else {
            listener.onLoginRequired();
        }
    }

    public void bindName(String name, String userId) {
        // A null or empty name shows the defaultUserName string, but the userId is passed on
        // unchanged, so the name stays clickable.
        if (name == null || name.isEmpty()) {
            name = rootView.getResources().getString(StringIds.defaultUserName);
        }

        nameText.setText(name);
        // Each bind replaces the earlier click listener, so a recycled holder opens the profile of
        // the user it was last bound to.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
            }
        });
    }

    /**
     * Only changes the label between the following and follow strings; it does not call the
     * listener.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;

        if (followed) {
            followButton.setText(context.getResources().getString(StringIds.following));
        } else {
            followButton.setText(context.getResources().getString(StringIds.follow));
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setFollowVisibility(int visibility) {
        followButton.setVisibility(visibility);
    }

    public void bindAvatar(final String url, String userId) {
        ImageLoader.loadImageUrl(url, avatarView, context);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
            }
        });
    }

    public void setLikeState(LikeState state) {
        likeButton.setImageResource(state == LikeState.LIKED
                ? DrawableIds.likedIcon
                : DrawableIds.notLikedIcon);
    }

    /**
     * The plural string is used only when likes is greater than 1, so 0 and 1 take the singular
     * form: 5 gives "5 " plus the likes string, and 0 gives "0 " plus the like string.
     */
    public void setLikeCount(long likes) {
        likesText.setText(String.valueOf(likes) + " " + (likes > 1 ? context.getResources().getString(StringIds.likes) :
                context.getResources().getString(StringIds.like)));
    }

    /**
     * The same rule applies as for likes: only counts above 1 use the comments string.
     */
    public void setCommentCount(long comments) {
        commentsText.setText(String.valueOf(comments) + " " + (comments > 1
                ? context.getResources().getString(StringIds.comments) :
                context.getResources().getString(StringIds.comment)));
    }

    public void setShareCount(long shares) {
        // The shares string is used for every count, including 0 and 1.
        shareCountText.setText(String.valueOf(shares) + " " +context.getResources().getString(StringIds.shares));
    }

    public void bindPhoto(final String url, final int originalWidth, final int originalHeight) {
        // Posting defers the work until the view has been laid out, so getWidth returns the real
        // width; before layout it would be 0.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                int width = photoView.getWidth();
                // If either original dimension is 0, the code takes the square branch, which also
                // avoids dividing by zero.
                if (originalWidth != 0 && originalHeight != 0) {
                    // Example: an original of 1000x500 shown in a view 600 wide gives a ratio of
                    // 0.5, a targetHeight of 300, and a 600x300 request to the loader.
                    float ratio = (float) originalHeight / originalWidth;
                    int targetHeight = (int) (width * ratio);
                    // The height is set before loading so the view keeps the image's aspect ratio
                    // at the measured width.
                    photoView.getLayoutParams().height = targetHeight;
                    ImageLoader.loadImageResized(url, photoView, context, width, targetHeight);
                } else {
                    // Unknown dimensions: fall back to a square image
                    photoView.getLayoutParams().height = photoView.getWidth();
                    ImageLoader.loadImageResized(url, photoView, context, width, 0);
                }
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The photo click is attached inside the runnable, so it exists only after
                        // the posted work runs.
                        listener.onActionClick("like");
                    }
                });
            }
        });
    }

    public void setListener(PostActionListener photoActionListener) {
        this.listener = photoActionListener;
    }

    public void bindDescription(String description) {
        if (description != null && !description.isEmpty()) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
            // Each bind resets the text to the collapsed line count, even if a recycled view was
            // left expanded.
            descriptionText.setMaxLines(Constants.POST_TEXT_MAX_LINES);
            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between collapsed and fully expanded text
                    if (descriptionText.getMaxLines() == Constants.POST_TEXT_MAX_LINES) {
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        descriptionText.setMaxLines(Constants.POST_TEXT_MAX_LINES);
                    }
                }
            });
        } else {
            // GONE removes the view from the layout, so the space closes up when a post has no
            // description.
            descriptionText.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // The title is set as given, with no fallback like the one bindName uses.
        titleText.setText(title);
    }

    public void bindMedia(final Post post) {
        if (post != null) {
            mediaContainer.setVisibility(View.VISIBLE);
            // Glide loads the post's full URL into mediaView, skipping its memory cache and
            // caching everything on disk.
            Glide.with(context).load(post.getFullUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(mediaView);
            mediaContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMediaClick(post);
                }
            });
        } else {
            // INVISIBLE keeps the container's space in the layout, unlike GONE for the
            // description, and clearing the listener stops taps from reaching onMediaClick.
            mediaContainer.setVisibility(View.INVISIBLE);
            mediaContainer.setOnClickListener(null);
        }
    }
}
