/*
 * Receives the service's broadcasts, whose string extra is either OelmannDatagram XML or a command
 * text, and handles them in a fixed order of substring checks. A POCSAG datagram is stored through
 * ProcessorPOCSAG and brings up MainActivity. Out-of-service and low-battery notices start
 * MainActivity and send an alert over a local broadcast. Service-restored dismisses that alert,
 * and duplicated-message is acknowledged to the service and passed to the app. The static isShown
 * flags of MainActivity and WelcomeActivity decide whether memory is reloaded, an activity is
 * started or a command is put in commandStack.
 */
package sme.oelmann.dermessenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Objects;

import sme.oelmann.dermessenger.MainActivity;
import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.WelcomeActivity;
import sme.oelmann.dermessenger.containers.OelmannDatagram;
import sme.oelmann.dermessenger.model.Memory;
import sme.oelmann.dermessenger.model.ProcessorPOCSAG;

/**
 * Datagram receiver from service.
 */

public class ReceiverDatagramPOCSAG extends BroadcastReceiver {

    /**
     * Holds the latest out-of-service or low-battery command that arrived while neither activity
     * was shown; this class only writes it and never clears it.
     */
    public static String commandStack = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Objects.equals also covers a null action, which is then ignored.
        if (!Objects.equals(intent.getAction(), context.getString(R.string.tag_service_to_apps))) {
            return;
        }
        String string = intent.getStringExtra(context.getString(R.string.tag_service_to_apps));
        // Verifying to react only on OelmannDatagram xml file;
        Log.d("ddd", "rec " +string);
        // The datagram check comes first, so XML is parsed even if its text contains a command
        // word; among the commands, the first one whose text occurs wins.
        if (string.contains("OelmannDatagram")) {
            // get the oelmannDatagram and signal;
            XStream xStream = new XStream();
            // NONE clears every permission, so only the types allowed on the following lines can
            // be deserialized: null, primitives, String and anything under the containers package,
            // its subpackages included.
            xStream.addPermission(NoTypePermission.NONE);
            xStream.addPermission(NullPermission.NULL);
            xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xStream.allowTypes(new Class[]{String.class});
            xStream.allowTypesByWildcard(new String[]{"sme.oelmann.dermessenger.containers.**"});
            // Maps the short root element, as written by MockMessages, to the datagram class.
            xStream.alias("OelmannDatagram", OelmannDatagram.class);
            OelmannDatagram element = (OelmannDatagram) xStream.fromXML(string);

            // verify the signal as POCSAG only;
            if (element.getType().getSignal().equals("POCSAG")) {
                // restore memory from file if MainActivity is not shown;
                if (!MainActivity.isShown) {
                    // Reloads the list from the file before the new message is appended, so the
                    // rewrite that follows keeps the stored history instead of saving only what is
                    // in memory.
                    Memory.getInstance().restoreMemory(context);
                }
                // make message in Memory model;
                new ProcessorPOCSAG(context, element);
                // Called after ProcessorPOCSAG, so the message is already in Memory when
                // MainActivity opens.
                startMainActivity(context);

            }

        } else if (string.contains(context.getString(R.string.command_out_of_service))) {
            // Saved only when no screen is up to receive the local broadcast below.
            if (!MainActivity.isShown && !WelcomeActivity.isShown) {
                commandStack = context.getString(R.string.command_out_of_service);
            }
            // If an activity is already shown, nothing is started and the local broadcast reaches
            // it directly.
            startMainActivity(context);
            Intent intent1 = new Intent(context.getString(R.string.tag_in_app));
            intent1.putExtra(context.getString(R.string.tag_in_app), context.getString(R.string.command_show_out_of_service_alert));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

        } else if (string.contains(context.getString(R.string.command_service_restored))) {
            // No activity is started here; the dismissal only matters to a screen that is already
            // showing the alert.
            Intent intent1 = new Intent(context.getString(R.string.tag_in_app));
            intent1.putExtra(context.getString(R.string.tag_in_app), context.getString(R.string.command_dismiss_out_of_service_alert));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        } else if (string.contains(context.getString(R.string.command_low_battery))) {
            if (!MainActivity.isShown && !WelcomeActivity.isShown) {
                commandStack = context.getString(R.string.command_low_battery);
            }

            startMainActivity(context);

            Intent intent1 = new Intent(context.getString(R.string.tag_in_app));
            intent1.putExtra(context.getString(R.string.tag_in_app), context.getString(R.string.command_battery_alert));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        } else if (string.contains(context.getString(R.string.command_duplicated_msg))) {
            // This goes back to the service as a system-wide broadcast, unlike the local in-app
            // broadcast that follows.
            Intent intent1 = new Intent(context.getString(R.string.tag_apps_to_service)).putExtra(context.getString(R.string.tag_apps_to_service), context.getString(R.string.command_drop_message_notification));
            context.sendBroadcast(intent1);
            Intent intent2 = new Intent(context.getString(R.string.tag_in_app));
            intent2.putExtra(context.getString(R.string.tag_in_app), context.getString(R.string.command_duplicated_msg));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        }

    }

    /**
     * Start MainActivity if neither MainActivity nor WelcomeActivity is shown.
     *
     * @param context Context.
     */
    private void startMainActivity(Context context) {
        if (!MainActivity.isShown && !WelcomeActivity.isShown) {
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            // NEW_TASK is required when starting from a receiver's non-activity context;
            // CLEAR_TASK replaces any existing task, so MainActivity becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }



}
