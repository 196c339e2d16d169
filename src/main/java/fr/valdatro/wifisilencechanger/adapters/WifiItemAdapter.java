/*
 * Supplies a list view with one row per WifiItem: each row shows the item's name and a button that
 * opens a SettingsPopup for that item. The count and items come straight from the list passed in.
 */
package fr.valdatro.wifisilencechanger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import fr.valdatro.wifisilencechanger.MainActivity;
import fr.valdatro.wifisilencechanger.R;
import fr.valdatro.wifisilencechanger.SettingsPopup;
import fr.valdatro.wifisilencechanger.models.WifiItem;

import java.util.ArrayList;

public class WifiItemAdapter extends BaseAdapter {

    private ArrayList<WifiItem> wifiItemList;
    private LayoutInflater inflater;
    private Context context;

    public WifiItemAdapter(Context context, ArrayList<WifiItem> wifiItemList) {
        // The adapter shares the caller's list and shows changes to it after notifyDataSetChanged.
        this.context = context;
        this.wifiItemList = wifiItemList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return wifiItemList.size();
    }

    @Override
    public WifiItem getItem(int i) {
        return wifiItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call and the recycled view passed in is ignored; with a
		// null parent, the layout root's own layout params are not applied.
		view = inflater.inflate(R.layout.adapter_item, null);

        WifiItem wifiItem = getItem(i);
        TextView itemName = view.findViewById(R.id.itemName);
        itemName.setText(wifiItem.getName());

        Button buttonParam = view.findViewById(R.id.button_modif);
        buttonParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem(i) is read when the button is clicked, not when the row was built, so it
                // returns whatever item sits at position i at that moment.
                SettingsPopup settingsPopup = new SettingsPopup(MainActivity.getInstance,getItem(i));
                settingsPopup.build();
            }
        });
		
		return view;
	}

}
