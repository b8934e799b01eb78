/*
 * Robolectric tests of the premium purchase path. The home screen's last row starts
 * PremiumUserActivity, and the billing helper answers it. Each test uses markBought on
 * MainActivity.mHelper to decide whether the purchase is paid. Then it checks the static
 * InAppPurchaseConstants.mIsPremium flag, the "agc_premium" preference, and that the activity
 * finishes.
 */
package in.tank.corp.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import in.tank.corp.proximity.util.InAppPurchaseConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumUserActivityTest {

    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // mIsPremium is static and would carry over into the next test, so it is cleared here.
        InAppPurchaseConstants.mIsPremium = false;
    }

    /** Taps the home screen's premium entry and starts the activity it asks for. */
    private PremiumUserActivity openPremium() {
        ListView list = main.findViewById(android.R.id.list);
        // The premium entry is taken to be the last row of the list.
        int premium = list.getAdapter().getCount() - 1;
        list.performItemClick(null, premium, premium);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumUserActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the intent MainActivity actually started, so it gets whatever
        // extras that intent carries.
        return Robolectric.buildActivity(PremiumUserActivity.class, started).setup().get();
    }

    @Test
    public void boughtPremiumIsSetStoredAndReadBackOnTheNextStart() {
        // This marks the SKU on the helper that was set up in setUp, so the purchase flow reports
        // success.
        MainActivity.mHelper.markBought("agc_premium");
        PremiumUserActivity activity = openPremium();
        assertTrue(InAppPurchaseConstants.mIsPremium);
        assertTrue(prefs.getBoolean("agc_premium", false));
        assertTrue(activity.isFinishing());

        // With the flag cleared, a fresh MainActivity must restore it from the stored
        // "agc_premium" value for the last assertion to pass.
        InAppPurchaseConstants.mIsPremium = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(InAppPurchaseConstants.mIsPremium);
    }

    @Test
    public void unpaidPurchaseLeavesPremiumOff() {
        // No SKU is marked, so the helper reports a failed result with no purchase.
        PremiumUserActivity activity = openPremium();
        assertFalse(InAppPurchaseConstants.mIsPremium);
        // contains() is used rather than getBoolean, so even a stored false would fail the test.
        assertFalse(prefs.contains("agc_premium"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyPremiumOnlyThanks() {
        // The SKU is bought and the flag is already set, so the test expects only a thanks toast
        // and nothing stored.
        InAppPurchaseConstants.mIsPremium = true;
        MainActivity.mHelper.markBought("agc_premium");
        PremiumUserActivity activity = openPremium();
        assertEquals("You are already a Premium User. Thanks.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("agc_premium"));
        assertTrue(activity.isFinishing());
    }
}
