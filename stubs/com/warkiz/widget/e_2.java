/* Stand-in for the outside seek bar listener com.warkiz.widget.e_2. */
package com.warkiz.widget;

public interface e_2 {
    /** A touch on the bar starts. */
    void a(IndicatorSeekBar seekBar);

    /** The touch stops. */
    void b(IndicatorSeekBar seekBar);

    /** The progress moves while seeking. */
    void c(j_2 seekParams);
}
