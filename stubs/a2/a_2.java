/* Plain stand-in for the ad service's interstitial ad a2.a_2: the service is not rebuilt, and no ad is ever served. */
package a2;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private a_2() {
    }

    /** Loads an ad for the callback; here every load fails. */
    public static void a(Context context, String adUnitId, r1.f_2 request, b_2 callback) {
        callback.a(new r1.l_2("No ad service: no ad for " + adUnitId));
    }

    /** Shows the ad. */
    public void d(Activity activity) {
    }
}
