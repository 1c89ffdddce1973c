package com.telnenex.estl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.telnenex.estl.controllers.CustomExceptionHandler;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.model.dao.web.WebAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import stubserver.PlantServer;

/**
 * Starts the server stand-in for each test and points the app at it; helpers to wait on the
 * paused main looper and to switch the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PlantServer server;

    @Before
    public void startServer() throws Exception {
        // Under Robolectric the framework's drawable inflater loads this spinner drawable of
        // ProgressDialog through the system class loader, outside the sandbox; hand it the
        // sandbox's class instead.
        Field constructors = Class.forName("android.graphics.drawable.DrawableInflater").getDeclaredField("CONSTRUCTOR_MAP");
        constructors.setAccessible(true);
        String spinner = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        ((java.util.Map) constructors.get(null)).put(spinner, Class.forName(spinner).getConstructor());
        server = PlantServer.start(0);
        setServerReachable(true);
        WebAccessor.ONLINE_IMAGE_DIR = WebAccessor.SERVER + "images/";
        CustomExceptionHandler.ERROR_UPLOAD_URL = WebAccessor.SERVER + "error";
    }

    /** Stops this test's data store threads, so that they don't work on a later test's data. */
    @After
    public void stop() throws Exception {
        DataStore dataStore = app().getDataStore();
        for (Field field : DataStore.class.getDeclaredFields()) {
            if (ExecutorService.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((ExecutorService) field.get(dataStore)).shutdownNow();
            }
        }
        server.stop();
        // Each test's Application installs its crash reporter over the default handler it finds;
        // a new process finds none.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Points the app at a port where nothing answers, or back at the stand-in. */
    protected void setServerReachable(boolean reachable) {
        WebAccessor.SERVER = reachable ? server.url() : "http://127.0.0.1:1/";
    }

    protected static WorkFlowApplication app() {
        return WorkFlowApplication.getInstance();
    }

    protected static void signedIn(String user, String level, String plant, String account) {
        app().getDataStore().serverSession.LOGGED_IN_USER = user;
        SFAccessor.getInstance().putValue("LOGGED_IN_USER", user);
        SFAccessor.getInstance().putValue("LOGGED_IN_USER_ACCOUNT", account);
        com.telnenex.estl.model.dao.ServerSession.LOGGED_IN_LEVEL = level;
        com.telnenex.estl.model.dao.ServerSession.LOGGED_IN_PLANT = plant;
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another, and returns that intent. */
    protected static Intent waitForStarted(final android.app.Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a shown dialog whose text holds the given words, and returns it. */
    protected static Dialog waitForDialog(final String words) {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && textOf(dialog).contains(words)) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for a shown dialog whose text holds the given words, and returns that text. */
    protected static String waitForDialogText(String words) {
        return textOf(waitForDialog(words));
    }

    protected static String textOf(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View view, StringBuilder sb) {
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), sb);
    }
}
