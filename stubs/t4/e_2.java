/* Stand-in for the outside toast library t4.e_2: toasts marked with an info or a success sign. */
package t4;

import android.content.Context;
import android.widget.Toast;

public class e_2 {
    public static Toast c(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, (withIcon ? "\u2139 " : "") + text, duration);
    }

    public static Toast d(Context context, CharSequence text, int duration, boolean withIcon) {
        return Toast.makeText(context, (withIcon ? "\u2714 " : "") + text, duration);
    }
}
