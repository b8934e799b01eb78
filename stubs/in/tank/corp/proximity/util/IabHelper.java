package in.tank.corp.proximity.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play billing helper, which no registry serves. It reaches no store: every
 * purchase is answered as unpaid (a failed IabResult) unless a test's own call to markBought
 * has marked that SKU as bought on this helper.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Set<String> bought = new HashSet<>();
    private boolean setupDone;
    private boolean asyncInProgress;

    public IabHelper(Context context) {
    }

    public void startSetup() {
        // Finishes at once with no listener; the real helper binds the billing service
        // asynchronously.
        setupDone = true;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /** For tests only: the next purchase of this SKU succeeds. */
    public void markBought(String sku) {
        bought.add(sku);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        asyncInProgress = true;
        try {
            // Answers inside the call; the real result arrives later through handleActivityResult.
            if (bought.contains(sku)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
            } else {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
            }
        } finally {
            asyncInProgress = false;
        }
    }
}
