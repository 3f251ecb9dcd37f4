/*
 * Tracks charger state in two ways. onReceive reacts to power-connected and power-disconnected
 * broadcasts by updating a static flag and forwarding a command string to in-app listeners through
 * a local broadcast. isConnected instead reads the current plug state from the battery status, so
 * it works even when no power broadcast has arrived yet.
 */
package sme.oelmann.dermessenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;

import sme.oelmann.dermessenger.R;

/**
 * Power connection receiver & verification.
 */

public class PowerConnectionReceiver extends BroadcastReceiver {

    /**
     * Changed only by onReceive, so it stays false until the first power broadcast, whatever the
     * real state at startup.
     */
    public static boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            // Stays empty for any other action, and the empty check below then sends nothing.
            String string = "";

            switch (intent.getAction()) {

                case Intent.ACTION_POWER_CONNECTED:
                    charging = true;
                    string = context.getString(R.string.command_connected_to_charger);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    charging = false;
                    string = context.getString(R.string.command_disconnected_from_charger);
                    break;
                default:
                    break;
            }

            if (!string.isEmpty()) {
                Intent intent1 = new Intent(context.getString(R.string.tag_in_app));
                intent1.putExtra(context.getString(R.string.tag_in_app), string);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
            }

        }
    }


    /**
     * Check always the state.
     *
     * @param context Context.
     * @return boolean.
     */
    public static boolean isConnected(Context context) {
        // Passing a null receiver registers nothing and just returns the last sticky
        // battery-changed intent, or null if there is none.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            // The default of -1 matches none of the plug types, so a missing extra yields false.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            return plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return false;

    }

}
