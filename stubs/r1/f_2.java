/* Stand-in for the ad service's request r1.f_2, built by new f_2.a_2().c(). */
package r1;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
