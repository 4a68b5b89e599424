/*
 * Stand-in for the outside base activity q4.a_2 (no registry serves it): an AppCompatActivity
 * whose action bar has a "Menu" control that opens a menu of items over the activity's content.
 */
package q4;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the inflated layout in a FrameLayout topped by a hidden, right-aligned menu of two rows,
 * which the action bar's "Menu" item shows and hides. Items added by o or p report clicks to w
 * with their view id, and u, z and B search both rows. setContentView(int) must run before any of
 * these, because the rows exist only after it.
 */
public abstract class a_2 extends AppCompatActivity {
    private static final int MENU_CONTROL = Menu.FIRST;
    private LinearLayout menu;
    private LinearLayout firstGroup;
    private LinearLayout secondGroup;

    /** Called with the id of the item that was clicked. */
    public abstract void w(int id);

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout root = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, root);
        firstGroup = new LinearLayout(this);
        secondGroup = new LinearLayout(this);
        menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setVisibility(View.GONE);
        menu.addView(firstGroup);
        menu.addView(secondGroup);
        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        super.setContentView(root);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        options.add(Menu.NONE, MENU_CONTROL, Menu.NONE, "Menu").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CONTROL) {
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void o(View item) {
        add(firstGroup, item);
    }

    public void p(View item) {
        add(secondGroup, item);
    }

    private void add(LinearLayout group, View item) {
        item.setOnClickListener(v -> w(v.getId()));
        group.addView(item);
    }

    public void y(int color) {
        menu.setBackgroundColor(color);
    }

    /** Colours the text of the menu's text items. */
    public void z(int color) {
        for (View item : items()) {
            if (item instanceof TextView) {
                ((TextView) item).setTextColor(color);
            }
        }
    }

    public void B(int id, android.graphics.drawable.Drawable icon) {
        View item = u(id);
        if (item instanceof ImageView) {
            ((ImageView) item).setImageDrawable(icon);
        }
    }

    public View u(int id) {
        for (View item : items()) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /** The items of both groups, in order. */
    private List<View> items() {
        List<View> items = new ArrayList<>();
        for (LinearLayout group : new LinearLayout[]{firstGroup, secondGroup}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                items.add(group.getChildAt(i));
            }
        }
        return items;
    }

    public void v() {
        menu.setVisibility(View.GONE);
    }
}
