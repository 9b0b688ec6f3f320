/*
 * Represents a post that can be filled from a full JSON record, from a map or JSON object holding
 * only the id, URL, timestamp and author, or restored from a Parcel. The JSON constructor may
 * attach a second, partly loaded post as the remix source. writeToParcel and the Parcel
 * constructor keep the same field order, so a post, nested post included, survives being passed
 * through a Parcel. A parse failure is printed and reported, and the fields after the failing key
 * keep their defaults.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brarora.CrashReporter;

/**
 * The model Post.
 */
public class Post implements Parcelable {
  /**
   * The Creator.
   */
  public static final Creator<Post> CREATOR = new Creator<Post>() {
    // Lets Android rebuild posts from a Parcel by handing off to Post(Parcel).
    @Override public Post createFromParcel(Parcel in) {
      return new Post(in);
    }

    @Override public Post[] newArray(int size) {
      return new Post[size];
    }
  };
  private int postId;
  private Author author;
  private String fullUrl;
  private String text;
  private String remixFrom;
  private int width;
  private int height;

  /**
   * Stays null unless the JSON marks this post as a remix and also carries remixedPostData.
   */
  private Post remixedPost = null;
  private String timestamp;
  private int likes;
  private int comments;
  private int remixes;
  private boolean liked;
  private boolean following;

  /**
   * Creates an empty post for loadFromJson or loadFromMap to fill.
   */
  public Post() {

  }
  /**
   * Instantiates a new Post.
   *
   * @param jPostData the j post data
   */
  public Post(JSONObject jPostData) {
    // Each get call throws on a missing or mistyped key, and the catch ends parsing there; if
    // Width is absent, every field read before it is set while width and height stay 0.
    try {
      this.author = new Author(jPostData.getString("displayName"), jPostData.getString("photoUrl"),
          jPostData.getString("uId"));

      this.fullUrl = jPostData.getString("full_url");
      this.text = jPostData.getString("text");
      this.remixFrom = jPostData.getString("remixFrom");
      this.timestamp = jPostData.getString("timestamp");
      this.postId = jPostData.getInt("id");

      this.likes = jPostData.getInt("numberOfLikes");
      this.comments = jPostData.getInt("numberOfComments");
      this.remixes = jPostData.getInt("numberOfRemixes");

      // Any nonzero value counts as following; for example, 2 gives true.
      if (jPostData.getInt("isFollowing") == 0) {
        this.following = false;
      } else {
        this.following = true;
      }

      // isLiked is optional; when it is absent, liked keeps its default of false.
      if (jPostData.has("isLiked")) {
        liked = jPostData.getBoolean("isLiked");
      }

      // The nested post goes through loadFromJson, so only its id (read from postId, not id), URL,
      // timestamp and author are filled, and its counts and size stay 0.
      if (!this.remixFrom.isEmpty()) {
        if (jPostData.has("remixedPostData")) {
          Post remixedPost = new Post();
          remixedPost.loadFromJson(jPostData.getJSONObject("remixedPostData"));
          this.remixedPost = remixedPost;
        }
      }

      this.width = jPostData.getInt("Width");
      this.height = jPostData.getInt("Height");
    } catch (JSONException e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; reordering either side shifts
   * every value that follows.
   */
  public Post(Parcel in) {
    postId = in.readInt();
    author = in.readParcelable(Author.class.getClassLoader());
    fullUrl = in.readString();
    text = in.readString();
    remixFrom = in.readString();
    width = in.readInt();
    height = in.readInt();
    // A null remix source written by writeToParcel comes back here as null.
    remixedPost = in.readParcelable(Post.class.getClassLoader());
    timestamp = in.readString();
    likes = in.readInt();
    comments = in.readInt();
    remixes = in.readInt();
    // Booleans travel as a byte, and any nonzero byte is read as true.
    liked = in.readByte() != 0;
    following = in.readByte() != 0;
  }

  /**
   * Gets author.
   *
   * @return the author
   */
  public Author getAuthor() {
    return author;
  }

  /**
   * Gets comment count.
   *
   * @return the comment count
   */
  public int getCommentCount() {
    return comments;
  }
  /**
   * Gets full url.
   *
   * @return the full url
   */
  public String getFullUrl() {
    return fullUrl;
  }

  /**
   * Gets height.
   *
   * @return the height
   */
  public int getHeight() {
    return height;
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Gets like count.
   *
   * @return the like count
   */
  public int getLikeCount() {
    return likes;
  }

  /**
   * Gets post id.
   *
   * @return the post id
   */
  public int getPostId() {
    return postId;
  }

  /**
   * Gets remixed post.
   *
   * @return the remixed post
   */
  public Post getRemixedPost() {
    return remixedPost;
  }

  /**
   * Gets remix count.
   *
   * @return the remix count
   */
  public int getRemixCount() {
    return remixes;
  }

  /**
   * Gets text.
   *
   * @return the text
   */
  public String getText() {
    return text;
  }

  /**
   * Gets timestamp.
   *
   * @return the timestamp
   */
  public Object getTimestamp() {
    // Returns the stored timestamp string, typed as Object.
    return timestamp;
  }

  /**
   * Gets width.
   *
   * @return the width
   */
  public int getWidth() {
    return width;
  }

  /**
   * Load data from a specified map.
   *
   * @param data the notification data
   */
  public void loadFromMap(Map data) {
    try {
      // Map values are expected to be strings: "42" becomes 42, while a missing or non-numeric
      // value throws, and the broad catch then skips every field that follows.
      postId = Integer.parseInt((String) data.get("postId"));

      fullUrl = (String) data.get("full_url");

      timestamp = (String) data.get("timestamp");

      author = new Author((String) data.get("displayName"), (String) data.get("photoUrl"),
          (String) data.get("uId"));
    } catch (Exception e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
  }

  /**
   * Load from json.
   *
   * @param jPostData the j post data
   */
  public void loadFromJson(JSONObject jPostData) {
    try {
      // Reads the postId key rather than the id key the JSON constructor uses, and leaves text,
      // counts and size untouched.
      postId = jPostData.getInt("postId");

      fullUrl = jPostData.getString("full_url");

      timestamp = jPostData.getString("timestamp");

      author = new Author(jPostData.getString("displayName"), jPostData.getString("photoUrl"),
          jPostData.getString("uId"));
    } catch (JSONException e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
  }

  public boolean isFollowing() {
    return following;
  }

  public boolean isLiked() {
    return liked;
  }

  public void setFollowing(boolean following) {
    this.following = following;
  }

  public void setLiked(boolean liked) {
    this.liked = liked;
  }

  /**
   * Changes only the count held in this object.
   */
  public void setLikeCount(int likeCount) {
    this.likes = likeCount;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(postId);
    dest.writeParcelable(author, flags);
    dest.writeString(fullUrl);
    dest.writeString(text);
    dest.writeString(remixFrom);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeParcelable(remixedPost, flags);
    dest.writeString(timestamp);
    dest.writeInt(likes);
    dest.writeInt(comments);
    dest.writeInt(remixes);
    dest.writeByte((byte) (liked ? 1 : 0));
    dest.writeByte((byte) (following ? 1 : 0));
  }
}
