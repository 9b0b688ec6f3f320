/*
 * Holds the addresses of the remote web service endpoints as public static strings. The static
 * initializer sets each one once, when the class is first used. All of them share one base path
 * and differ only in the script name.
 */
package brarora;

public abstract class ServiceUrls {
	/**
	 * The fields are non-final, so a caller can point any endpoint elsewhere at runtime and every
	 * later reader sees the change.
	 */
	public static String postsUrl;
	public static String userDataUrl;
	public static String likeUrl;
	public static String postCommentsUrl;
	public static String followerUploadUrl;
	public static String postUploadUrl;
	public static String commentUploadUrl;
	public static String userInfoUrl;
	public static String userInfoDetailsUrl;
	public static String postLikesUrl;
	public static String postRemixesUrl;

	static {
		postsUrl = "https://demo.example/ads/webservices/BraroRa/GetPostsData.php";
		userDataUrl = "https://demo.example/ads/webservices/BraroRa/CreateUpdateUserData.php";
		likeUrl = "https://demo.example/ads/webservices/BraroRa/LikeUnlikePost.php";
		postCommentsUrl = "https://demo.example/ads/webservices/BraroRa/GetPostComments.php";
		followerUploadUrl = "https://demo.example/ads/webservices/BraroRa/UploadFollowerData.php";
		postUploadUrl = "https://demo.example/ads/webservices/BraroRa/UploadPostData.php";
		commentUploadUrl = "https://demo.example/ads/webservices/BraroRa/UploadCommentData.php";
		userInfoUrl = "https://demo.example/ads/webservices/BraroRa/GetUserInfo.php";
		userInfoDetailsUrl = "https://demo.example/ads/webservices/BraroRa/GetUserInfoDetails.php";
		postLikesUrl = "https://demo.example/ads/webservices/BraroRa/GetPostLikes.php";
		postRemixesUrl = "https://demo.example/ads/webservices/BraroRa/GetPostRemixes.php";
	}
}
