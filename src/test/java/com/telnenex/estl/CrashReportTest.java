/*
 * Checks that a crash on a plain thread becomes one error message on the stub server, with the IP
 * and version prefix and then the stack trace. Offline, a crash adds nothing and its thread still
 * ends, and uploadError posts the given trace together with a device id.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;

import com.telnenex.estl.controllers.CustomExceptionHandler;
import com.telnenex.estl.controllers.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.Callable;

/** Crash reports reach the server. */
public class CrashReportTest extends AppTest {

    @Test
    public void anUncaughtExceptionIsRecordedWithTheVersion() throws Exception {
        setOnline(true);
        Robolectric.buildActivity(LoginActivity.class).setup(); // the app's start sets the version
        // run never catches the exception, so Java passes it to the uncaught-exception handler in
        // force for this thread.
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("inspection screen crashed");
            }
        });
        crashing.start();
        crashing.join(30000);
        assertEquals(1, server.errorMessages.size());
        String recorded = server.errorMessages.get(0);
        // (?s) lets the final .* run across newlines through the rest of the trace; the IP part
        // may be any digits and dots, while the version must be exactly 1.0.
        assertTrue(recorded, recorded.matches("(?s)\\[IP : [0-9.]*\\]\\[Version : 1\\.0\\]"
                + "java\\.lang\\.IllegalStateException: inspection screen crashed\n\tat .*CrashReportTest.*"));

        // offline nothing can be sent, and the crash goes on at once
        setOnline(false);
        Thread offline = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crashed offline");
            }
        });
        offline.start();
        offline.join(30000);
        // join returns after 30 s even while the thread still runs, so isAlive proves the offline
        // crash really ended rather than timing out.
        assertFalse(offline.isAlive());
        assertEquals(1, server.errorMessages.size());
    }

    @Test
    public void uploadErrorPostsTheStackTraceToTheErrorAddress() {
        CustomExceptionHandler.uploadError(app(), "", "java.lang.RuntimeException: boom\n\tat a.b(C.java:1)");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.errorPosts.size() == 1;
            }
        });
        Map<String, String> post = server.errorPosts.get(0);
        assertEquals("java.lang.RuntimeException: boom\n\tat a.b(C.java:1)", post.get("stacktrace"));
        // The id's shape is two digits, three word characters, four digits, two digits and two
        // digits, joined by dashes.
        assertTrue(post.get("deviceId"), post.get("deviceId").matches("\\d\\d-\\w{3}-\\d{4}-\\d\\d-\\d\\d"));
    }
}
