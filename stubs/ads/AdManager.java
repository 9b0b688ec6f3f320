// Stand-in for the maker's ads library (ads.*): shows no ads. The interstitial never loads, so it
// counts as closed at once and the waiting listener runs; the rewarded video never loads, so it
// never rewards.
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import listeners.ShareRequestListener;
import rewards.RewardCallback;

public class AdManager {

    private AdManager() {
    }

    public static Builder builder(Context context, boolean isPremium, String packageName) {
        return new Builder();
    }

    public void setPremium(boolean premium) {
    }

    public void initialize(Activity activity) {
    }

    public boolean isOptionsFormAvailable() {
        return false;
    }

    public void showOptionsForm(Activity activity) {
    }

    public BannerAd showBanner(ViewGroup container) {
        return new BannerAd();
    }

    public void showNativeAd(ViewGroup container, boolean large) {
    }

    public void showNativeAd(Activity activity, ViewGroup container, NativeAdTemplate.StyleOptions options) {
    }

    public void showInterstitial(Activity activity, ShareRequestListener listener) {
        listener.onShareRequested();
    }

    public void showRewardedAd(Activity activity, boolean showLoading, RewardCallback callback) {
        callback.onError("No ad available");
    }

    public static class Builder {

        public Builder setBannerId(String id) {
            return this;
        }

        public Builder setInterstitialId(String id) {
            return this;
        }

        public Builder setNativeId(String id) {
            return this;
        }

        public Builder setAppOpenId(String id) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }
}
