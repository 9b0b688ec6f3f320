package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import brarora.CrashReporter;

/**
 * The model class comment.
 */
public class Comment {
  private Author author;
  private String commentId;

  private String text;
  private Object timestamp;

  /**
   * Instantiates a new Comment.
   *
   * @param jCommentData the j comment data
   */
  public Comment(JSONObject jCommentData) {
    // A missing key stops parsing at that point, but the object is still constructed. The author
    // is built only if all three of its keys are present, and any later fields stay null.
    try {
      author = new Author(jCommentData.getString("displayName"), jCommentData.getString("photoUrl"),
          jCommentData.getString("uId"));
      commentId = jCommentData.getString("id");

      text = jCommentData.getString("comment_text");
      // Stored as a String even though the field and its getter are typed Object.
      timestamp = jCommentData.getString("timestamp");
    } catch (JSONException e) {
      e.printStackTrace();
      new CrashReporter().reportError(e, "Exception");
    }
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
    return timestamp;
  }
}
