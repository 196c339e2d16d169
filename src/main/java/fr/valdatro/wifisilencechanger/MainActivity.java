/*
 * Runs the main screen: it loads the registered networks from the "user_prefs" store into the
 * static wifiList and shows them through WifiItemAdapter. It publishes prefs and its own instance
 * as statics, which the popups use to read, rewrite and reload the list. Every edit is applied by
 * restarting the activity, so onCreate re-parses the stored tab-separated JSON records.
 * ListToString and StringToList are the shared encoding of that store, and WifiReceiver also calls
 * initWifiList. On start it also asks for fine location access and for an exemption from battery
 * optimisations.
 */
package fr.valdatro.wifisilencechanger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import fr.valdatro.wifisilencechanger.adapters.WifiItemAdapter;
import fr.valdatro.wifisilencechanger.models.WifiItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public AudioManager audio_mngr;
    /**
     * Each initWifiList call replaces this list rather than clearing it, and reloadInterface binds
     * whichever list it holds at that moment.
     */
    public static ArrayList<WifiItem> wifiList = new ArrayList<>();
    /**
     * These statics stay null until onCreate has run; the popups and initWifiList callers depend
     * on them being set.
     */
    public static SharedPreferences prefs;
    public static MainActivity getInstance;
    ImageButton ab_add_btn;
    public boolean locationAccess = false;

    /**
     * Sentinel that WifiReceiver stores in "last_network" after a disconnect, so a later
     * disconnect broadcast is not handled twice.
     */
    public static final String noWifi = "5b910bc9176d3 5b910bda8f598";

    /**
     * Set by the first back press and never cleared, so every later press exits.
     */
    boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getInstance = this;
        doPower();
        // The request code 1343 is matched in onRequestPermissionsResult; before Android 6 the
        // permission is granted at install, so no request is made.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationAccess = true;
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1343);
            }
        }

        // Préférences utilisateur
        prefs = getSharedPreferences("user_prefs", Context.MODE_PRIVATE);

        if(prefs.contains("networks")) {
            Log.d("DEBUGGGG", prefs.getString("networks", null));
        } else {
            Log.d("DEBUGGGG", "NO NETWORKS REGISTERD");
        }

        // Action Barr custom view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_layout);

        audio_mngr = (AudioManager)getBaseContext().getSystemService(AUDIO_SERVICE);

        try {
            // The list view replaces the "no wifi" view only when initWifiList reports stored
            // entries.
            if(!initWifiList(prefs)) {
                ListView listView = findViewById(R.id.WifiListView);
                LinearLayout linearLayout = findViewById(R.id.view_nowifi);
                linearLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ab_add_btn =  findViewById(R.id.action_bar_add_btn);
        ab_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddPopup(getInstance).build();
            }
        });
        reloadInterface();
    }

    // Returns true when no network is registered
    public static boolean initWifiList(SharedPreferences settings) throws JSONException {
        // The list is replaced first, so even an early return leaves it fresh and empty.
        wifiList = new ArrayList<>();
        if(settings.getString("networks", null) == null) {
            return true;
        }
        ArrayList<String> wifiListString = StringToList(settings.getString("networks", null));
        Log.d("DEBUGGGG", "wifiliststrins");
        Log.d("ListCounter", "Nombre éléments"+wifiListString.size());
        Log.d("ListCounter", ListToString(wifiListString));
        // An empty stored string splits into one empty element, which ListToString turns into
        // "\t". A stored "\t" splits into no elements at all. Both cases count as no networks.
        if(wifiListString.size() == 0 || (wifiListString.size() == 1 && ListToString(wifiListString).equals("\t"))) {
            return true;
        }else {
            for (String str : wifiListString) {
                // Blank pieces are skipped; "A\t\tB" splits into "A", "", "B".
                if(!(str.equals("") || str.equals(" "))) {
                    Log.d("DEBUGGGG", "Enter for, str: " + str);
                    JSONObject json = new JSONObject(str);
                    Log.d("DEBUGGGG", "JSONED");
                    // All three keys are required; a missing key or an unparsable record throws
                    // out of the loop.
                    WifiItem item = new WifiItem(json.getString("name"), json.getInt("modeToChange"), json.getInt("modeToChangeOnDisconnect"));
                    Log.d("DEBUGGGG", "IDd");
                    wifiList.add(item);
                    Log.d("DEBUGGGG", "Added");
                    Log.d("DEBUGGGG", "WiFIitem: nom: "+item.getName());
                }
            }
        }
        // The result is false whenever entries existed, even if every one was blank, so wifiList
        // may still be empty here.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Appuyez encore une fois pour quittter...", Toast.LENGTH_SHORT).show();
            backPressed = true;
        }
    }

    /**
     * Appends a tab after each element, so ["a","b"] becomes "a\tb\t" and an empty list becomes
     * "". Entries must not hold raw tabs; JSONObject.toString escapes tabs inside string values.
     */
    public static String ListToString(ArrayList<String> liste){
        StringBuilder ch= new StringBuilder();
        for (String s : liste){
            ch.append(s+"\t");
        }
        return ch.toString();
    }
    /**
     * split drops trailing empty strings, so the final tab adds no element: "a\tb\t" gives
     * ["a","b"]. liste must be non-null.
     */
    public static ArrayList<String> StringToList(String liste){
        String[] parties = liste.split("\t");
        ArrayList<String> list = new ArrayList<>();
        for(String partie : parties){
            list.add(partie);
        }
        return list;
    }

    public void reloadInterface() {
        ListView listView = findViewById(R.id.WifiListView);
        WifiItemAdapter adapter = new WifiItemAdapter(this, wifiList);
        listView.setAdapter(adapter);
    }

    /**
     * Restarts with the same intent so onCreate re-reads the preferences;
     * overridePendingTransition(0, 0) around both calls suppresses the exit and enter animations.
     */
    public void reloadActivity() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Runs on every onCreate, reloads included, and opens the system request screen until the app
     * is exempt; any failure to start that screen is ignored.
     */
    public void doPower() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = this.getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            boolean isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoringOptimizations) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception ex) {

                }

            }

        }
    }

    /**
     * Only request 1343 is handled; a denial leaves locationAccess as it was.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1343: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationAccess = true;
                }
            }
        }
    }
}
