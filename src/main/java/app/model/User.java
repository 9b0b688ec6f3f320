/*
 * Parses a user record from JSON into a numeric id, a timestamp, a uid, a display name and a photo
 * URL.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import brarora.CrashReporter;

public class User {
  private int userId;
  private String timestamp;
  private String uid;
  private String displayName;
  private String photoUrl;

  public User(JSONObject jUserData) {
    // The keys are read in order and a missing one stops parsing; without uId, for example, the
    // display name and photo URL stay null as well.
    try {
      this.userId = jUserData.getInt("id");
      this.timestamp = jUserData.getString("timestamp");
      this.uid = jUserData.getString("uId");
      this.displayName = jUserData.getString("displayName");
      this.photoUrl = jUserData.getString("photoUrl");
    } catch (JSONException e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
  }

  /**
   * Gets display name.
   *
   * @return the display name
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Gets photo url.
   *
   * @return the photo url
   */
  public String getPhotoUrl() {
    return photoUrl;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getUid() {
    return uid;
  }
}
