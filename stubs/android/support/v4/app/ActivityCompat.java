// Stand-in for the Android support library's android.support.v4.app.ActivityCompat: hands on to
// the platform's own permission methods.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the API 23 method directly; the library also handles older platforms.
        activity.requestPermissions(permissions, requestCode);
    }
}
