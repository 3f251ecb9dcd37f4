/*
 * Handles one POCSAG datagram entirely in its constructor. It turns the datagram into a Message
 * and appends it to the Memory singleton, which rewrites its file. It then tells in-app listeners
 * through a local broadcast and alerts the user with vibration and the alarm sound. The message is
 * stored before the broadcast, so a listener that reads Memory on that broadcast already sees it.
 */
package sme.oelmann.dermessenger.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.containers.OelmannDatagram;
import sme.oelmann.dermessenger.helpers.SoundHelper;
import sme.oelmann.dermessenger.helpers.VibrationHelper;

/**
 * Process POCSAG message.
 */

public class ProcessorPOCSAG {

    public ProcessorPOCSAG(Context context, OelmannDatagram oelmannDatagram) {

        // get the first RIC only.
        String destination = oelmannDatagram.getDestination();
        // For "1234,5678" this gives "1234"; with no comma the whole destination is kept.
        String firstRIC = destination.contains(",") ? destination.substring(0, destination.indexOf(",")) : destination;
        // make a message.
        Message message = new Message(oelmannDatagram.getMessage().getContent(), oelmannDatagram.getType().getInfo().getAlarmtype(), firstRIC);

        // add to memory.
        Memory.getInstance().addToMemory(message, context);

        // notify in-app listeners.
        Intent intent = new Intent(context.getString(R.string.tag_in_app));
        // The extra key is the same string as the action, the convention every in-app broadcast
        // here follows.
        intent.putExtra(context.getString(R.string.tag_in_app), context.getString(R.string.command_message_received));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        VibrationHelper vibrationHelper = new VibrationHelper(context);
        SoundHelper soundHelper = new SoundHelper(context, R.raw.alarm);

        vibrationHelper.vibrate();
        soundHelper.play();


    }

}
