/*
 * Robolectric tests that drive the notification style dialog the way a user would and check that
 * it agrees with the "notificationIcon" preference. openDialog starts MainActivity, taps the
 * NotificationIcon row and returns the radio group of the dialog that tap showed. The tests either
 * tap buttons and read the stored value, or store a value first and then open the dialog.
 */
package in.tank.corp.proximity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationIconTest {

    /**
     * Shared by both tests and read with the same key and default that the assertions use.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the style dialog from the home screen's settings list, as a tap on its row does. */
    private RadioGroup openDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Every row whose item is a NotificationIcon gets a click, so the row's position in the
        // list can change without breaking the test.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position) instanceof NotificationIcon) {
                list.performItemClick(null, position, position);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.radioGroupNotificationIcon);
    }

    @Test
    public void pickingAStyleStoresItAtOnce() {
        RadioGroup group = openDialog();
        // With nothing stored, style 5 is checked, which matches the default of 5 used in the
        // reads below.
        assertEquals(R.id.icon5, group.getCheckedRadioButtonId());
        ((RadioButton) group.findViewById(R.id.icon2)).performClick();
        // The value is read with default 5, so a click that stored nothing would fail here,
        // because 2 differs from 5.
        assertEquals(2, prefs.getInt("notificationIcon", 5));
        ((RadioButton) group.findViewById(R.id.icon1)).performClick();
        assertEquals(1, prefs.getInt("notificationIcon", 5));
    }

    @Test
    public void dialogChecksTheStoredStyleAndNoneOutside1To5() {
        prefs.edit().putInt("notificationIcon", 3).commit();
        assertEquals(R.id.icon3, openDialog().getCheckedRadioButtonId());
        prefs.edit().putInt("notificationIcon", 7).commit();
        // 7 is outside 1 to 5, so no button is checked, and RadioGroup reports -1. Each call to
        // openDialog builds a fresh activity, so this dialog sees the new value.
        assertEquals(-1, openDialog().getCheckedRadioButtonId());
    }
}
