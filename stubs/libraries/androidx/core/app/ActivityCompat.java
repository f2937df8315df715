// Stand-in for androidx.core.app.ActivityCompat (androidx.core is not served by the registries
// here); its permission check is ContextCompat's.
package androidx.core.app;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }
}
