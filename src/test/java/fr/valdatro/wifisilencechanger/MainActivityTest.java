/*
 * Covers MainActivity start-up, back handling and the permission callback, and holds the static
 * helpers that the other test classes import. prefs, store and rowNames all work on the same
 * user_prefs file and its networks key, whose value is a run of tab-ended JSON objects, one per
 * network. restart is the shared way to follow the activity after an action that makes it finish
 * and launch itself again.
 */
package fr.valdatro.wifisilencechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithNothingStoredShowsPlaceholderAndAsksPermissions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_nowifi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.WifiListView).getVisibility());
        assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_add_btn));
        // With nothing stored, start-up asks for fine location first and also launches the
        // battery-optimization exemption screen for this package.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent power = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started before the exemption request, so the queue is drained
        // until an intent with that action turns up.
        while (!Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(power.getAction())) {
            power = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("package:fr.valdatro.wifisilencechanger", power.getDataString());
    }

    @Test
    public void startWithStoredNetworksListsThem() {
        // Two entries, each closed by a tab; rows are expected in stored order, Home then Office.
        store("{\"name\":\"Home\",\"modeToChange\":0,\"modeToChangeOnDisconnect\":2}\t"
                + "{\"name\":\"Office\",\"modeToChange\":1,\"modeToChangeOnDisconnect\":2}\t");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(View.GONE, activity.findViewById(R.id.view_nowifi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WifiListView).getVisibility());
        assertEquals(Arrays.asList("Home", "Office"), rowNames(activity));
    }

    @Test
    public void backLeavesOnSecondPress() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onBackPressed();
        // The first press only shows this toast and keeps the activity open; only the second press
        // finishes it.
        assertEquals("Appuyez encore une fois pour quittter...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswerSetsLocationAccess() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        // A denial followed by a grant on the same request code flips the locationAccess field
        // each way, showing that the latest answer is the one kept.
        activity.onRequestPermissionsResult(1343, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.locationAccess);
        activity.onRequestPermissionsResult(1343, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.locationAccess);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    static void store(String networks) {
        prefs().edit().putString("networks", networks).commit();
    }

    static List<String> rowNames(MainActivity activity) {
        ListView list = activity.findViewById(R.id.WifiListView);
        // Robolectric does not lay out ListView children on its own. populateItems makes the
        // shadow build one child view per adapter item, so getChildAt can read each itemName text.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    /** Checks that the activity finished and last started itself again, then starts that intent. */
    static MainActivity restart(MainActivity activity) {
        assertTrue(activity.isFinishing());
        // Takes the next queued started intent, which must target MainActivity, and sets up a new
        // activity from that same intent; this is how the tests reach the relaunched instance.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
