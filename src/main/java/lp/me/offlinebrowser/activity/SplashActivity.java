/*
 * Shows a splash layout for half a second, then starts BRActivity and finishes, so pressing back
 * does not return to the splash.
 */
package lp.me.offlinebrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import lp.me.offlinebrowser.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so the delayed launch runs on the main thread too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        launchHomeScreen();
    }

    private void launchHomeScreen() {
        handler.postDelayed(() ->
        {
            startActivity(new Intent(SplashActivity.this, BRActivity.class));
            // Finishing keeps the splash off the back stack.
            finish();
        }, 500);
    }

    /**
     * Leaving the splash screen, by back for one, cancels the pending launch.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
