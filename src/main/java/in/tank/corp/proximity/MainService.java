/*
 * Runs as a foreground service that watches the proximity sensor, shows a near/far indicator in
 * HomeFragment's views, and turns each near-then-far change into a gesture code passed to
 * GestureControl.swipeDetected. A short wave gives 1 after a 400 ms wait, and a second short wave
 * during that wait gives 2 instead. A longer hold gives 0 on its own thread. onCreate registers
 * the listener and onDestroy unregisters it, and onStartCommand builds the notification from the
 * "notificationIcon" preference and enters the foreground. Static flags pass state between the
 * sensor callback and the background tasks.
 */
package in.tank.corp.proximity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.tank.corp.proximity.Gesture.GestureControl;
import in.tank.corp.proximity.Tabs.HomeFragment;
import in.tank.corp.proximity.util.InAppPurchaseConstants;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainService extends Service implements SensorEventListener {

    /**
     * Set in onStartCommand, so the static stopService only reaches the service once a start
     * command has run.
     */
    static Context GLBContext;
    static boolean offFlag;
    static SharedPreferences sharedPref;
    private static boolean taskRunningFlag;
    /**
     * Static, so a null value means no listener is registered; onCreate registers only then, and
     * onDestroy resets it so a later onCreate registers again.
     */
    private static SensorManager mSensorManager = null;
    /**
     * timerDone is false while a single-swipe wait is pending; killThread tells that wait to skip
     * its gesture because a second swipe already fired.
     */
    private static boolean timerDone = true;
    private static boolean killThread = false;
    private GestureControl gestureControl;
    /**
     * Counts gestures starting from 1, so the modulo check below first passes on the fourth
     * gesture and then on every fifth.
     */
    private static int adCount = 1;
    /**
     * Time of the last near reading; 0 means no near reading is waiting for its far reading.
     */
    long timeA;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        gestureControl = new GestureControl(this);
        if (mSensorManager == null) {
            try {

                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                mSensorManager.registerListener(this, mSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        taskRunningFlag = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mSensorManager.unregisterListener(this);
        mSensorManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GLBContext = this;
        // The current time in milliseconds, truncated to int, varies the request code from one
        // start to the next.
        int requestID = (int) System.currentTimeMillis();
        Intent intentNotiService = new Intent(this, MainNotification.class);
        intentNotiService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getService(this, requestID,
                intentNotiService, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti;

        // Values 1 to 5 come from the NotificationIcon preference; 5 is the default, and any other
        // value keeps the R.drawable.icon set just below.
        int notificationIcon = sharedPref.getInt("notificationIcon", 5);
        int NotiIcon = R.drawable.icon;
        // 1 marks the blank (hidden) notification style
        switch (notificationIcon) {
            case 1:
                NotiIcon = 1;
                break;
            case 2:
                NotiIcon = R.drawable.icon2;
                break;
            case 3:
                NotiIcon = R.drawable.icon3;
                break;
            case 4:
                NotiIcon = R.drawable.icon4;
                break;
            case 5:
                NotiIcon = R.drawable.icon;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (NotiIcon == 1) {
                noti = new Notification.Builder(this)
                        .setContentTitle("")
                        .setContentText("")
                        .setSmallIcon(R.drawable.blanknotiicon)
                        .setContentIntent(pIntent).build();
            } else {
                noti = new Notification.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.tapMsg))
                        .setSmallIcon(NotiIcon)
                        .setContentIntent(pIntent).build();
            }

        } else {

            if (NotiIcon == 1) {
                noti = new NotificationCompat.Builder(this)
                        .setContentTitle("")
                        .setSmallIcon(R.drawable.blanknotiicon)
                        .setContentText("")
                        .build();
            } else {
                noti = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.tapMsg))
                        .setSmallIcon(NotiIcon)

                        .setContentIntent(pIntent).build();
            }
        }

        // Enters the foreground with id 1337; stopService later removes this notification through
        // stopForeground.
        startForeground(1337, noti);

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Read on every event, so switching detection off or on takes effect without restarting
        // the service.
        offFlag = sharedPref.getBoolean("offFlag", false);
        // A reading of 0 counts as near; any other value counts as far.
        if (event.values[0] == 0) {
                // The fragment's views are static and null while it is not built, so the indicator
                // is updated only when both exist.
                if (HomeFragment.detection != null && HomeFragment.detectionText != null) {
                    HomeFragment.detection.setImageResource(R.drawable.green);
                    HomeFragment.detectionText.setText(getResources().getString(R.string.inRange));
                }
        } else {
                if (HomeFragment.detection != null && HomeFragment.detectionText != null) {
                    HomeFragment.detection.setImageResource(R.drawable.red);
                    HomeFragment.detectionText.setText(getResources().getString(R.string.outRange));
                }
        }
        if (!offFlag) {

            // A near reading only records the time. A far reading within 300 ms of it is a quick
            // swipe, and a later one ends a hold. Each gesture clears the time, so a far reading
            // with no near one before it, such as the first reading after registration, is none.
            if (event.values[0] == 0) {
                timeA = System.currentTimeMillis();
            } else if (timeA == 0) {
            } else if ((System.currentTimeMillis() - timeA) < 300) {
                timeA = 0;
                adCount++;
                // With adCount starting at 1, the fourth gesture raises it to 5, and an ad is
                // shown only if one is loaded and the user is not premium.
                if (adCount % 5 == 0) {
                    if (MainActivity.mInterstitialAd.isLoaded() && !InAppPurchaseConstants.mIsPremium)
                        MainActivity.mInterstitialAd.show();
                }
                // The first quick swipe starts the 400 ms wait. A second one arriving while
                // timerDone is still false cancels that wait's gesture and fires 2 at once.
                if (timerDone) {
                    timerDone = false;
                    killThread = false;
                    try {
                        new myAsyncTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    killThread = true;
                    gestureControl.swipeDetected(2);
                }
            } else {
                timeA = 0;
                adCount++;
                if (adCount % 5 == 0) {
                    if (MainActivity.mInterstitialAd.isLoaded() && !InAppPurchaseConstants.mIsPremium)
                        MainActivity.mInterstitialAd.show();
                }
                Thread task = new Thread() {
                    public void run() {
                        taskRunningFlag = true;
                        gestureControl.swipeDetected(0);
                        taskRunningFlag = false;

                    }
                };

                // While an earlier hold is still running, a new hold is dropped, although timeA
                // was already cleared and adCount already raised.
                if (taskRunningFlag == false) {
                    try {
                        task.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

    }

    /**
     * Removes the foreground notification of the instance saved in GLBContext. Before any start
     * command that field is null, and the resulting exception is caught and printed.
     */
    public static void stopService() {
        try {
            ((Service) GLBContext).stopForeground(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Spins for 400 ms and then fires gesture 1 unless onSensorChanged set killThread during the
     * wait.
     */
    class myAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // wait for a possible second quick swipe before firing a single one
                long timer = System.currentTimeMillis() + 400;
                while (System.currentTimeMillis() < timer) {

                }
                // timerDone is reset before killThread is checked, so the next quick swipe starts
                // a fresh wait in either case.
                timerDone = true;
                if (!killThread) {
                    gestureControl.swipeDetected(1);
                }

            } catch (Exception e) {
                Log.e("PROXIMITY", "next", e);
            }
            return null;
        }
    }

}
