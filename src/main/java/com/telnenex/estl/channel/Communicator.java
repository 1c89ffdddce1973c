package com.telnenex.estl.channel;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Event communication bus. The event bus is impl as multi producer
 * single consumer queue.
 */

public class Communicator {

    /**
     * One listener per destination class; registering a class again replaces its listener.
     * Synchronized, as screens register on the UI thread while the polling thread reads it.
     */
    Map<Class, EventListener> listeners = Collections.synchronizedMap(new HashMap<Class, EventListener>());
    /**
     * Holds at most 30 pending events; add throws when full, and fireEvent handles that by
     * dropping every queued event.
     */
    BlockingQueue<Event> bus = new ArrayBlockingQueue<Event>(30);
    Thread pollingThread;
    /**
     * Static, so it is shared across instances. The polling thread sets it false when it ends on
     * an exception, after which fireEvent starts a new thread.
     */
    static boolean ispollingRunning = true;
    Handler uiHandler;

    public Communicator() {
        startBus();
        // A Handler built with no arguments binds to the constructing thread's Looper, so UI
        // events run on that thread.
        uiHandler = new Handler();
    }

    private void startBus() {
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        try {
                            final Event evt = bus.take();
                            if (evt.isUiEvt) {
                                // Deliver on the UI thread and wait until it has been handled
                                final CountDownLatch latch = new CountDownLatch(1);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            notifyEvent(evt);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            latch.countDown();
                                        }
                                    }
                                });
                                // The polling thread waits here until the UI thread has handled
                                // the event, so UI events are delivered one at a time, in order.
                                latch.await();
                            } else {
                                // Non-UI events run on the polling thread itself.
                                notifyEvent(evt);
                            }
                        } catch (InterruptedException e) {
                            // destroySession interrupted the wait: the thread ends
                            return;
                        } catch (Exception e) {
                            // a listener failed; this thread goes on with the next event
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    ispollingRunning = false;
                    e.printStackTrace();
                }
            }
        });
        pollingThread.start();
    }

    /**
     * Events whose destination has no registered listener are dropped.
     */
    private void notifyEvent(Event event) {
        if (listeners.containsKey(event.destination))
            listeners.get(event.destination).onEventReceived(event);
    }

    public void fireEvent(Event event) {
        try {
            bus.add(event);
            if (!ispollingRunning) {
                startBus();
                ispollingRunning = true;
            }
        } catch (Exception e) {
            bus.clear();
        }
    }

    public void registerListener(Class c, EventListener listener) {
        listeners.put(c, listener);
    }

    public void unregisterListener(Class c) {
        if (listeners.containsKey(c))
            listeners.remove(c);
    }

    void destroySession() {
        if (pollingThread != null && !pollingThread.isInterrupted()) {
            pollingThread.interrupt();
            pollingThread = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }
}
