package sme.oelmann.dermessenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.thoughtworks.xstream.XStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sme.oelmann.dermessenger.containers.OelmannDatagram;
import sme.oelmann.dermessenger.helpers.AnimationHelper;
import sme.oelmann.dermessenger.helpers.TimerHelper;
import sme.oelmann.dermessenger.receivers.PowerConnectionReceiver;
import sme.oelmann.dermessenger.receivers.ReceiverDatagramPOCSAG;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the tests: the app's static state as after a fresh start, media info
 * for the raw sounds, and broadcasts as the receiver service sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.SteppingAudioManager.class)
public abstract class AppHost {

    /** A device's volume keys: one step between 0 and the maximum (Robolectric's stop at 1). */
    @Implements(AudioManager.class)
    public static class SteppingAudioManager extends ShadowAudioManager {
        /** Set by a test: the device holds the volume (fixed volume, do not disturb). */
        static boolean held;
        private static int heldSteps;

        @Implementation
        @Override
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            if (held && ++heldSteps > 20)
                throw new AssertionError("the volume is stepped on and on but never changes");
            int volume = getStreamVolume(stream) + direction;
            if (!held && volume >= 0 && volume <= getStreamMaxVolume(stream))
                setStreamVolume(stream, volume, flags);
        }
    }

    protected Application app;
    /** The media players made since the test began: Ringtone plays through them. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.firstLoad = true;
        MainActivity.isShown = false;
        MainActivity.locked = false;
        WelcomeActivity.isShown = false;
        ReceiverDatagramPOCSAG.commandStack = "";
        PowerConnectionReceiver.charging = false;
        AnimationHelper.performClick = false;
        SteppingAudioManager.held = false;
        SteppingAudioManager.heldSteps = 0;
        for (int raw : new int[]{R.raw.alarm, R.raw.coverage, R.raw.battery})
            ShadowMediaPlayer.addMediaInfo(rawSource(raw), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Ringtones play on the ring stream, which Robolectric starts at 0.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The support library's singleton outlives Robolectric's application of an earlier test.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopTimer() {
        new TimerHelper().killTimer(TimerHelper.TIMER_WINDOW);
    }

    /** Broadcasts a text from the receiver service, as its action and extra. */
    protected void fromService(String text) {
        String tag = app.getString(R.string.tag_service_to_apps);
        app.sendBroadcast(new Intent(tag).putExtra(tag, text));
        shadowOf(app.getMainLooper()).idle();
    }

    /** Broadcasts a datagram the way the service and MockMessages write it. */
    protected void datagram(String signal, String destination, String alarmType, String content) {
        OelmannDatagram datagram = new OelmannDatagram(1, "2026-12-17T10:00Z", -1, destination, "",
                new OelmannDatagram.Type(signal, "none", new OelmannDatagram.Type.Info(alarmType)),
                new OelmannDatagram.Message(content));
        fromService(new XStream().toXML(datagram).replaceAll(OelmannDatagram.class.getName(), "OelmannDatagram"));
    }

    /** Shows the latest dialog's message and presses one of its buttons. */
    protected String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        shadowOf(app.getMainLooper()).idle();
        return message;
    }

    protected Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** A raw sound as SoundHelper names it. */
    private DataSource rawSource(int raw) {
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw));
    }

    /** True while one of the media players plays the given raw sound. */
    protected boolean playing(int raw) {
        DataSource source = rawSource(raw);
        for (MediaPlayer player : players)
            if (player.isPlaying() && source.equals(shadowOf(player).getDataSource()))
                return true;
        return false;
    }
}
