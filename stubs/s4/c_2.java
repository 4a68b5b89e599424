/* Stand-in for the menu library's text item s4.c_2: a text with an id, for q4.a_2's menu. */
package s4;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class c_2 extends TextView {
    public c_2(Context context, int id, String text, int color) {
        super(context);
        setId(id);
        setText(text);
        setTextColor(color);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16, 16, 16, 16);
    }
}
