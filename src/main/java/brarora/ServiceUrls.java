package brarora;

public abstract class ServiceUrls {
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
		postsUrl = "http://demo.example/ads/webservices/BraroRa/GetPostsData.php";
		userDataUrl = "http://demo.example/ads/webservices/BraroRa/CreateUpdateUserData.php";
		likeUrl = "http://demo.example/ads/webservices/BraroRa/LikeUnlikePost.php";
		postCommentsUrl = "http://demo.example/ads/webservices/BraroRa/GetPostComments.php";
		followerUploadUrl = "http://demo.example/ads/webservices/BraroRa/UploadFollowerData.php";
		postUploadUrl = "http://demo.example/ads/webservices/BraroRa/UploadPostData.php";
		commentUploadUrl = "http://demo.example/ads/webservices/BraroRa/UploadCommentData.php";
		userInfoUrl = "http://demo.example/ads/webservices/BraroRa/GetUserInfo.php";
		userInfoDetailsUrl = "http://demo.example/ads/webservices/BraroRa/GetUserInfoDetails.php";
		postLikesUrl = "http://demo.example/ads/webservices/BraroRa/GetPostLikes.php";
		postRemixesUrl = "http://demo.example/ads/webservices/BraroRa/GetPostRemixes.php";
	}
}
