/*
 * Opens the server list, waits for it to load, then checks the countries, the server rows and
 * their signal icons, that only one country stays expanded, and that picking a server stores it
 * under "vfsvs" and reopens the main screen with it.
 */
package app.vpn.worldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    static ExpandableListView open(servers list) {
        // The wait treats a GONE progress bar as the list being loaded.
        Host.settle(() -> list.findViewById(R.id.tprogress).getVisibility() == View.GONE);
        return list.findViewById(R.id.svList);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCountriesAndTheirServersBySignal() {
        ExpandableListView svList = open(Host.start(servers.class));
        ExpandableListAdapter adapter = svList.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Germany", text(adapter.getGroupView(0, false, null, svList), R.id.iCountry));
        assertEquals("United States", text(adapter.getGroupView(2, false, null, svList), R.id.iCountry));
        assertEquals(3, adapter.getChildrenCount(0));
        // Binding a row must not ask the list to lay itself out again.
        assertFalse(svList.isLayoutRequested());

        // Within Germany the rows run from strongest to weakest signal, each with its green,
        // yellow or red icon.
        String[][] rows = {{"Frankfurt", "UDP 1194"}, {"Berlin", "TCP 443"}, {"Germany", "UDP 1195"}};
        int[] icons = {R.drawable.signalg, R.drawable.signaly, R.drawable.signalr};
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getChildView(0, i, false, null, svList);
            assertEquals(rows[i][0], text(row, R.id.svItem));
            assertEquals(rows[i][1], text(row, R.id.svItem2));
            ImageView signal = row.findViewById(R.id.tsignal);
            // getCreatedFromResId names the drawable resource the icon was loaded from.
            assertEquals(icons[i], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }

        // Expanding a second group collapses the first, so at most one country is open.
        svList.expandGroup(0);
        svList.expandGroup(1);
        assertFalse(svList.isGroupExpanded(0));
        assertTrue(svList.isGroupExpanded(1));
    }

    @Test
    public void pickingServerSavesItAndReopensMainScreen() throws Exception {
        servers list = Host.start(servers.class);
        ExpandableListView svList = open(list);
        svList.expandGroup(2);
        // Flat positions: the three countries, then the servers under United States.
        svList.performItemClick(null, 4, 0);

        // With Germany at 0, the second country at 1, United States at 2 and its servers from 3,
        // position 4 is the second server under United States, Dallas.
        JSONObject saved = new JSONObject(Host.prefs("vfprefs").getString("vfsvs", "{}"));
        assertEquals("United States", saved.getString("Country"));
        assertEquals("Dallas", saved.getString("City"));
        assertTrue(saved.getString("Config").contains("remote us-dal.vpn.example.net 1194"));
        assertTrue(list.isFinishing());

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the very intent the list started, and shows the stored
        // country and city.
        MainActivity main = Host.build(MainActivity.class, next).setup().get();
        assertEquals("United States", text(main.getWindow().getDecorView(), R.id.npais));
        assertEquals("Dallas", text(main.getWindow().getDecorView(), R.id.nciudad));
    }
}
