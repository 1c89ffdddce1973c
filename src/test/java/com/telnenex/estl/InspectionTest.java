package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.StackView;
import android.widget.TextView;

import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.model.dao.web.WebAccessor;
import com.telnenex.estl.views.ProofCaptureFragment;
import com.telnenex.estl.views.RulesDisplayFragment;
import com.telnenex.estl.views.VehicleListFragment;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.PlantServer;

/**
 * The checklist and its submit (online and offline, with the replay of the offline
 * queue), and the proof for a rule. BULK / Contract is B01 (MC), B02 (MC), B03 (input min,max),
 * B04, B05 (MC), B06; all but B04 and B06 are mandatory.
 */
@Config(qualifiers = "h1200dp")
public class InspectionTest extends ScreenTest {

    static final String VEHICLE = "MH07HT5949";

    @After
    public void forgetSession() {
        ServerSession.LOGGED_IN_EDITABLE_PERMISSION = false;
    }

    @Test
    public void inspectAndSubmitOnline() throws Exception {
        openChecklist();
        submit();
        assertTrue(pressDone("Please fill the mandatory rule").contains("Fire extinguisher present and charged"));

        answer("pass", "pass", "2,5", "", "pass", "fail");
        // a failed rule asks for proof; back without any keeps the answers
        waitForScreen(ProofCaptureFragment.class);
        assertEquals("Tyres free of visible damage", text(R.id.ruledesc));
        click(R.id.back);
        waitForScreen(RulesDisplayFragment.class);
        waitForRows();
        assertTrue(radio(5, R.id.fail).isChecked() && radio(4, R.id.pass).isChecked());
        submit();
        assertTrue(pressDone("The failed compliance should have comment / image").contains("Tyres free"));

        // the edit icon opens the proof again; a comment is enough
        row(5).findViewById(R.id.edit).performClick();
        waitForScreen(ProofCaptureFragment.class);
        ((EditText) main.findViewById(R.id.comment)).setText("Tread worn");
        click(R.id.back);
        waitForRows();
        // no answer from the server: the checklist stays, to be sent again
        setServerReachable(false);
        submit();
        pressDone("Workflow not created");
        assertTrue(main.findViewById(R.id.submit).isEnabled() && radio(5, R.id.fail).isChecked());
        setServerReachable(true);
        submit();
        assertEquals("Status : success\nAction : ALLOW\nComment : All compliances met\n", pressDone("Action"));
        waitForScreen(VehicleListFragment.class);

        PlantServer.Workflow stored = server.workflows().get(0);
        assertEquals(Arrays.asList("B01|YES|", "B02|YES|", "B03|YES|min:2;max:5", "B04|NC|", "B05|YES|",
                "B06|NO|Tread worn"), records(stored));
        assertEquals("Allow", stored.action);
        assertEquals("Contract", stored.vehicleType);

        // an emptied input field is no answer: the mandatory rule is asked for again
        openChecklist();
        answer("pass", "pass", "2,", "", "pass", "");
        inputField(2, 0).setText("");
        submit();
        assertTrue(pressDone("Please fill the mandatory rule").contains("Tank pressure within limits"));

        // the back key with answers given warns first; Continue drops them
        main.onBackPressed();
        press(waitForDialog("You may loose your data"), DialogInterface.BUTTON_POSITIVE);
        waitForScreen(VehicleListFragment.class);
        assertNull(rules().get(0).isPassed);
        assertEquals(1, server.workflows().size());
    }

    @Test
    public void editAnOlderInspection() throws Exception {
        ServerSession.LOGGED_IN_EDITABLE_PERMISSION = true;
        openChecklist();
        // one input field left empty, and a comment that ends in the input map's ':'
        answer("pass", "pass", "2,", "", "pass", "fail");
        waitForScreen(ProofCaptureFragment.class);
        ((EditText) main.findViewById(R.id.comment)).setText("Spare tyre:");
        click(R.id.back);
        waitForRows();
        submit();
        pressDone("Action : ALLOW");

        // Yes: the checklist is filled from workflow 1001 and the next submit updates it
        openChecklist();
        press(waitForDialog("Inspection Id:- 1001"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> radio(0, R.id.pass).isChecked() && radio(5, R.id.fail).isChecked());
        assertFalse(radio(3, R.id.pass).isChecked() || radio(3, R.id.fail).isChecked());
        assertEquals("2", inputField(2, 0).getText().toString());
        row(4).findViewById(R.id.fail).performClick();
        waitForScreen(ProofCaptureFragment.class);
        ((EditText) main.findViewById(R.id.comment)).setText("Arrestor missing");
        click(R.id.back);
        waitForRows();
        submit();
        assertTrue(pressDone("Action : BLOCK").contains("MC rules not met: B05"));
        assertEquals(1, server.workflows().size());
        PlantServer.Workflow updated = server.workflow("1001");
        assertEquals("Block", updated.action);
        assertEquals("B03|YES|min:2", records(updated).get(2));
        assertEquals("B05|NO|Arrestor missing", records(updated).get(4));
        assertEquals("B06|NO|Spare tyre:", records(updated).get(5));

        // No: a new workflow
        openChecklist();
        press(waitForDialog("Inspection Id:- 1001"), DialogInterface.BUTTON_NEGATIVE);
        answer("pass", "pass", "3,6", "", "pass", "");
        submit();
        pressDone("Action : ALLOW");
        assertEquals(2, server.workflows().size());
        assertEquals("Allow", server.workflow("1002").action);
        assertEquals("Block", server.workflow("1001").action);
    }

    @Test
    public void proofWithCommentPhotoAndDeviceReading() throws Exception {
        openChecklist();
        answer("pass", "pass", "2,5", "", "pass", "fail");
        waitForScreen(ProofCaptureFragment.class);
        EditText comment = (EditText) main.findViewById(R.id.comment);
        comment.setText("Cut on rear left tyre.");

        // the photo: the camera writes the file MainActivity named, and answers OK
        click(R.id.camera);
        Intent camera = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(RULE.ruleImageDirectory), photo.getParentFile());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        final ViewGroup thumbnails = (ViewGroup) main.findViewById(R.id.images);
        waitFor(() -> thumbnails.getChildCount() == 1);
        RULE rule = rules().get(5);
        assertEquals(Collections.singletonMap(photo.getName(), photo.getName()), rule.imageMap);
        assertEquals(photo.getName(), rule.ruleImage);

        // the device reading: Bluetooth is off, the user allows it, the bonded device sends
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        click(R.id.bluetooth);
        Intent enable = startedForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        BluetoothSocket socket = socketOfListener();
        shadowOf(socket).getInputStreamFeeder().write(" Depth 1.2 mm".getBytes("UTF-8"));
        waitFor(() -> comment.getText().toString().equals("Cut on rear left tyre. Depth 1.2 mm"));
        assertEquals("Cut on rear left tyre. Depth 1.2 mm", rule.ruleComment);

        click(R.id.back);
        waitForRows();
        submit();
        pressDone("Action : ALLOW");
        assertEquals("B06|NO|Cut on rear left tyre. Depth 1.2 mm|" + photo.getName(),
                records(server.workflow("1001")).get(5));
        // uploaded, confirmed and served
        waitFor(() -> new File(server.uploadDir, photo.getName()).exists());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(WebAccessor.ONLINE_IMAGE_DIR + photo.getName()));

        // an older inspection shows its earlier images of the rule
        ServerSession.LOGGED_IN_EDITABLE_PERMISSION = true;
        openChecklist();
        press(waitForDialog("Inspection Id:- 1001"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> radio(5, R.id.fail).isChecked());
        row(5).findViewById(R.id.edit).performClick();
        waitForScreen(ProofCaptureFragment.class);
        assertEquals("Cut on rear left tyre. Depth 1.2 mm", text(R.id.comment));
        final StackView earlier = (StackView) main.findViewById(R.id.stackView);
        waitFor(() -> earlier.getAdapter() != null && earlier.getAdapter().getCount() == 1);
        assertEquals(photo.getName(), ((JSONObject) earlier.getAdapter().getItem(0)).get("image_link"));

        // left by the checklist's Back button: the next vehicle is a new inspection
        click(R.id.back);
        waitForRows();
        click(R.id.back);
        waitForScreen(VehicleListFragment.class);
        openChecklist("MH12AB1234");
        answer("pass", "pass", "2,5", "", "pass", "fail");
        waitForScreen(ProofCaptureFragment.class);
        assertEquals("", text(R.id.comment));
        idle(500);
        assertNull(((StackView) main.findViewById(R.id.stackView)).getAdapter());
    }

    @Test
    public void offlineSubmitIsQueuedAndReplayed() throws Exception {
        openChecklist();
        setOnline(false);
        // an MC failure: offline verdict is a failure
        answer("pass", "pass", "2,5", "", "pass", "pass");
        radio(1, R.id.fail).performClick();
        waitForScreen(ProofCaptureFragment.class);
        ((EditText) main.findViewById(R.id.comment)).setText("Seal broken");
        click(R.id.camera);
        Intent camera = startedForResult();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> rules().get(1).imageMap.size() == 1);
        click(R.id.back);
        waitForRows();
        submit();
        assertTrue(pressDone("Device offline").contains("Failed to comply Mandatory Compliance"));
        waitForScreen(VehicleListFragment.class);

        openChecklist();
        answer("pass", "pass", "2,5", "", "pass", "pass");
        rules().get(2).ruleType = "MC"; // an MC rule answered by its input values alone
        submit();
        assertTrue(pressDone("Device offline").contains("Only offline approval is given"));

        // queued in preferences, readable as they are stored
        JSONArray queue = (JSONArray) new JSONParser().parse(SFAccessor.getInstance().getValue("WORKFLOW_QUEUE"));
        assertEquals(2, queue.size());
        assertEquals(VEHICLE, ((JSONObject) queue.get(0)).get("VEHICLE_ID"));
        JSONArray images = (JSONArray) new JSONParser().parse(SFAccessor.getInstance().getValue("WORKFLOW_QUEUE_IMAGE"));
        assertEquals(photo.getName(), ((JSONObject) images.get(0)).get("FILE_NAME"));
        assertTrue(server.workflows().isEmpty());

        // online while the server doesn't answer: the uploader (every 10 s) keeps them queued
        setServerReachable(false);
        setOnline(true);
        idle(12000);
        assertEquals(2, ((JSONArray) new JSONParser().parse(SFAccessor.getInstance().getValue("WORKFLOW_QUEUE"))).size());

        // the server back: the uploader sends them, and the app shows each result
        setServerReachable(true);
        waitFor(() -> server.workflows().size() == 2);
        List<PlantServer.Workflow> stored = server.workflows();
        assertEquals("Block", stored.get(0).action);
        assertEquals("B02|NO|Seal broken|" + photo.getName(), records(stored.get(0)).get(1));
        assertEquals("Allow", stored.get(1).action);
        assertTrue(pressDone("Offline inspection submitted").contains("Action : BLOCK"));
        assertTrue(pressDone("Offline inspection submitted").contains("Action : ALLOW"));
        waitFor(() -> new File(server.uploadDir, photo.getName()).exists());
        assertEquals("[]", SFAccessor.getInstance().getValue("WORKFLOW_QUEUE"));
    }

    // ---------- the way a user goes ----------

    /** MainActivity on the vehicle list with the day's rules, then the checklist of the vehicle. */
    void openChecklist() {
        openChecklist(VEHICLE);
    }

    void openChecklist(String vehicle) {
        if (main == null) {
            signedIn("ravi", "T1", "Pune Terminal", "9");
            setOnline(true);
            // the vehicle list loads the rules when there are none
            openMain();
            waitFor(() -> app().getDataStore().rule_map.size() == 6);
        }
        // what Find and Proceed on the vehicle list leave behind
        RulesDisplayFragment.vehicle_type = "Contract";
        ServerSession.currentVehicle = vehicle;
        app().getCommunicator().fireEvent(new Event(Event.TYPE.RULES_FRAGMENT, MainActivity.class, true,
                vehicle, "BULK", "Contract"));
        waitForScreen(RulesDisplayFragment.class);
        waitForRows();
    }

    /** Per row: "pass", "fail", "" (left alone) or the input values "a,b". */
    void answer(String... answers) {
        for (int i = 0; i < answers.length; i++) {
            if (answers[i].equals("pass") || answers[i].equals("fail")) {
                radio(i, answers[i].equals("pass") ? R.id.pass : R.id.fail).performClick();
                if (answers[i].equals("fail"))
                    return; // the proof screen opens
            } else if (answers[i].contains(",")) {
                String[] values = answers[i].split(",", -1);
                for (int f = 0; f < values.length; f++)
                    inputField(i, f).setText(values[f]);
            }
        }
    }

    static List<RULE> rules() {
        return app().getDataStore().rule_map.get("BULK&Contract");
    }

    View row(int i) {
        return ((ListView) main.findViewById(R.id.listView)).getChildAt(i);
    }

    RadioButton radio(int row, int id) {
        return (RadioButton) row(row).findViewById(id);
    }

    EditText inputField(int row, int field) {
        return (EditText) ((ViewGroup) row(row).findViewById(R.id.inputContainer)).getChildAt(field);
    }

    void waitForRows() {
        waitFor(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getChildCount() == 6);
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    long lastSubmit;

    /** Submit, a second after the last one (a quicker second tap is refused as a double submit). */
    void submit() {
        idle(lastSubmit + 1100 - System.currentTimeMillis());
        lastSubmit = System.currentTimeMillis();
        click(R.id.submit);
    }

    /** What MainActivity started for a result (the camera, the Bluetooth request). */
    Intent startedForResult() {
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the dialog holding the words; its Done button is pressed. */
    static String pressDone(String words) {
        Dialog dialog = waitForDialog(words);
        String text = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return text;
    }

    /** Presses the button; the dialog is gone once the main looper has run. */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The stored rules as "id|status|detail" plus "|images" when there are any. */
    static List<String> records(PlantServer.Workflow w) {
        String[] out = new String[w.rules.size()];
        for (int i = 0; i < out.length; i++) {
            PlantServer.RuleEntry e = w.rules.get(i);
            out[i] = e.ruleId + "|" + e.status + "|" + e.detail + (e.images.isEmpty() ? "" : "|" + String.join(";", e.images));
        }
        return Arrays.asList(out);
    }

    /** The socket BluetoothHandler opened to the bonded device (Robolectric's shadow socket). */
    static BluetoothSocket socketOfListener() {
        final BluetoothSocket[] socket = new BluetoothSocket[1];
        waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getClass().getName().endsWith("BluetoothHandler$ConnectThread")) {
                    Field f = t.getClass().getDeclaredField("mmSocket");
                    f.setAccessible(true);
                    socket[0] = (BluetoothSocket) f.get(t);
                }
            return socket[0] != null && socket[0].isConnected();
        });
        return socket[0];
    }

    static byte[] get(String url) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }
}
