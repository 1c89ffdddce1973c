/*
 * Checks that the app's Communicator keeps delivering after its listener throws, on the UI-thread
 * path (flag true) and on its own thread (flag false). It also checks that one polling thread
 * serves every event and that destroySession ends it.
 */
package com.telnenex.estl.channel;

import static org.junit.Assert.*;

import com.telnenex.estl.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The event bus that the screens and loads talk through. */
public class CommunicatorTest extends AppTest {

    /**
     * Synchronized because the listener may add from the bus's thread while the test reads the
     * size.
     */
    final List<Event.TYPE> received = Collections.synchronizedList(new ArrayList<Event.TYPE>());

    /** A screen whose handling fails for an event that carries a payload. */
    class Screen implements EventListener {
        @Override
        public void onEventReceived(Event e) {
            // Recorded before the throw, so an event whose handling fails still counts.
            received.add(e.typeOfEvent);
            if (e.array.length > 0)
                throw new IllegalStateException("handling failed");
        }
    }

    @Test
    public void aFailingListenerLeavesTheOneBusRunningAndDestroySessionEndsIt() throws Exception {
        Communicator bus = app().getCommunicator();
        bus.registerListener(Screen.class, new Screen());
        Thread polling = bus.pollingThread;

        // on the UI thread
        bus.fireEvent(new Event(Event.TYPE.RULES_LOADED, Screen.class, true, "fails"));
        bus.fireEvent(new Event(Event.TYPE.VEHICLES_LIST_SUCCESS, Screen.class, true));
        waitFor(() -> received.size() == 2);
        // on the bus's own thread
        bus.fireEvent(new Event(Event.TYPE.NOTIFICATIONS, Screen.class, false, "fails"));
        waitFor(() -> received.size() == 3);
        // This event follows a failure on the bus's thread, so its arrival as the fourth shows
        // that the thread kept polling.
        bus.fireEvent(new Event(Event.TYPE.HISTORY_LIST, Screen.class, false));
        waitFor(() -> received.size() == 4);
        assertEquals(Event.TYPE.HISTORY_LIST, received.get(3));
        assertSame("one thread takes the events", polling, bus.pollingThread);

        bus.destroySession();
        // A bounded wait, so the test fails instead of hanging if the thread never stops.
        polling.join(5000);
        assertFalse(polling.isAlive());
    }
}
