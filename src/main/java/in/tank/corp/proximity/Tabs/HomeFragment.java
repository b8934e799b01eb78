/*
 * Stacks an image and a text line above the preference list inflated from R.xml.settings, and
 * publishes the two indicator views through static fields so that code outside the fragment can
 * switch them. configAds is static and uses MainActivity.mInterstitialAd, so it only works after
 * MainActivity has built that ad.
 */
package in.tank.corp.proximity.Tabs;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import in.tank.corp.proximity.MainActivity;
import in.tank.corp.proximity.R;
import in.tank.corp.proximity.util.InAppPurchaseConstants;

/**
 * Home screen: the range indicator that MainService updates, above the gesture settings.
 */
public class HomeFragment extends PreferenceFragment {

    // Set while the view exists, null otherwise.
    public static ImageView detection;
    public static TextView detectionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        detection = new ImageView(getActivity());
        // Starts red with the outRange text; MainServiceTest shows that a near reading switches it
        // to green with the inRange text.
        detection.setImageResource(R.drawable.red);
        detectionText = new TextView(getActivity());
        detectionText.setText(R.string.outRange);
        layout.addView(detection);
        layout.addView(detectionText);
        // The preference list is inflated with the new layout as its parent and added last, so it
        // sits below the indicator.
        layout.addView(super.onCreateView(inflater, layout, savedInstanceState));
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling both avoids writes to detached views, so code that updates them must check for
        // null first.
        detection = null;
        detectionText = null;
    }

    /**
     * Loads the interstitial that MainService shows, unless the user is premium.
     */
    public static void configAds() {
        if (!InAppPurchaseConstants.mIsPremium) {
            MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
