package sme.oelmann.dermessenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.thoughtworks.xstream.XStream;

import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sme.oelmann.dermessenger.containers.OelmannDatagram;
import sme.oelmann.dermessenger.helpers.TimerHelper;
import sme.oelmann.dermessenger.receivers.PowerConnectionReceiver;
import sme.oelmann.dermessenger.receivers.ReceiverDatagramPOCSAG;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the tests: the app's static state as after a fresh start, media info
 * for the raw sounds, and broadcasts as the receiver service sends them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected Application app;
    /** The media players made since the test began: Ringtone plays through them. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.firstLoad = true;
        MainActivity.isShown = false;
        MainActivity.locked = false;
        WelcomeActivity.isShown = false;
        ReceiverDatagramPOCSAG.commandStack = "";
        PowerConnectionReceiver.charging = false;
        for (int raw : new int[]{R.raw.alarm, R.raw.coverage, R.raw.battery}) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Robolectric's notification stream starts muted at 0, and its ADJUST_RAISE leaves 0 alone.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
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
}
