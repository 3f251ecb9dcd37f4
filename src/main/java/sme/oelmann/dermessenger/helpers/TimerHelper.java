/*
 * Runs repeating timers whose ticks are posted to the thread that called createTimer, and reports
 * through local broadcasts. Each tick sends a tick broadcast and raises a counter. Once the
 * counter passes the timeout, the counter is reset and a timeout broadcast is sent, which for the
 * window timer also cancels it. Timers and counters live in static lists shared by all instances,
 * while context belongs to each instance and is set only by createTimer.
 */
package sme.oelmann.dermessenger.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sme.oelmann.dermessenger.R;

public class TimerHelper {

    public static final int TIMER_WINDOW = 0;

    private static List<Integer> counters = new ArrayList<>();
    static { counters.add(TIMER_WINDOW, 0); }
    private static List<Timer> timerList = new ArrayList<>();
    private Context context;


    public void createTimer(Context context, int period, final int requestCode, final int indexOfCounter, final int timeout){
        this.context = context;
        Timer timer = new Timer();
        // Created on the calling thread, which therefore needs a Looper; ticks run there rather
        // than on the Timer's own thread.
        final Handler handler = new Handler();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // tick action
                        onTimeAction(requestCode);

                        // Counter
                        int i = counters.get(indexOfCounter);
                        i++;
                        counters.remove(indexOfCounter);
                        counters.add(indexOfCounter, i);

                        // Fire action with timeout over...
                        if(i > timeout) {
                            counters.remove(indexOfCounter);
                            counters.add(indexOfCounter, 0);

                            timeoutAction(requestCode);
                        }
                    }
                });
            }
        };

        timer.schedule(doAsynchronousTask, 0, period);

        // Reset proposed timer
        if(timerList.size() > requestCode) {
            killTimer(requestCode);
            timerList.remove(requestCode);
        }
        timerList.add(0, timer);
        Log.d("ddd", timerList.size() + " - timer list size");
    }

    private void onTimeAction(int requestCode) {
        if(requestCode == TIMER_WINDOW) {
            Log.d("ddd", " - tik");
            sendIntent("OTA", context.getString(R.string.tag_in_app));
        }
    }

    private void timeoutAction(int requestCode) {
        if(requestCode == TIMER_WINDOW) {
            sendIntent(context.getString(R.string.command_window_timeout), context.getString(R.string.tag_in_app));
            killTimer(TIMER_WINDOW);
        }
    }

    public void dropCounter(){
    }

    public void killTimer(int timerRequestCode){
        if(!timerList.isEmpty()) {
            Timer timer = timerList.get(timerRequestCode);

            if(timer != null) {
                timer.cancel();
                counters.remove(timerRequestCode);
                counters.add(timerRequestCode, 0);
            }
        }
    }

    //region --- LOCAL SENDING
    private void sendIntent(String text, String tag) {
        // The tag is both the action and the extra key, so a receiver reads the text with the same
        // tag it filters on.
        Intent in = new Intent(tag);
        in.putExtra(tag, text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }
    //endregion
}
