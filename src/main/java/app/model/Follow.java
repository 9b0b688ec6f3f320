/*
 * Parses one follow relationship from a JSON object whose keys depend on the direction of the
 * follow, and keeps the other user's id, name and photo URL.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import brarora.CrashReporter;

public class Follow {
  private String followUid;
  private String followName;
  private String followPhotoUrl;
  /**
   * The constructor never sets this field; it stays false until setFollowing is called.
   */
  private boolean following;

  public Follow(JSONObject jData, boolean follower) {
    // When follower is true the keys read are followerUId, followerName and followerPhotoURL; when
    // it is false, the same names with the following prefix are read.
    String uidKey = follower ? "followerUId" : "followingUId";
    String nameKey = follower ? "followerName" : "followingName";
    String photoUrlKey = follower ? "followerPhotoURL" : "followingPhotoURL";
    try {
      this.followUid = jData.getString(uidKey);
      this.followName = jData.getString(nameKey);
      this.followPhotoUrl = jData.getString(photoUrlKey);
    } catch (JSONException e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
  }

  public String getFollowName() {
    return followName;
  }

  public String getFollowPhotoUrl() {
    return followPhotoUrl;
  }

  public String getFollowUid() {
    return followUid;
  }

  public void setFollowing(boolean following) {
    this.following = following;
  }
}
