/*
 * Builds pinboard rows from one of two item lists held in the application-wide globals object. The
 * constructor picks the list once, from the pinboardBeaconOrCode flag, and getCount and getView
 * both read that same list. getView inflates a fresh row per call and fills the heading, an
 * optional summary and a Picasso preview.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PinboardListAdapter extends ArrayAdapter<String> {
    Context context;
    private ApplicationGlobals appglobals;
    /**
     * Points at a list inside ApplicationGlobals, not a copy, so later changes there are seen by
     * this adapter.
     */
    ArrayList<ElockerItem> itemsListToUse = null;

    public PinboardListAdapter(Context context) {
        // The super constructor is given no data array; the row count comes from the overridden
        // getCount instead.
        super(context, R.layout.pinboard_item_row_layout);
        this.context = context;
        appglobals = (ApplicationGlobals)context.getApplicationContext();
        // False selects topicItemsList and true selects eLockerItemsList; the choice is fixed for
        // this adapter's lifetime, so a flag change needs a new adapter to take effect.
        if(appglobals.pinboardBeaconOrCode == false) {
            itemsListToUse = appglobals.topicItemsList;
        }
        else {
            itemsListToUse = appglobals.eLockerItemsList;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; inflating against parent with attachToRoot false keeps the
        // row root's layout params without adding the row to parent.
        final View rowView = inflater.inflate(R.layout.pinboard_item_row_layout, parent, false);

        final TextView txtHeading = (TextView) rowView.findViewById(R.id.txtHeading);
        TextView txtSummary = (TextView) rowView.findViewById(R.id.txtSummary);
        ImageView imagePreview = (ImageView) rowView.findViewById(R.id.imagePreview);

        if(itemsListToUse != null) {
            ElockerItem thisELockerItem = itemsListToUse.get(position);


            // The item name is a fallback heading; when templateData exists its title replaces it.
            txtHeading.setText(thisELockerItem.getName());
            if(thisELockerItem.templateData != null) {
                txtHeading.setText(thisELockerItem.templateData.getTitle());
                // The summary view is made visible only for a non-empty summary; otherwise its
                // state from the layout is left as is.
                if(!thisELockerItem.templateData.getSummary().isEmpty()) {
                    txtSummary.setText(thisELockerItem.templateData.getSummary());
                    txtSummary.setVisibility(View.VISIBLE);
                }
            }
            txtHeading.setSelected(true);

            if(thisELockerItem.getPreviewUrl() != null && !thisELockerItem.getPreviewUrl().isEmpty()) {
                // The placeholder icon is chosen by the item's name through the globals lookup;
                // with a null or empty preview URL nothing is loaded into imagePreview.
                Picasso.with(context)
                        .load(thisELockerItem.getPreviewUrl())
                        .placeholder(appglobals.getIconTypeResourceID(thisELockerItem.getName()))
                        .fit()
                        .centerCrop()
                        .into(imagePreview);
            }

            // The outline clip is applied to the layoutItem container rather than the image, and
            // only on API 21 and up, where the method exists.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rowView.findViewById(R.id.layoutItem).setClipToOutline(true);
            }
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // Counts the list chosen in the constructor, matching the positions getView reads.
        return itemsListToUse.size();
    }
}
