// Stand-in for the maker's billing UI (premium.*): collects the offer's texts and colours and
// builds the plain RewardVideoView stand-in. Styling it has no use for is accepted and dropped.
package premium;

import android.app.Activity;
import android.widget.ImageView;

import com.quareto.android_module_billing.BillingDataSource;

public class RewardVideoBuilder {

    private final Activity activity;
    private final RewardVideoView.RewardVideoListener listener;
    private final BillingDataSource billingDataSource;
    private String title;
    private String subtitle;
    private String featuresHeader;
    private int backgroundColor = 0xFFFFFFFF;
    private int titleColor = 0xFF000000;
    private int textColor = 0xFF000000;

    private RewardVideoBuilder(Activity activity, RewardVideoView.RewardVideoListener listener, BillingDataSource billingDataSource) {
        this.activity = activity;
        this.listener = listener;
        this.billingDataSource = billingDataSource;
    }

    public static RewardVideoBuilder create(Activity activity, RewardVideoView.RewardVideoListener listener, BillingDataSource billingDataSource) {
        return new RewardVideoBuilder(activity, listener, billingDataSource);
    }

    public RewardVideoBuilder setTitle(String value) {
        title = value;
        return this;
    }

    public RewardVideoBuilder setSubtitle(String value) {
        subtitle = value;
        return this;
    }

    public RewardVideoBuilder setSupportEmail(String value) {
        return this;
    }

    public RewardVideoBuilder setTitleFont(String value) {
        return this;
    }

    public RewardVideoBuilder setTextFont(String value) {
        return this;
    }

    public RewardVideoBuilder setCloseIcon(String value) {
        return this;
    }

    public RewardVideoBuilder setFeaturesHeader(String value) {
        featuresHeader = value;
        return this;
    }

    public RewardVideoBuilder setBulletIcon(String value) {
        return this;
    }

    public RewardVideoBuilder setOfferBanner(String value) {
        return this;
    }

    public RewardVideoBuilder setTermsText(String value) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonBackground(String value) {
        return this;
    }

    public RewardVideoBuilder setRestoreButtonBackground(String value) {
        return this;
    }

    public RewardVideoBuilder setTitleColor(int value) {
        titleColor = value;
        return this;
    }

    public RewardVideoBuilder setBackgroundColor(int value) {
        backgroundColor = value;
        return this;
    }

    public RewardVideoBuilder setToolbarColor(int value) {
        return this;
    }

    public RewardVideoBuilder setToolbarTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setToolbarTextSize(int value) {
        return this;
    }

    public RewardVideoBuilder setCloseIconPadding(int value) {
        return this;
    }

    public RewardVideoBuilder setSubtitleColor(int value) {
        return this;
    }

    public RewardVideoBuilder setFeaturesHeaderColor(int value) {
        return this;
    }

    public RewardVideoBuilder setFeaturesHeaderSize(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureTextColor(int value) {
        textColor = value;
        return this;
    }

    public RewardVideoBuilder setFeatureTextSize(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureSpacing(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureMarginStart(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureMarginTop(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureMarginEnd(int value) {
        return this;
    }

    public RewardVideoBuilder setFeatureMarginBottom(int value) {
        return this;
    }

    public RewardVideoBuilder setPriceTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setOfferTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPlanBackgroundColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPlanBorderColor(int value) {
        return this;
    }

    public RewardVideoBuilder setSelectedPlanColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPlanTitleColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPlanPriceColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPlanHintColor(int value) {
        return this;
    }

    public RewardVideoBuilder setTermsTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonCornerRadius(int value) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonTextSize(int value) {
        return this;
    }

    public RewardVideoBuilder setRestoreButtonTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setRestoreButtonTextSize(int value) {
        return this;
    }

    public RewardVideoBuilder setFooterTextColor(int value) {
        return this;
    }

    public RewardVideoBuilder setFooterTextSize(int value) {
        return this;
    }

    public RewardVideoBuilder setOfferVisible(boolean value) {
        return this;
    }

    public RewardVideoBuilder setBackgroundScaleType(ImageView.ScaleType value) {
        return this;
    }

    public RewardVideoBuilder setCloseIconSize(int width, int height) {
        return this;
    }

    public RewardVideoBuilder setCloseIconMargins(int left, int top, int right, int bottom) {
        return this;
    }

    public RewardVideoBuilder setPurchaseButtonPadding(int left, int top, int right, int bottom) {
        return this;
    }

    public RewardVideoView build() {
        return new RewardVideoView(activity, listener, billingDataSource, title, subtitle, featuresHeader, backgroundColor, titleColor, textColor);
    }
}
