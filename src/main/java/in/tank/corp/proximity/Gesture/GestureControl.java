/*
 * Turns proximity swipe gestures into phone actions. swipeDetected takes a swipe code of 0, 1 or 2
 * and vibrates if that is enabled. Then, for each feature switched on in the default shared
 * preferences, it logs an analytics event and calls that feature's control method: music and
 * ringer volume react to every code, and the other features act only on code 0. Some features also
 * need a flag from InAppPurchaseConstants. Toggle states, the speech engine, the push-up count and
 * the alarm focus status are static, so every instance shares them and a new GestureControl keeps
 * them. The constructor must run first because it sets the static preferences and analytics
 * objects.
 */
package in.tank.corp.proximity.Gesture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.tank.corp.proximity.IncomingCallReceiver;
import in.tank.corp.proximity.MainActivity;
import in.tank.corp.proximity.R;
import in.tank.corp.proximity.util.InAppPurchaseConstants;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class GestureControl {

    /**
     * Audio service handle set in the constructor; the music, speaker, alarm and call controls use
     * it.
     */
    AudioManager am;
    /**
     * GAIN and LOSS are the two values written to alarmStatus to record the latest audio focus
     * change for the alarm stream.
     */
    public final static int GAIN = 1;
    public final static int LOSS = -1;
    static FirebaseAnalytics firebaseAnalytics;
    /**
     * Keeps its starting value until ramControl computes a reading, then holds the last amount
     * freed, in whole megabytes.
     */
    static long freedMb = 49;
    /**
     * Replaced by a fresh main-looper Handler on every displayMsg call.
     */
    public static Handler handler;//Used for ToastMessages.
    /**
     * gpsStatus, torchStatus and dataStatus record what this class last switched, not the device's
     * real state, so the next swipe turns each one the other way.
     */
    private static boolean gpsStatus = false;
    private static boolean torchStatus = false;
    private static boolean dataStatus = false;
    private static boolean recordStatus = false;
    private static boolean endOfRecordThread = false;

    /**
     * While the torch is on, the opened camera and its parameters are kept here so the off branch
     * can reuse them.
     */
    private static Camera camera = null;
    private static Camera.Parameters p = null;
    static SharedPreferences sharedPref;//Used for getting SettingPreferences.
    Context context;
    /**
     * Counts push-up gestures; a code-0 swipe with push-up disabled resets it to zero.
     */
    static int pushUpCounter = 0;
    static MediaPlayer mBeepPlayer;
    static TextToSpeech tts = null;
    /**
     * Set only by the speech engine's init callback and cleared when the engine is shut down;
     * push-up worker threads wait on it before speaking.
     */
    static boolean TTSReadyFlag = false;
    public static int alarmStatus = GestureControl.GAIN;

    /**
     * Each construction rebinds the shared preferences, analytics instance and alarm status to
     * this context. A speech engine is created only when none exists, so one from an earlier
     * instance is kept.
     */
    public GestureControl(Context context) {
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBeepPlayer = MediaPlayer.create(context, R.raw.beep);
        alarmStatus = GestureControl.GAIN;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If creating the engine throws, the exception is swallowed and tts stays null;
        // pushControl's worker then returns without speaking.
        if (tts == null) {
            try {
                tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    public void onInit(int status) {
                        // The flag is set whatever status the engine reports, so waiting push-up
                        // threads are released even after a failed init.
                        TTSReadyFlag = true;
                        tts.setLanguage(Locale.US);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void vibrate() {
        // Gives a 100 ms buzz as feedback; the preference defaults to false, so there is no
        // vibration until it is switched on.
        if (sharedPref.getBoolean("vibrateKey", false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
    }

    ///Displaying ToastMssages from child threads.
    protected void displayMsg(final String msg1) {
        // Callers may run on any thread. Posting to a main-looper Handler makes the Toast get
        // created and shown on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each feature check is a separate if, so one swipe runs every enabled feature in the order
     * written. For example, with torchKey and wifiKey on, a code-0 swipe first toggles the torch
     * and then Wi-Fi. Any preference that is not set counts as false.
     */
    public void swipeDetected(int swipeButton) {

        vibrate();
        if (sharedPref.getBoolean("musicKey", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("music", true);
            firebaseAnalytics.logEvent("musicG", bundle);
            musicControl(swipeButton);
        }
        if (sharedPref.getBoolean("silentKey", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("silentPhone", true);
            firebaseAnalytics.logEvent("silentPhoneG", bundle);
            silentControl(swipeButton);
        }

        if (swipeButton == 0) {
            Log.e("VIRAJ"," = "+sharedPref.getBoolean("callKey", false));
            // Silencing a call needs both the user's preference and the purchase flag; speaker,
            // alarm and RAM below are gated the same way.
            if (sharedPref.getBoolean("callKey", false)&&InAppPurchaseConstants.mIsSilentCall) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("call", true);
                firebaseAnalytics.logEvent("callG", bundle);
                callControl();
            }
            if (sharedPref.getBoolean("lockKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("lock", true);
                firebaseAnalytics.logEvent("lockG", bundle);
                lockControl();
            }
            if (sharedPref.getBoolean("torchKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("torch", true);
                firebaseAnalytics.logEvent("torchG", bundle);
                torchControl(swipeButton);
            }
            if (sharedPref.getBoolean("speakerKey", false)&&InAppPurchaseConstants.mIsSpeakerPhone) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("speaker", true);
                firebaseAnalytics.logEvent("speakerG", bundle);
                speakerControl();
            }

            if (sharedPref.getBoolean("alarmKey", false)&&InAppPurchaseConstants.mIsAlarm) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("alarm", true);
                firebaseAnalytics.logEvent("alarmG", bundle);
                alarmControl();
            }
            if (sharedPref.getBoolean("ramKey", false)&&InAppPurchaseConstants.mIsRam) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ram", true);
                firebaseAnalytics.logEvent("ramG", bundle);
                ramControl();
            }
            if (sharedPref.getBoolean("voiceKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("voice", true);
                firebaseAnalytics.logEvent("voiceG", bundle);
                voiceControl();
            }
            if (sharedPref.getBoolean("pushKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("pushup", true);
                firebaseAnalytics.logEvent("pushupG", bundle);
                // The engine may have been shut down by an earlier swipe with push-up off, so it
                // is created again here before counting.
                if (tts == null) {
                    try {
                        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                            public void onInit(int status) {
                                TTSReadyFlag = true;
                                tts.setLanguage(Locale.US);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                pushControl();
            } else {
                // With push-up off, a code-0 swipe clears the count and releases the speech
                // engine. Clearing the ready flag makes a later pushControl wait for the new
                // engine's init.
                pushUpCounter = 0;
                if (tts != null) {
                    try {
                        tts.shutdown();
                        tts = null;
                        TTSReadyFlag = false;
                    } catch (Exception e) {
                    }
                }
            }
            if (sharedPref.getBoolean("wifiKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("wifi", true);
                firebaseAnalytics.logEvent("wifiG", bundle);
                wifiControl();
            }
            if (sharedPref.getBoolean("bluetoothKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("bluetooth", true);
                firebaseAnalytics.logEvent("bluetoothG", bundle);
                bluetoothControl(swipeButton);
            }
            if (sharedPref.getBoolean("gpsKey", false) ) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("gps", true);
                firebaseAnalytics.logEvent("gpsG", bundle);
                gpsControl();
            }
            if (sharedPref.getBoolean("dataKey", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("data", true);
                firebaseAnalytics.logEvent("dataG", bundle);
                dataControl();
            }
        }
    }

    /**
     * Each direction first broadcasts a music service command. When musicSecondMethodKey is on, it
     * also sends a synthetic media button press, a key-down then a key-up, as ordered broadcasts,
     * so both methods can act on one swipe.
     */
    void musicControl(int swipeButton) {
        if (swipeButton == 0)///PLAY/PAUSE.
        {
            try {
                long eventtime = SystemClock.uptimeMillis();
                // Sends pause while music is playing and togglepause otherwise, so a second swipe
                // can resume playback.
                if(am.isMusicActive())
                {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command","pause");
                    context.sendBroadcast(i);
                }
                else {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command","togglepause");
                    context.sendBroadcast(i);
                }

                // Only the play/pause branch logs an analytics event for the second method; the
                // next and previous branches send it without logging.
                if (sharedPref.getBoolean("musicSecondMethodKey", false))
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("musicSecond", true);
                    firebaseAnalytics.logEvent("musicSecondG", bundle);
                    //2nd Method.
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    // The down and up events share one timestamp from uptimeMillis, the clock that
                    // KeyEvent times are measured on.
                    KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                    context.sendOrderedBroadcast(downIntent, null);
                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                    context.sendOrderedBroadcast(upIntent, null);
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (swipeButton == 1)///NEXT.
        {
            try {
                try {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command","next");
                    context.sendBroadcast(i);
                    long eventtime = SystemClock.uptimeMillis();
                    if (sharedPref.getBoolean("musicSecondMethodKey", false))
                    {
                        //2nd Method.
                        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                        KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                        context.sendOrderedBroadcast(downIntent, null);
                        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                        KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                        context.sendOrderedBroadcast(upIntent, null);
                    }
                }  catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (swipeButton == 2)///PREVIOUS.
        {
            try {
                try {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command","previous");
                    context.sendBroadcast(i);
                    long eventtime = SystemClock.uptimeMillis();
                    if (sharedPref.getBoolean("musicSecondMethodKey", false))
                    {
                        //2nd Method.
                        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                        KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                        context.sendOrderedBroadcast(downIntent, null);
                        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                        KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                        context.sendOrderedBroadcast(upIntent, null);
                    }
                }  catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void silentControl(int swipeButton) { //0 For RINGER ,1 for VOLUME+,2 for VOLUME-.
        try {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //Helps increase volume.
            if (swipeButton == 1) {
                // Raises the ring stream 5 steps above its current level, for example from 3 to 8.
                // FLAG_PLAY_SOUND plays a tone at the new level.
                mgr.setStreamVolume(AudioManager.STREAM_RING, mgr.getStreamVolume(AudioManager.STREAM_RING) + 5, AudioManager.FLAG_PLAY_SOUND);
            }
            //Helps decrease volume.
            if (swipeButton == 2) {
                int setValue = mgr.getStreamVolume(AudioManager.STREAM_RING) - 5;
                // Clamps at zero; for example, a level of 3 gives -2, which is sent as 0.
                if (setValue < 0) setValue = 0;
                mgr.setStreamVolume(AudioManager.STREAM_RING, setValue, AudioManager.FLAG_PLAY_SOUND);
            }
            //Helps control RINGER.
            if (swipeButton == 0) {
                // Works as a toggle: a muted ring stream is set by passing 100, and any nonzero
                // level is set to 0.
                if (mgr.getStreamVolume(AudioManager.STREAM_RING) == 0)
                    mgr.setStreamVolume(AudioManager.STREAM_RING, 100, AudioManager.FLAG_VIBRATE);
                else
                    mgr.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_VIBRATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void speakerControl() {
        // Nothing happens outside MODE_IN_CALL.
        if (am.getMode() == AudioManager.MODE_IN_CALL) {
            // Runs on a new thread and only ever switches the speakerphone on.
            new Thread() {
                public void run() {
                    am.setSpeakerphoneOn(true);
                }
            }.start();
        }
    }

    void wifiControl() {
        try {
            WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            // Reads the real Wi-Fi state and sets the opposite, unlike the torch and data toggles,
            // which rely on their own flags.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void alarmControl() {
        // Runs on its own thread because the silencing path blocks for about a minute. The
        // listener stays registered and keeps updating alarmStatus whenever focus changes later.
        new Thread() {
            public void run() {
                try {
                    am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                alarmStatus = GestureControl.LOSS;
                            }
                            if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                                alarmStatus = GestureControl.GAIN;
                            }

                        }
                    }, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
                    // The silencing step runs only if alarmStatus is already LOSS when this line
                    // runs. The focus listener sets it, and the constructor resets it to GAIN. An
                    // alarm stream at 0 is already silenced, so its volume is not saved again.
                    if(alarmStatus==GestureControl.LOSS && am.getStreamVolume(AudioManager.STREAM_ALARM) > 0)
                    {
                        // The current alarm volume is saved before muting so it can be put back
                        // after the wait.
                        int currentStatus=am.getStreamVolume(AudioManager.STREAM_ALARM);
                        am.setStreamVolume(AudioManager.STREAM_ALARM,0,AudioManager.FLAG_VIBRATE);
                        long t = System.currentTimeMillis();
                        // For 60000 ms, each pass vibrates for 1 ms and sleeps 50 ms, so the
                        // minute gives about 1200 short pulses while the alarm stream is muted.
                        while ((System.currentTimeMillis() - t) < 60000) {
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(1);
                            Thread.sleep(50);
                        }
                        // Restores the saved volume after the minute, or is skipped if an
                        // exception such as an interrupted sleep leaves the loop early.
                        am.setStreamVolume(AudioManager.STREAM_ALARM,currentStatus,AudioManager.FLAG_VIBRATE);
                        Log.e("INTANK", "alarmControl outside"  );

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    void bluetoothControl(int swipeButton) //0 FOR CONTROL.
    {
        try {
            // On a device with no Bluetooth the default adapter is null; the call that follows
            // then throws, the catch takes it and nothing changes.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //Helps to control the status of Bluetooth.
            if (swipeButton == 0) {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                } else {
                    mBluetoothAdapter.enable();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void gpsControl() {
        try {
            // GPS is switched off only when the allowed-provider list contains "gps" and this
            // class last switched it on. Otherwise an enable broadcast is sent. The first swipe
            // after start, with gpsStatus false, always sends enable, even if GPS is already on.
            String allProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (allProviders.contains("gps") && gpsStatus == true) {
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", false);
                context.sendBroadcast(intent);
                gpsStatus = false;
            } else {
                Intent intent1 = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent1.putExtra("enabled", true);
                context.sendBroadcast(intent1);
                gpsStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Wakelock")
    void lockControl() {
        try {
            PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            // Acts only when the screen is off; with the screen on, the method does nothing.
            if (pm.isScreenOn() == false) {
                KeyguardManager mKeyGuardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("MyKeyguardLock");
                // Disables the keyguard so that the screen this method wakes opens without the
                // lock screen.
                mLock.disableKeyguard();

                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing
                // it straight away still leaves the screen lit for a while because of
                // ON_AFTER_RELEASE.
                PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                screenLock.acquire();
                screenLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void callControl() {
        try {
            // Acts only while IncomingCallReceiver reports a ringing call and the ringer is not
            // already silent, so an earlier saved mode is not overwritten with silent.
            if (IncomingCallReceiver.phoneState == TelephonyManager.CALL_STATE_RINGING && am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                // The current ringer mode is saved in IncomingCallReceiver before silencing. This
                // happens only while the phone is ringing and not yet silent.
                IncomingCallReceiver.currentMode = am.getRingerMode();
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void torchControl(int swipeButton) {
        //Turn ON and OFF TORCH.
        if (swipeButton == 0) {
            try {
                // torchStatus alone picks the direction. The off branch releases the camera and
                // sets it to null so the next on opens it again.
                if (torchStatus) {
                    if (camera != null) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    torchStatus = false;
                } else {
                    if (camera == null) {
                        // Opens the camera only if none is held. Camera.open returns null when
                        // there is no back-facing camera, which the next check covers.
                        camera = Camera.open();
                    }
                    if (camera != null) {
                        p = camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        camera.startPreview();
                    }

                    // Becomes true even when no camera was opened, so the next swipe takes the off
                    // branch and just clears the flag.
                    torchStatus = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void pushControl() {
        try {
            new Thread() {
                public void run() {
                    // The count goes up before waiting for the engine, so gestures made during
                    // init are still counted.
                    pushUpCounter++;
                    // Waits for the speech engine, giving up once it has been shut down.
                    while (!TTSReadyFlag)
                        if (tts == null)
                            return;
                    String speak = null;
                    // Counts 10 and 20 use their own messages. Any other count uses the PUmsg text
                    // followed by the number; for example, count 7 speaks that text plus "7", and
                    // count 30 also takes the default path.
                    switch (pushUpCounter) {
                        case 10:
                            speak = context.getResources().getString(R.string.PUmsg10);
                            break;
                        case 20:
                            speak = context.getResources().getString(R.string.PUmsg20);
                            break;
                        default:
                            speak = context.getResources().getString(R.string.PUmsg);
                            speak += pushUpCounter;
                            break;
                    }
                    if (tts != null) {
                        try {
                            // QUEUE_FLUSH: a new count cuts off any count still being spoken.
                            tts.speak(speak, TextToSpeech.QUEUE_FLUSH, null);
                        } catch (Exception e) {
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("INTANK", "ERROR:", e);
        }
    }

    void voiceControl() {
        try {
            Intent intent = new Intent();
            // Starts a voice search activity in another package by its explicit class name,
            // through MainActivity.GLBContext instead of this.context. If that activity is not
            // installed, startActivity throws and the catch prints it.
            intent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            MainActivity.GLBContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void ramControl() {
        try {
            // Flag 0 asks for every installed application with no extra metadata; each package is
            // then passed to killBackgroundProcesses.
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(mi);
            // Free memory before the kills, in whole megabytes (1048576 bytes each), kept for
            // comparison with the reading after.
            long availableMb = mi.availMem / 1048576L;

            //Iterate all packages
            for (ApplicationInfo packageInfo : packages) {
                // Asks the system to end the background processes of each package in turn;
                // foreground apps are not affected by this call.
                activityManager.killBackgroundProcesses(packageInfo.packageName);
            }

            activityManager.getMemoryInfo(mi);
            // Both readings are whole mebibytes. Example: 2048 MB free before and 2100 after
            // reports 52. Less free memory after reports 0, and any change under 1 MB truncates
            // to 0.
            freedMb = (mi.availMem / 1048576L) - availableMb;
            if (freedMb < 0) freedMb = 0;
            // The toast goes through displayMsg, so it shows on the UI thread.
            displayMsg("Air Control Freed " + freedMb + " MegaBytes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dataControl() {
        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Reads the ConnectivityManager's private mService field by reflection to get the
                // service object behind it, then looks up that object's
                // setMobileDataEnabled(boolean) method.
                Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(conman);

                Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                // The direction comes from dataStatus, not the real data state, so the first swipe
                // after start always tries to enable mobile data.
                if (dataStatus) {
                    setMobileDataEnabledMethod.setAccessible(false);
                    // The flag changes only after invoke returns, so any reflection or invocation
                    // failure leaves dataStatus as it was and the next swipe tries the same
                    // direction again.
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                    dataStatus = false;
                } else {
                    setMobileDataEnabledMethod.setAccessible(true);
                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                    dataStatus = true;
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
