// Stand-in for androidx.core.content.res.ResourcesCompat (androidx.core is not served by the
// registries here): loads a font resource through the platform's Resources.
package androidx.core.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Typeface getFont(Context context, int id) throws Resources.NotFoundException {
        return context.getResources().getFont(id);
    }
}
