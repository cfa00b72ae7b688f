package com.obdavan.android.password.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.crypto.PassphraseCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Both ends of the WiFi transfer on 127.0.0.1, reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {
    /**
     * Every transfer screen a test opens, in order; a test may open both the send and the receive
     * screen, and tearDown must take down each one.
     */
    private final List<ActivityController<WIFIDataTransferActivity>> screens = new ArrayList<>();
    private PasswordApplication app;

    @Before
    public void setUp() throws Exception {
        // Binding 8080 briefly and closing it again shows the port is free; otherwise the test
        // fails here with a clear reason instead of in a later step.
        try (ServerSocket probe = new ServerSocket(8080)) {
            probe.setReuseAddress(true);
        } catch (java.io.IOException e) {
            fail("port 8080 is busy: the WiFi transfer server needs it");
        }
        // A test that ends without idling drops butterknife's re-enable post, leaving its clicks off
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The field is static, so the target object is null; forcing it true clears a disabled
        // state left over from an earlier test.
        clicks.setBoolean(null, true);
        app = TestApp.logOn("pw");
        // The option screen asks WifiManager for a connection
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (ActivityController<WIFIDataTransferActivity> screen : screens) {
            screen.pause().stop().destroy(); // frees port 8080
        }
    }

    /** Main screen, drawer item "WiFi data transfer", then the option button with the given id. */
    private <T> T open(int option, String tag) {
        // Each call builds a fresh main screen; the intent the drawer item yields starts the
        // transfer screen, whose controller is recorded for tearDown before the option is clicked.
        // The lookup gives null if the click added no fragment under that tag, and the unchecked
        // cast means a wrong T fails only where the caller uses the result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<WIFIDataTransferActivity> screen = Robolectric.buildActivity(WIFIDataTransferActivity.class,
                TestApp.fromDrawer(main, R.id.tool_wifi_data_transfer)).setup();
        screens.add(screen);
        TestApp.click(screen.get().findViewById(option));
        @SuppressWarnings("unchecked")
        T fragment = (T) screen.get().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    /** Butterknife's clicks are enabled again by a post to the main looper. */
    private WIFITransferServerFragment send() {
        // The tag must be the one the screen gives this fragment, or open returns null.
        return open(R.id.transfer_to_other_device, "TransferServer");
    }

    private WIFITransferClientFragment receive() {
        return open(R.id.transfer_from_other_device, "TransferClient");
    }

    private static String text(android.support.v4.app.Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Types the address and code, taps Receive, confirms, and waits for the toast or a message. */
    private void fetch(WIFITransferClientFragment client, String address, String code) throws Exception {
        // A message dialog left from an earlier fetch is dismissed first: the wait below ends as
        // soon as message() finds any dialog, so a stale one would end it before this fetch had
        // run.
        final android.support.v4.app.FragmentManager manager = client.getFragmentManager();
        DialogFragment shown = (DialogFragment) manager.findFragmentByTag("AlertDialog");
        if (shown != null) {
            shown.dismissAllowingStateLoss();
        }
        ((TextView) client.getView().findViewById(R.id.ip_address)).setText(address);
        ((TextView) client.getView().findViewById(R.id.security_code)).setText(code);
        TestApp.click(client.getView().findViewById(R.id.transfer_from_other_device));
        // The confirmation may be absent, so it is clicked only when found; the wait below covers
        // both outcomes either way.
        DialogFragment confirm = (DialogFragment) manager.findFragmentByTag("ConfirmDialog");
        if (confirm != null) {
            ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Success shows a toast and failure a message dialog; the latest toast stays set, so once
        // a test has seen one toast every later fetch in it returns at once.
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || message(manager) != null);
    }

    /** The text of the message dialog the screen shows, or null. */
    private static String message(android.support.v4.app.FragmentManager manager) {
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("AlertDialog");
        // Null when nothing is under the tag, when its Dialog is not created yet, or when the
        // dialog has no message view.
        TextView view = dialog == null || dialog.getDialog() == null ? null
                : (TextView) dialog.getDialog().findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    private static int get(String path, StringBuilder body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/" + path).openConnection();
        int status = connection.getResponseCode();
        // For a status of 400 or more, getInputStream throws, so the error stream supplies the
        // body of those replies.
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8 character is
        // never split.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        body.append(out.toString("UTF-8"));
        return status;
    }

    private void addLogin(String title) {
        ContentValues values = new ContentValues();
        // Only the title is set; every other column is left as the table makes it, which the
        // restore test relies on for color.
        values.put("title", title);
        app.getEntryTable().insert(values);
    }

    @Test
    public void sendServesTheEncryptedBackupOn8080AndStartStopToggles() throws Exception {
        addLogin("Mail");
        WIFITransferServerFragment server = send();
        String code = text(server, R.id.security_code);
        // The code on screen is six digits and serves both as the URL path and as the passphrase
        // of the backup.
        assertTrue(code, code.matches("\\d{6}"));
        assertTrue(text(server, R.id.ip_address).length() > 0);
        StringBuilder body = new StringBuilder();
        assertEquals(200, get(code, body));
        // The body is cipher text under the code as passphrase; decrypting it must give text that
        // contains the stored title in quotes.
        assertTrue(new PassphraseCipher(code).decrypt(body.toString()).contains("\"Mail\""));

        Button toggle = server.getView().findViewById(R.id.start_server);
        // The button shows stop at this point, so this click stops the server: its label turns to
        // start, and a connection is then refused.
        TestApp.click(toggle);
        assertEquals(app.getString(R.string.start), toggle.getText().toString());
        try {
            get(code, new StringBuilder());
            fail("stopped server answered");
        } catch (java.net.ConnectException expected) {
        }
        TestApp.click(toggle);
        assertEquals(app.getString(R.string.stop), toggle.getText().toString());
        // The code is read again instead of reusing code, because the 200 above used it up, as
        // wrongCodeGets401AndTheClientsMessageAndTheCodeIsOneTime shows.
        assertEquals(200, get(text(server, R.id.security_code), new StringBuilder()));
    }

    @Test
    public void receiveFetchesAndRestoresTheSentBackup() throws Exception {
        addLogin("Mail");
        WIFITransferServerFragment server = send();
        WIFITransferClientFragment client = receive();
        // Both fragments live in this one process, so the client fetches over loopback from the
        // server opened just before.
        fetch(client, "127.0.0.1", text(server, R.id.security_code));
        assertEquals(app.getString(R.string.transfer_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", Preferences.getString(app, "SAVED_IP_ADDRESS", null));
        assertFalse(client.isAdded()); // back at the options
        // One process, one database: the restore wrote the row back (it gives a NULL color -1)
        assertEquals(Integer.valueOf(-1), app.getEntryTable().queryFirstRow("title = ?", new String[] {"Mail"}).getAsInteger("color"));
    }

    @Test
    public void wrongCodeGets401AndTheClientsMessageAndTheCodeIsOneTime() throws Exception {
        addLogin("Mail");
        WIFITransferServerFragment server = send();
        String code = text(server, R.id.security_code);
        // Any code other than the real one will do; if the real one is 000000, the wrong one is
        // 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // A wrong code gets 401 and does not use up the real code, which still gets 200 below.
        assertEquals(401, get(wrong, new StringBuilder()));
        WIFITransferClientFragment client = receive();
        fetch(client, "127.0.0.1", wrong);
        assertEquals(app.getString(R.string.security_code_error), message(client.getFragmentManager()));

        assertEquals(200, get(code, new StringBuilder()));
        // After a successful download the server shows a new code; waiting for the label to change
        // makes sure the old code is refused by then and the check does not race the change.
        TestApp.idleUntil(() -> !text(server, R.id.security_code).equals(code));
        assertEquals(401, get(code, new StringBuilder()));
    }

    @Test
    public void clientMessagesForEmptyFieldsRefusedConnectionAndEmptyBackup() throws Exception {
        WIFITransferClientFragment client = receive();
        // All three checks reuse one client screen; fetch dismisses each message before it waits
        // for the next.
        fetch(client, "", "123456");
        assertEquals(app.getString(R.string.ip_address_required), message(client.getFragmentManager()));
        fetch(client, "127.0.0.1", "123456"); // no server yet
        assertEquals(app.getString(R.string.no_connection_error), message(client.getFragmentManager()));

        WIFITransferServerFragment server = send(); // nothing stored: an empty backup
        fetch(client, "127.0.0.1", text(server, R.id.security_code));
        assertEquals(app.getString(R.string.no_data_transfered), message(client.getFragmentManager()));
    }
}
