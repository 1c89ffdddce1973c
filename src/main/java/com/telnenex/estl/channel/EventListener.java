/*
 * Receives Events whose destination is the class it was registered under.
 */
package com.telnenex.estl.channel;

public interface EventListener {
    public Class destClass = null;
    void onEventReceived(Event e);
}
