package com.priroria.framework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Entry screen. After 700 ms it opens the tabs, or the training detail when launched with a
 * "training_id" extra, then finishes.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private final int SPLASH_DISPLAY_LENGTH = 700;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /* New Handler to start the main activity
         * and close this Splash-Screen after a short delay.*/
        new Handler().postDelayed(new Runnable() {
            public void run() {
                /* Create an intent that will start the main activity. */
                Intent mainIntent = new Intent(SplashActivity.this, TabLayout.class);

                // The id and "id" extras are read as Strings, so extras stored under another type
                // would be forwarded as null.
                if ( getIntent().hasExtra("training_id") ) {
                    mainIntent = new Intent(SplashActivity.this, TrainingDetailActivity.class);
                    mainIntent.putExtra("notification_training_id", getIntent().getStringExtra("training_id"));
                    mainIntent.putExtra("notification_id", getIntent().getStringExtra("id"));
                    mainIntent.putExtra("notificationID", 1);
                } else if ( getIntent().hasExtra("click_action") ) {
                    // "card.change" opens the tabs on tab 0. Other click actions open the tabs
                    // with no tab chosen here.
                    if ( getIntent().getStringExtra("click_action").equals("card.change") ) {
                        mainIntent.putExtra("active_tab", 0);
                    }
                }
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                /* Finish splash activity so user cant go back to it. */
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
