/*
 * Calls GestureControl.swipeDetected directly with the codes 0, 1 and 2 after switching on one
 * feature's preference key, then checks the Android side effect through Robolectric shadows. setUp
 * builds MainActivity before it creates MainService, so the activity statics that the gestures use
 * already exist, and then takes the service's private GestureControl by reflection. Actions that
 * run on their own threads are checked with await. tearDown stops those threads and resets the
 * static flags and call state that would otherwise carry into the next test.
 */
package in.tank.corp.proximity.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import in.tank.corp.proximity.IncomingCallReceiver;
import in.tank.corp.proximity.MainActivity;
import in.tank.corp.proximity.MainService;
import in.tank.corp.proximity.R;
import in.tank.corp.proximity.util.InAppPurchaseConstants;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Each action of swipeDetected, on the GestureControl that MainService makes. */
@RunWith(RobolectricTestRunner.class)
public class GestureControlTest {

    private Application app;
    private SharedPreferences prefs;
    private AudioManager am;
    private MainActivity activity;
    private ServiceController<MainService> service;
    private GestureControl gestures;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(MainService.class).create();
        // Only create has run, so this field must already be set by the service's onCreate.
        gestures = (GestureControl) field(MainService.class, "gestureControl").get(service.get());
    }

    @After
    public void tearDown() {
        // Ends what a gesture left running, such as the minute-long alarm silencing.
        for (Thread thread : gestureThreads()) {
            thread.interrupt();
        }
        service.destroy();
        InAppPurchaseConstants.mIsSilentCall = false;
        InAppPurchaseConstants.mIsSpeakerPhone = false;
        InAppPurchaseConstants.mIsAlarm = false;
        InAppPurchaseConstants.mIsRam = false;
        IncomingCallReceiver.phoneState = TelephonyManager.CALL_STATE_IDLE;
        IncomingCallReceiver.currentMode = -1;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static List<Thread> gestureThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose class is GestureControl or a class nested in it, since nested
            // and anonymous classes get names such as GestureControl$1; all other threads in the
            // JVM are ignored.
            if (thread.getClass().getName().startsWith(GestureControl.class.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private void switchOn(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.putBoolean(key, true);
        }
        // commit writes synchronously, so the gesture reads the new values on the very next call.
        editor.commit();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        // Polls up to 150 times at 20 ms, about three seconds in all, for work that a gesture
        // hands to another thread.
        for (int i = 0; i < 150 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.holds());
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<>();
        // Robolectric records every broadcast the application sent, in order, and only those with
        // the wanted action are kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    @Test
    public void vibratesOnEachGesture() {
        switchOn("vibrateKey");
        gestures.swipeDetected(1);
        // With vibrateKey on, swipe code 1 gives a 100 ms vibration, which is the length
        // Robolectric reports for the last call.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void musicCommandsAndSecondMethodMediaButtons() {
        switchOn("musicKey", "musicSecondMethodKey");
        // While music is inactive, codes 0, 1 and 2 send togglepause, next and previous; once
        // music is active, code 0 sends pause instead.
        gestures.swipeDetected(0);
        gestures.swipeDetected(1);
        gestures.swipeDetected(2);
        shadowOf(am).setIsMusicActive(true);
        gestures.swipeDetected(0);
        List<String> commands = new ArrayList<>();
        for (Intent intent : broadcasts("com.android.music.musicservicecommand")) {
            commands.add(intent.getStringExtra("command"));
        }
        assertEquals(Arrays.asList("togglepause", "next", "previous", "pause"), commands);
        // With musicSecondMethodKey also on, each command is also sent as a down and an up media
        // key event, and the pause case uses the play/pause key.
        List<String> keys = new ArrayList<>();
        for (Intent intent : broadcasts(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Encoded as action:keyCode so that the whole sequence compares as one list.
            keys.add(event.getAction() + ":" + event.getKeyCode());
        }
        int down = KeyEvent.ACTION_DOWN;
        int up = KeyEvent.ACTION_UP;
        int play = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        int next = KeyEvent.KEYCODE_MEDIA_NEXT;
        int previous = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        assertEquals(Arrays.asList(down + ":" + play, up + ":" + play, down + ":" + next, up + ":" + next,
                down + ":" + previous, up + ":" + previous, down + ":" + play, up + ":" + play), keys);
    }

    /**
     * In silent mode, code 0 flips the ring volume between 0 and a non-zero value, code 1 adds 5,
     * and code 2 subtracts 5 without going below 0.
     */
    @Test
    public void ringerTogglesAndVolumeMovesBy5ClampedAt0() {
        switchOn("silentKey");
        am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        gestures.swipeDetected(0);
        assertTrue(am.getStreamVolume(AudioManager.STREAM_RING) > 0);
        gestures.swipeDetected(0);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
        gestures.swipeDetected(1);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_RING));
        am.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        // From 7, code 2 gives 7 - 5 = 2; the next code 2 would give -3 and is clamped to 0.
        gestures.swipeDetected(2);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_RING));
        gestures.swipeDetected(2);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void torchTurnsOnThenOffAndReleasesTheCamera() throws Exception {
        switchOn("torchKey");
        gestures.swipeDetected(0);
        // The camera is a static field of GestureControl, so it is read with a null receiver.
        Camera camera = (Camera) field(GestureControl.class, "camera").get(null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        gestures.swipeDetected(0);
        // The second code 0 turns the torch off by releasing the camera and clearing the static
        // field.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(field(GestureControl.class, "camera").get(null));
    }

    @Test
    public void wakesTheScreenOnlyWhenItIsOff() {
        switchOn("lockKey");
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Robolectric reports the screen as interactive by default, so this first swipe takes no
        // wake lock.
        gestures.swipeDetected(0);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        shadowOf(pm).setIsInteractive(false);
        gestures.swipeDetected(0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Held exactly once and no longer held afterwards, so the gesture does not leave the lock
        // acquired.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    @Test
    public void wifiAndBluetoothToggle() {
        switchOn("wifiKey", "bluetoothKey");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiBefore = wifi.isWifiEnabled();
        boolean bluetoothBefore = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // One code 0 flips both radios and a second flips them back, whatever state Robolectric
        // starts them in.
        gestures.swipeDetected(0);
        assertEquals(!wifiBefore, wifi.isWifiEnabled());
        assertEquals(!bluetoothBefore, BluetoothAdapter.getDefaultAdapter().isEnabled());
        gestures.swipeDetected(0);
        assertEquals(wifiBefore, wifi.isWifiEnabled());
        assertEquals(bluetoothBefore, BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void gpsBroadcastAsksEnableThenDisable() {
        switchOn("gpsKey");
        gestures.swipeDetected(0);
        gestures.swipeDetected(0);
        List<Intent> sent = broadcasts("android.location.GPS_ENABLED_CHANGE");
        // Two swipes give two broadcasts: the first asks to enable and the second to disable. The
        // defaults passed to getBooleanExtra are the opposite of the expected values, so a missing
        // extra fails the test.
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("enabled", false));
        assertFalse(sent.get(1).getBooleanExtra("enabled", true));
    }

    @Test
    public void voiceSearchStartsThroughMainActivity() {
        switchOn("voiceKey");
        gestures.swipeDetected(0);
        // The gesture goes through MainActivity, so the started activity is read from that
        // activity's shadow rather than from the application's.
        assertEquals("com.google.android.googlequicksearchbox.VoiceSearchActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushUpCountIsSpokenAndResetsWhenSwitchedOff() throws Exception {
        Field tts = field(GestureControl.class, "tts");
        gestures.swipeDetected(0); // switched off: the count starts again at 0
        switchOn("pushKey");
        for (int count = 1; count <= 10; count++) {
            gestures.swipeDetected(0);
            if (count == 1) { // the engine built again for push-ups reports that it is ready
                shadowOf((TextToSpeech) tts.get(null)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // For counts 1 to 9 the spoken text is PUmsg with the count appended, for example
            // PUmsg followed by 3; at 10 it is PUmsg10 alone.
            String expected = count == 10 ? app.getString(R.string.PUmsg10) : app.getString(R.string.PUmsg) + count;
            // Checked with await because the speech may arrive after swipeDetected returns.
            await(() -> expected.equals(shadowOf((TextToSpeech) tts.get(null)).getLastSpokenText()));
        }
        // Kept so that the shutdown can still be checked after the field is cleared.
        TextToSpeech engine = (TextToSpeech) tts.get(null);
        prefs.edit().putBoolean("pushKey", false).commit();
        // With pushKey off, code 0 shuts the engine down, clears the static field and resets
        // pushUpCounter to 0.
        gestures.swipeDetected(0);
        assertTrue(shadowOf(engine).isShutdown());
        assertNull(tts.get(null));
        assertEquals(0, field(GestureControl.class, "pushUpCounter").get(null));
    }

    @Test
    public void premiumActionsNeedTheirFlag() throws Exception {
        switchOn("callKey", "speakerKey", "alarmKey", "ramKey");
        // Every premium key is on and the call is ringing, but all the purchase flags are false,
        // as tearDown leaves them.
        IncomingCallReceiver.phoneState = TelephonyManager.CALL_STATE_RINGING;
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        gestures.swipeDetected(0);
        // Gives any thread a gesture might start time to run, and runs queued main-looper work
        // such as toasts, so that an absent effect is truly absent.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertNull(shadowOf(am).getLastAudioFocusRequest());
        // No ringer change, no audio focus request and no toast show that the call, alarm and RAM
        // actions did nothing without their flags.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ramCleanerShowsHowMuchItFreed() {
        switchOn("ramKey");
        InAppPurchaseConstants.mIsRam = true;
        gestures.swipeDetected(0);
        // Idling the main looper runs any toast posted by the gesture before its text is read.
        ShadowLooper.idleMainLooper();
        // The freed amount is a whole number of megabytes, so only the digits are left open in the
        // pattern.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Air Control Freed \\d+ MegaBytes"));
    }

    @Test
    @Config(instrumentedPackages = "in.tank.corp.proximity.Gesture") // the minute runs on the test's clock
    public void alarmIsSilencedWhileFocusIsLostAndItsVolumeComesBack() throws Exception {
        switchOn("alarmKey");
        InAppPurchaseConstants.mIsAlarm = true;
        am.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // The first code 0 only requests audio focus, on another thread, and leaves the alarm
        // volume at 5.
        gestures.swipeDetected(0);
        await(() -> shadowOf(am).getLastAudioFocusRequest() != null);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));
        // Delivers a focus loss to the listener that the gesture registered, as the system would.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // After the loss, another code 0 mutes the alarm stream and vibrates for 1 ms.
        gestures.swipeDetected(0);
        await(() -> am.getStreamVolume(AudioManager.STREAM_ALARM) == 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        await(() -> shadowOf(vibrator).getMilliseconds() == 1);
        // A second swipe half a minute into the silencing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // The threads already running are recorded, so that only those started by the next swipe
        // are waited on.
        List<Thread> running = gestureThreads();
        gestures.swipeDetected(0);
        List<Thread> started = gestureThreads();
        started.removeAll(running);
        // Each new thread must either have finished or be sleeping on the test clock before the
        // clock moves, or it could miss the advance.
        await(() -> started.stream().allMatch(t -> !t.isAlive() || t.getState() == Thread.State.TIMED_WAITING));
        // 30 + 31 = 61 seconds after the muting, just past its minute, so the volume of 5 comes
        // back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        await(() -> am.getStreamVolume(AudioManager.STREAM_ALARM) == 5);
        // Another minute lets any sleep started by the third swipe run out; the joins wait at most
        // 3 s each, and the volume must still be 5.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        for (Thread thread : gestureThreads()) {
            thread.join(3000);
        }
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void speakerphoneInACall() throws Exception {
        switchOn("speakerKey");
        InAppPurchaseConstants.mIsSpeakerPhone = true;
        // The audio mode is set to in-call, as in a live call, and await allows the speakerphone
        // switch to come from another thread.
        am.setMode(AudioManager.MODE_IN_CALL);
        gestures.swipeDetected(0);
        await(am::isSpeakerphoneOn);
    }

    @Test
    public void callReceiverTracksStateAndRestoresTheSavedRingerOnce() {
        switchOn("callKey");
        InAppPurchaseConstants.mIsSilentCall = true;
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, IncomingCallReceiver.phoneState);
        // While the call rings, code 0 saves the current ringer mode in currentMode and switches
        // the ringer to silent.
        gestures.swipeDetected(0);
        gestures.swipeDetected(0); // a second swipe while it rings keeps the saved mode
        assertEquals(AudioManager.RINGER_MODE_NORMAL, IncomingCallReceiver.currentMode);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, IncomingCallReceiver.phoneState);
        gestures.swipeDetected(0); // not ringing: nothing changes
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, IncomingCallReceiver.phoneState);
        // IDLE hands NORMAL back to the ringer and resets currentMode to -1.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        // Nothing saved any more: a second IDLE leaves the ringer as it is.
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Runs the delivery queued on the main looper, so that onReceive has finished before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
