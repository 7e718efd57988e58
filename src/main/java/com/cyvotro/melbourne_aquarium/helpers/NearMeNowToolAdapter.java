/*
 * Supplies grid cells for a list of site beacons. getCount sizes the grid from the list passed to
 * the constructor, and getView fills a reused or newly inflated cell with the beacon's name and a
 * thumbnail that Picasso loads from the preview URL. The adapter keeps the caller's list
 * reference, so the grid reads whatever that list holds when it next asks for views.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NearMeNowToolAdapter extends BaseAdapter {
    private static final String TAG = "NearMeNowAdapter";
    Context context;
    /**
     * Held by reference, not copied; may be null, which getCount treats as empty.
     */
    ArrayList<SiteBeacon> localNearMeNowBeaconsList;

    public NearMeNowToolAdapter(Context context, ArrayList<SiteBeacon> nearMeNowBeaconsList) {
        this.context = context;
        localNearMeNowBeaconsList = nearMeNowBeaconsList;
    }


    /**
     * A null list yields zero cells, so the grid asks for no views in that case.
     */
    public int getCount() {
        return localNearMeNowBeaconsList == null ? 0 : localNearMeNowBeaconsList.size();
    }

    /**
     * Items are not exposed through getItem; getView reads the list directly by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        // A recycled cell is reused and only its text and image are overwritten; a new one is
        // inflated without a parent, so layout params on the layout's root are not applied.
        if (convertView == null) {
            gridView = inflater.inflate(R.layout.near_me_now_tool_grid_item, null);
        } else {
            gridView = convertView;
        }


        TextView textName = (TextView) gridView
                .findViewById(R.id.text_name);

        ImageView thumbImage = (ImageView) gridView
                .findViewById(R.id.image_thumb);
        // setClipToOutline exists only from API 21, so older devices show the thumbnail unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            thumbImage.setClipToOutline(true);
        }


        SiteBeacon beacon = localNearMeNowBeaconsList.get(position);

        textName.setText(beacon.getName());
        // Selecting the TextView lets a marquee-ellipsized name scroll; unselected text does not
        // animate.
        textName.setSelected(true);

        // The preview URL is turned into a String before the emptiness test; an empty value skips
        // Picasso and leaves the ImageView untouched.
        String beaconPreviewUrl = String.valueOf(beacon.getPreviewUrl());
        if (!beaconPreviewUrl.isEmpty()) {
            // Picasso shows the placeholder until the download finishes and the error icon if it
            // fails; fit waits until the ImageView is measured, and centerCrop fills it, cropping
            // the overflow.
            Picasso.with(context)
                    .load(beaconPreviewUrl)
                    .error(R.drawable.icon_empty_pinboard)
                    .placeholder(R.drawable.icon_unknown)
                    .fit()
                    .centerCrop()
                    .into(thumbImage);
        }


        return gridView;
    }
}
