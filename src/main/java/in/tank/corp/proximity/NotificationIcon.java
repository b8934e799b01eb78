/*
 * Shows a preference dialog with five radio buttons that stores the chosen notification style as
 * the int "notificationIcon" (1 to 5). MainService reads this value only in onStartCommand, so a
 * new choice appears the next time the service starts. onBindDialogView first selects the button
 * for the stored value and only then attaches the change listener. Each later change is committed
 * at once and logged as an analytics event.
 */
package in.tank.corp.proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

public class NotificationIcon extends DialogPreference {

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Static and reassigned on every dialog bind from this preference's own shared preferences.
     */
    public static SharedPreferences sharedPref;

    public NotificationIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.notification_icon);
        setPositiveButtonText(android.R.string.ok);
        setDialogIcon(null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    @Override
    protected void onBindDialogView(final View view) {
        sharedPref = getSharedPreferences();
        final SharedPreferences.Editor editor = getEditor();

        final RadioGroup radioGroupNotificationIcon = view.findViewById(R.id.radioGroupNotificationIcon);

        // The default of 5 matches MainService's default, so with nothing stored both show the
        // icon5 style; any other value leaves no button selected.
        int val = sharedPref.getInt("notificationIcon", 5);
        switch (val) {
            case 1:
                radioGroupNotificationIcon.check(R.id.icon1);
                break;
            case 2:
                radioGroupNotificationIcon.check(R.id.icon2);
                break;
            case 3:
                radioGroupNotificationIcon.check(R.id.icon3);
                break;
            case 4:
                radioGroupNotificationIcon.check(R.id.icon4);
                break;
            case 5:
                radioGroupNotificationIcon.check(R.id.icon5);
                break;
        }

        // The listener is attached after the initial check above, so selecting the stored value
        // causes no write and no analytics event.
        radioGroupNotificationIcon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case commits synchronously and logs an event named noti1 to noti5 with the
                // same number under "noti"; for example, choosing icon3 stores 3 and logs "noti3"
                // with noti=3.
                switch (checkedId) {
                    case R.id.icon1:
                        editor.putInt("notificationIcon", 1);
                        editor.commit();
                        Bundle params1 = new Bundle();
                        params1.putInt("noti", 1);
                        firebaseAnalytics.logEvent("noti1", params1);
                        break;
                    case R.id.icon2:
                        editor.putInt("notificationIcon", 2);
                        editor.commit();
                        Bundle params2 = new Bundle();
                        params2.putInt("noti", 2);
                        firebaseAnalytics.logEvent("noti2", params2);
                        break;
                    case R.id.icon3:
                        editor.putInt("notificationIcon", 3);
                        editor.commit();
                        Bundle params3 = new Bundle();
                        params3.putInt("noti", 3);
                        firebaseAnalytics.logEvent("noti3", params3);
                        break;
                    case R.id.icon4:
                        editor.putInt("notificationIcon", 4);
                        editor.commit();
                        Bundle params4 = new Bundle();
                        params4.putInt("noti", 4);
                        firebaseAnalytics.logEvent("noti4", params4);
                        break;
                    case R.id.icon5:
                        editor.putInt("notificationIcon", 5);
                        editor.commit();
                        Bundle params5 = new Bundle();
                        params5.putInt("noti", 5);
                        firebaseAnalytics.logEvent("noti5", params5);
                        break;
                }

            }
        });
        super.onBindDialogView(view);

    }

    /**
     * Only a positive result reaches the superclass. A cancelled dialog does not undo a choice
     * because each change was already committed.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult)
            super.onDialogClosed(true);
    }
}
