/*
 * Runs the first-launch flow in Robolectric: the welcome screen shows its version, a tap on its
 * check mark starts the main screen, and that screen shows an empty message state. A second
 * welcome launch should then forward straight to the main screen, so the steps must stay in this
 * order.
 */
package sme.oelmann.dermessenger;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppHost {

    @Test
    public void checkMarkOpensEmptyMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("v. 1.0", ((TextView) welcome.findViewById(R.id.tvVersion)).getText().toString());

        welcome.findViewById(R.id.ivCheckMark).performClick();
        // Reads the intent the click queued, without actually launching the activity.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Builds the main screen from that same intent, so it receives whatever the welcome screen
        // put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("No message", ((TextView) main.findViewById(R.id.tvNoMessageUp)).getText().toString());
        assertEquals("No previous message", ((TextView) main.findViewById(R.id.tvNoMessageDown)).getText().toString());
        assertEquals("0 / 0", ((TextView) main.findViewById(R.id.tvGlobalCounter)).getText().toString());

        // A fresh welcome screen created after the tap is expected to skip itself, start the main
        // screen and finish.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
