/*
 * Supplies grid cells for the beacons held in the shared ApplicationGlobals nearMeNowBeaconsList,
 * showing each beacon's name and loading its preview thumbnail with Picasso. The row count and the
 * cells both read that shared list, so changes to it appear once the adapter is refreshed.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NearMeNowAdapter extends BaseAdapter {
	private static final String TAG = "NearMeNowAdapter";
	Context context;

	protected ApplicationGlobals appglobals;

	public NearMeNowAdapter(Context context, ArrayList<SiteBeacon> nearMeNowBeaconsList) {
		this.context = context;
		// The application context must be an ApplicationGlobals, or this cast throws.
		this.appglobals = (ApplicationGlobals) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return appglobals.nearMeNowBeaconsList == null ? 0 : appglobals.nearMeNowBeaconsList.size();
	}

	@Override
	public Object getItem(int index) {
		// No item object is exposed through the adapter.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid = null;

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			grid = inflater.inflate(R.layout.near_me_now_grid_item, null);
		}
		else {
			grid = convertView;
		}

		// bind the cell, new or recycled, to this position's beacon
		TextView textName = (TextView) grid.findViewById(R.id.text_name);
		ImageView thumbImage = (ImageView) grid.findViewById(R.id.image_thumb);

		// position is expected to lie within the size that getCount reported.
		SiteBeacon beacon = appglobals.nearMeNowBeaconsList.get(position);

		textName.setText(beacon.getName());
		textName.setSelected(true);
		String beaconPreviewUrl = beacon.getPreviewUrl();
		if (!"".equals(beaconPreviewUrl)) {
			// pre-load the carousel thumbnails
			Picasso.with(context).load(beaconPreviewUrl)
					.error(R.drawable.icon_empty_pinboard)
					.placeholder(R.drawable.icon_unknown).fit().centerCrop()
					.into(thumbImage);
		}
		else {
			// Cancelling matters for recycled cells: a load still pending for an earlier beacon
			// would otherwise fill this cell's image.
			Picasso.with(context).cancelRequest(thumbImage);
			thumbImage.setImageDrawable(null);
		}

		return grid;
	}
}
