/*
 * Exercises the options menu, the alarm-level and language dialogs, the About screen, commands
 * from the receiver service, the charger option and the crash handler, each through a MainActivity
 * started under Robolectric. Menu items fire through the toolbar menu with the looper idled
 * afterwards, so dialogs and broadcasts have settled before the asserts. Volume effects rest on
 * AppHost's SteppingAudioManager, whose held flag plays a device that refuses volume changes.
 */
package sme.oelmann.dermessenger;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import sme.oelmann.dermessenger.helpers.FileHelper;
import sme.oelmann.dermessenger.helpers.SoundHelper;
import sme.oelmann.dermessenger.receivers.ReceiverDatagramPOCSAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppHost {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void choose(MainActivity main, int item) {
        menu(main).performIdentifierAction(item, 0);
        shadowOf(app.getMainLooper()).idle();
    }

    private boolean pref(int key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(key), false);
    }

    /**
     * Null when no dialog was shown or the latest one has been dismissed, so assertNull(alert())
     * means the alert is gone.
     */
    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * The sticky battery intent holds the plug state for later readers, then the connect or
     * disconnect broadcast follows; a plugged value of 0 means unplugged.
     */
    private void plugCharger(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        app.sendBroadcast(new Intent(plugged == 0 ? Intent.ACTION_POWER_DISCONNECTED : Intent.ACTION_POWER_CONNECTED));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void menuChecksToggleStoredOptions() {
        // By default the warning sound and both vibration options are on, and silent in charger is
        // off.
        MainActivity main = start();
        assertTrue(menu(main).findItem(R.id.mWarningSound).isChecked());
        assertFalse(menu(main).findItem(R.id.mSilentInCharger).isChecked());
        assertTrue(menu(main).findItem(R.id.mVibrateOnAlarm).isChecked());
        assertTrue(menu(main).findItem(R.id.mVibrateInSilent).isChecked());

        // Each choice flips the item's stored boolean, turning both defaults from true to false.
        choose(main, R.id.mWarningSound);
        choose(main, R.id.mVibrateInSilent);
        assertFalse(pref(R.string.kWARNING_SOUND) || pref(R.string.kVIBRATE_IN_SILENT));
        assertFalse(menu(main).findItem(R.id.mWarningSound).isChecked());

        // Switched on with no charger reported, the option is stored but shows no alert. Once a
        // sticky intent reports USB power, switching it off and on again shows the charger alert.
        choose(main, R.id.mSilentInCharger);
        assertTrue(pref(R.string.kSILENT_IN_CHARGER));
        assertNull(alert());
        choose(main, R.id.mSilentInCharger);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        choose(main, R.id.mSilentInCharger);
        assertEquals("Connected to a charger: alarms are silent", alert());

        // Quit finishes the activity.
        choose(main, R.id.mQuit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void alarmLevelAndVibrationFollowTheOptions() {
        MainActivity main = start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The level dialog opens on the middle button. Choosing full stores level 2, and the next
        // alarm brings the notification stream to 7 while the alarm sound plays.
        choose(main, R.id.mAlarmLevel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbAlarmMiddle)).isChecked());
        dialog.findViewById(R.id.rbAlarmFull).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.kALARM_LEVEL), -1));
        datagram("POCSAG", "1", "A", "full");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertTrue(playing(R.raw.alarm));

        // With vibrate-on-alarm off and the vibrator reset, an alarm leaves no pattern.
        choose(main, R.id.mVibrateOnAlarm);
        shadowOf(vibrator).reset();
        datagram("POCSAG", "1", "A", "no vibration");
        assertNull(shadowOf(vibrator).getPattern());

        // At the silent level the stream goes to 0, yet a 94-entry pattern appears although
        // vibrate-on-alarm is off; vibrate-in-silent is still on from its default.
        choose(main, R.id.mAlarmLevel);
        ShadowDialog.getLatestDialog().findViewById(R.id.rbAlarmSilent).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        datagram("POCSAG", "1", "A", "silent");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(94, shadowOf(vibrator).getPattern().length);

        // One SoundHelper plays again after it has been stopped.
        SoundHelper alarm = new SoundHelper(app, R.raw.alarm);
        alarm.play();
        alarm.stop();
        alarm.play();
        assertTrue(playing(R.raw.alarm));

        choose(main, R.id.mAlarmLevel);
        ShadowDialog.getLatestDialog().findViewById(R.id.rbAlarmFull).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // With the volume held, the full level cannot lift the stream from 0, yet the alarm still
        // plays. SteppingAudioManager fails the test if stepping goes on past 20 tries.
        SteppingAudioManager.held = true;
        datagram("POCSAG", "1", "A", "fixed volume");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertTrue(playing(R.raw.alarm));
    }

    @Test
    public void languageTranslatesMenuAtOnceAndScreenOnNextStart() {
        // The dialog opens on English. German retitles the menu at once, while screen texts change
        // only in a MainActivity started afterwards.
        MainActivity main = start();
        choose(main, R.id.mLanguage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbEN)).isChecked());
        dialog.findViewById(R.id.rbDE).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Warnton", menu(main).findItem(R.id.mWarningSound).getTitle().toString());
        assertEquals("Keine Nachricht", ((TextView) start().findViewById(R.id.tvNoMessageUp)).getText().toString());

        // With no button checked, confirming brings the English titles back.
        choose(main, R.id.mLanguage);
        dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rbEN).getParent()).clearCheck();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Warning sound", menu(main).findItem(R.id.mWarningSound).getTitle().toString());
    }

    @Test
    public void aboutShowsVersionAndListensWhileOpen() {
        MainActivity main = start();
        choose(main, R.id.mAbout);
        // About opens as a started activity, built here from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, next).setup();
        assertEquals("v. 1.0", ((TextView) about.get().findViewById(R.id.tvSoftwareVersion)).getText().toString());
        assertEquals(BuildConfig.BUILD_DATE, ((TextView) about.get().findViewById(R.id.tvBuildDate)).getText().toString());
        assertEquals(android.os.Build.MODEL, ((TextView) about.get().findViewById(R.id.tvDeviceName)).getText().toString());
        // While open, AboutActivity has one receiver registered; after a module info text arrives,
        // destroying it leaves none.
        assertEquals(1, aboutReceivers());

        fromService("M#MODULE_INFO#:1.2,M5");
        about.destroy();
        assertEquals(0, aboutReceivers());
    }

    /**
     * Matches by name prefix, so inner and anonymous receiver classes named AboutActivity$...
     * count too.
     */
    private int aboutReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.getBroadcastReceiver().getClass().getName().startsWith(AboutActivity.class.getName()))
                count++;
        return count;
    }

    @Test
    public void serviceCommandsShowAlertsSoundsAndToasts() {
        start();
        // A restored message with nothing to restore shows no alert. Out of service shows one with
        // the coverage sound, and the next restored message dismisses it.
        fromService("#SERVICE_RESTORED#");
        assertNull(alert());
        fromService("#OUT_OF_SERVICE#");
        assertEquals("No network coverage", alert());
        assertTrue(playing(R.raw.coverage));
        fromService("#SERVICE_RESTORED#");
        assertNull(alert());

        // The battery alert and sound must come even when the device holds the notification volume
        // at 3.
        SteppingAudioManager.held = true;
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
        fromService("#LOW_BATTERY#");
        assertEquals("Battery low", alert());
        assertTrue(playing(R.raw.battery));

        // A duplicate shows a toast, and the last broadcast the app sent tells the service to drop
        // its notification.
        fromService("#DUPLICATED_MSG#");
        assertEquals("Duplicated message", ShadowToast.getTextOfLatestToast());
        Intent toService = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("#DROP_MESSAGE_NOTIFICATION#", toService.getStringExtra("sme.oelmann.service.TO_SERVICE"));
    }

    @Test
    public void commandsWaitUntilTheMainScreenStarts() {
        // Both commands run in one test, so each must leave the stack empty for the next.
        String[][] cases = {{"#OUT_OF_SERVICE#", "No network coverage"}, {"#LOW_BATTERY#", "Battery low"}};
        for (String[] c : cases) {
            // With no MainActivity shown, the command waits in commandStack and a screen start is
            // requested. Starting that activity, even when it is stopped right after setup, shows
            // the alert and empties the stack.
            fromService(c[0]);
            assertEquals(c[0], ReceiverDatagramPOCSAG.commandStack);
            Intent next = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(MainActivity.class, next).setup().stop();
            assertEquals(c[1], alert());
            assertEquals("", ReceiverDatagramPOCSAG.commandStack);
        }
    }

    @Test
    public void chargerSilencesAlarmsWhenChosen() {
        // The option is stored before the start, so it applies from the first alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.kSILENT_IN_CHARGER), true).apply();
        start();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // AC power silences the next alarm: no vibration and no sound.
        plugCharger(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("Connected to a charger: alarms are silent", alert());
        datagram("POCSAG", "1", "A", "while charging");
        assertNull(shadowOf(vibrator).getPattern());
        assertFalse(playing(R.raw.alarm));

        // Unplugging dismisses the alert, and the next alarm vibrates and sounds again.
        plugCharger(0);
        assertNull(alert());
        datagram("POCSAG", "1", "A", "unplugged");
        assertEquals(94, shadowOf(vibrator).getPattern().length);
        assertTrue(playing(R.raw.alarm));
    }

    @Test
    public void crashIsLoggedBeforeTheExit() throws Exception {
        MainActivity main = start();
        // The start asks for WRITE_EXTERNAL_STORAGE; an empty result for request 100 gives the
        // folder toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("Unable to make the app folder", ShadowToast.getTextOfLatestToast());
        // With dir cleared, granting the permission makes the dermessenger folder under the
        // external cache dir.
        FileHelper.dir = "";
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File log = new File(app.getExternalCacheDir(), "dermessenger/messenger_exceptions.txt");
        assertTrue(log.getParentFile().isDirectory());

        final int[] status = {-1};
        // The security manager allows everything but turns System.exit into a SecurityException
        // after noting its status, so the crash handler can run without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // The default uncaught handler is called directly with a made-up failure.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken panel"));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // It must exit with status 2 after writing the exception into messenger_exceptions.txt.
        assertEquals(2, status[0]);
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: broken panel"));
    }
}
