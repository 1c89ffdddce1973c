/*
 * Checks that a download turns each new notification from the server into one Android
 * notification, that the server records each as notified, that tapping one opens NotificationView,
 * and that a second download posts none again.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnenex.estl.views.NotificationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** New notifications of a download become Android notifications, once. */
public class NotificationsTest extends ScreenTest {

    @Test
    public void aDownloadPostsEachNewNotificationOnceAndMarksIt() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        openMain();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager posted = shadowOf(manager);
        synch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides are polled: three notifications posted on the device and three ids
                // marked for ravi on the server.
                return posted.size() == 3 && server.notifiedIds("ravi").size() == 3;
            }
        });
        assertEquals(new HashSet<String>(Arrays.asList("N1", "N2", "N3")), server.notifiedIds("ravi"));
        // Each posted notification is looked up by the hashCode of its server id, so that is the
        // id the posting code must use.
        assertEquals("Safety valve seals must be photographed for every BULK tanker.",
                shadowOf(posted.getNotification("N1".hashCode())).getContentText().toString());
        assertEquals("Monsoon check: verify tarpaulin covers on PACKED loads.",
                shadowOf(posted.getNotification("N3".hashCode())).getContentText().toString());

        posted.getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(NotificationView.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(NotificationView.class, opened).setup();

        // Clearing the posted ones first means that any count above zero after the second synch
        // can only come from a repost.
        manager.cancelAll();
        synch();
        idle(1500); // DownloaderView hands NOTIFICATIONS on to MainActivity 500 ms later
        assertEquals(0, app().getDataStore().newNotificationArray.size());
        assertEquals(0, posted.size());
    }
}
