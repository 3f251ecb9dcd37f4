/*
 * Plays a short alert ringtone from an app resource at full notification volume. Like SoundHelper,
 * it honours the silent-in-charger setting and keeps one static ringtone across its instances.
 * Unlike SoundHelper, it ignores the stored alarm level and only ever raises the stream, never
 * lowers it.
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

public class SoundSmallAlertHelper {
    /**
     * Static and separate from SoundHelper's ringtone, so SoundHelper.stop does not stop sounds
     * started here.
     */
    private static Ringtone ringtone;
    private Context context;
    private int resId;

    public SoundSmallAlertHelper(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        if(ringtone == null)
            ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
    }

    public void play() {
        // Check for silent in charger
        boolean silentInCharger = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.kSILENT_IN_CHARGER), false);
        if (silentInCharger && PowerConnectionReceiver.charging) {
            // Don't produce each sound
            return;
        }

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audio != null){
            int maxVolume =  audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            // Only raises the volume. A stream already at maximum is left as it is, and so is one
            // that a step does not change (fixed volume, do not disturb).
            if(currentVolume < maxVolume){
                // Example: with a maximum of 7 and a current volume of 4, the stream is raised
                // three times; if a step leaves it at 4, the loop ends.
                while(currentVolume != maxVolume){
                    audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, 0);
                    int lastVolume = currentVolume;
                    currentVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    if (currentVolume == lastVolume)
                        break;
                }
            }
        }
        // A new ringtone is built on every call and replaces the static one; the previous one is
        // not stopped here.
        ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
        ringtone.play();
    }
}
