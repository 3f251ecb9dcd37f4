/*
 * Drives MainActivity under Robolectric with datagrams broadcast as the receiver service sends
 * them. The tests check what Memory stores, the alarm sound and vibration, the two message panels
 * with their counters and arrows, marking as read, the delete dialogs, the lock and the lower
 * panel's timeout. Helpers read views back as text or as the drawable resource id an icon was made
 * from, and stored() reloads Memory through restoreMemory before each read. Each test begins from
 * AppHost's reset state.
 */
package sme.oelmann.dermessenger;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import sme.oelmann.dermessenger.helpers.AnimationHelper;
import sme.oelmann.dermessenger.mock.MockMessages;
import sme.oelmann.dermessenger.model.Memory;
import sme.oelmann.dermessenger.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppHost {

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource id the ImageView's drawable came from, so icons
     * compare as R.drawable values.
     */
    private int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The text view shown in the upper or lower message panel. */
    private TextView panelView(MainActivity activity, int container) {
        // The panel's text view is its container's first child; an empty container would yield
        // null here.
        return (TextView) ((LinearLayout) activity.findViewById(container)).getChildAt(0);
    }

    private String panel(MainActivity activity, int container) {
        return panelView(activity, container).getText().toString();
    }

    /** Receives the messages "m1".."mN" while no screen is shown, then starts MainActivity. */
    private MainActivity mainWith(int count) {
        // Even i gets alarm type A and odd i gets C, with destination "10"+i. For count 3 that is
        // m1 C to 101, m2 A to 102 and m3 C to 103, all received before the activity is built.
        for (int i = 1; i <= count; i++)
            datagram("POCSAG", "10" + i, i % 2 == 0 ? "A" : "C", "m" + i);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A finger on the view, lifted after the given time, as on a device's touch screen. */
    private void press(View view, long millis) {
        // The looper's clock moves on by millis between down and up, so callbacks posted with a
        // delay on the down can run. A 1000 ms press acts as a long press in the delete test, and
        // 50 ms acts as a short touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(app.getMainLooper()).idle();
    }

    private List<Message> stored() {
        Memory.getInstance().restoreMemory(app);
        return Memory.getInstance().getList();
    }

    @Test
    public void datagramIsStoredAlarmedAndShown() {
        // MockMessages sends one datagram, and idling the main looper delivers it.
        new MockMessages(app).sendSimpleMockMessage();
        shadowOf(app.getMainLooper()).idle();

        List<Message> list = stored();
        assertEquals(1, list.size());
        assertEquals("Test alarm 4711", list.get(0).getContent());
        assertEquals("B", list.get(0).getAlarmType());
        assertEquals("4711", list.get(0).getFirstRIC());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The alarm's vibration is checked by its pattern length, 94 entries.
        assertEquals(94, shadowOf(vibrator).getPattern().length);
        assertTrue(playing(R.raw.alarm));

        // With no screen shown, the datagram starts MainActivity; the test builds the activity
        // from that same intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("1 / 1", text(main, R.id.tvCounter));
        assertEquals("4711", text(main, R.id.tvDestination));

        // This datagram arrives while the screen is up. Of the destinations "1234,5678" only the
        // first, 1234, is shown. The upper counter reads 2 / 2, and the lower panel, now holding
        // the first message, reads 1 / 2.
        datagram("POCSAG", "1234,5678", "A", "Second");
        assertEquals("2 / 2", text(main, R.id.tvCounter));
        assertEquals("1234", text(main, R.id.tvDestination));
        assertEquals("1 / 2", text(main, R.id.tvGlobalCounter));
        assertEquals(2, stored().size());
    }

    @Test
    public void otherSignalAndEmptyListChangeNothing() {
        // A signal other than POCSAG is neither stored nor opens a screen.
        datagram("FMS", "4711", "A", "not paged");
        assertTrue(stored().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On an empty list, both arrows and the PTT key must not fail; the placeholder and 0 / 0
        // stay.
        main.findViewById(R.id.ivBack).performClick();
        main.findViewById(R.id.ivForward).performLongClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, MainActivity.KEYCODE_PTT));
        assertEquals("No message", panel(main, R.id.llUpperContainer));
        assertEquals("0 / 0", text(main, R.id.tvGlobalCounter));
    }

    @Test
    public void memoryKeepsTheNewestHundred() {
        // With 101 messages the oldest, m1, is dropped, leaving 100 in arrival order from m2 to
        // m101.
        for (int i = 1; i <= 101; i++)
            datagram("POCSAG", "" + i, "A", "m" + i);
        List<Message> list = stored();
        assertEquals(100, list.size());
        assertEquals("m2", list.get(0).getContent());
        assertEquals("m101", list.get(99).getContent());
    }

    @Test
    public void arrowsBrowseTheLowerPanel() {
        // The newest, m3, fills the upper panel and the one before it fills the lower; 2 / 3 and
        // 102 belong to that lower message.
        MainActivity main = mainWith(3);
        assertEquals("m3", panel(main, R.id.llUpperContainer));
        assertEquals("m2", panel(main, R.id.llLowerContainer));
        assertEquals("2 / 3", text(main, R.id.tvGlobalCounter));
        assertEquals("102", text(main, R.id.tvPreviousDestination));

        // Two steps back reach m1 at 1 / 3, where the back arrow turns grey and forward stays
        // active.
        main.findViewById(R.id.ivBack).performClick();
        main.findViewById(R.id.ivBack).performClick();
        assertEquals("m1", panel(main, R.id.llLowerContainer));
        assertEquals("1 / 3", text(main, R.id.tvGlobalCounter));
        assertEquals(R.drawable.nav_left_grey, icon(main, R.id.ivBack));
        assertEquals(R.drawable.nav_right, icon(main, R.id.ivForward));

        // A long press on forward jumps to the newest, 3 / 3, and greys forward; a further click
        // stays put.
        main.findViewById(R.id.ivForward).performLongClick();
        assertEquals("m3", panel(main, R.id.llLowerContainer));
        assertEquals("3 / 3", text(main, R.id.tvGlobalCounter));
        assertEquals(R.drawable.nav_right_grey, icon(main, R.id.ivForward));
        main.findViewById(R.id.ivForward).performClick();
        assertEquals("3 / 3", text(main, R.id.tvGlobalCounter));

        // A long press on back jumps to the oldest.
        main.findViewById(R.id.ivBack).performLongClick();
        assertEquals("m1", panel(main, R.id.llLowerContainer));

        // With AnimationHelper.performClick set, a 50 ms touch on forward steps from 1 / 3 to 2 /
        // 3, as a click would.
        AnimationHelper.performClick = true;
        press(main.findViewById(R.id.ivForward), 50);
        assertEquals("2 / 3", text(main, R.id.tvGlobalCounter));
    }

    @Test
    public void markingReadStopsTheAlarmAndIsStored() {
        MainActivity main = mainWith(3);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(playing(R.raw.alarm));

        // Marking the upper message (m3, at stored index 2) as read swaps in the ok_all icon and
        // enables ivDeleteUpper. It also stops both the vibration and the alarm sound.
        main.findViewById(R.id.ivMarkAsRead).performClick();
        assertTrue(stored().get(2).isRead());
        assertEquals(R.drawable.ok_all, icon(main, R.id.ivMarkAsRead));
        assertTrue(main.findViewById(R.id.ivDeleteUpper).isEnabled());
        assertTrue(shadowOf(vibrator).isCancelled());
        assertFalse(playing(R.raw.alarm));

        // ivWasMarked marks the lower panel's message (m2, at index 1) as read and leaves m1
        // unread.
        main.findViewById(R.id.ivWasMarked).performClick();
        assertTrue(stored().get(1).isRead());
        assertFalse(stored().get(0).isRead());
        assertEquals(R.drawable.delete, icon(main, R.id.ivRemove));

        // m4 arrives unread, so the long press has something left to mark; after the confirmation
        // every stored message is read.
        datagram("POCSAG", "104", "A", "m4");
        main.findViewById(R.id.ivWasMarked).performLongClick();
        assertEquals("Mark all messages as read?", answer(AlertDialog.BUTTON_POSITIVE));
        for (Message m : stored())
            assertTrue(m.isRead());
        assertEquals(R.drawable.ok_all, icon(main, R.id.ivMarkAsRead));
        assertTrue(main.findViewById(R.id.ivDeleteUpper).isEnabled());
    }

    @Test
    public void pttKeyMarksTheNewestUnlessLocked() {
        // While locked, the PTT key leaves the newest message (index 1) unread; the second long
        // press unlocks, and PTT then marks it.
        MainActivity main = mainWith(2);
        main.findViewById(R.id.ibLock).performLongClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, MainActivity.KEYCODE_PTT));
        assertFalse(stored().get(1).isRead());

        main.findViewById(R.id.ibLock).performLongClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, MainActivity.KEYCODE_PTT));
        assertTrue(stored().get(1).isRead());
        assertEquals(R.drawable.ok_all, icon(main, R.id.ivMarkAsRead));
    }

    @Test
    public void deletingAsksThenRemovesAndSaves() {
        MainActivity main = mainWith(4);
        // From m1..m4 the lower panel shows m3; deleting it after the confirmation moves m2 into
        // the lower panel.
        main.findViewById(R.id.ivRemove).performClick();
        assertEquals("Delete this message?", answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("m1 m2 m4", contents());
        assertEquals("m2", panel(main, R.id.llLowerContainer));

        // The upper message is marked read first, the state in which ivDeleteUpper was seen
        // enabled; deleting m4 leaves m2 on top.
        main.findViewById(R.id.ivMarkAsRead).performClick();
        main.findViewById(R.id.ivDeleteUpper).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("m1 m2", contents());
        assertEquals("m2", panel(main, R.id.llUpperContainer));

        // m1, now in the lower panel, is marked read. A 1000 ms press on ivRemove opens the
        // delete-all dialog, whose neutral button removes only read messages, leaving m2.
        main.findViewById(R.id.ivWasMarked).performClick();
        press(main.findViewById(R.id.ivRemove), 1000);
        assertEquals("Delete all messages or only the read ones?", answer(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("m2", contents());
        assertEquals("No previous message", panel(main, R.id.llLowerContainer));

        // A long click then deletes everything, and a further delete on the empty list must
        // neither fail nor change the stored list.
        main.findViewById(R.id.ivRemove).performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", contents());
        assertEquals("No message", panel(main, R.id.llUpperContainer));
        main.findViewById(R.id.ivRemove).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", contents());
    }

    /**
     * Joins the contents with single spaces; an empty list gives an empty text.
     */
    private String contents() {
        StringBuilder all = new StringBuilder();
        for (Message m : stored())
            all.append(all.length() == 0 ? "" : " ").append(m.getContent());
        return all.toString();
    }

    @Test
    public void lowerPanelGrowsUntilTheWindowTimeout() throws InterruptedException {
        // Tapping the lower panel enlarges it and hides the lock; tapping the upper panel brings
        // the lock back.
        MainActivity main = mainWith(2);
        View lock = main.findViewById(R.id.ibLock);
        panelView(main, R.id.llLowerContainer).performClick();
        assertEquals(View.INVISIBLE, lock.getVisibility());
        panelView(main, R.id.llUpperContainer).performClick();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // The second enlargement is left alone. The loop sleeps in wall-clock time, idling the
        // looper every 200 ms, until the lock shows or 30 s pass. The lock must reappear no sooner
        // than 19 s after the tap, and AppHost's stopTimer kills the window timer afterwards.
        panelView(main, R.id.llLowerContainer).performClick();
        long start = System.currentTimeMillis();
        while (lock.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 30000) {
            Thread.sleep(200);
            shadowOf(app.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(System.currentTimeMillis() - start >= 19000);
    }

    @Test
    public void lockTogglesControlsAndMenu() {
        MainActivity main = mainWith(2);
        View lock = main.findViewById(R.id.ibLock);
        // Locking swaps the icon, shows a toast, disables the controls and hides every menu item;
        // a tap on the lower panel then leaves the lock visible.
        lock.performLongClick();
        assertEquals(R.drawable.ic_lock_closed, icon(main, R.id.ibLock));
        assertEquals("Controls locked", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.ivMarkAsRead).isEnabled());
        assertFalse(menu(main).hasVisibleItems());
        panelView(main, R.id.llLowerContainer).performClick();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // A second long press undoes each of these.
        lock.performLongClick();
        assertEquals(R.drawable.ic_lock_open, icon(main, R.id.ibLock));
        assertEquals("Controls unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.ivMarkAsRead).isEnabled());
        assertTrue(menu(main).hasVisibleItems());
    }
}
