/*
 * Drives the main screen: a server is stored as JSON under "vfsvs", the screen is opened and
 * waited on until its connect switch shows, then the switch is clicked and the test checks the
 * switch, the latest toast and the profile kept under "running" in the "openvpn" preferences.
 * ShadowVpnService.setPrepareResult(null) makes the VPN consent check pass, so a click goes on to
 * connect.
 */
package app.vpn.worldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two lines starting with ";" are the commented-out proxy entries that the proxy test
     * expects to vanish from the profile once a proxy is chosen.
     */
    static final String CONFIG = "client\nremote jp-tyo.vpn.example.net 1194\n;http-proxy-retry\n"
            + ";http-proxy [proxy server] [proxy port]\n";

    static void chooseServer() throws Exception {
        JSONObject server = new JSONObject().put("Country", "Japan").put("ISO", "JP").put("City", "Tokyo")
                .put("Config", CONFIG);
        // commit writes at once, so the activity started next reads this server.
        Host.prefs("vfprefs").edit().putString("vfsvs", server.toString()).commit();
    }

    /** Opens the main screen and waits until the saved server's config is applied. */
    static MainActivity open() {
        MainActivity main = Host.start(MainActivity.class);
        Host.settle(() -> main.findViewById(R.id.conSwitch).getVisibility() == View.VISIBLE);
        return main;
    }

    static SwitchCompat toggle(MainActivity main) {
        SwitchCompat connect = main.findViewById(R.id.conSwitch);
        connect.performClick();
        // A condition that is already true makes settle run the main looper's due tasks once and
        // return.
        Host.settle(() -> true);
        return connect;
    }

    static String running() {
        return Host.prefs("openvpn").getString("running", null);
    }

    @Test
    public void showsSavedServerAndHidesSwitchUntilConfigApplied() throws Exception {
        chooseServer();
        // Only create has run, so the server's names already show while the switch waits behind
        // the progress bar.
        ActivityController<MainActivity> controller = Host.build(MainActivity.class, null).create();
        MainActivity main = controller.get();
        assertEquals("Japan", ((TextView) main.findViewById(R.id.npais)).getText().toString());
        assertEquals("Tokyo", ((TextView) main.findViewById(R.id.nciudad)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.conSwitch).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tprogress2).getVisibility());
        controller.start().resume().visible();
        Host.settle(() -> main.findViewById(R.id.conSwitch).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tprogress2).getVisibility());
    }

    @Test
    public void serverRowOpensServerListAndMenuOpensSettings() {
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.linearLayout).performClick();
        assertEquals(servers.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A fresh screen is needed because the first one has finished.
        main = Host.start(MainActivity.class);
        // The action bar builds its menu on an animation frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.settings_item).performClick();
        assertEquals(settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchWithoutConsentAsksForItAndTurnsBackOff() throws Exception {
        chooseServer();
        MainActivity main = open();
        SwitchCompat connect = toggle(main);
        // Without a null prepare result the app asks for VPN consent by starting an activity for a
        // result, and the switch goes back off.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(connect.isChecked());
    }

    @Test
    public void connectsDisconnectsAndReconnects() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        chooseServer();
        MainActivity main = open();
        SwitchCompat connect = toggle(main);
        assertTrue(connect.isChecked());
        assertEquals("CONNECTED", ShadowToast.getTextOfLatestToast());
        // With no "customst" stored, the profile runs exactly as the server gave it.
        assertEquals(CONFIG, running());

        // A main screen that is gone no longer follows the VPN's state.
        MainActivity gone = Host.build(MainActivity.class, null).setup().destroy().get();
        toggle(main);
        assertFalse(connect.isChecked());
        // NOPROCESS is the state OpenVPNThread.stop reports.
        assertEquals("NOPROCESS", ShadowToast.getTextOfLatestToast());
        // The destroyed screen's log value still reads "Logs", so the disconnect's log line did
        // not reach it.
        assertEquals("Logs", gone.oLogs.getValue());

        // A third click must connect again after the stop.
        toggle(main);
        assertTrue(connect.isChecked());
        assertEquals("CONNECTED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proxyAndDnsSettingsRewriteTheProfile() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        chooseServer();
        Host.prefs("vfprefs").edit().putString("customst", "{'uproxy':true,'ptype':'sks','proxy':'proxy.example.net',"
                + "'port':'1080','udns':true,'dns1':'dns1.example.net','dns2':'dns2.example.net'}").commit();
        toggle(open());
        // Worked example: the two ";" proxy lines of CONFIG are dropped, the DNS lines for dns1
        // and dns2 are appended, then socks-proxy with host and port 1080, since ptype is sks.
        assertEquals("client\nremote jp-tyo.vpn.example.net 1194\ndhcp-option DNS dns1.example.net\n"
                + "dhcp-option DNS dns2.example.net\nsocks-proxy proxy.example.net 1080\n", running());
    }

    @Test
    public void noServerChosenAsksToSelectOne() {
        ShadowVpnService.setPrepareResult(null);
        SwitchCompat connect = toggle(Host.start(MainActivity.class));
        assertFalse(connect.isChecked());
        assertEquals("Select Server", ShadowToast.getTextOfLatestToast());

        // A proxy choice alone does not replace a server: the click still asks for one and no
        // profile is ever run.
        Host.prefs("vfprefs").edit().putString("customst", "{'uproxy':true,'ptype':'sks','proxy':'p','port':'1',"
                + "'udns':false}").commit();
        // Clearing the toasts makes the next check see only the toast from the second screen.
        ShadowToast.reset();
        connect = toggle(Host.start(MainActivity.class));
        assertFalse(connect.isChecked());
        assertEquals("Select Server", ShadowToast.getTextOfLatestToast());
        assertEquals(null, running());
    }
}
