package com.taldalix.royzezapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shown by SplashActivity when there is no network or the shop cannot be reached. Retry starts
 * SplashActivity again, which is the only way back into the app.
 */
public class NetworkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_networkdialog);

        TextView mTextViewHead = (TextView) findViewById(R.id.id_network_head);
        mTextViewHead.setText("Unable to reach the shop. Please check your internet connection and try again.");

        TextView mTextViewRetry = (TextView) findViewById(R.id.id_network_ok);
        mTextViewRetry.setText("Retry");
        mTextViewRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        SplashActivity.class);
                startActivity(intent);
                // Finishing here keeps repeated retries from stacking copies of this screen, and
                // Back from the splash cannot return to it.
                finish();
            }
        });
    }
}
