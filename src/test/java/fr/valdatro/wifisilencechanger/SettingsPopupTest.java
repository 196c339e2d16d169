/*
 * Drives the per-network settings dialog, reached through the edit button on a list row, against
 * stored networks. open first fills the ListView rows through rowNames, since the row views do not
 * exist until then, then clicks the row's button and asserts that the newest dialog is a showing
 * SettingsPopup. Validate and remove are expected to rewrite the networks preference and relaunch
 * the activity, while cancel only hides the dialog.
 */
package fr.valdatro.wifisilencechanger;

import static fr.valdatro.wifisilencechanger.MainActivityTest.prefs;
import static fr.valdatro.wifisilencechanger.MainActivityTest.restart;
import static fr.valdatro.wifisilencechanger.MainActivityTest.rowNames;
import static fr.valdatro.wifisilencechanger.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPopupTest {
    /**
     * Modes are ringer-mode numbers shown in spinners whose positions run opposite to the numbers:
     * mode 2 shows Sons at position 0, and mode 0 shows Silencieux at position 2.
     */
    private static final String HOME = "{\"name\":\"Home\",\"modeToChange\":2,\"modeToChangeOnDisconnect\":0}";
    private static final String OFFICE = "{\"name\":\"Office\",\"modeToChange\":1,\"modeToChangeOnDisconnect\":2}";

    @Test
    public void validateStoresChosenModes() {
        store(HOME + "\t" + OFFICE + "\t");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = open(activity, 0);
        Spinner soundCO = dialog.findViewById(R.id.soundCO);
        Spinner soundDE = dialog.findViewById(R.id.soundDE);
        assertEquals("Sons", soundCO.getSelectedItem());
        assertEquals("Silencieux", soundDE.getSelectedItem());

        // Position 2 maps to mode 0 and position 1 to mode 1, so Home is saved with modeToChange 0
        // and modeToChangeOnDisconnect 1.
        soundCO.setSelection(2);
        soundDE.setSelection(1);
        dialog.findViewById(R.id.VButton).performClick();
        // The edited network is written after the untouched one, so saving Home moves it from
        // first to last, both in storage and in the rows.
        assertEquals(OFFICE + "\t{\"name\":\"Home\",\"modeToChange\":0,\"modeToChangeOnDisconnect\":1}\t",
                prefs().getString("networks", null));
        assertEquals(Arrays.asList("Office", "Home"), rowNames(restart(activity)));
    }

    @Test
    public void removeDropsNetworkAndLastOneBringsBackPlaceholder() {
        store(HOME + "\t" + OFFICE + "\t");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        open(activity, 0).findViewById(R.id.removeBTN).performClick();
        assertEquals(OFFICE + "\t", prefs().getString("networks", null));
        activity = restart(activity);
        assertEquals(Arrays.asList("Office"), rowNames(activity));

        // Removing the only remaining network brings back the empty-list placeholder after the
        // relaunch.
        open(activity, 0).findViewById(R.id.removeBTN).performClick();
        activity = restart(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_nowifi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.WifiListView).getVisibility());
    }

    @Test
    public void cancelHidesAndChangesNothing() {
        store(HOME + "\t");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = open(activity, 0);
        ((Spinner) dialog.findViewById(R.id.soundCO)).setSelection(1);
        dialog.findViewById(R.id.CButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(HOME + "\t", prefs().getString("networks", null));
        assertFalse(activity.isFinishing());
    }

    private static Dialog open(MainActivity activity, int row) {
        rowNames(activity);
        ListView list = activity.findViewById(R.id.WifiListView);
        list.getChildAt(row).findViewById(R.id.button_modif).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsPopup && dialog.isShowing());
        return dialog;
    }
}
