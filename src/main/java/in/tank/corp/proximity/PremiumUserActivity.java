/*
 * Starts the in-app purchase of "agc_premium" through MainActivity's shared IabHelper and then
 * finishes at once, leaving the outcome to the listener. A user already marked premium gets a
 * toast and no purchase flow. On success the listener sets the static premium flag, saves it under
 * "agc_premium" and refreshes the ads. On failure, or when the helper is gone, it returns without
 * changes.
 */
package in.tank.corp.proximity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import in.tank.corp.proximity.Tabs.HomeFragment;
import in.tank.corp.proximity.util.IabHelper;
import in.tank.corp.proximity.util.IabResult;
import in.tank.corp.proximity.util.InAppPurchaseConstants;
import in.tank.corp.proximity.util.Purchase;

public class PremiumUserActivity extends AppCompatActivity {

    public static SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InAppPurchaseConstants.mIsPremium) {
            Toast.makeText(this, "You are already a Premium User. Thanks.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
                = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {

                // The helper may be released before the result arrives, and in that case the
                // result is ignored.
                if (MainActivity.mHelper == null) return;

                if (result.isFailure()) {
                    return;
                }

                // Only this SKU sets premium, but configAds below runs after any successful
                // purchase.
                if (purchase.getSku().equals("agc_premium")) {
                    InAppPurchaseConstants.mIsPremium = true;
                    sharedPref.edit().putBoolean("agc_premium",true).apply();
                }
                HomeFragment.configAds();

            }
        };
        // The flow starts only when the helper has finished setup and no other async operation is
        // running; otherwise this activity just finishes.
        if (MainActivity.mHelper.isSetupDone() && !MainActivity.mHelper.isAsyncInProgress())
        {
            try {
                String payload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

                // The flow runs on MainActivity's instance with request code 10001, and any
                // exception it throws is swallowed.
                MainActivity.mHelper.launchPurchaseFlow(MainActivity.getActivityInstatnce(), "agc_premium", 10001, mPurchaseFinishedListener,payload);

            } catch (Exception e) {

            }
        }

        finish();


    }
}
