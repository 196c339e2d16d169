/*
 * Feeds fake Wi-Fi state-change broadcasts to the app, then checks the ringer mode and the
 * last_network preference. storeHome runs before each test and stores a single Home network that
 * should switch to silent on connect and to vibrate on disconnect. broadcast sets the SSID on the
 * fake WifiManager, sends NETWORK_STATE_CHANGED_ACTION carrying a connected or disconnected
 * NetworkInfo, and runs the main looper so the receiver has acted before the asserts.
 */
package fr.valdatro.wifisilencechanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {
    private Application app;
    private AudioManager audio;
    private SharedPreferences prefs;

    @Before
    public void storeHome() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        prefs = app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        // Mode 0 is AudioManager.RINGER_MODE_SILENT and mode 1 is RINGER_MODE_VIBRATE, which are
        // the values the asserts below compare against.
        MainActivityTest.store("{\"name\":\"Home\",\"modeToChange\":0,\"modeToChangeOnDisconnect\":1}\t");
    }

    @Test
    public void joiningAndLeavingListedNetworkSwitchesRinger() {
        broadcast("Home", true);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Home", prefs.getString("last_network", null));

        // A repeated broadcast for the same network keeps what the user set since.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        broadcast("Home", true);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        broadcast("Home", false);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // On leaving, last_network is set to MainActivity.noWifi rather than removed.
        assertEquals(MainActivity.noWifi, prefs.getString("last_network", null));
    }

    @Test
    public void unlistedNetworkAndRepeatedLeaveLeaveRingerAlone() {
        // A network not in the list is still recorded as last_network, but the ringer keeps its
        // default normal mode.
        broadcast("Cafe", true);
        assertEquals("Cafe", prefs.getString("last_network", null));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        broadcast("Home", true);
        broadcast("Home", false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A second disconnect, while last_network already holds noWifi, must not apply the
        // disconnect mode again.
        broadcast("Home", false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(MainActivity.noWifi, prefs.getString("last_network", null));
    }

    private void broadcast(String ssid, boolean connected) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
        // Broadcasts are delivered on the main looper, so without idling it the receiver would not
        // have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
