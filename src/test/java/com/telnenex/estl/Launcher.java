/*
 * Runs the app's login screen under Robolectric against a local PlantServer and reports what it
 * shows. start points WebAccessor at the server before the activity is built, lays out and draws
 * its decor view at 1080 by 1920, passes the tree to print for a text dump, and writes the drawing
 * as a PNG before stopping the server.
 */
package com.telnenex.estl;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.model.dao.web.WebAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.PlantServer;

/**
 * The README's start command (not part of the test run): starts the server stand-in, opens the
 * launcher activity under Robolectric, prints what its screen shows and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Port 0 is passed in and the port in use is read back through port(), so the URLs below
        // are built from that.
        PlantServer server = PlantServer.start(0);
        WebAccessor.SERVER = "http://127.0.0.1:" + server.port() + "/";
        WebAccessor.ONLINE_IMAGE_DIR = WebAccessor.SERVER + "images/";
        System.out.println("Server stand-in at " + WebAccessor.SERVER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The tree is measured and laid out by hand at a fixed 1080 by 1920 so that it has a size
        // to draw at; the bitmap below uses the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/screen.png");
        server.stop();
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children. An empty TextView prints its hint in brackets, or [null] when it has none.
     */
    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
