/*
 * Shows the premium purchase screen when the application is a MainApplication. The screen's view,
 * built by RewardVideoBuilder from the app's billing data, is placed in the premium container;
 * with any other application an error dialog is shown instead. onCreate also builds a dialog
 * offering a rewarded video. It appears on back or close only when premium is not unlocked and the
 * intent asked for it. Accepting the offer shows a rewarded ad with this activity as callback:
 * onUserRewarded marks the reward and onCompleted ends the screen. Every exit goes through
 * finishWithResult, which returns RESULT_OK with the reward flag and the dialog type.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.DialogFactory;
import app.dialog.ShareLinks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brarora.ColorIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;

import premium.RewardVideoBuilder;
import premium.RewardVideoView;

import rewards.RewardCallback;

import utils.DensityUtils;

public class PremiumActivity extends Activity implements RewardVideoView.RewardVideoListener, RewardCallback {

    /**
     * Serves as the request code for the support mail activity and is also shown in the error
     * text, as "ERROR CODE:4444".
     */
    private final int requestCode = 4444;

    /**
     * WATERMARK is the only value, so it is both the default and the only dialog text that gets
     * filled in.
     */
    public enum RewardVideoDialogType {
        WATERMARK
    }

    private DialogBuilder.DialogListener dialogListener;
    private RewardVideoView rewardVideoView;

    private MainApplication app = null;
    /**
     * Comes from the "showRewardVideoDialog" extra; without extras it stays false and back or
     * close simply finishes.
     */
    private boolean showRewardVideoDialog = false;
    private boolean isRewarded = false;
    private RewardVideoDialogType rewardVideoDialogType = RewardVideoDialogType.WATERMARK;
    private DialogBuilder dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, as the platform requires window
        // features to be set before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.activityPremium);

        // Portrait is forced only below Android O (API 26); newer versions keep the orientation
        // declared elsewhere.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            showRewardVideoDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);
            // A value is used only when it is this enum; a missing or different extra leaves
            // WATERMARK.
            Serializable rewardVideoDialogTypeObj = getIntent().getSerializableExtra("rewardVideoDialogType");
            if (rewardVideoDialogTypeObj instanceof RewardVideoDialogType) {
                rewardVideoDialogType = (RewardVideoDialogType) rewardVideoDialogTypeObj;
            }
        }

        // this.app stays null for any other Application type, and every later use of it checks for
        // null.
        Application app = getApplication();
        if (app instanceof MainApplication) {
            this.app = (MainApplication) app;
        }

        // The two feature strings are passed to setFeatures after the view is built, not through
        // the builder.
        List<String> features = new ArrayList<>();
        Resources resources = getResources();
        features.add(resources.getString(StringIds.premiumFeatureFirst));
        features.add(resources.getString(StringIds.premiumFeatureSecond));
        if (this.app != null) {

            rewardVideoView = RewardVideoBuilder.create(PremiumActivity.this, PremiumActivity.this, this.app.billingDataSource)
                    .setTitle(resources.getString(StringIds.premiumTitle))
                    .setSubtitle(resources.getString(StringIds.premiumSubtitle))
                    .setSupportEmail(resources.getString(StringIds.supportEmail))
                    .setTitleColor(resources.getColor(ColorIds.accent))
                    .setTitleFont("kalinga.ttf")
                    .setTextFont("kalinga.ttf")
                    .setBackgroundColor(resources.getColor(ColorIds.premiumBackground))
                    .setBackgroundColor(resources.getColor(ColorIds.surface))
                    .setBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setToolbarColor(resources.getColor(ColorIds.buttonBackground))
                    .setToolbarTextColor(resources.getColor(ColorIds.surface))
                    .setToolbarTextSize(18)
                    .setCloseIcon("ic_close")
                    .setCloseIconSize(30, 30)
                    .setCloseIconMargins(10, 0, 0, 0)
                    .setCloseIconPadding(0)
                    .setSubtitleColor(resources.getColor(ColorIds.surface))
                    .setFeaturesHeader(resources.getString(StringIds.premiumFeaturesHeader))
                    .setFeaturesHeaderColor(resources.getColor(ColorIds.textPrimary))
                    .setFeaturesHeaderSize(18)
                    .setBulletIcon("dot")
                    .setFeatureTextColor(resources.getColor(ColorIds.textPrimary))
                    .setFeatureTextSize(16)
                    .setFeatureSpacing(3)
                    .setFeatureMarginStart(0)
                    .setFeatureMarginTop(2)
                    .setFeatureMarginEnd(0)
                    .setFeatureMarginBottom(0)
                    .setPriceTextColor(resources.getColor(ColorIds.textPrimary))
                    .setOfferBanner("offer_banner")
                    .setOfferTextColor(resources.getColor(ColorIds.textPrimary))
                    .setPlanBackgroundColor(resources.getColor(ColorIds.surface))
                    .setPlanBorderColor(resources.getColor(ColorIds.surface))
                    .setSelectedPlanColor(resources.getColor(ColorIds.surface))
                    .setOfferVisible(true)
                    .setPlanTitleColor(resources.getColor(ColorIds.textPrimary))
                    .setPlanPriceColor(resources.getColor(ColorIds.surface))
                    .setPlanHintColor(Color.GRAY)
                    .setTermsTextColor(resources.getColor(ColorIds.textPrimary))
                    .setTermsText(null)
                    .setPurchaseButtonColor(resources.getColor(ColorIds.surface))
                    .setPurchaseButtonBackground("header_shadow_background")
                    .setPurchaseButtonCornerRadius(35)
                    .setPurchaseButtonPadding(5, 5, 5, 5)
                    .setPurchaseButtonTextColor(resources.getColor(ColorIds.surface))
                    .setPurchaseButtonTextSize(18)
                    .setRestoreButtonBackground("header_shadow_background")
                    .setRestoreButtonTextColor(resources.getColor(ColorIds.textPrimary))
                    .setRestoreButtonTextSize(20)
                    .setFooterTextColor(resources.getColor(ColorIds.textPrimary))
                    .setFooterTextSize(15)
                    .build();
            // The built view is placed inside the premium container, so hideBannerView can hide it
            // by hiding the container.
            rewardVideoView.setFeatures(features);
            ((RelativeLayout) findViewById(ViewIds.premiumContainer)).addView(rewardVideoView.getView());
        } else {
            // With no MainApplication no paywall is added, and the non-cancelable error dialog
            // becomes the only way out.
            showErrorDialog(getResources().getString(StringIds.errorTitle), getResources().getString(StringIds.errorMessage), "ERROR CODE:" + requestCode);
        }

        // Offers a rewarded video as an alternative to buying premium.
        dialogListener = new DialogBuilder.DialogListener() {
            @Override
            public void onDeclined() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finishWithResult();
            }

            @Override
            public void onAccepted() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (PremiumActivity.this.app != null) {
                    PremiumActivity.this.app.adManager.showRewardedAd(PremiumActivity.this, true, PremiumActivity.this);
                }
            }
        };
        // Built even when app is null, so hideBannerView can always call show on it.
        dialog = DialogFactory.create(this, dialogListener)
                .setTitleFont("kalinga.ttf")
                .setButtonFont("kalinga.ttf")
                .setTitleColor(getResources().getColor(ColorIds.surface))
                .setBackgroundColor(getResources().getColor(ColorIds.buttonBackground))
                .setTitleSize(20)
                .setMessageColor(getResources().getColor(ColorIds.surface))
                .setBorderWidth(0)
                .setPositiveButtonTextColor(getResources().getColor(ColorIds.textPrimary))
                .setMessageSize(18)
                .setNegativeButtonTextColor(getResources().getColor(ColorIds.surface))
                .setPositiveButtonColor(getResources().getColor(ColorIds.surface))
                .setButtonTextSize(16)
                .setNegativeButtonColor(getResources().getColor(ColorIds.buttonBackground))
                .setButtonBorderColor(getResources().getColor(ColorIds.buttonBackground))
                .setButtonPadding(DensityUtils.dpToPx(PremiumActivity.this, 10.0F), DensityUtils.dpToPx(PremiumActivity.this, 5.0F), DensityUtils.dpToPx(PremiumActivity.this, 10.0F), DensityUtils.dpToPx(PremiumActivity.this, 5.0F))
                .setButtonCornerRadius(DensityUtils.dpToPx(PremiumActivity.this, 30.0F))
                .build();
        // Title, message and button texts are filled only for WATERMARK; other types would set
        // empty ShareLinks content.
        ShareLinks shareLinks = new ShareLinks();
        if (rewardVideoDialogType == RewardVideoDialogType.WATERMARK) {
            shareLinks.setTitle(getString(StringIds.watermarkDialogTitle));
            shareLinks.setMessage(getString(StringIds.watermarkDialogMessage));
            shareLinks.setPositiveText(getString(StringIds.watermarkDialogWatchVideo));
            shareLinks.setNegativeText(getResources().getString(StringIds.watermarkDialogCancel));
        }
        dialog.setContent(shareLinks);
    }


    /**
     * Hides the paywall and shows the offer dialog in its place instead of closing the screen.
     */
    private void hideBannerView() {
        findViewById(ViewIds.premiumContainer).setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the support mail launched from the error dialog ends the screen;
        // other request codes are ignored.
        if (requestCode == this.requestCode) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Syncs the ad manager's premium state before deciding, so a purchase made on this screen
        // stops further ads.
        if (app != null) {
            app.adManager.setPremium(app.isPremiumUnlocked());
        }
        // The offer appears only when the app exists, premium is still locked and the intent asked
        // for the offer; every other case finishes with the current reward flag.
        if (app != null && !app.isPremiumUnlocked() && showRewardVideoDialog) {
            hideBannerView();
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onCloseClicked() {
        // The close icon follows the same path as back, including the rewarded-video offer.
        onBackPressed();
    }

    /**
     * Stops the video view before returning. The result is RESULT_OK even when nothing was
     * rewarded, so callers must read "isGetRewarded".
     */
    private void finishWithResult() {
        if (rewardVideoView != null) {
            rewardVideoView.stop();
        }
        Intent intent = new Intent();
        intent.putExtra("isGetRewarded", isRewarded);
        intent.putExtra("rewardVideoDialogType", rewardVideoDialogType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onUserRewarded() {
        // Only records the reward; the caller sees it once finishWithResult runs, for example from
        // onCompleted.
        isRewarded = true;
    }

    @Override
    public void onCompleted() {
        finishWithResult();
    }

    @Override
    public void onError(String title) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    protected void onDestroy() {
        // Lets the video view release its resources before the activity is torn down; it is null
        // when no MainApplication was found.
        if (rewardVideoView != null) {
            rewardVideoView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. OK finishes the screen.
     * Contact opens a mail draft addressed to the support email. Its body holds the error message,
     * the code and the device info. It is launched for result with requestCode, so
     * onActivityResult finishes the screen when the mail app returns.
     */
    private void showErrorDialog(final String title, String message, final String code) {

        final Dialog errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCancelable(false);
        errorDialog.setContentView(LayoutIds.errorDialog);

        TextView titleLabel = (TextView) errorDialog.findViewById(ViewIds.dialogTitle);
        titleLabel.setText(title);

        Typeface tf = Typeface.createFromAsset(getAssets(), "kalinga.ttf");
        titleLabel.setTypeface(tf);

        final TextView messageLabel = (TextView) errorDialog.findViewById(ViewIds.dialogMessage);
        messageLabel.setText(message);
        messageLabel.setTypeface(tf);

        Button okButton = (Button) errorDialog.findViewById(ViewIds.dialogOkButton);
        okButton.setText(getResources().getString(StringIds.ok));
        okButton.setTypeface(tf);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                finishWithResult();
            }
        });

        Button emailButton = (Button) errorDialog.findViewById(ViewIds.dialogContactButton);
        emailButton.setText(getResources().getString(StringIds.contactUs));
        emailButton.setTypeface(tf);
        emailButton.setVisibility(View.VISIBLE);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // A bare "mailto:" Uri with ACTION_SENDTO limits the chooser to mail apps; the
                // recipient comes from EXTRA_EMAIL.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringIds.supportEmail)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.appName) + " V2.6 23");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringIds.errorMessage) + "\n\n" + code + "\n\n" + getResources().getString(StringIds.deviceInfo) + "\n" + DensityUtils.getDeviceInfo(PremiumActivity.this));

                try {
                    // When no app handles the intent, the exception is reported and the dialog is
                    // already gone, leaving the screen open.
                    startActivityForResult(intent, requestCode);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }
            }
        });


        // A transparent window background lets the error layout's own shape show without the
        // default dialog frame.
        if (errorDialog.getWindow() != null) {
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        errorDialog.show();
    }

}
