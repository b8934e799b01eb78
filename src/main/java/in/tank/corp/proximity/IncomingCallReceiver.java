/*
 * Turns each phone-state broadcast into a TelephonyManager CALL_STATE code in the static
 * phoneState, which the gesture code reads to see whether a call is ringing. On the return to idle
 * it hands back the ringer mode that the gesture saved.
 */
package in.tank.corp.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * Tracks the phone state for the call gesture. When the call ends, the ringer mode that the
 * gesture saved in currentMode is restored once.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

    public static int phoneState = TelephonyManager.CALL_STATE_IDLE;
    // -1 means that no ringer mode is saved.
    public static int currentMode = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unknown state matches no branch, because equals is called on the constants,
        // and it leaves both fields unchanged.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            phoneState = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            phoneState = TelephonyManager.CALL_STATE_IDLE;
            if (currentMode != -1) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setRingerMode(currentMode);
                // Cleared so that a later IDLE, after a call the gesture never touched, leaves the
                // ringer alone.
                currentMode = -1;
            }
        }
    }
}
