/*
 * Reports whether a service of the given class is running by matching its fully qualified name
 * against the system's running-service list. A null activity yields false.
 */
package id.co.ixrolia.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class RunUtil {

    public static boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        // check if service is running or not
        if (activity != null) {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service so none is missed.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

}
