/*
 * Fills the settings form, saves it and checks the exact JSON stored under "customst", that
 * MainActivity is started and the form finishes, that a new form shows the saved values, and that
 * a connection then runs a profile with the matching http-proxy and DNS lines.
 */
package app.vpn.worldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void savesProxyAndDnsShowsThemAgainAndConnectUsesThem() throws Exception {
        settings form = Host.start(settings.class);
        // With nothing stored the form loads its default, so both boxes start unchecked.
        assertFalse(((CheckBox) form.findViewById(R.id.uproxy)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.udns)).isChecked());

        ((CheckBox) form.findViewById(R.id.uproxy)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.http)).setChecked(true);
        ((EditText) form.findViewById(R.id.proxy)).setText("proxy.example.net");
        ((EditText) form.findViewById(R.id.port)).setText("8080");
        ((CheckBox) form.findViewById(R.id.udns)).setChecked(true);
        ((EditText) form.findViewById(R.id.dns1)).setText("dns1.example.net");
        ((EditText) form.findViewById(R.id.dns2)).setText("dns2.example.net");
        form.findViewById(R.id.save).performClick();

        JSONObject saved = new JSONObject(Host.prefs("vfprefs").getString("customst", "{}"));
        // ptype reads "http" because sks was never checked.
        assertEquals("{\"uproxy\":true,\"ptype\":\"http\",\"proxy\":\"proxy.example.net\",\"port\":\"8080\","
                + "\"udns\":true,\"dns1\":\"dns1.example.net\",\"dns2\":\"dns2.example.net\"}", saved.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        form = Host.start(settings.class);
        assertTrue(((CheckBox) form.findViewById(R.id.uproxy)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.http)).isChecked());
        assertEquals("8080", ((EditText) form.findViewById(R.id.port)).getText().toString());
        assertEquals("dns2.example.net", ((EditText) form.findViewById(R.id.dns2)).getText().toString());

        // The stored choice now shapes a connect: consent passes, a server is stored and the
        // switch is clicked.
        ShadowVpnService.setPrepareResult(null);
        MainActivityTest.chooseServer();
        MainActivityTest.toggle(MainActivityTest.open());
        String profile = MainActivityTest.running();
        // An http ptype yields an http-proxy line, where sks yields socks-proxy in the main
        // screen's proxy test.
        assertTrue(profile.contains("\nhttp-proxy proxy.example.net 8080\n"));
        assertTrue(profile.contains("\ndhcp-option DNS dns1.example.net\ndhcp-option DNS dns2.example.net\n"));
    }
}
