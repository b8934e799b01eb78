/*
 * Checks and requests a fixed list of Android permissions as one batch for the activity given to
 * the constructor. checkAllPermission goes through the list in order, returns false at the first
 * permission that is not granted, and returns true only when every one is granted.
 * requestAllPermission asks for the whole list at once with request code 0, so the activity's
 * permission result callback receives 0.
 */
package in.tank.corp.proximity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshMallowPermission {


    Activity activity;
    /**
     * Every entry is both checked and requested, so adding one here makes it part of both the
     * check and the request.
     */
    public final String[] PERMISSIONS = {
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.CHANGE_NETWORK_STATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.DISABLE_KEYGUARD,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.KILL_BACKGROUND_PROCESSES,


    };

    public MarshMallowPermission(Activity activity)
    {
        this.activity = activity;
    }

    public boolean checkAllPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public void requestAllPermission() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
    }
}
