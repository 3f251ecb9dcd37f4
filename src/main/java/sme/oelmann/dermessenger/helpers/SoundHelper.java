/*
 * Plays an alert ringtone from an app resource at a notification volume chosen by a stored alarm
 * level. The constructor reads the level once and seeds a ringtone that all instances share. play
 * checks the silent-in-charger setting, steps the notification stream toward the level's target,
 * then stops any playing alert and starts a fresh one. stop works on that shared ringtone, so any
 * instance can silence a ringtone started by another.
 */
package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import sme.oelmann.dermessenger.R;
import sme.oelmann.dermessenger.receivers.PowerConnectionReceiver;

public class SoundHelper {

    /**
     * Static, so one ringtone is shared by every SoundHelper; play replaces it and stop clears it.
     */
    private static Ringtone ringtone;
    private Context context;
    private int resId;
    private int alarmLevel;

    public static final int VOLUME_SILENT = 0;
    public static final int VOLUME_MIDDLE = 1;
    public static final int VOLUME_FULL = 2;

    public SoundHelper(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        // Read only here, so a later change to the preference takes effect only for new instances.
        alarmLevel = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.kALARM_LEVEL), VOLUME_MIDDLE);
        if(ringtone == null)
            ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
    }

    public void play() {
        // Check for silent in charger
        boolean silentInCharger = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.kSILENT_IN_CHARGER), false);
        // charging is a static flag read from PowerConnectionReceiver; when both conditions hold,
        // neither the volume nor the ringtone is touched.
        if (silentInCharger && PowerConnectionReceiver.charging) {
            // Don't produce each sound
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // The notification stream is stepped one unit per call until it equals the target,
            // upwards or downwards, or until a step changes nothing (fixed volume, do not disturb).
            int setVolumeLevel = countVolume(alarmLevel, audio);
            int currentVolumeLevel = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // Example: with current 5 and target 3, the stream is lowered twice, from 5 to 4 and
            // then from 4 to 3.
            if (currentVolumeLevel > setVolumeLevel) {
                while (currentVolumeLevel != setVolumeLevel) {
                    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, 0);
                    int lastVolumeLevel = currentVolumeLevel;
                    currentVolumeLevel = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    if (currentVolumeLevel == lastVolumeLevel)
                        break;
                }
            } else if (currentVolumeLevel < setVolumeLevel) {
                while (currentVolumeLevel != setVolumeLevel) {
                    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, 0);
                    int lastVolumeLevel = currentVolumeLevel;
                    currentVolumeLevel = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    if (currentVolumeLevel == lastVolumeLevel)
                        break;
                }
            }
        }
        stop();
        ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
        ringtone.play();
    }

    /**
     * Only a ringtone that is still playing is stopped and cleared; one that has finished stays
     * referenced.
     */
    public void stop() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Maps the stored level to a stream volume: silent gives 0, middle gives half the maximum
     * rounded down (a maximum of 7 gives 3), and full gives the maximum. Any other level gives 0.
     */
    private int countVolume(int level, AudioManager audioService) {
        int volume = 0;
        switch (level) {
            case (VOLUME_SILENT):
                volume = 0;
                break;
            case (VOLUME_MIDDLE):
                volume = (audioService.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)) / 2;
                break;
            case (VOLUME_FULL):
                volume = audioService.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                break;
        }
        return volume;
    }
}
