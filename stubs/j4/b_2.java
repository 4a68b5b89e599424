/* Plain stand-in for the outside store-rating library j4.b_2: no store here, so no rating prompt. */
package j4;

import android.app.Activity;

public class b_2 {
    public static void o(Activity activity) {
    }
}
