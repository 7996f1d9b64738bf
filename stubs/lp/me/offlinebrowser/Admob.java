package lp.me.offlinebrowser;

import android.content.Context;

/**
 * Stand-in for the ad service: no ad network is reached and no interstitial is ever loaded, so
 * showInterstitialAd runs its follow-up at once, as the app does when no ad is ready.
 */
public class Admob {

    public Admob(Context context) {
    }

    public void showInterstitialAd(Runnable followUp) {
        if (followUp != null) {
            followUp.run();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
