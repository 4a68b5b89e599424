/* Stand-in for the ad service's load callback a2.b_2. */
package a2;

public interface b_2 {
    /** The load failed. */
    void a(r1.l_2 loadError);

    /** The ad loaded. */
    void b(a_2 interstitialAd);
}
