/*
 * Edits or removes one registered network. The spinners start from the item's ringer modes,
 * mapping normal, vibrate and silent to positions 0, 1 and 2. They are read back by their label
 * text ("Sons", "Vibreur", "Silencieux"), so the labels and positions must agree for a round trip.
 * Confirming replaces the item's stored record with a new JSON record; removing drops each record
 * with the same name. Both actions rewrite the "networks" preference through MainActivity's
 * helpers and then restart MainActivity to show the result.
 */
package fr.valdatro.wifisilencechanger;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import fr.valdatro.wifisilencechanger.models.WifiItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPopup extends Dialog {
    private Button VButton;
    private Button CButton;
    private Spinner soundCO;
    private Spinner soundDE;
    private Button removeBTN;

    /**
     * The edited item; its modes are changed in place when the user confirms.
     */
    private WifiItem wifiItem;

    public SettingsPopup(Activity activity, WifiItem item) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog);
        setContentView(R.layout.settings_template);
        VButton = findViewById(R.id.VButton);
        CButton = findViewById(R.id.CButton);
        wifiItem = item;
        soundCO = findViewById(R.id.soundCO);
        soundDE = findViewById(R.id.soundDE);
        removeBTN = findViewById(R.id.removeBTN);

        // Any mode other than silent or vibrate, including unknown values, selects position 0, the
        // same as normal.
        switch (item.getModeToChange()) {
            case AudioManager.RINGER_MODE_SILENT: {
                soundCO.setSelection(2);
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                soundCO.setSelection(1);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                soundCO.setSelection(0);
                break;
            }
            default: {
                soundCO.setSelection(0);
            }
        }

        switch (item.getModeToChangeOnDisconnect()) {
            case AudioManager.RINGER_MODE_SILENT: {
                soundDE.setSelection(2);
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                soundDE.setSelection(1);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                soundDE.setSelection(0);
                break;
            }
            default: {
                soundDE.setSelection(0);
            }
        }

        VButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String spinnerCO = soundCO.getSelectedItem().toString();
                String spinnerDE = soundDE.getSelectedItem().toString();
                int modeToChange;

                // Any unrecognised label falls back to normal, matching the default when the
                // spinner is filled.
                switch (spinnerCO) {
                    case "Sons" : {modeToChange = AudioManager.RINGER_MODE_NORMAL; break;}
                    case "Vibreur" : {modeToChange = AudioManager.RINGER_MODE_VIBRATE; break;}
                    case "Silencieux" : {modeToChange = AudioManager.RINGER_MODE_SILENT; break;}
                    default : modeToChange = AudioManager.RINGER_MODE_NORMAL;
                }

                int modeToChangeOnDisconnect;
                switch (spinnerDE) {
                    case "Sons" : {modeToChangeOnDisconnect = AudioManager.RINGER_MODE_NORMAL; break;}
                    case "Vibreur" : {modeToChangeOnDisconnect = AudioManager.RINGER_MODE_VIBRATE; break;}
                    case "Silencieux" : {modeToChangeOnDisconnect = AudioManager.RINGER_MODE_SILENT; break;}
                    default : modeToChangeOnDisconnect = AudioManager.RINGER_MODE_NORMAL;
                }

                // Assumes the "networks" preference exists, because StringToList needs a non-null
                // string.
                ArrayList<String> wifiListTMP = MainActivity.StringToList(MainActivity.prefs.getString("networks", null));
                // Drops only the first entry whose text equals item.getJsonString() exactly,
                // before the setters below change the item. If no entry matches, the list is
                // unchanged and the new record is still appended.
                wifiListTMP.remove(item.getJsonString());
                wifiItem.setModeToChange(modeToChange);
                wifiItem.setModeToChangeOnDisconnect(modeToChangeOnDisconnect);
                JSONObject json = new JSONObject();

                try {
                    json.put("name", wifiItem.getName());
                    json.put("modeToChange", wifiItem.getModeToChange());
                    json.put("modeToChangeOnDisconnect", wifiItem.getModeToChangeOnDisconnect());
                    // The rewritten record goes to the end, so an edited network moves to the
                    // bottom of the list.
                    wifiListTMP.add(json.toString());
                    MainActivity.prefs.edit().putString("networks", MainActivity.ListToString(wifiListTMP)).apply();
                    // The restart happens only after the preference is written; a JSONException
                    // skips both the write and the restart.
                    MainActivity.getInstance.reloadActivity();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        CButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the dialog and leaves the stored record unchanged.
                SettingsPopup.this.hide();
            }
        });

        removeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the "networks" preference exists, as in the confirm handler.
                ArrayList<String> wifiListTMP = MainActivity.StringToList(MainActivity.prefs.getString("networks", null));
                try {
                    JSONObject json = null;
                    for (String str: new ArrayList<>(wifiListTMP)) {
                        Log.d("AZERTYUIOP", str);
                        try {
                            json = new JSONObject(str);
                            // This object is only logged. A record missing a key throws here
                            // before the name check, so it is skipped and kept in the list.
                            WifiItem wifiItem = new WifiItem(json.getString("name"), json.getInt("modeToChange"), json.getInt("modeToChangeOnDisconnect"));
                            Log.d("AZERTYUIOP", "Fin try");
                            // Matches by name alone; each matching record triggers its own
                            // preference write and reloadActivity call.
                            if(item.getName().equals(json.getString("name"))) {
                                Log.d("AZERTYUIOP", "If");
                                // The loop walks a copy, so removing from the list is safe.
                                wifiListTMP.remove(str);
                                Log.d("AZERTY", wifiItem.getName());
                                MainActivity.prefs.edit().putString("networks", MainActivity.ListToString(wifiListTMP)).apply();
                                MainActivity.getInstance.reloadActivity();
                            }

                            Log.d("DEBUGGGG", "WiFIitem: nom: "+wifiItem.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void build(){
        show();
    }
}
