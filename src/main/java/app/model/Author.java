/*
 * Holds a post or comment author and lets Android pass it through a Parcel, for example as an
 * Intent extra.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The author of a post or comment: display name, avatar URL and uid.
 */
public class Author implements Parcelable {
  /**
   * Parcelable requires this static field to rebuild instances and arrays from a Parcel.
   */
  public static final Creator<Author> CREATOR = new Creator<Author>() {
    @Override public Author createFromParcel(Parcel in) {
      return new Author(in);
    }

    @Override public Author[] newArray(int size) {
      return new Author[size];
    }
  };
  private String displayName;
  private String photoUrl;
  private String userId;

  public Author(String displayName, String photoUrl, String userId) {
    this.displayName = displayName;
    this.photoUrl = photoUrl;
    this.userId = userId;
  }

  /**
   * Reads the strings in the order writeToParcel writes them; changing one order without the other
   * mixes up the fields.
   */
  protected Author(Parcel in) {
    displayName = in.readString();
    photoUrl = in.readString();
    userId = in.readString();
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public String getUserId() {
    return userId;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(displayName);
    dest.writeString(photoUrl);
    dest.writeString(userId);
  }
}
