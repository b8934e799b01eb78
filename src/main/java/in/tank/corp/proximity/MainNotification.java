/*
 * Serves only as a start target: binding is refused by returning null from onBind, and every start
 * launches MainActivity and then ends the service.
 */
package in.tank.corp.proximity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by a tap on MainService's notification: it opens MainActivity and stops.
 */
public class MainNotification extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent main = new Intent(this, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP reuses an
        // existing MainActivity rather than stacking another.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        stopSelf();
        return START_NOT_STICKY;
    }
}
