/*
 * Holds the billing data source and the ad manager that activities reach through getApplication().
 * onCreate must build billingDataSource before the AdManager, because isPremiumUnlocked reads it
 * and its result is passed to the builder once at startup.
 */
package com.ixmezo.photoblender;

import android.app.Application;
import android.content.Context;

import com.quareto.android_module_billing.BillingDataSource;

import ads.AdManager;
import brarora.StringIds;

public class MainApplication  extends Application {

    public AdManager adManager;
    public BillingDataSource billingDataSource;

    public boolean isPremiumUnlocked() {
        // Negated AND of negations, so this is true when D returns true for any of the three SKU
        // strings and false only when it returns false for all three.
        return !((!billingDataSource.D(getResources().getString(StringIds.inAppSku))) &&
                (!billingDataSource.D(getResources().getString(StringIds.subscriptionSku))) &&
                (!billingDataSource.D(getResources().getString(StringIds.secondSubscriptionSku))));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billingDataSource = BillingDataSource.x(this, new String[]{getResources().getString(StringIds.inAppSku)}, new String[]{getResources().getString(StringIds.subscriptionSku), getResources().getString(StringIds.secondSubscriptionSku)}, null, getResources().getString(StringIds.billingKey));
        adManager = AdManager.builder(this, isPremiumUnlocked(), getPackageName()).setBannerId(getString(StringIds.bannerAdId)).setInterstitialId(getString(StringIds.interstitialAdId)).setNativeId(getString(StringIds.nativeAdId)).setAppOpenId(getString(StringIds.appOpenAdId)).build();
    }
}
