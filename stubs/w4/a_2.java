/* Stand-in for the outside image picker's callback w4.a_2. */
package w4;

import java.io.File;

public interface a_2 {
    /** The picked image, copied to a file. */
    void a(File imageFile, b_2.b_3 source, int type);

    /** The pick was cancelled. */
    void b(b_2.b_3 source, int type);

    /** The pick failed. */
    void c(Exception e, b_2.b_3 source, int type);
}
