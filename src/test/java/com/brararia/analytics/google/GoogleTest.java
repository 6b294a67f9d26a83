/*
 * Checks the analytics wrapper through the lines it logs under the FirebaseAnalytics tag. The
 * tests cover how each timed event is formatted, that a non-integer time is rejected, and how
 * events are dropped, held and sent around setup, start and stop.
 */
package com.brararia.analytics.google;

import static org.junit.Assert.*;

import com.brararia.sige.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    private final Google google = new Google(Robolectric.buildActivity(CommonActivity.class).setup().get());

    /**
     * Returns every message logged under the tag so far, in order. The list grows during a test,
     * so later checks index past the earlier entries.
     */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            out.add(item.msg);
        return out;
    }

    @Test
    public void timeEventsAreLogged() {
        google.setup();
        google.timeEvent("load", "1200", "level", "first");
        google.timeEvent("save", "35", "slot", "2");
        assertEquals("[load {label=\"first\", name=\"level\", timing=1200}, save {label=\"2\", name=\"slot\", timing=35}]",
                sent().toString());
        // The time string is parsed as an integer, so a decimal value such as 1.5 throws instead
        // of being sent.
        assertThrows(NumberFormatException.class, () -> google.timeEvent("load", "1.5", "level", "x"));
    }

    @Test
    public void eventsDroppedBeforeSetupQueuedAfterStopSentInOrder() {
        // An event made before setup is dropped and never appears. Start followed by setup
        // therefore sends nothing.
        google.timeEvent("early", "1", "n", "l");
        google.start();
        google.setup();
        assertEquals(0, sent().size());
        google.stop();
        google.timeEvent("a", "1", "n", "l");
        google.timeEvent("b", "2", "n", "l");
        assertEquals(0, sent().size());
        // Events made while stopped are held and sent in order on start. The event made after the
        // second stop is sent by setup instead, and lands at index 2 after a and b.
        google.start();
        assertEquals(2, sent().size());
        assertTrue(sent().get(0).startsWith("a ") && sent().get(1).startsWith("b "));
        google.stop();
        google.timeEvent("c", "3", "n", "l");
        google.setup();
        assertTrue(sent().get(2).startsWith("c "));
    }
}
