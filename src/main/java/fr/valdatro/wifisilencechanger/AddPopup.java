/*
 * Lets the user register a network by name, either typed in or taken from the Wi-Fi network the
 * device is connected to. On confirm, it appends a JSON record for that network to the
 * tab-separated "networks" preference, then restarts the main screen so the list is rebuilt from
 * storage. It reads MainActivity.prefs and MainActivity.getInstance, so MainActivity.onCreate must
 * already have run. The static getCurrentSsid is also where the "use current Wi-Fi" button gets
 * its text.
 */
package fr.valdatro.wifisilencechanger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that registers a network by name, storing it in the "networks" preference with default
 * mode RINGER_MODE_NORMAL for both connect and disconnect.
 */
public class AddPopup extends Dialog {
    private Button VButton;
    private Button CButton;
    private final TextView text;
    private final Button currentButton;
    private Activity activity;

    public AddPopup(Activity activity) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog);
        setContentView(R.layout.add_template);
        VButton = findViewById(R.id.add_VButton);
        CButton = findViewById(R.id.add_CButton);
        text = findViewById(R.id.input_new_network);
        this.activity = activity;
        currentButton = findViewById(R.id.use_current_wifi);

        // The "use current Wi-Fi" button is disabled only when no SSID could be read, the device
        // runs Android 6 or later, and fine location access is denied; in every other case it
        // stays enabled.
        if(getCurrentSsid(MainActivity.getInstance) == null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MainActivity.getInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    currentButton.setEnabled(false);
                }
            }
        }

        VButton.setOnClickListener(new View.OnClickListener() {
            // Fields of the listener, so the list and JSON object persist across clicks of the
            // same dialog; a second click without reload reuses json.
            ArrayList<String> boxs = new ArrayList<>();
            JSONObject json = new JSONObject();
            @Override
            public void onClick(View view) {
                // The stored list is re-read on every click, so the new record is appended to what
                // is saved; when the key is absent, the list held from an earlier click, or an
                // empty one, is used instead.
                if(MainActivity.prefs.contains("networks")) {
                    boxs = MainActivity.StringToList(MainActivity.prefs.getString("networks", null));
                }

                try {
                    // The field is stored as typed, without trimming or an emptiness check, so an
                    // empty field still produces a record.
                    json.put("name", text.getText());
                    // SettingsPopup shows RINGER_MODE_NORMAL as "Sons".
                    json.put("modeToChange", AudioManager.RINGER_MODE_NORMAL);
                    json.put("modeToChangeOnDisconnect", AudioManager.RINGER_MODE_NORMAL);
                    boxs.add(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("DEBUGGGG", json.toString());
                // The whole list is written back; for records A and B, ListToString gives
                // "A\tB\t".
                MainActivity.prefs.edit().putString("networks", MainActivity.ListToString(boxs)).apply();
                // A restart makes MainActivity.onCreate run initWifiList again, which is the only
                // way the new entry reaches the displayed list.
                MainActivity.getInstance.reloadActivity();
            }
        });

        CButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the dialog without dismissing it and without writing anything.
                AddPopup.this.hide();
            }
        });

        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text.setText(getCurrentSsid(MainActivity.getInstance));
            }
        });
    }

    public void build(){
        show();
    }


    /**
     * Returns the connected Wi-Fi SSID with its first and last characters removed, for example
     * "\"Home\"" becomes "Home". Returns null when Wi-Fi is not connected, there is no connection
     * info, or the SSID is empty.
     */
    public static String getCurrentSsid(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                // The system returns the SSID wrapped in quotes
                return WifiReceiver.removeFirstChar(WifiReceiver.removeLastChar(connectionInfo.getSSID()));
            }
        }
        return null;
    }
}
