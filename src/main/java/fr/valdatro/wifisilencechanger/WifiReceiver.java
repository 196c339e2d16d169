/*
 * Reacts to network state broadcasts by switching the ringer mode per registered network.
 * "last_network" in the "user_prefs" store carries state between broadcasts. On a connected state
 * with a new SSID, it records that SSID and applies the network's connect mode. Otherwise, if a
 * real network was last recorded, it applies that network's disconnect mode and stores
 * MainActivity.noWifi. Only the connected path calls MainActivity.initWifiList to refresh the
 * static list before looking the network up by name.
 */
package fr.valdatro.wifisilencechanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import fr.valdatro.wifisilencechanger.models.WifiItem;

import org.json.JSONException;

public class WifiReceiver extends BroadcastReceiver {
    SharedPreferences prefs;
    public AudioManager audio_mngr;

    public void onReceive(final Context context, final Intent intent){
        Toast.makeText(context, "Détectection changement", Toast.LENGTH_SHORT);
        prefs = context.getApplicationContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        audio_mngr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // A null extra is handled like a disconnected state.
        final NetworkInfo networkInfo = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null && networkInfo.isConnected()) {


            try {
                MainActivity.initWifiList(prefs);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = manager.getConnectionInfo();
            String SSID = wifiInfo.getSSID();

            // Strips the surrounding quotes, so "\"Cafe\"" becomes "Cafe"; an empty SSID is kept
            // unchanged, because the substring calls would throw on it.
            if (!SSID.equals("")) {
                SSID = (removeLastChar(removeFirstChar(SSID)));
            }


            // Only a changed SSID calls connectAction, so repeated connected broadcasts for the
            // same network do not reapply the mode.
            if(prefs.contains("last_network")){
                if(!prefs.getString("last_network", null).equals(SSID)){
                    connectAction(prefs, manager, wifiInfo, SSID);
                }
            } else {
                connectAction(prefs, manager, wifiInfo, SSID);
            }
        } else if (prefs.contains("last_network")) {
            if(!prefs.getString("last_network", null).equals(MainActivity.noWifi)) {
                    disconnectAction(prefs, networkInfo);
            }
        }

    }

    /**
     * The SSID is recorded before the lookup, so an unregistered network still replaces the
     * previous one and its later disconnect finds no item and changes nothing.
     */
    private void connectAction(SharedPreferences settings, WifiManager manager, WifiInfo wifiInfo, final String SSID){
        settings.edit().putString("last_network", SSID).apply();
        Log.d("WIFIII", SSID);
        WifiItem item = WifiItem.getWifiItemFromName(SSID);
        if(item == null){
            Log.d("WIFIII", "it NUUL");
            return;
        }
        audio_mngr.setRingerMode(item.getModeToChange());

    }

    private void disconnectAction(SharedPreferences settings, NetworkInfo networkInfo) {
        // Read before the sentinel overwrites it, because the lookup needs the network that was
        // just left.
        String decoSSID = settings.getString("last_network", null);
        settings.edit().putString("last_network", MainActivity.noWifi).apply();
        Log.d("WIFIII", "Déconnexion WIFI de "+decoSSID);
        WifiItem item = WifiItem.getWifiItemFromName(decoSSID);
        if(item == null) {
            return;
        }
        audio_mngr.setRingerMode(item.getModeToChangeOnDisconnect());
    }



    /**
     * Throws on an empty string, since the end index would be -1.
     */
    public static String removeLastChar(String chaine) {
        return chaine.substring(0, chaine.length() - 1);
    }

    public static String removeFirstChar(String str) {
        return str.substring(1);
    }
}
