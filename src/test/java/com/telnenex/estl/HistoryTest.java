/*
 * Stores two workflows for one vehicle, opens its checklist by firing the RULES_FRAGMENT event
 * with what Proceed would leave, then presses the first rule's history icon. The history screen
 * must show the newer inspection at level 1 and the older one at level 2, with their comments,
 * users, dates and pass or fail marks, and level 3 hidden. The newer one's more-images link opens
 * a dialog holding its two images; mark reads a level's result mark, and count counts the image
 * views.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.views.HistoryFragment;
import com.telnenex.estl.views.RulesDisplayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The history icon of a rule opens its history, and "more images" the images dialog. */
public class HistoryTest extends ScreenTest {

    @Test
    public void historyIconShowsTheLevelsAndMoreImages() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        // Each record is id|status|comment|images, with records split by "@#" and images by ';';
        // here meena passes B01, and suresh later fails it with a comment and two images.
        createWorkflow("meena", "MH07HT5949", "B01|YES|seal fine|@#B02|YES||");
        createWorkflow("suresh", "MH07HT5949", "B01|NO|cracked hose|h1.jpg;h2.jpg|@#B02|YES||");
        openMain();
        // The rules are loaded explicitly and waited for before the event, because the checklist
        // needs the BULK&Contract list.
        app().getDataStore().loadRules(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getDataStore().rule_map.containsKey("BULK&Contract");
            }
        });
        // as the vehicle list does on Proceed
        ServerSession.currentVehicle = "MH07HT5949";
        app().getCommunicator().fireEvent(new Event(Event.TYPE.RULES_FRAGMENT, MainActivity.class, true,
                "MH07HT5949", "BULK", "Contract"));
        final ListView rules = (ListView) waitForScreen(RulesDisplayFragment.class).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rules.getChildCount() > 0;
            }
        });
        View icon = rules.getChildAt(0).findViewById(R.id.history);
        // The icon's tag carries its row's RULE, which shows that the first row's icon belongs to
        // B01.
        assertEquals("B01", ((RULE) icon.getTag()).ruleID);
        icon.performClick();

        final View history = waitForScreen(HistoryFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The history is read only once the second level is visible and a header row has
                // been added, so no check runs on a half-filled screen.
                return history.findViewById(R.id.level2).getVisibility() == View.VISIBLE
                        && ((ViewGroup) history.findViewById(R.id.header_container)).getChildCount() > 0;
            }
        });
        assertEquals("Fire extinguisher present and charged", text(history, R.id.ruledesc));
        View header = ((ViewGroup) history.findViewById(R.id.header_container)).getChildAt(0);
        assertEquals("suresh", text(header, R.id.usernametextview));
        assertEquals("MH07HT5949", text(header, R.id.vehicleId));
        // Level 1 holds suresh's later inspection and level 2 meena's earlier one.
        View newest = history.findViewById(R.id.level1), older = history.findViewById(R.id.level2);
        assertEquals("cracked hose", text(newest, R.id.commenttxtView));
        assertEquals("suresh", text(newest, R.id.usernametxtView));
        assertEquals("T3", text(newest, R.id.signatureLevelTextView));
        assertEquals("Pune Terminal", text(newest, R.id.plntNametxtView));
        // The date shown is the stored datetime of the second workflow, which is suresh's.
        assertEquals(server.workflows().get(1).datetime, text(newest, R.id.datetxtView));
        // A failed record shows the rejected drawable, and a passed one the approved drawable.
        assertEquals(R.drawable.rejected, mark(newest));
        assertEquals("seal fine", text(older, R.id.commenttxtView));
        assertEquals("meena", text(older, R.id.usernametxtView));
        assertEquals(R.drawable.approved, mark(older));
        // Meena's record has no images, so its more-images link is gone; with only two workflows,
        // level 3 stays hidden.
        assertEquals(View.GONE, older.findViewById(R.id.moreImage).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.level3).getVisibility());

        newest.findViewById(R.id.moreImage).performClick();
        assertTrue(waitForDialogText("cracked hose").length() > 0);
        Dialog images = ShadowDialog.getLatestDialog();
        // h1.jpg and h2.jpg give two NetworkImageViews somewhere in the dialog's view tree.
        assertEquals(2, count(images.getWindow().getDecorView(), NetworkImageView.class));
    }

    private static int mark(View level) {
        // Robolectric's drawable shadow reports the resource id the drawable was created from, so
        // the mark is compared by resource rather than by pixels.
        return shadowOf(((ImageView) level.findViewById(R.id.failed_passImage)).getDrawable()).getCreatedFromResId();
    }

    private static int count(View view, Class<?> c) {
        // The view counts itself if it is an instance of c, then each child adds its own count; a
        // group holding two matching images gives 0 + 1 + 1 = 2.
        int n = c.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                n += count(((ViewGroup) view).getChildAt(i), c);
        return n;
    }
}
