/* Stand-in for the outside seek parameters com.warkiz.widget.j_2: the progress while seeking. */
package com.warkiz.widget;

public class j_2 {
    public int b;

    j_2(int progress) {
        b = progress;
    }
}
