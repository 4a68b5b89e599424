/* Stand-in for the menu library's icon item s4.a_2: an icon with an id, for q4.a_2's menu. */
package s4;

import android.content.Context;
import android.widget.ImageView;

public class a_2 extends ImageView {
    public a_2(Context context, int id, int drawableRes) {
        super(context);
        setId(id);
        setImageResource(drawableRes);
    }
}
