/*
 * Shows the stored messages from the Memory instance in two panels: the upper one always holds the
 * newest message, and the lower one holds an earlier message chosen by currentPosition.
 * managePanels rebuilds both panels from the list size. It runs after loading, on incoming-message
 * and window-timeout broadcasts, after deletions and on the physical PTT key. moveMessage,
 * markRead and removeMessage then change currentPosition, read flags and the list, and refresh the
 * arrows and counters. Network, battery and charger alerts arrive as in-app local broadcasts
 * handled by brIN, with one dialog field per kind. Menu toggles live in default shared preferences
 * and are mirrored into boolean fields.
 */
package sme.oelmann.dermessenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

import sme.oelmann.dermessenger.helpers.FileHelper;
import sme.oelmann.dermessenger.helpers.LocaleManager;
import sme.oelmann.dermessenger.helpers.SoundHelper;
import sme.oelmann.dermessenger.helpers.SoundSmallAlertHelper;
import sme.oelmann.dermessenger.helpers.TimerHelper;
import sme.oelmann.dermessenger.helpers.VibrationHelper;
import sme.oelmann.dermessenger.listeners.AlfaAnimationTouchListener;
import sme.oelmann.dermessenger.model.Memory;
import sme.oelmann.dermessenger.model.Message;
import sme.oelmann.dermessenger.receivers.PowerConnectionReceiver;
import sme.oelmann.dermessenger.receivers.ReceiverDatagramPOCSAG;

/**
 * Serves as the click and long-click listener for its own buttons; onClick and onLongClick
 * dispatch on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Cleared in the first onResume; being static, the false value outlasts this instance for the
     * rest of the process.
     */
    public static boolean firstLoad = true;


//    ---------
//    UTILITIES
//    ---------
    public static final int KEYCODE_PTT = 302;  // for hidden explicit KeyEvents :-)
    /**
     * Static, so shared by every instance. onCreate first loads the stored preference into it and
     * then sets it back to false further down; onDestroy resets it too. It gates the PTT key, the
     * lower-panel enlargement and the upper buttons.
     */
    public static boolean locked = false;   // used to lock the app
    /**
     * Set in onResume and cleared in onStop, not onPause, so it stays true while the activity is
     * only partly covered.
     */
    public static boolean isShown = false;  // true while the activity is visible

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_READ_AND_WRITE = 100;

    // removal modes
    private final int REMOVE_ONE = 0;
    /**
     * removeMessage switches on these values: REMOVE_ONE deletes the message at currentPosition,
     * REMOVE_LAST the newest one, and the other two delegate to Memory.
     */
    private final int REMOVE_READ = 1;
    private final int REMOVE_ALL = 2;
    private final int REMOVE_LAST = 3;

    /**
     * Set in onCreateOptionsMenu and null before the menu is first created; onOptionsItemSelected
     * toggles their check marks through setMenuCheckBox.
     */
    private MenuItem miWarningSound;
    private MenuItem miSilentInCharger;
    private MenuItem miVibrateOnAlarm;
    private MenuItem miVibrateInSilent;
    /**
     * These initial values are replaced in onCreate and onCreateOptionsMenu by the stored
     * preferences, whose fallbacks are true, false, true and true.
     */
    private boolean warningSound = false;   // warning sounds are active
    private boolean silentInCharger = false;    // app is silent when device is charging
    private boolean vibrateOnAlarm = true;
    private boolean vibrateInSilent = true;

    /**
     * Consumes the static command string left in ReceiverDatagramPOCSAG.commandStack. An
     * out-of-service command becomes a request for the coverage alert, a low-battery command a
     * request for the battery alert, and anything else an empty string. The result goes out as an
     * in-app local broadcast, so brIN handles it exactly like a live command.
     */
    private void checkCommandStack(){
        String command = ReceiverDatagramPOCSAG.commandStack;
        String commandToStack = "";

        // Matching here is exact equality, while brIN matches commands with contains.
        if (command.equals(getString(R.string.command_out_of_service)))
            commandToStack = getString(R.string.command_show_out_of_service_alert);
        else if (command.equals(getString(R.string.command_low_battery)))
            commandToStack = getString(R.string.command_battery_alert);

        // Cleared before the broadcast, so a later onCreate does not replay the same command.
        ReceiverDatagramPOCSAG.commandStack = "";

        // onCreate registers brIN just before it calls this method, so this broadcast reaches it.
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(
                new Intent(getString(R.string.tag_in_app)).putExtra(getString(R.string.tag_in_app), commandToStack));
    }

    /**
     * Each field holds the last dialog of its kind; simpleAlert dismisses the previous one before
     * showing a new one, and the dismiss commands close it.
     */
    private AlertDialog adNetLose;  // only one alert is showed
    private AlertDialog adBattery;  // only one alert is showed
    private AlertDialog adCharger;  // only one alert is showed


//    -------------
//    INNER MEDIATE
//    -------------
    private BroadcastReceiver brIN = new BroadcastReceiver() {
        // Handles in-app local broadcasts whose extra under the tag_in_app key carries a command
        // string. It is registered in onCreate and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every branch tests with contains, so if one string held several commands, the order
            // of the else-if chain would decide which one is handled.
            String tag = intent.getStringExtra(context.getString(R.string.tag_in_app));

            if (tag.contains(getString(R.string.command_message_received))
                    || tag.contains(getString(R.string.command_window_timeout))) {    // new message or window timeout

                // Rebuilds both panels so the new message appears on top and restores the default
                // layout. It then sends a global broadcast carrying the drop-message-notification
                // command under the apps-to-service tag.
                managePanels();
                preferUpperPanel();
                sendBroadcast(new Intent(getString(R.string.tag_apps_to_service))
                        .putExtra(getString(R.string.tag_apps_to_service), getString(R.string.command_drop_message_notification)));

            } else if (tag.contains(getString(R.string.command_show_out_of_service_alert))) {

                    // simpleAlert replaces any open network alert; the sound plays only while the
                    // warning-sound menu option is on.
                    adNetLose = simpleAlert(getString(R.string.warning),
                            getString(R.string.no_network), adNetLose);

                    if (warningSound)
                        new SoundSmallAlertHelper(MainActivity.this.getApplicationContext(), R.raw.coverage).play();

            } else if (tag.contains(getString(R.string.command_dismiss_out_of_service_alert))) {

                // The field is null until the first network alert, hence the check.
                if (adNetLose != null)
                    adNetLose.dismiss();

            } else if (tag.contains(getString(R.string.command_battery_alert))) {

                adBattery = simpleAlert(getString(R.string.warning),
                        getString(R.string.battery_low), adBattery);

                if (warningSound)
                    new SoundSmallAlertHelper(MainActivity.this.getApplicationContext(), R.raw.battery).play();

            } else if (tag.contains(getString(R.string.command_connected_to_charger))) {
                // Reads the stored preference again instead of trusting the field, so the alert
                // depends on the setting at the moment the charger connects.
                silentInCharger = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean(getString(R.string.kSILENT_IN_CHARGER), false);

                if (silentInCharger) {
                    // The charger alert appears only while silent-in-charger is enabled;
                    // disconnecting dismisses it in the branch below.
                    adCharger = simpleAlert(getString(R.string.warning),
                            getString(R.string.connected_to_charger), adCharger);
                }

            } else if (tag.contains(getString(R.string.command_disconnected_from_charger))) {
                if (adCharger != null)
                    adCharger.dismiss();
            }
            else if (tag.contains(getString(R.string.command_duplicated_msg))) {
                // A duplicated message only produces a short toast; the panels are not rebuilt.
                Toast.makeText(context, R.string.duplicated_message, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Kept so lockScreen and localeDialog can clear and rebuild the menu; null until
     * onCreateOptionsMenu has run.
     */
    private Menu menu;

//    ------
//    PANELS
//    -----
    private LinearLayout llUpperContainer, llButtons;
    private LinearLayout llLowerContainer;
    private TextView tvUpperZone, tvLowerZone;  // tvLowerZone: previous message, tvUpperZone: last message
    /**
     * 16 dp converted to pixels in onCreate; used for the side and bottom paddings of the panel
     * text views.
     */
    private int padding16;

    private TextView tvDate;
    private TextView tvTime;

    /**
     * Upper-panel counter; showNewMessage always writes "n / n" because the upper panel shows the
     * newest message.
     */
    private TextView tvCounter;



    private TextView tvDestination;

    private TextView tvColorType;


    private LinearLayout llUp;
    private LinearLayout llDown;



    private TextView tvPreviousDate;

    private TextView tvPreviousTime;

    private TextView tvPreviousDestination;

    private TextView tvColorTypeDown;

    /**
     * Lower-panel counter "currentPosition+1 / size", e.g. currentPosition 2 of 5 messages shows
     * "3 / 5".
     */
    private TextView tvGlobalCounter;

    /**
     * Written only by localeDialog, which refreshes their placeholder text after a language
     * change.
     */
    private TextView tvNoMessageUp;
    private TextView tvNoMessageDown;

//    ----------
//    CONTROLLER
//    ----------
    private Memory memory;
    /**
     * Index into memory.getList() of the message shown in the lower panel. managePanels sets it to
     * size-2, the message before the newest, or to 0 when there is at most one message; the
     * navigation methods move it within 0..size-1.
     */
    private int currentPosition;

//    --------------------
//    CONSTRAINT LAYOUT IDs
//    --------------------
    private Guideline glUpper;
    /**
     * Guidelines whose guidePercent moveGuideline changes to resize regions; preferUpperPanel and
     * preferLowerPanel set them to two fixed layouts.
     */
    private Guideline glExtra;
    private Guideline glLastMsgInfo;
    private Guideline glPrevMsgInfo;



//    ----
//    KEYS
//    ----
    private ImageButton ibLock;

    /**
     * Lower-panel controls: the arrows browse, ivWasMarked marks the shown message read and
     * ivRemove deletes it. updateLowerPanel sets their icons and enabled state from the shown
     * message.
     */
    private ImageView ivRight;
    private ImageView ivLeft;
    private ImageView ivWasMarked;
    private ImageView ivRemove;

    /**
     * Upper-panel buttons, found only when showNewMessage inflates panel_buttons_ok. They are null
     * until a message has been shown and point to new views after every call.
     */
    private ImageView ivMarkAsRead;
    private ImageView ivDeleteUpper;






    /**
     * Sets up crash logging, locale, layout and views, then requests storage permission and loads
     * messages. After that it registers brIN, replays any stacked command and reads the
     * preferences. brIN must be registered before checkCommandStack, or the replayed command would
     * be lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CRASH HANDLER
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Replaces the default handler for every thread in the process. It writes the stack
            // trace to messenger_exceptions.txt in FileHelper.dir and to logcat, then ends the
            // process.
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter errors = new StringWriter();
                throwable.printStackTrace(new PrintWriter(errors));
                FileHelper.saveText(errors.toString(), FileHelper.dir + "messenger_exceptions.txt");
                Log.e("err", errors.toString());
                // Ends the process with status 2 instead of letting the platform's crash handling
                // run.
                System.exit(2);

            }
        });

        // The stored lock value is in effect only until the reset to false further down in this
        // method.
        this.locked = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kLOCKED), false);


        LocaleManager.setLocale(this);  // set language before building the interface
        setContentView(R.layout.activity_main);


        // CUSTOM VIEW IN THE ACTION BAR
        View toolbar = View.inflate(this, R.layout.actionbar_main, null);
        // Replaces the action bar content with a custom view centred in it; this is skipped when
        // the theme provides no support action bar.
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(toolbar);
            toolbar.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }


//        ----
//        KEYS
//        ----
        ibLock = findViewById(R.id.ibLock);

        // ivLeft is the back arrow (lower index, older message) and ivRight the forward arrow
        // (higher index, newer message).
        ivLeft = findViewById(R.id.ivBack);
        ivRight = findViewById(R.id.ivForward);

        ivWasMarked = findViewById(R.id.ivWasMarked);

        ivRemove = findViewById(R.id.ivRemove);

//        --------------------
//        CONSTRAINT LAYOUT IDs
//        --------------------
        glUpper = findViewById(R.id.glUpper);
        glExtra = findViewById(R.id.glExtra);
        glLastMsgInfo = findViewById(R.id.glLastMsgInfo);
        glPrevMsgInfo = findViewById(R.id.glPrevMsgInfo);





//        ------
//        PANELS
//        ------

        llUp = findViewById(R.id.llUp);
        llDown = findViewById(R.id.llDown);

        llButtons = findViewById(R.id.llButtons);
        llUpperContainer = findViewById(R.id.llUpperContainer);
        llLowerContainer = findViewById(R.id.llLowerContainer);


        tvDate = findViewById(R.id.tvDate);


        tvTime = findViewById(R.id.tvTime);


        tvCounter = findViewById(R.id.tvCounter);


        tvDestination = findViewById(R.id.tvDestination);


        tvPreviousDestination = findViewById(R.id.tvPreviousDestination);

        tvColorType = findViewById(R.id.tvColorType);



        tvPreviousDate = findViewById(R.id.tvPreviousDate);

        tvPreviousTime = findViewById(R.id.tvPreviousTime);


        tvColorTypeDown = findViewById(R.id.tvColorTypeDown);

        tvGlobalCounter = findViewById(R.id.tvGlobalCounter);

        tvNoMessageUp = findViewById(R.id.tvNoMessageUp);


        tvNoMessageDown = findViewById(R.id.tvNoMessageDown);



//        --------------------------
//        LISTENING BUTTONS AND KEYS
//        --------------------------
        ivRight.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivWasMarked.setOnClickListener(this);
        ivRemove.setOnClickListener(this);

        // Touch events for ImageViews
        ivLeft.setOnTouchListener(new AlfaAnimationTouchListener());
        ivRight.setOnTouchListener(new AlfaAnimationTouchListener());

        ivWasMarked.setOnTouchListener(new AlfaAnimationTouchListener());

        ivRemove.setOnTouchListener(new AlfaAnimationTouchListener());


        // ibLock reacts only to long clicks, so a short tap cannot toggle the lock; the arrows and
        // lower buttons get both click and long-click handlers.
        ibLock.setOnLongClickListener(this);
        ivLeft.setOnLongClickListener(this);
        ivRight.setOnLongClickListener(this);
        ivWasMarked.setOnLongClickListener(this);
        ivRemove.setOnLongClickListener(this);


        // Requests both storage permissions together if either is missing; the answer arrives in
        // onRequestPermissionsResult. The app directory is also created further down whenever an
        // external cache dir exists, which can happen before the answer arrives.
        int permissionCheckWrite = ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckRead  = ContextCompat.checkSelfPermission (this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED || permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_AND_WRITE);
        }

        // 16 dips to pixels conversion
        final float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0 this is (int) 32.5 = 32, at density 1.5 it
        // is (int) 24.5 = 24.
        padding16 = (int) (density * 16.0f + 0.5f);

        // restoreMemory fills the list from saved storage before any panel is built; everything
        // below reads that same list.
        memory = Memory.getInstance();
        memory.restoreMemory(MainActivity.this);    // load saved messages

        // With no messages the panels are only disabled and keep their layout content;
        // managePanels is skipped.
        if (memory.getList().isEmpty()) {
            llUp.setEnabled(false);
            llDown.setEnabled(false);
        }
        else {
            managePanels();
        }

        // Without an external cache dir the app directory is not created here.
        if (getExternalCacheDir() != null)
            FileHelper.createAppDir(getExternalCacheDir());

        // Unregistered in onDestroy with the same receiver object.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(brIN,
                new IntentFilter(getString(R.string.tag_in_app)));

        checkCommandStack();    // check if a stacked command asks the APP to show the coverage or battery alert

        // Clears the lock on every creation, so the activity starts unlocked whatever was stored.
        this.locked = false;
        // Fallbacks match those used in onCreateOptionsMenu and in the setMenuCheckBox calls.
        this.warningSound = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kWARNING_SOUND), true);
        this.silentInCharger = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kSILENT_IN_CHARGER), false);
        this.vibrateOnAlarm = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kVIBRATE_ON_ALARM), true);
        this.vibrateInSilent = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kVIBRATE_IN_SILENT), true);

        // With silent-in-charger on, the charging flag is set from the current state instead of
        // waiting for the next connect or disconnect event.
        if (silentInCharger) {
            PowerConnectionReceiver.charging = PowerConnectionReceiver.isConnected(this);   // first ask if device is already connected to charger
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stays false for the rest of the process once any instance has resumed.
        MainActivity.firstLoad = false;   // first load is over
        MainActivity.isShown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        MainActivity.isShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; after this no in-app commands reach this instance.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(brIN);
        this.locked = false;
    }

    /**
     * Returns true for every key code, so all key-down events are consumed here, not only
     * KEYCODE_PTT. On the PTT key and while unlocked, it rebuilds the panels, restores the upper
     * layout and marks the newest message read. markRead(true) also stops vibration and the alarm
     * sound.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if (keyCode == KEYCODE_PTT) {  // if physical key was pressed
            if (!locked) {
                managePanels();
                preferUpperPanel();
                markRead(true);
            }
        }
        return true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        return true;
    }


    /**
     * The arrows and lower-panel buttons restart the window timer; the upper-panel buttons do not.
     * None of these cases checks locked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                moveMessage(true);
                restartTimer();
                break;
            case R.id.ivForward:
                moveMessage(false);
                restartTimer();
                break;
            // These two ids belong to the buttons that showNewMessage inflates and registers on
            // each call.
            case R.id.ivMarkAsRead:
                markRead(true);
                break;
            case R.id.ivWasMarked:
                markRead(false);
                restartTimer();
                break;
            case R.id.ivRemove:
                removeMessageDialog(REMOVE_ONE);
                restartTimer();
                break;
            case R.id.ivDeleteUpper:
                removeMessageDialog(REMOVE_LAST);
                break;
        }
    }

    /**
     * A long press on forward jumps to the newest message (index size-1), on back to the oldest
     * (index 0), on ivRemove opens the bulk delete dialog and on ivWasMarked the mark-all dialog.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.ibLock:
                lockScreen();
                break;
            case R.id.ivForward:
                // moveMessage(int) returns early on an empty list, so size-1 = -1 is never used as
                // an index.
                moveMessage(memory.getList().size()-1);
                break;
            case R.id.ivBack:
                moveMessage(0);
                break;
            case R.id.ivRemove:
                deleteDialog();
                break;
            case R.id.ivWasMarked:
                markAllDialog();
                break;
        }
        // Consumed, so lifting the finger does not fire the click as well.
        return true;
    }

    /**
     * Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it comes first in
     * the request array.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_AND_WRITE:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileHelper.createAppDir(getExternalCacheDir());

                } else {
                    Toast.makeText(this, R.string.unable_make_dir, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * Inflates the menu with icons, caches the four checkable items and sets their check marks
     * from stored preferences, refreshing the boolean fields as well. lockScreen and localeDialog
     * call it again after menu.clear() to rebuild the menu.
     */
    @Override
    @SuppressLint("RestrictedApi") // we force the menu to show the icons
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // setOptionalIconsVisible exists only on MenuBuilder; the instanceof check avoids a
        // failing cast on other Menu implementations.
        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);

        this.miWarningSound = menu.findItem(R.id.mWarningSound);
        this.miSilentInCharger = menu.findItem(R.id.mSilentInCharger);
        this.miVibrateOnAlarm = menu.findItem(R.id.mVibrateOnAlarm);
        this.miVibrateInSilent = menu.findItem(R.id.mVibrateInSilent);

        this.warningSound = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kWARNING_SOUND), true);
        this.silentInCharger = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kSILENT_IN_CHARGER), false);
        this.vibrateOnAlarm = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kVIBRATE_ON_ALARM), true);
        this.vibrateInSilent = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(getString(R.string.kVIBRATE_IN_SILENT), true);

        // Each check mark simply mirrors its field's value.
        if(warningSound)
            miWarningSound.setChecked(true);
        else
            miWarningSound.setChecked(false);

        if (silentInCharger)
            miSilentInCharger.setChecked(true);
        else
            miSilentInCharger.setChecked(false);

        if (vibrateOnAlarm)
            miVibrateOnAlarm.setChecked(true);
        else
            miVibrateOnAlarm.setChecked(false);

        if (vibrateInSilent)
            miVibrateInSilent.setChecked(true);
        else
            miVibrateInSilent.setChecked(false);

        // The same Menu object is later cleared and passed back into this method, so it is reused
        // rather than replaced.
        this.menu = menu;

        return true;
    }

    /**
     * Toggle items flip their stored preference through setMenuCheckBox and keep the matching
     * field in step; the other items open dialogs, start the about screen or finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.mWarningSound:
                warningSound = setMenuCheckBox(getString(R.string.kWARNING_SOUND), true, miWarningSound);
                return true;

            case R.id.mSilentInCharger:
                silentInCharger = setMenuCheckBox(getString(R.string.kSILENT_IN_CHARGER), false, miSilentInCharger);

                // Turning the option on checks the charger state at once and shows the charger
                // alert if the device is already charging; turning it off leaves any open alert as
                // is.
                if (silentInCharger) {
                    PowerConnectionReceiver.charging = PowerConnectionReceiver.isConnected(this);   // ask again if device is already connected to charger

                    if (PowerConnectionReceiver.charging) {
                        adCharger = simpleAlert(getString(R.string.warning),
                                getString(R.string.connected_to_charger), adCharger);
                    }
                }
                return true;

            case R.id.mVibrateOnAlarm:
                vibrateOnAlarm = setMenuCheckBox(getString(R.string.kVIBRATE_ON_ALARM), true, miVibrateOnAlarm);
                return true;

            case R.id.mVibrateInSilent:
                vibrateInSilent = setMenuCheckBox(getString(R.string.kVIBRATE_IN_SILENT), true, miVibrateInSilent);
                return true;

            case R.id.mAlarmLevel:
                alarmLevelDialog();
                return true;

            case R.id.mLanguage:
                localeDialog();
                return true;

            case R.id.mAbout:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                return true;

            case R.id.mQuit:
                // Closes this activity only; onDestroy then unregisters brIN.
                MainActivity.this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * This is used to increase the weight of the own region to show it bigger
     * @param weight1 weight of the first control
     * @param weight2 weight of the second control
     */
    private void changeWeight(LinearLayout llUp, float weight1, LinearLayout llDown, float weight2){

        // The new LayoutParams carry only the weight; preferUpperPanel passes 1 and 2 and
        // preferLowerPanel swaps them to 2 and 1.
        llUp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight1));

        llDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight2));
    }

    /**
     * This is used to show the last incoming message on the upper panel
     */
    private void showNewMessage(){

        // Rebuilds the upper panel from memory.getLastMessage(): date, time, counter, getFirstRIC,
        // colour strip, a freshly inflated scrolling text view and a fresh button bar.
        // managePanels calls it only when the list holds at least one message.
        llDown.setEnabled(true);
        llUp.setEnabled(true);

        Message newMessage = memory.getLastMessage();

        tvDate.setText(newMessage.getDate());
        tvTime.setText(newMessage.getTime());

        // Always "n / n", e.g. 4 messages give "4 / 4", because this panel shows the newest
        // message.
        tvCounter.setText(memory.getList().size() + " / " + memory.getList().size());


        tvDestination.setText(newMessage.getFirstRIC());

        tvColorType.setBackgroundColor(getAlarmColor(newMessage.getAlarmType()));

        // ADD AND FORMAT TEXTVIEW CONTROL IN CURRENT MODE AND LET FINE TUNE
        View child = View.inflate(this, R.layout.panel_message_tv, null);
        // Old children are removed so repeated calls do not stack panels; the new view is kept in
        // tvUpperZone for later padding and text-size changes.
        llUpperContainer.removeAllViews();
        llUpperContainer.addView(child);
        child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tvUpperZone = child.findViewById(R.id.tvPanel);
        tvUpperZone.setBackgroundColor(Color.WHITE);

        tvUpperZone.setText(newMessage.getContent());

        tvUpperZone.setMovementMethod(new ScrollingMovementMethod()); // scroll text

        // Tapping the newest message's text rebuilds the panels and restores the upper layout,
        // which also kills the window timer.
        tvUpperZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managePanels();
                preferUpperPanel();
            }
        });

        tvUpperZone.setPadding(padding16, 0, padding16, 0);
        tvUpperZone.setTextSize(22);


        // Same 84% position that preferUpperPanel uses.
        moveGuideline(glUpper, .84f);

        // INFORMATION_TEXT_BACKGROUND
        llButtons.setBackgroundColor(Color.WHITE);

        // The bar is re-inflated on each call, so ivMarkAsRead and ivDeleteUpper point to new
        // views and need their listeners set again below.
        View frontButtons = View.inflate(this, R.layout.panel_buttons_ok, null);
        llButtons.removeAllViews();
        llButtons.addView(frontButtons);

        ivMarkAsRead = frontButtons.findViewById(R.id.ivMarkAsRead);
        ivDeleteUpper = frontButtons.findViewById(R.id.ivDeleteUpper);

        // Touch event for front buttons
        ivMarkAsRead.setOnTouchListener(new AlfaAnimationTouchListener());
        ivDeleteUpper.setOnTouchListener(new AlfaAnimationTouchListener());

        // LOCK LAST MESSAGE
        if (newMessage.isRead()) {
            ivMarkAsRead.setImageResource(R.drawable.ok_all);
            ivMarkAsRead.setEnabled(false);

            ivDeleteUpper.setImageResource(R.drawable.delete);
            ivDeleteUpper.setEnabled(true);
        }
        else {
            ivDeleteUpper.setEnabled(false);
        }

        ivMarkAsRead.setOnClickListener(this);
        ivDeleteUpper.setOnClickListener(this);
    }

    /**
     * This updates lower panel with current message
     * @param indexMessage index of current message
     */
    private void updateLowerPanel(int indexMessage){

        // Fills the lower panel from the message at indexMessage. Callers pass currentPosition or
        // size-2 with at least two messages, so the index stays within 0..size-1.
        Message oldMessage = memory.getList().get(indexMessage);

        tvColorTypeDown.setBackgroundColor(getAlarmColor(oldMessage.getAlarmType()));

        // ADD AND FORMAT TEXTVIEW CONTROL IN CURRENT MODE AND LET FINE TUNE
        View child = View.inflate(this, R.layout.panel_message_tv, null);
        llLowerContainer.removeAllViews();
        llLowerContainer.addView(child);
        child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvLowerZone = child.findViewById(R.id.tvPanel);


        tvLowerZone.setText(oldMessage.getContent());

        tvLowerZone.setMovementMethod(new ScrollingMovementMethod()); // scroll text

        // Tapping the lower text enlarges the lower panel, which preferLowerPanel skips while
        // locked.
        tvLowerZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferLowerPanel();
            }
        });

        tvPreviousDate.setText(oldMessage.getDate());
        tvPreviousTime.setText(oldMessage.getTime());

        tvPreviousDestination.setText(oldMessage.getFirstRIC());


        // LOCK OLD MESSAGE
        if (oldMessage.isRead()) {
            ivWasMarked.setImageResource(R.drawable.ok_all);
            ivWasMarked.setEnabled(false);

            ivRemove.setEnabled(true);
            ivRemove.setImageResource(R.drawable.delete);
        }
        else {
            ivWasMarked.setImageResource(R.drawable.ok);
            ivWasMarked.setEnabled(true);

            ivRemove.setEnabled(false);
            ivRemove.setImageResource(R.drawable.delete_gray);
        }
    }

    /**
     * Update the index of messages in memory
     */
    private void updateGlobalCounter() {
        // Skipped on an empty list, where managePanels has already written the empty-counter text.
        if (!memory.getList().isEmpty()) {
            tvGlobalCounter.setText((currentPosition + 1) + " / " + memory.getList().size());
        }
    }

    /**
     * Return a correct color depending of the type
     * @param type POCSAG message type
     * @return color
     */
    private int getAlarmColor(String type){

        // Maps the message's alarm type letter to the colour strip: "A" the primary colour, "B"
        // red, "C" yellow, "D" green, anything else grey.
        switch (type){
            case "A":
                return ContextCompat.getColor(this, R.color.colorPrimary);

            case "B":
                return Color.RED;

            case "C":
                return Color.YELLOW;

            case "D":
                return Color.GREEN;

            default:
                return Color.GRAY;
        }
    }

    /**
     * Check if message reach borders
     */
    private void checkBorders(){
        // Greys the back arrow at index 0 and the forward arrow at the last index. With 3 messages
        // and currentPosition 1 both arrows are active; at 2 the forward arrow turns grey. With an
        // empty list and currentPosition 0 neither forward condition holds, so that icon keeps its
        // previous image.
        if (currentPosition <= 0)
            ivLeft.setImageResource(R.drawable.nav_left_grey);

        if (currentPosition > 0)
            ivLeft.setImageResource(R.drawable.nav_left);

        if (currentPosition == memory.getList().size()-1)
            ivRight.setImageResource(R.drawable.nav_right_grey);

        if (currentPosition < memory.getList().size()-1)
            ivRight.setImageResource(R.drawable.nav_right);
    }

    /**
     * Moving message in each direction with index check
     * @param left direction to move
     */
    private void moveMessage(boolean left){
        // Acts only with two or more messages. The step is clamped: going back at index 0 stays at
        // 0 and going forward at size-1 stays there, but the panel is still redrawn. With 4
        // messages and currentPosition 2, forward gives 3, the lower panel shows the newest
        // message and the forward arrow turns grey.
        if (memory.getList().size() > 1) {

            if(left) {
                if (currentPosition > 0)
                    currentPosition--;

                if (currentPosition > -1) {
                    updateLowerPanel(currentPosition);
                    checkBorders();
                }
                updateGlobalCounter();
                checkBorders();
            }
            else {
                if (currentPosition < memory.getList().size()-1) {
                    currentPosition++;
                }

                if (currentPosition < memory.getList().size()) {
                    updateLowerPanel(currentPosition);
                    checkBorders();
                }
                updateGlobalCounter();
                checkBorders();
            }
        }
    }

    /**
     * Moving message to first or last position
     * @param position index of position
     */
    private void moveMessage(int position){
        // Sets position without range checks, so callers pass only 0 or size-1.
        if (memory.getList().isEmpty())
            return;

        currentPosition = position;
        updateLowerPanel(currentPosition);
        checkBorders();
        updateGlobalCounter();
    }

    /**
     * This is used to show or hide panels depending of the number of messages in memory
     */
    private void managePanels() {
        // Three cases by list size. At 0, both panels show placeholders and all text fields are
        // cleared. At 1, the newest message goes above and a placeholder below. At 2 or more, the
        // newest goes above and index size-2 below; for 5 messages the lower panel shows index 3
        // and the counter reads "4 / 5".
        int size = memory.getList().size();
        if (size <= 1) {    // no previous messages => moving NOT possible => hide lower panel

            // Reset so the counter and markRead(false) work with index 0.
            currentPosition = 0;

            // show placeholder in lower panel
            llLowerContainer.removeAllViews();
            TextView message = new TextView(this);
            message.setText(getString(R.string.no_prev_message));
            llLowerContainer.addView(message);
            message.setTextSize(24);
            message.setGravity(Gravity.CENTER);

            // Also kills the window timer and restores the upper layout.
            preferUpperPanel();

            tvColorTypeDown.setBackgroundColor(ContextCompat.getColor(this, R.color.grey));


            if (size == 0) {   // hide all => Back and Forward + Mark as read
                tvColorType.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));

                llUpperContainer.removeAllViews();

                TextView noMessage = new TextView(this);
                noMessage.setText(getString(R.string.no_message));
                llUpperContainer.addView(noMessage);

                noMessage.setTextSize(24);
                noMessage.setGravity(Gravity.CENTER);


                // The fields ivMarkAsRead and ivDeleteUpper keep referencing the removed views
                // until showNewMessage inflates new ones.
                llButtons.removeAllViews();
                llButtons.setBackgroundColor(Color.parseColor("#d6d7d7"));

                tvDate.setText(R.string.empty);
                tvTime.setText(R.string.empty);

                tvCounter.setText(R.string.empty_global_counter);

                tvDestination.setText(R.string.empty);

                tvPreviousDate.setText(R.string.empty);
                tvPreviousTime.setText(R.string.empty);

                tvGlobalCounter.setText(R.string.empty_global_counter);

                tvPreviousDestination.setText(R.string.empty);

                // With no message the upper region takes the full height.
                moveGuideline(glUpper, 1f);
            }
            else   // show only last message
                showNewMessage();

        }
        else { // show lower panel and buttons
            showNewMessage();

            // The message just before the newest; e.g. size 3 gives index 1.
            int index = size - 2;
            updateLowerPanel(index);
            currentPosition = index;
        }
        updateGlobalCounter();
        checkBorders();
    }

    /**
     * Returning 84% of window back to the upper panel
     */
    private void preferUpperPanel(){

        // Restores the default layout: lock button visible, guidelines at upper 0.84, last-info
        // 0.09, previous-info 0.2 and extra 1.0, upper text at 22 and bottom padding on the lower
        // text. It also kills the TIMER_WINDOW timer that restartTimer starts; brIN calls this
        // method on a window-timeout command.
        ibLock.setVisibility(View.VISIBLE);

        changeWeight(llUp, 1.0f, llDown, 2.0f);

        moveGuideline(glUpper, .84f);

        moveGuideline(glLastMsgInfo, .09f);
        moveGuideline(glPrevMsgInfo, .2f);


        moveGuideline(glExtra, 1f);

        // The text views exist only after a panel with a message was built, hence the null checks.
        if (tvLowerZone != null)
            tvLowerZone.setPadding(padding16, 0, padding16, padding16);

        if (tvUpperZone != null)
            tvUpperZone.setTextSize(22);

        new TimerHelper().killTimer(TimerHelper.TIMER_WINDOW);
    }

    /**
     * Giving more space to the lower panel
     */
    private void preferLowerPanel(){

        // Does nothing while locked. Otherwise it hides the lock button, swaps the weights and
        // guideline values to favour the lower panel, shrinks the upper text to 18 and starts the
        // window timer. A window-timeout command later brings back the upper layout through brIN.
        if (!locked) {
            ibLock.setVisibility(View.INVISIBLE);

            changeWeight(llUp, 2.0f, llDown, 1.0f);
            moveGuideline(glUpper, 1f);
            moveGuideline(glLastMsgInfo, .19f);
            moveGuideline(glPrevMsgInfo, .09f);
            moveGuideline(glExtra, .8f);


            if (tvUpperZone != null) {
                tvUpperZone.setPadding(padding16,
                        0, padding16, padding16);
                tvUpperZone.setTextSize(18);
            }

            if (tvLowerZone != null) {
                tvLowerZone.setPadding(padding16, 0, padding16, 0);
            }

            restartTimer();
        }
    }

    /**
     * We can move separately each guideline parameter
     * @param guideline ConstraintLayout Control
     * @param percent percent
     */
    private void moveGuideline(Guideline guideline, float percent){
        // The cast requires the guideline's parent to be a ConstraintLayout; setting the params
        // again makes the change take effect in the next layout pass.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        layoutParams.guidePercent = percent;
        guideline.setLayoutParams(layoutParams);
    }

    /**
     * This is used to confirm delete message before a call do remove
     */
    private void removeMessageDialog(final int mode){

        // On OK, mode goes to removeMessage unchanged; the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.delete_message_question))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMessage(mode);
                    }
                })
                .setNegativeButton(getString(R.string.quit), null)
                .show();
    }

    private void markAllDialog(){
        // Nothing changes unless OK is pressed, which runs markAll.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.mark_all_as_read))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markAll();
                    }
                })
                .setNegativeButton(getString(R.string.quit), null)
                .show();
    }

    private void deleteDialog(){
        // The positive button removes every message, the neutral button only read ones, and the
        // negative one cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.delete_messages))
                .setPositiveButton(getString(R.string.all), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMessage(REMOVE_ALL);
                    }
                })
                .setNegativeButton(getString(R.string.quit), null)
                .setNeutralButton(getString(R.string.only_read), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMessage(REMOVE_READ);
                    }
                })
                .show();
    }

    /**
     * Shows the stored level as a checked radio button, falling back to VOLUME_MIDDLE, and saves
     * the chosen level on OK. A stored value matching none of the three constants leaves every
     * button unchecked.
     */
    private void alarmLevelDialog(){

        final RadioButton rbAlarmFull;
        final RadioButton rbAlarmMiddle;
        final RadioButton rbAlarmSilent;

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainActivity.this);
        builderSingle.setTitle(getString(R.string.alarm_level));

        View contentView = View.inflate(this, R.layout.alarm_level, null);
        builderSingle.setView(contentView);

        rbAlarmFull = contentView.findViewById(R.id.rbAlarmFull);
        rbAlarmMiddle = contentView.findViewById(R.id.rbAlarmMiddle);
        rbAlarmSilent = contentView.findViewById(R.id.rbAlarmSilent);


        int alarmLevel = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(getString(R.string.kALARM_LEVEL), SoundHelper.VOLUME_MIDDLE);
        switch (alarmLevel){
            case SoundHelper.VOLUME_SILENT:
                rbAlarmSilent.setChecked(true);
                break;

            case SoundHelper.VOLUME_MIDDLE:
                rbAlarmMiddle.setChecked(true);
                break;

            case SoundHelper.VOLUME_FULL:
                rbAlarmFull.setChecked(true);
                break;
        }



            builderSingle.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Maps the radio buttons back to the stored level; silent when neither full
                    // nor middle is checked.
                    int alarmPref = rbAlarmFull.isChecked() ? SoundHelper.VOLUME_FULL
                            : rbAlarmMiddle.isChecked() ? SoundHelper.VOLUME_MIDDLE : SoundHelper.VOLUME_SILENT;

                    // apply writes the preference in the background without blocking the dialog's
                    // click handler.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext()).edit().
                            putInt(getString(R.string.kALARM_LEVEL), alarmPref).apply();
                }
            })
            .setNeutralButton(getString(android.R.string.cancel), null)
            .show();
    }

    /**
     * Preselects the current language, and on OK stores the choice through
     * LocaleManager.setNewLocale. It then rebuilds the options menu and refreshes the placeholder
     * texts.
     */
    private void localeDialog(){

        final RadioButton rbEN;
        final RadioButton rbDE;
        final RadioButton rbNL;
        final RadioButton rbRU;
        final RadioButton rbZH;

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.language));

        View contentView = View.inflate(this, R.layout.language, null);
        builder.setView(contentView);

        rbEN = contentView.findViewById(R.id.rbEN);
        rbDE = contentView.findViewById(R.id.rbDE);
        rbNL = contentView.findViewById(R.id.rbNL);
        rbRU = contentView.findViewById(R.id.rbRU);
        rbZH = contentView.findViewById(R.id.rbZH);

        switch (LocaleManager.getLanguage(MainActivity.this)){
            case "en":
                rbEN.setChecked(true);
                break;

            case "de":
                rbDE.setChecked(true);
                break;

            case "nl":
                rbNL.setChecked(true);
                break;

            case "ru":
                rbRU.setChecked(true);
                break;

            case "zh":
                rbZH.setChecked(true);
                break;
        }

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Stays "en" when no button is checked.
                        String lang = "en";
                        if (rbEN.isChecked())
                            lang = "en";

                        else if (rbDE.isChecked())
                            lang = "de";

                        else if (rbNL.isChecked())
                            lang = "nl";

                        else if (rbRU.isChecked())
                            lang = "ru";

                        else if (rbZH.isChecked())
                            lang = "zh";

                        LocaleManager.setNewLocale(getApplicationContext(), lang);

                        // The dialog is opened from the options menu, so menu has already been set
                        // when this runs.
                        menu.clear();
                        onCreateOptionsMenu(menu);

                        // With one message only the lower placeholder is refreshed; with none,
                        // both are.
                        if(memory.getList().size() == 1)
                            tvNoMessageDown.setText(getString(R.string.no_prev_message));
                        else if(memory.getList().size() == 0){
                            tvNoMessageUp.setText(getString(R.string.no_message));
                            tvNoMessageDown.setText(getString(R.string.no_prev_message));
                        }
                    }
                })
                .setNeutralButton(getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * A simple alert builder for coverage lose, low battery and charger
     *
     * @param title title of alert
     * @param message message to show
     * @param currentAlert link to current message
     * @return AlertDialog
     */
    private AlertDialog simpleAlert(String title, String message, AlertDialog currentAlert){

        // Dismisses the previous dialog of the same kind before showing a new one. The caller
        // stores the returned dialog in the matching field, so at most one per kind stays open.
        if (currentAlert != null)
            currentAlert.dismiss();

        return new AlertDialog.Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.quit), null)
                .show();
    }

    /**
     * Messages has been removed 0 = only one, 1 = only read, 2 = all, 3 = last
     */
    private void removeMessage(int mode){
        // After any removal, managePanels rebuilds the panels from the new list, which also resets
        // currentPosition, and vibration and the alarm sound are stopped.
        switch (mode){
            case REMOVE_ONE:
                // The lower delete button stays enabled once the list is emptied.
                if (!memory.getList().isEmpty())
                    memory.removeFromMemory(memory.getList().get(currentPosition), MainActivity.this);
                break;

            case REMOVE_READ:
                memory.removeOnlyRead(MainActivity.this);
                break;

            case REMOVE_ALL:
                memory.removeAll(MainActivity.this);
                break;

            case REMOVE_LAST:
                // Removes the newest message, the one shown in the upper panel.
                memory.removeFromMemory(memory.getList().get(memory.getList().size()-1), MainActivity.this);
                break;
        }
        managePanels();
        // Both stops run after every removal mode, even when the removed message was not the one
        // alarming.
        new VibrationHelper(getApplicationContext()).stop();
        new SoundHelper(getApplicationContext(), R.raw.alarm).stop();
    }

    /**
     * Set message as read and unlock the line
     */
    private void markRead(boolean front){
        // front picks the upper panel's newest message; otherwise the lower panel's message at
        // currentPosition is used. Memory is saved only when the read flag actually changes.
        if (!memory.getList().isEmpty()) {
            Message currentMessage;

            if (front){
                ivMarkAsRead.setImageResource(R.drawable.ok_all);
                ivMarkAsRead.setEnabled(false);

                ivDeleteUpper.setImageResource(R.drawable.delete);
                ivDeleteUpper.setEnabled(true);

                currentMessage =  memory.getLastMessage();
            }
            else{
                currentMessage = memory.getList().get(currentPosition);

                ivWasMarked.setImageResource(R.drawable.ok_all);
                ivWasMarked.setEnabled(false);

                ivRemove.setEnabled(true);
                ivRemove.setImageResource(R.drawable.delete);
            }

            if (!currentMessage.isRead()) {
                currentMessage.setRead(true);
                memory.updateMemory(MainActivity.this.getApplicationContext());
            }

            // Alarms stop when the upper panel is marked or when the lower panel shows the newest
            // message, e.g. with 3 messages and currentPosition 2.
            if (currentPosition == memory.getList().size() - 1 || front){
                new VibrationHelper(getApplicationContext()).stop();
                new SoundHelper(getApplicationContext(), R.raw.alarm).stop();
            }
        }
    }

    /**
     * Mark all messages as read
     */
    private void markAll(){
        // Sets every message read and saves once for the whole list.
        for (Message m:memory.getList())
            m.setRead(true);
        memory.updateMemory(MainActivity.this.getApplicationContext());

        // The upper panel shows the newest message, which is now read as well.
        if (!memory.getList().isEmpty()) {
            ivMarkAsRead.setImageResource(R.drawable.ok_all);
            ivMarkAsRead.setEnabled(false);

            ivDeleteUpper.setImageResource(R.drawable.delete);
            ivDeleteUpper.setEnabled(true);
        }

        // The lower buttons are updated even on an empty list, where they stay as placeholders.
        ivWasMarked.setImageResource(R.drawable.ok_all);
        ivWasMarked.setEnabled(false);

        ivRemove.setEnabled(true);
        ivRemove.setImageResource(R.drawable.delete);
    }

    /**
     * After pressing controls we restart the timer
     */
    private void restartTimer(){

        // Starts the TIMER_WINDOW timer that preferUpperPanel kills; each call replaces the
        // countdown from the start.
        new TimerHelper().
                createTimer(MainActivity.this, 1000, TimerHelper.TIMER_WINDOW, TimerHelper.TIMER_WINDOW, 20);
    }

    // universal method for menu checkboxes
    private boolean setMenuCheckBox(String key, boolean defaultValue, MenuItem mi) {

        // Flips the stored boolean under key, reading defaultValue when it is absent, mirrors it
        // on the menu item and returns the new value. For kWARNING_SOUND with nothing stored and
        // default true, it stores false, unchecks the item and returns false.
        boolean currentValue = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(key, defaultValue);
        mi.setChecked(!currentValue);

        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean(key, !currentValue).apply();
        return !currentValue;
    }

    /**
     * Toggles locked with a toast. Locking clears the options menu; unlocking rebuilds it through
     * onCreateOptionsMenu on the same Menu object. The lock state is kept only in the static field
     * here.
     */
    private void lockScreen(){
        if (!locked){
            ibLock.setImageResource(R.drawable.ic_lock_closed);
            Toast.makeText(this, R.string.controls_locked, Toast.LENGTH_SHORT).show();
            locked = true;
            menu.clear();

        }
        else {
            ibLock.setImageResource(R.drawable.ic_lock_open);
            Toast.makeText(this, R.string.controls_unlocked, Toast.LENGTH_SHORT).show();
            locked = false;

            this.onCreateOptionsMenu(menu);
        }

        // The upper buttons exist only after a message has been shown, hence the null check; the
        // arrows and lower buttons are not touched.
        if (ivMarkAsRead != null && ivDeleteUpper != null) {
            ivMarkAsRead.setEnabled(!locked);
            ivDeleteUpper.setEnabled(!locked);
        }


    }
}
