/*
 * Shows a welcome screen on first load and otherwise forwards straight to MainActivity. On first
 * load it hides the action bar's home and title, shows a custom action bar view and the app
 * version, and a tap on the check mark starts MainActivity. The static isShown flag tells other
 * code whether this screen is between onResume and onStop.
 */
package sme.oelmann.dermessenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sme.oelmann.dermessenger.helpers.VersionHelper;
import sme.oelmann.dermessenger.listeners.AlfaAnimationTouchListener;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Static, so shared by every instance; it is true from onResume until onStop, and false before
     * the first resume.
     */
    public static boolean isShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When false, no layout is set: MainActivity is started at once and this activity is
        // finished, so back does not return to an empty screen.
        if(MainActivity.firstLoad){
            setContentView(R.layout.activity_welcome);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                LayoutInflater mInflater = LayoutInflater.from(this);

                View mCustomView = mInflater.inflate(R.layout.actionbar, null);
                getSupportActionBar().setCustomView(mCustomView);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
            }

            ImageView ivCheckMark = findViewById(R.id.ivCheckMark);
            TextView tvVersion = findViewById(R.id.tvVersion);
            VersionHelper versionHelper = new VersionHelper(this, BuildConfig.BUILD_DATE);

            tvVersion.setText("v. " + versionHelper.getVersion());
            ivCheckMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity is not finished here, so pressing back in MainActivity returns
                    // to the welcome screen.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            });
            ivCheckMark.setOnTouchListener(new AlfaAnimationTouchListener());
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShown = false;
    }
}
