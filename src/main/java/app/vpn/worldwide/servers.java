/*
 * Shows the servers grouped by country and lets the user pick one. A worker thread loads and
 * groups the JSON from VPNHelper.manage() into a listServers adapter, and the main looper then
 * hides the spinner and attaches it. Tapping a server saves its JSON under "vfsvs" in "vfprefs"
 * and returns to MainActivity, which reads that key when it is created. Only one country group
 * stays expanded at a time.
 */
package app.vpn.worldwide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.blinkt.openvpn.utils.VPNHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class servers extends AppCompatActivity {

    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> groupList;
    JSONArray childList;
    Map<String, JSONArray> svCollection;
    Context context;
    ProgressBar pbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        pbar = findViewById(R.id.tprogress);
        context = this;
        expandableListView = findViewById(R.id.svList);
        // Keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no group has been expanded yet.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // For example, expanding group 2 and then group 5 collapses group 2.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // getChild adds Country to the server object first, so the saved JSON carries it
                // along with the fields MainActivity reads.
                String csv = expandableListAdapter.getChild(i, i1).toString();
                SharedPreferences pref = servers.this.getSharedPreferences(
                        "vfprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("vfsvs", csv);
                // commit writes synchronously, so the value is stored before MainActivity starts
                // and reads it.
                edit.commit();
                Intent it = new Intent(servers.this.context, MainActivity.class);
                servers.this.startActivity(it);
                servers.this.finish();
                return false;
            }
        });
        final Handler myHandler = new Handler(Looper.getMainLooper());
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                myHandler.post(new Runnable() {
                    // This field initializer runs when the Runnable is constructed on myThread, so
                    // fetching and parsing stay off the main thread; run then only touches views.
                    Boolean created = createGroupList();
                    @Override
                    public void run() {
                        pbar.setVisibility(View.GONE);
                        expandableListView.setAdapter(expandableListAdapter);
                        // The adapter stays null when parsing throws before it is assigned, and
                        // the user is then told there are no servers.
                        if(expandableListAdapter == null)
                            Toast.makeText(context, "No Servers", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        myThread.start();


    }
    private Boolean createGroupList(){
        groupList = new ArrayList<String>();
        // Expects a JSON array of entries, each with a Country string and a Details array of
        // server objects.
        String jsv = new VPNHelper(getApplicationContext()).manage();
        try {
            JSONArray sparray = new JSONArray(jsv);
            svCollection = new HashMap<String, JSONArray>();
            JSONObject child;
            for(int c=0;c<sparray.length();c++){
                child = sparray.getJSONObject(c);
                childList = child.getJSONArray("Details");
                // A repeated country keeps its first place in groupList, and its servers are added
                // to the earlier entry's.
                if(svCollection.containsKey(child.getString("Country"))) {
                    for(int s=0;s<childList.length();s++)
                        svCollection.get(child.getString("Country")).put(childList.get(s));
                } else {
                    groupList.add(child.getString("Country"));
                    svCollection.put(child.getString("Country"), childList);
                }
            }
            // The adapter is built only after the whole array has been grouped.
            expandableListAdapter = new listServers(context, groupList, svCollection);
        }catch (Exception ex){
            System.out.println("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
            ex.printStackTrace();
        }

        return true;
    }
}
