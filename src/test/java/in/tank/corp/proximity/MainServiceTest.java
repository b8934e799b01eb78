/*
 * Feeds simulated proximity readings to MainService's sensor listener and watches the music
 * commands that the resulting gestures broadcast. musicKey is on, so codes 0, 1 and 2 show as
 * togglepause, next and previous. A near reading followed by a far one becomes a swipe once 400 ms
 * pass with nothing else, two of them become a double swipe at once, and a cover of 300 ms or more
 * is a hold. The foreground notification, the indicator views and how often the interstitial is
 * shown are also checked.
 */
package in.tank.corp.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import in.tank.corp.proximity.Tabs.HomeFragment;
import in.tank.corp.proximity.util.InAppPurchaseConstants;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private Context app;
    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private Sensor proximity;
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        // The service keeps its gesture state in statics, which outlive one test.
        setStatic("adCount", 1);
        setStatic("timerDone", true);
        setStatic("killThread", false);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("musicKey", true).commit();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor is registered with Robolectric's SensorManager before the service is
        // created, so the service finds one to listen to.
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(proximity);
        // MainActivity is built first, so the interstitial ad and the other statics that the
        // service uses exist.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The service is started as well as created, and the notification tests read what that
        // start produced.
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        Thread.sleep(500); // lets an open 400 ms window close
        service.destroy();
        InAppPurchaseConstants.mIsPremium = false;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = MainService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void reading(float value) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {value}).build());
    }

    private void quickCover() {
        // Near and then far with no delay between them, a cover well under 300 ms.
        reading(0);
        reading(5);
    }

    private List<String> musicCommands() {
        List<String> commands = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(intent.getAction())) {
                commands.add(intent.getStringExtra("command"));
            }
        }
        return commands;
    }

    private Notification startWithStyle(int style) {
        prefs.edit().putInt("notificationIcon", style).commit();
        // Each style is sent as a new start command with start id style + 10, for example 13 for
        // style 3, and the notification from that start is returned.
        service.startCommand(0, style + 10);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void runsInForegroundAndTapOpensMainActivity() {
        ShadowService shadow = shadowOf(service.get());
        assertEquals(1337, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals("Proximity", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.tapMsg), notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap intent is a service PendingIntent aimed at MainNotification, and running that
        // service with the saved intent starts MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
        assertEquals(MainNotification.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildService(MainNotification.class, tap).create().startCommand(0, 1);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The static stopService leaves the foreground state and removes the notification.
        MainService.stopService();
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
    }

    @Test
    public void notificationStyleFollowsStoredValue() {
        Notification blank = startWithStyle(1);
        assertEquals(R.drawable.blanknotiicon, blank.getSmallIcon().getResId());
        // Style 1 pairs the blank icon with an empty title.
        assertEquals("", blank.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.icon2, startWithStyle(2).getSmallIcon().getResId());
        assertEquals(R.drawable.icon3, startWithStyle(3).getSmallIcon().getResId());
        assertEquals(R.drawable.icon4, startWithStyle(4).getSmallIcon().getResId());
        assertEquals(R.drawable.icon, startWithStyle(5).getSmallIcon().getResId());
        // Values outside 1 to 5 keep the regular icon.
        assertEquals(R.drawable.icon, startWithStyle(0).getSmallIcon().getResId());
        assertEquals(R.drawable.icon, startWithStyle(6).getSmallIcon().getResId());
    }

    @Test
    public void quickCoverIsSwipeOnlyAfterTheWindow() throws Exception {
        quickCover();
        // At 250 ms the window is still open, so no gesture has been decided; by 700 ms it has
        // closed, and one swipe, code 1, has sent next.
        Thread.sleep(250);
        assertEquals(Collections.emptyList(), musicCommands());
        Thread.sleep(450);
        assertEquals(Arrays.asList("next"), musicCommands());
    }

    @Test
    public void secondQuickCoverInsideTheWindowIsDoubleSwipe() throws Exception {
        quickCover();
        quickCover();
        // The second cover inside the window turns the pair into a double swipe, code 2, sent at
        // once; the later wait shows that no extra swipe follows.
        assertEquals(Arrays.asList("previous"), musicCommands());
        Thread.sleep(600);
        assertEquals(Arrays.asList("previous"), musicCommands());
    }

    @Test
    public void coverOf300msOrMoreIsHoldAndFarWithoutCoverIsNone() throws Exception {
        reading(5); // the reading the sensor gives on registration
        reading(0);
        // 350 ms of cover passes the 300 ms hold limit, so the far reading after it sends
        // togglepause, code 0.
        Thread.sleep(350);
        reading(5);
        // A far reading with no cover before it gives no gesture, as the final list shows.
        reading(5);
        Thread.sleep(300);
        assertEquals(Arrays.asList("togglepause"), musicCommands());
    }

    @Test
    public void offFlagPausesGesturesWhileTheIndicatorFollows() throws Exception {
        prefs.edit().putBoolean("offFlag", true).commit();
        reading(0);
        assertEquals(R.drawable.green, shadowOf(HomeFragment.detection.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.inRange), HomeFragment.detectionText.getText().toString());
        Thread.sleep(350);
        reading(5);
        assertEquals(R.drawable.red, shadowOf(HomeFragment.detection.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.outRange), HomeFragment.detectionText.getText().toString());
        // A quick cover that would send next without offFlag sends nothing, even after the window
        // has closed.
        quickCover();
        Thread.sleep(600);
        assertEquals(Collections.emptyList(), musicCommands());
    }

    @Test
    public void interstitialShowsOnThe4thGestureThenEvery5thNeverForPremium() {
        // adCount starts at 1 from setUp; gestures 1 to 3 leave the ad loaded, and the 4th shows
        // it, after which it is no longer loaded.
        for (int gesture = 1; gesture <= 3; gesture++) {
            quickCover();
            assertTrue(MainActivity.mInterstitialAd.isLoaded());
        }
        quickCover();
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        // Reloaded by hand before the next round; gestures 5 to 8 keep it and the 9th shows it, so
        // showings fall on 4, 9, 14 and so on.
        HomeFragment.configAds();
        for (int gesture = 5; gesture <= 8; gesture++) {
            quickCover();
            assertTrue(MainActivity.mInterstitialAd.isLoaded());
        }
        quickCover();
        assertFalse(MainActivity.mInterstitialAd.isLoaded());

        HomeFragment.configAds();
        // With premium set, gestures 10 to 14 include the 14th, a showing gesture, yet the ad
        // stays loaded, so a premium user is never shown it.
        InAppPurchaseConstants.mIsPremium = true;
        for (int gesture = 10; gesture <= 14; gesture++) {
            quickCover();
        }
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
    }
}
