/*
 * Holds one network name with two integer modes, one for when the network connects and one for
 * when it disconnects, and converts the item to and from JSON text. getJsonString and
 * getWifiItemFromJson use the same three keys, so text written by one can be read back by the
 * other. getWifiItemFromName searches the shared MainActivity.wifiList.
 */
package fr.valdatro.wifisilencechanger.models;

import fr.valdatro.wifisilencechanger.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiItem {
    /**
     * Matching in getWifiItemFromName uses equals on this field, so it is exact and
     * case-sensitive.
     */
    private String name;
    private int modeToChange;
    private int modeToChangeOnDisconnect;

    public WifiItem(String name, int modeToChange, int modeToChangeOnDisconnect) {
        this.name = name;
        this.modeToChange = modeToChange;
        this.modeToChangeOnDisconnect = modeToChangeOnDisconnect;
    }

    public String getName() { return name; }

    public int getModeToChange() {
        return modeToChange;
    }

    public void setModeToChange(int modeToChange) {
        this.modeToChange = modeToChange;
    }

    public int getModeToChangeOnDisconnect() {
        return modeToChangeOnDisconnect;
    }

    public void setModeToChangeOnDisconnect(int modeToChangeOnDisconnect) {
        this.modeToChangeOnDisconnect = modeToChangeOnDisconnect;
    }

    /**
     * Produces the JSON text of a three-key object with name, modeToChange and
     * modeToChangeOnDisconnect, the same keys getWifiItemFromJson reads back.
     */
    public String getJsonString () {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",this.getName());
            jsonObject.put("modeToChange",this.getModeToChange());
            jsonObject.put("modeToChangeOnDisconnect",this.getModeToChangeOnDisconnect());
        } catch (JSONException e) {
            // After a JSONException the error is printed, and whatever keys were already put are
            // still serialized below.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static WifiItem getWifiItemFromJson (String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing key, or a mode that cannot be read as an int, throws JSONException here.
            return new WifiItem(jsonObject.getString("name"),jsonObject.getInt("modeToChange"),jsonObject.getInt("modeToChangeOnDisconnect"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null for malformed text and must check for it.
            return null;
        }
    }

    public static WifiItem getWifiItemFromName (String name) {

        // The first item with a matching name is returned, so with duplicate names the later ones
        // are never found.
        for (WifiItem wifiItem : MainActivity.wifiList) {
            if (wifiItem.getName().equals(name)) {
                return wifiItem;
            }
        }
        // Reached when no item matches, including when the list is empty.
        return null;
    }
}
