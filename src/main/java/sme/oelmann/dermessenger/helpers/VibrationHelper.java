package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.receivers.PowerConnectionReceiver;

public class VibrationHelper {
    private Context context;
    /**
     * Static, so stop() cancels whichever vibrator was fetched most recently.
     */
    private static Vibrator vibrator;

    public VibrationHelper(Context context) {
        this.context = context;
    }

    public void vibrate() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Stop all vibrations
            stop();

            final long DURATION = 520;
            final long PAUSE = 717;

            long vibrPattern[] = {DURATION, PAUSE};
            // data container for pattern
            final int VIBR_PATTERN_LENGTH = vibrPattern.length * 47;
            long[] pInms = new long[VIBR_PATTERN_LENGTH];
            // pause at zero position
            pInms[0] = 71;

            // writing to all positions except zero, because of the pause at zero position
            for (int i = 0, towrite = 0; i < pInms.length - 1; i++) {
                pInms[i + 1] = vibrPattern[towrite++];
                // resetting towrite to zero if we reach the end of a pattern
                if (towrite == vibrPattern.length) towrite = 0;
            }
            int alarmLevel = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.kALARM_LEVEL), SoundHelper.VOLUME_MIDDLE);
            // Silent in charger, as the sound helpers read it: while charging, nothing vibrates.
            boolean silentInCharger = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.kSILENT_IN_CHARGER), false);
            boolean vibrOnAlarm = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.kVIBRATE_ON_ALARM), true);
            boolean vibrInSilent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.kVIBRATE_IN_SILENT), true);

            if (!(silentInCharger && PowerConnectionReceiver.charging)) {
                // A non-silent level follows kVIBRATE_ON_ALARM, and silent follows
                // kVIBRATE_IN_SILENT. Both default to true, and the level defaults to
                // VOLUME_MIDDLE.
                if (alarmLevel != SoundHelper.VOLUME_SILENT) {
                    if (vibrOnAlarm) {
                        // A repeat index of -1 plays the pattern once.
                        vibrator.vibrate(pInms, -1);
                    }
                } else {
                    if (vibrInSilent) {
                        vibrator.vibrate(pInms, -1);
                    }
                }

        }
    }

    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
