// Stand-in for the maker's ads library (rewards.*): the rewarded-video callback.
package rewards;

public interface RewardCallback {
    void onUserRewarded();

    void onCompleted();

    void onError(String message);

    void onDismissed();
}
