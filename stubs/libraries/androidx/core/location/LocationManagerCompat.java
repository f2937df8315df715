// Stand-in for androidx.core.location.LocationManagerCompat (androidx.core is not served by the
// registries here): asks the platform's LocationManager.
package androidx.core.location;

import android.location.LocationManager;

public final class LocationManagerCompat {
    private LocationManagerCompat() {
    }

    public static boolean isLocationEnabled(LocationManager locationManager) {
        return locationManager.isLocationEnabled();
    }
}
