// Stand-in for the maker's Play Billing module (com.quareto.android_module_billing): nothing is
// bought here. Every SKU answers unpaid; only a test's own call to setPurchased changes that.
package com.quareto.android_module_billing;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {

    private final Set<String> purchased = new HashSet<>();

    private BillingDataSource() {
    }

    public static BillingDataSource x(Application application, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String key) {
        return new BillingDataSource();
    }

    /** Whether the SKU is purchased. */
    public boolean D(String sku) {
        return purchased.contains(sku);
    }

    /** The purchase flow: no store here, so nothing is bought. */
    public boolean launchBillingFlow(Activity activity, String sku) {
        return false;
    }

    /** For tests only. */
    public void setPurchased(String sku, boolean isPurchased) {
        if (isPurchased) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
