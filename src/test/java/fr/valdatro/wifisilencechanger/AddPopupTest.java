/*
 * Drives the add-network dialog of MainActivity under Robolectric and checks what it writes to the
 * shared preferences. Each test opens the dialog through the action-bar add button with open,
 * which also asserts that the newest dialog is a showing AddPopup. add fills the name field and
 * presses validate. Validation is expected to finish the activity and start it again, so restart
 * from MainActivityTest is used to reach the new instance before reading its rows.
 */
package fr.valdatro.wifisilencechanger;

import static fr.valdatro.wifisilencechanger.MainActivityTest.prefs;
import static fr.valdatro.wifisilencechanger.MainActivityTest.restart;
import static fr.valdatro.wifisilencechanger.MainActivityTest.rowNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AddPopupTest {

    @Test
    public void validateStoresNetworkAndRestartsWithIt() {
        MainActivity activity = add(Robolectric.setupActivity(MainActivity.class), "Home");
        // A newly added network gets 2 for both modes, and each stored entry is a JSON object
        // followed by a tab, so one network gives exactly one object plus one tab.
        assertEquals("{\"name\":\"Home\",\"modeToChange\":2,\"modeToChangeOnDisconnect\":2}\t",
                prefs().getString("networks", null));
        activity = restart(activity);
        assertEquals(Arrays.asList("Home"), rowNames(activity));

        // add returns the same activity, which is now finishing. restart then checks that it
        // relaunched itself, and the second name must appear after the first in the rows.
        activity = restart(add(activity, "Office"));
        assertEquals(Arrays.asList("Home", "Office"), rowNames(activity));
    }

    @Test
    public void currentWifiButtonFillsConnectedSsid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the Wi-Fi connection as connected in the fake ConnectivityManager and gives the
        // WifiManager the SSID Office, so the current-wifi button has a network to read.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("Office");
        shadowOf(wifi).setConnectionInfo(info);

        Dialog dialog = open(activity);
        dialog.findViewById(R.id.use_current_wifi).performClick();
        assertEquals("Office", ((TextView) dialog.findViewById(R.id.input_new_network)).getText().toString());
    }

    @Test
    public void currentWifiButtonDisabledWithoutWifiOrPermission() {
        // No network state is faked and no permission is granted here, so the button is expected
        // to start disabled.
        Dialog dialog = open(Robolectric.setupActivity(MainActivity.class));
        assertFalse(dialog.findViewById(R.id.use_current_wifi).isEnabled());
    }

    @Test
    public void cancelHidesAndStoresNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = open(activity);
        ((TextView) dialog.findViewById(R.id.input_new_network)).setText("Home");
        dialog.findViewById(R.id.add_CButton).performClick();
        assertFalse(dialog.isShowing());
        // Cancel writes nothing, so the networks key must stay absent rather than become empty.
        // The activity also stays open instead of relaunching.
        assertFalse(prefs().contains("networks"));
        assertFalse(activity.isFinishing());
    }

    private static Dialog open(MainActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddPopup && dialog.isShowing());
        return dialog;
    }

    private static MainActivity add(MainActivity activity, String name) {
        Dialog dialog = open(activity);
        ((TextView) dialog.findViewById(R.id.input_new_network)).setText(name);
        dialog.findViewById(R.id.add_VButton).performClick();
        return activity;
    }
}
