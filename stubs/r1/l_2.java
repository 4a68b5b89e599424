/* Stand-in for the ad service's load error r1.l_2. */
package r1;

public class l_2 {
    private final String message;

    public l_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
