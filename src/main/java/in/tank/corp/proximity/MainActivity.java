/*
 * Fills the static fields that the rest of the app reads, then starts MainService and shows
 * HomeFragment. The order in onCreate matters: the premium flag is read before configAds, so a
 * premium user gets no ad request, and mInterstitialAd is built before configAds, because
 * configAds calls loadAd on it.
 */
package in.tank.corp.proximity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

import in.tank.corp.proximity.Tabs.HomeFragment;
import in.tank.corp.proximity.util.IabHelper;
import in.tank.corp.proximity.util.InAppPurchaseConstants;

/**
 * Launcher: restores premium, sets up billing and the interstitial, asks for the missing
 * permissions, starts MainService and shows the home screen.
 */
public class MainActivity extends AppCompatActivity {

    public static InterstitialAd mInterstitialAd;
    public static IabHelper mHelper;
    public static Context GLBContext;
    private static MainActivity activityInstance;

    public static MainActivity getActivityInstatnce() {
        return activityInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLBContext = this;
        activityInstance = this;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false when the preference has never been written.
        InAppPurchaseConstants.mIsPremium = sharedPref.getBoolean("agc_premium", false);

        mHelper = new IabHelper(this);
        mHelper.startSetup();
        mInterstitialAd = new InterstitialAd(this);
        HomeFragment.configAds();

        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);
        // The request is asynchronous, so the service below starts whether or not the user grants
        // anything.
        if (!marshMallowPermission.checkAllPermission()) {
            marshMallowPermission.requestAllPermission();
        }
        startService(new Intent(this, MainService.class));

        // After recreation the fragment manager brings HomeFragment back by itself, so adding it
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
