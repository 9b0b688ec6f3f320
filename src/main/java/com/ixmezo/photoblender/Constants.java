/*
 * Holds the server endpoint addresses the app posts to, plus a few shared key names and a line
 * limit. Callers read these static fields directly; for example, HttpPostsRequestTask sends its
 * feed query to GET_POSTS_URL.
 */
package com.ixmezo.photoblender;

public class Constants {
    public static String CREATE_UPDATE_URL = "https://server.example/webservices/BraroRa/CreateUpdateUserData.php";
    public static String CREATE_UPLOAD_URL = "https://server.example/webservices/BraroRa/UploadPostData.php";
    public static String TESTING_URL = "https://server.example/webservices/BraroRa/testApiCall.php";
    public static String FOLLOW_UNFOLLOW_URL = "https://server.example/webservices/BraroRa/UploadFollowerData.php";
    public static String LIKE_UNLIKE_URL = "https://server.example/webservices/BraroRa/LikeUnlikePost.php";
    public static String UPLOAD_COMMENT_DATA_URL = "https://server.example/webservices/BraroRa/UploadCommentData.php";
    /**
     * HttpPostsRequestTask posts its paged feed query here, with requestType, timeStamp, offset
     * and limit, plus userId when the type is USER.
     */
    public static String GET_POSTS_URL = "https://server.example/webservices/BraroRa/GetPostsData.php";
    public static String GET_USER_DETAILS_URL = "https://server.example/webservices/BraroRa/GetUserInfo.php";
    public static String GET_POST_LIKES_LIST_URL = "https://server.example/webservices/BraroRa/GetPostLikes.php";
    public static String GET_POST_COMMENTS_URL = "https://server.example/webservices/BraroRa/GetPostComments.php";
    public static String GET_POST_REMIXES_LIST_URL = "https://server.example/webservices/BraroRa/GetPostRemixes.php";
    /**
     * Key names shared between components. These are final, unlike the endpoint strings above, so
     * they can't be reassigned at run time.
     */
    public static final String POST_PATH = "post_path";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LAYOUT_POSITION = "layoutPosition";
    public static String GET_FOLLOW_FOLLOWERS_URL = "https://server.example/webservices/BraroRa/GetUserInfoDetails.php";
    /**
     * Shared maximum line count for post text. Because it is a final compile-time constant, every
     * use is inlined.
     */
    public static final int POST_TEXT_MAX_LINES = 6;
}
