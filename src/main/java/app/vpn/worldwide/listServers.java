/*
 * Adapts the server data to an expandable list, with one group per country and one child row per
 * server object. groupList sets the group order and svCollection maps each country to its
 * JSONArray of servers, so a group position and a child position index into both. Group rows show
 * the country name and a flag taken from the first server's ISO field. Child rows show the city,
 * or the country if no city is given, plus protocol and port and a signal icon chosen from the
 * server's Score.
 */
package app.vpn.worldwide;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listServers extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupList;
    private Map<String, JSONArray> svCollection;

    public listServers(Context context, List<String> groupList, Map<String, JSONArray> svCollection) {
        this.context = context;
        this.groupList = groupList;
        this.svCollection = svCollection;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The child count is the length of that country's server array.
        return svCollection.get(groupList.get(i)).length();
    }

    @Override
    public Object getGroup(int i) {
        return groupList.get(i);
    }

    @Override
    public Object getChild(int i, int ii) {
        JSONObject svrs = null;
        try {
            // The returned object is the one stored in svCollection, so writing Country below
            // changes the shared data too; servers saves this object, which is how MainActivity
            // later finds the Country.
            svrs = (JSONObject) svCollection.get(groupList.get(i)).get(ii);
            svrs.put("Country", groupList.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return svrs;
    }

    @Override
    public long getGroupId(int i) {
        // Positions serve as ids, matching hasStableIds returning true while the lists do not
        // change.
        return i;
    }

    @Override
    public long getChildId(int i, int ii) {
        return ii;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        String country = groupList.get(i);
        // A recycled row view is reused, and a layout is inflated only when none is passed in.
        if(view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.group_item,null);
        }
        ImageView flag = view.findViewById(R.id.cFlag);
        TextView item = view.findViewById(R.id.iCountry);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(country);
        try {
            // The flag comes from the ISO field of the group's first server. For an empty group
            // this throws, the exception is caught, and no flag is loaded for the row.
            String urla = "https://flags.example/img/app/flag/" + ((JSONObject) svCollection.get(groupList.get(i)).get(0)).get("ISO").toString().toLowerCase() + "_64.png";
            Picasso.get().load(urla).into(flag);
        }catch (Exception ex){
            System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAaaaaaaaaaaaaa");
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public View getChildView(int i, int ii, boolean b, View view, ViewGroup viewGroup) {
        if(view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.child_item,null);
        }

        try {
            JSONObject childd =  (JSONObject) svCollection.get(groupList.get(i)).get(ii);
            TextView item = view.findViewById(R.id.svItem);
            TextView item2 = view.findViewById(R.id.svItem2);
            ImageView signal = view.findViewById(R.id.tsignal);
            // Score sets the icon: 80 or more is green, 50 to 79 yellow, below 50 red; for example
            // 65 picks signaly. Score must be an Integer or the cast throws and is caught.
            Integer img = R.drawable.signalg;
            Integer tpscore = (Integer) childd.get("Score");
            if(tpscore<80 && tpscore>49) img = R.drawable.signaly;
            if(tpscore<50) img = R.drawable.signalr;
            signal.setImageResource(img);
            String sp = groupList.get(i);
            // isNull is true both for a missing City and for a JSON null, and either case falls
            // back to the country name.
            if(!childd.isNull("City"))
                sp = (String) childd.get("City");
            // Protocol is uppercased and Port must be a String; for example "udp" and "1194" give
            // "UDP 1194".
            String li = childd.get("Protocol").toString().toUpperCase() + " " + (String) childd.get("Port");
            item.setText(sp);
            item2.setText(li);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int ii) {
        return true;
    }
}
