/*
 * Shows a full-screen ad before the caller's action, behind a short progress dialog. The dialog is
 * the point where control meets up. It closes when the com.facebook.ads InterstitialAd finishes
 * loading, when loading fails, or after one second if no load is in flight. On dismissal the
 * caller's action runs first. Then the loaded ad is shown, or Ads_init shows its own ad or starts
 * loading one. isInterstitialAdLoading and dialog are shared between the load callbacks and the
 * show path. showInterstitialAd must not run after destroy, since the dismiss callback uses
 * mInterstitialAd.
 */
package com.ixmezo.photoblender;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quareto.adslibrary.Ads_init;

public class InterstitialAdsHelper implements InterstitialAdListener {


    private Context mContext;
    private InterstitialAd mInterstitialAd;
    private boolean isInterstitialAdLoading = false;
    private ProgressDialog dialog = null;

    public InterstitialAdsHelper(Context context) {
        mContext = context;
        mInterstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // With reloadAd set, a fresh ad starts loading as soon as the shown one closes, so the
        // next call can show it right away.
        if (reloadAd) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Error and success both clear the loading flag and close a waiting dialog, and closing
        // the dialog runs the dismiss listener below.
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    public void loadInterstitialAd() {
        // The flag stays true until onAdLoaded or onError, so a dialog opened in the meantime
        // waits for that callback instead of the one-second timer.
        mInterstitialAd.loadAd();
        isInterstitialAdLoading = true;
    }

    public void showInterstitialAd(final ActionListener actionListener) {
        loadingAdsDialog(mContext,actionListener);
    }

    private boolean reloadAd = false;

    public void setReloadAd(boolean reloadAd) {
        this.reloadAd = reloadAd;
    }

    /**
     * Releases the ad and drops the reference. Any later show or load would then reach a null ad.
     */
    public void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    private void loadingAdsDialog(final Context mContext, final ActionListener actionListener) {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.loadingads_));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The caller's action always runs before any ad is shown, whether or not an ad is
                // available.
                actionListener.performAction();
                if (mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                } else if (Ads_init.isLoaded()) {
                    Ads_init.showInterstitialAd(mContext, mContext.getPackageName(), mContext.getResources().getString(R.string.dev_name));
                } else {
                    // With no ad ready, Ads_init only starts a load, so nothing is shown on this
                    // call.
                    final Ads_init ad = new Ads_init(mContext, mContext.getPackageName(), mContext.getResources().getString(R.string.dev_name));
                    ad.loadInterstitialAds();
                }

            }
        });
        // no ad request in flight: close the dialog after a short delay
        if (!isInterstitialAdLoading) {
            // The Handler is bound to the calling thread's looper, so this must be called from a
            // looper thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }, 1000);
        }


    }

    public interface ActionListener {
        void performAction();
    }

}
