/*
 * Runs the main screen, which shows the saved server and turns a switch into starting or stopping
 * an OpenVPN connection. On create it reads the server JSON saved under "vfsvs" in the "vfprefs"
 * preferences, fills in the country, city and flag, and builds the config text off the main thread
 * before showing the switch. Two observable holders link the VPN library to the UI. A state
 * listener pushes the latest log text into oLogs, whose observer shows it and flips oConn. The
 * observer on oConn then syncs the switch. A tag on the switch marks changes made in code, so they
 * do not start or stop the VPN again.
 */
package app.vpn.worldwide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.utils.VPNSettings;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    /**
     * Holds the latest clean log message; setting it reaches changeLogs.
     */
    ObservableLogs oLogs;
    /**
     * True means disconnected and ready to connect, false means connecting or connected;
     * changeConn receives the value and shows its inverse on the switch.
     */
    ObservableConn oConn;
    LinearLayout ly;
    Intent it;
    Context context;
    MaterialButton svButton;
    SwitchCompat connSw;
    /**
     * Config text returned by setSettings; startVpn needs it to contain "remote" and rewrites its
     * proxy and DNS lines before connecting.
     */
    String currentSv;
    /**
     * Parsed server JSON from preferences; its Country becomes the connection name passed to
     * startVpn.
     */
    JSONObject currentSvInfo;
    private OpenVPNService vpnService = new OpenVPNService();

    VpnStatus.StateListener stateListener;
    /**
     * Last message shown; an update whose text already contains it is skipped, so a repeated
     * status does not show a second toast.
     */
    String cLog = "Logs1912";
    private Observer changeLogs = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if(arg.toString().length() >= 2) {
                if (!arg.toString().contains(cLog)) {
                    cLog = arg.toString();
                    // Toasts and oConn changes are posted to the main looper because update runs
                    // on whatever thread set oLogs.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, arg.toString(), Toast.LENGTH_SHORT).show();
                            if (arg.toString().contains("No process running") || arg.toString().contains("auth-failure")) {
                                Toast.makeText(MainActivity.this, "Disconnecting", Toast.LENGTH_SHORT).show();
                                // The log text alone does not flip oConn; the service status must
                                // also confirm a disconnect before the switch is turned off.
                                if (vpnService.getStatus().contains("DISCONNECTED") || vpnService.getStatus().contains("NOPROCESS")) {
                                    Toast.makeText(MainActivity.this, "Disconnected", Toast.LENGTH_SHORT).show();
                                    oConn.setValue(true);
                                }
                            } else if (arg.toString().contains("Connected: SUCCESS")) {
                                Toast.makeText(MainActivity.this, "Connecting", Toast.LENGTH_SHORT).show();
                                if (vpnService.getStatus().contains("CONNECTED")) {
                                    Toast.makeText(MainActivity.this, "Connected", Toast.LENGTH_SHORT).show();
                                    oConn.setValue(false);
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    private Observer changeConn = new Observer() {
        @Override
        public void update(Observable o, Object arg2) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // arg2 is oConn's new value, for example false after startVpn, which gives
                    // cConn true and a checked switch.
                    boolean cConn = !(boolean) arg2;
                    if(connSw.isChecked() != cConn) {
                        // The tag is set before setChecked so the change listener clears it and
                        // skips starting or stopping the VPN.
                        connSw.setTag("changed");
                        connSw.setChecked(cConn);
                    }

                    String status = vpnService.getStatus();
                    if(status.length() > 2){
                        // A stale DISCONNECTED status is not shown while the switch is on, as
                        // happens just after startVpn sets oConn to false.
                        if(status.toUpperCase().contains("DISCONNECTED") && connSw.isChecked())
                            return;

                        Toast.makeText(MainActivity.this, status, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Sets the country and city labels and loads a flag image into the view from a URL built from
     * the lowercased ISO code.
     */
    private void changeIcon(String country, String code, String city){
        String urla = "https://flags.example/img/app/flag/"+code.toLowerCase()+"_64.png";
        System.out.println(urla);
        TextView npais = findViewById(R.id.npais);
        TextView nciudad = findViewById(R.id.nciudad);
        ImageView img = findViewById(R.id.ibandera);
        npais.setText(country);
        nciudad.setText(city);
        Picasso.get().load(urla).into(img);
    }

    /**
     * The first argument is the spinner's visibility and the second is the switch's. They are
     * swapped while a config loads and swapped back once it is ready.
     */
    private void progressBarr(int i, int j){
        ProgressBar tprogress2 = findViewById(R.id.tprogress2);
        SwitchCompat conSwitch = findViewById(R.id.conSwitch);
        tprogress2.setVisibility(i);
        conSwitch.setVisibility(j);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        ly = this.findViewById(R.id.linearLayout);
        // Both holders get their first value and observer before the switch and state listeners
        // that change them are registered.
        oLogs = new ObservableLogs();
        oLogs.setValue("Logs");
        oLogs.addObserver(changeLogs);
        oConn = new ObservableConn();
        oConn.setValue(true);
        oConn.addObserver(changeConn);
        connSw = this.findViewById(R.id.conSwitch);
        ly.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The server list intent is built once and reused; this activity finishes, so
                // picking a server starts MainActivity afresh.
                if(it==null)
                    it = new Intent(MainActivity.this, servers.class);

                MainActivity.this.startActivity(it);
                MainActivity.this.finish();
            }
        });

       connSw.setTag(null);
       connSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // A tag marks a programmatic change that must not toggle the VPN
               if(connSw.getTag() == null) {
                   // The action comes from oConn, not from isChecked: false (connecting or
                   // connected) stops, true asks for VPN permission and connects.
                   if (!oConn.getValue()) {
                       stopVpn();
                   } else {
                       prepareVpn();
                   }
               }else{
                   connSw.setTag(null);
               }
           }
       });
       // Kept in a field so onDestroy can remove this same listener.
       VpnStatus.addStateListener(stateListener = new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
                oLogs.setValue(VpnStatus.getLastCleanLogMessage(MainActivity.this));
            }
            @Override
            public void setConnectedVPN(String uuid) {
            }
        });


        // get last server connection in setting
        SharedPreferences lpref = this.getSharedPreferences(
                "vfprefs", Context.MODE_PRIVATE);
        // "nohay" is the default when no server has been chosen yet.
        String lsps = lpref.getString("vfsvs", "nohay");
        if(lsps != "nohay"){
            try {
                progressBarr(View.VISIBLE, View.INVISIBLE);
                JSONObject server = new JSONObject(lsps);
                currentSvInfo = server;
                final String settings = server.getString("Config");
                VPNSettings preferences = new VPNSettings(getApplicationContext());
                changeIcon(server.getString("Country"), server.getString("ISO"), server.getString("City"));
                final Handler myHandler = new Handler(Looper.getMainLooper());
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myHandler.post(new Runnable() {
                            // This field initializer runs when the Runnable is constructed, which
                            // happens on myThread, so setSettings works off the main thread; only
                            // the assignment and the visibility change run on the main looper.
                            String sv = preferences.setSettings(settings);
                            @Override
                            public void run() {
                                currentSv = sv;
                                progressBarr(View.INVISIBLE, View.VISIBLE);
                            }
                        });
                    }
                });
                myThread.start();
            }catch (Exception ex){
                System.out.println("CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
                ex.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate so the library stops calling into this
        // finished activity.
        VpnStatus.removeStateListener(stateListener);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.barmenu, menu);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id ==  R.id.settings_item) {
            Intent it = new Intent(MainActivity.this, settings.class);
            MainActivity.this.startActivity(it);
            MainActivity.this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void prepareVpn() {

            // Returns an intent when the user must still grant VPN permission; null means it is
            // already granted, and the VPN starts at once.
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 1);
                // The switch is turned back off because no connection was started on this path.
                connSw.setChecked(false);
            } else startVpn();

    }

    private void startVpn() {
            try {
                // A config without a "remote" line gives no server to connect to, so the switch is
                // reset and the user is asked to pick one.
                if(currentSv==null || !currentSv.contains("remote")){
                    connSw.setChecked(false);
                    Toast.makeText(getBaseContext(), "Select Server", Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences custompref = this.getSharedPreferences(
                        "vfprefs", Context.MODE_PRIVATE);
                // Settings JSON from the settings screen. The default turns off both proxy and
                // DNS, and the keys ptype, proxy, port, dns1 and dns2 are read only when their
                // flag is true.
                JSONObject cup = new JSONObject(custompref.getString("customst", "{'uproxy':false,'udns':false}"));
                String str = "";
                if(cup.getBoolean("uproxy")) {
                    // For example, ptype "sks", proxy "p" and port "1080" give "socks-proxy p
                    // 1080"; any other ptype gives http-proxy.
                    str = "sks".equals(cup.getString("ptype")) ? "socks-proxy " : "http-proxy ";
                    str += cup.getString("proxy") + " " + cup.getString("port");
                    // Replaces the commented placeholder line in the config; if that exact text is
                    // absent the config is left unchanged.
                    currentSv = currentSv.replace(";http-proxy [proxy server] [proxy port]", str);
                }

                if(cup.getBoolean("udns")) {
                    // Two dhcp-option DNS lines, separated by a newline, take the place of the
                    // ";http-proxy-retry" line.
                    str = "dhcp-option DNS " + cup.getString("dns1") + "\n";
                    str += "dhcp-option DNS " + cup.getString("dns2");
                    currentSv = currentSv.replace(";http-proxy-retry", str);
                }

                // Set before the connection starts so the switch shows as on straight away.
                oConn.setValue(false);

                OpenVpnApi.startVpn(context, currentSv, currentSvInfo.getString("Country"), "vpn", "vpn");

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    private void stopVpn(){
        try {

            // Stops through the library's thread; any failure is only printed.
            OpenVPNThread.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
