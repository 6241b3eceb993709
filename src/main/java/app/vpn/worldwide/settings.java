/*
 * Fills the proxy and DNS form from the stored JSON when created, and on save gathers every field
 * into a new JSON object, stores it under "customst" in the "vfprefs" preferences and hands over
 * to MainActivity. Loading and saving each catch any exception, print it and carry on.
 */
package app.vpn.worldwide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Edits the proxy and DNS choice that MainActivity's startVpn reads as JSON from "customst".
 * Saving stores it and reopens MainActivity.
 */
public class settings extends AppCompatActivity {

    CheckBox uproxy;
    /**
     * Only http is set from the stored ptype, while saving writes "sks" whenever sks is checked
     * and "http" in every other case.
     */
    RadioButton sks;
    RadioButton http;
    EditText proxy;
    EditText port;
    CheckBox udns;
    EditText dns1;
    EditText dns2;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        uproxy = findViewById(R.id.uproxy);
        sks = findViewById(R.id.sks);
        http = findViewById(R.id.http);
        proxy = findViewById(R.id.proxy);
        port = findViewById(R.id.port);
        udns = findViewById(R.id.udns);
        dns1 = findViewById(R.id.dns1);
        dns2 = findViewById(R.id.dns2);
        save = findViewById(R.id.save);
        SharedPreferences pref = this.getSharedPreferences(
                "vfprefs", Context.MODE_PRIVATE);
        try {
            // With nothing saved, both the proxy and the DNS options are off, as startVpn assumes.
            JSONObject cup = new JSONObject(pref.getString("customst", "{'uproxy':false,'udns':false}"));
            // getBoolean throws when the key is missing, and the catch then skips every setter
            // after it, leaving those fields as the layout defines them.
            uproxy.setChecked(cup.getBoolean("uproxy"));
            // optString gives an empty string for a missing key, so a stored object without ptype
            // or the text fields leaves http unchecked and the boxes blank.
            http.setChecked("http".equals(cup.optString("ptype")));
            proxy.setText(cup.optString("proxy"));
            port.setText(cup.optString("port"));
            udns.setChecked(cup.getBoolean("udns"));
            dns1.setText(cup.optString("dns1"));
            dns2.setText(cup.optString("dns2"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject cup = new JSONObject();
                    cup.put("uproxy", uproxy.isChecked());
                    cup.put("ptype", sks.isChecked() ? "sks" : "http");
                    cup.put("proxy", proxy.getText().toString());
                    // The port is kept as the typed text, with no check that it is a number.
                    cup.put("port", port.getText().toString());
                    cup.put("udns", udns.isChecked());
                    cup.put("dns1", dns1.getText().toString());
                    cup.put("dns2", dns2.getText().toString());
                    // commit writes synchronously, so the choice is stored before MainActivity
                    // starts.
                    pref.edit().putString("customst", cup.toString()).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // MainActivity is opened even when building or storing the JSON failed.
                Intent it = new Intent(settings.this, MainActivity.class);
                settings.this.startActivity(it);
                // Finishing keeps this form off the back stack behind the new main screen.
                settings.this.finish();
            }
        });
    }
}
