/*
 * Shows its layout for a fixed delay, then closes itself and opens SplashActivity with no
 * animation; if the screen is destroyed first, the pending switch is cancelled.
 */
package com.valrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Antio extends AppCompatActivity {

    protected static int time = 4000; // Delay before returning to the splash screen
    /**
     * Public static handle to the newest instance, set in onCreate; nothing in this class clears
     * it.
     */
    public static Activity fa;
    static Handler handler;
    static Runnable rn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antio);

        fa = this;

        handler = new Handler();
        // Kept in a field so onDestroy can remove this exact Runnable from the handler it was
        // posted to.
        rn = new Runnable() {
            @Override
            public void run() {
                goToSplash(); // Run after the delay
            }

        };
        handler.postDelayed(rn, time);

    }

    private void goToSplash(){
        // Finishing before starting SplashActivity takes this screen off the back stack, so Back
        // from the splash screen does not return here.
        finish();
        Intent i = new Intent(Antio.this, SplashActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(rn); // left before the delay: no splash screen
    }
}
