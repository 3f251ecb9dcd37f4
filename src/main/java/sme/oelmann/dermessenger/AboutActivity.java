/*
 * Shows an about screen with the app version, build date and device model, and listens for
 * broadcasts from a service while the activity exists. onCreate fills the text views from
 * VersionHelper and Build, installs a centered custom action bar view and registers the receiver.
 * onDestroy unregisters it, so registration and unregistration come in pairs for each instance.
 * The receiver picks module info replies out of incoming messages and splits them into fields.
 */
package sme.oelmann.dermessenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import sme.oelmann.dermessenger.helpers.VersionHelper;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Inflated without a parent, so it carries no layout params of its own; they are set below
        // once it is attached to the action bar.
        View customView = View.inflate(this, R.layout.actionbar, null);
        TextView tvSoftwareVersion = findViewById(R.id.tvSoftwareVersion);
        TextView tvBuildDate = findViewById(R.id.tvBuildDate);
        TextView tvDeviceName = findViewById(R.id.tvDeviceName);
        TextView tvHwFw = findViewById(R.id.tvHwFw);
        TextView tvServiceOnOff = findViewById(R.id.tvServiceOnOff);
        TextView tvServiceVersion = findViewById(R.id.tvServiceVersion);

        VersionHelper versionHelper = new VersionHelper(this, BuildConfig.BUILD_DATE);
        if(getSupportActionBar() != null){
            // setDisplayOptions(int) replaces the whole set of display options, so home-as-up has
            // to be enabled after this call or it would be cleared.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(customView);
            customView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }

        tvSoftwareVersion.setText("v. " + versionHelper.getVersion());
        tvBuildDate.setText(versionHelper.getDate());
        tvDeviceName.setText(Build.MODEL);

        // The action filtered on here and the extra key read in onReceive are the same string
        // resource.
        registerReceiver(brFromOelmannService, new IntentFilter(getString(R.string.tag_service_to_apps)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brFromOelmannService);
    }

    //region --- UPDATING FIELDS
    private BroadcastReceiver brFromOelmannService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra(getString(R.string.tag_service_to_apps));

            if(message.contains(getString(R.string.response_module_info))) {
                int firstIndexOf = message.indexOf(":");
                // Everything after the first colon is the payload: for "X:1.2,M5" messageContent
                // is "1.2,M5" and fields becomes ["1.2", "M5"]. The payload must hold at least one
                // comma, or fields[1] throws ArrayIndexOutOfBoundsException.
                String messageContent = message.substring(firstIndexOf + 1);
                String[] fields = messageContent.split(",");
                String software = fields[0];
                String device_model = fields[1];
                String hardware = getString(R.string.firmware) + " " + getString(R.string.revision);
            }
        }
    };
    //endregion
}
