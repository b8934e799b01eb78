/*
 * Checks that MainActivity's onCreate restores premium from the stored preference and shows
 * HomeFragment with its indicator and settings. It also checks that the activity asks for
 * permissions only when some are missing, starts MainService and publishes itself. tearDown resets
 * mIsPremium because it is static.
 */
package in.tank.corp.proximity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import in.tank.corp.proximity.Tabs.HomeFragment;
import in.tank.corp.proximity.util.InAppPurchaseConstants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        InAppPurchaseConstants.mIsPremium = false;
    }

    @Test
    public void startShowsHomeRestoresPremiumAsksPermissionsAndStartsService() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("agc_premium", true).commit();

        // setup runs the full create, start and resume sequence, so the fragment transaction has
        // run and its view exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(InAppPurchaseConstants.mIsPremium);
        PreferenceFragment home = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Both keys come from the settings resource, which shows that addPreferencesFromResource
        // ran.
        assertNotNull(home.findPreference("offFlag"));
        assertNotNull(home.findPreference("notificationIcon"));
        assertNotNull(HomeFragment.detection);
        // The outRange string reads "Out of range" in the default resources used here.
        assertEquals("Out of range", HomeFragment.detectionText.getText().toString());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no permission granted, the whole PERMISSIONS array is requested at once with
        // request code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new MarshMallowPermission(activity).PERMISSIONS, request.requestedPermissions);
        assertEquals(MainService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Premium: no interstitial is loaded.
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        assertSame(activity, MainActivity.getActivityInstatnce());
    }

    @Test
    public void asksForNothingWhenAllPermissionsAreGranted() {
        // Granting every entry in PERMISSIONS leaves nothing to request; the null context is
        // enough just to read that array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MarshMallowPermission(null).PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
