package com.welribex.backgrounderaserpro.cutout;

import android.app.Activity;
import android.util.Log;

import r1.l_2;

/** Loads an interstitial ad and shows it once loaded; without one the caller simply goes on. */
public class InterstitialPreloader {
    public InterstitialPreloader(final Activity activity) {
        a2.a_2.a(activity, "ca-app-pub-0000000000000000/0000000000",
                new r1.f_2.a_2().c(),
                new a2.b_2() {
                    @Override
                    public void a(l_2 loadAdError) {
                        Log.i("InterstitialPreloader", loadAdError.c());
                    }

                    @Override
                    public void b(a2.a_2 interstitialAd) {
                        interstitialAd.d(activity);
                    }
                });
    }
}
