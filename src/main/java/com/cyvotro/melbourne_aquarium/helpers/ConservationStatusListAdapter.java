/*
 * Builds one list row per conservation status name, pairing each name with an icon and
 * highlighting the row that matches a given status value. getView inflates a fresh row and fills
 * its text and image from the two arrays at the same position. It also sets a background colour on
 * the selected row.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.R;

public class ConservationStatusListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] itemName;
	/**
	 * Must be at least as long as itemName, because getView indexes both arrays with the same
	 * position.
	 */
	private final Integer[] imgId;
	/**
	 * One-based index of the highlighted row: a value of 3 highlights position 2, while 0 or any
	 * value past the list size highlights nothing.
	 */
	private final int conservationStatusValueId;

	public ConservationStatusListAdapter(Activity context, String[] itemName, Integer[] imgId, int _conservationStatusValueId) {
		super(context, R.layout.conservation_list_item, itemName);

		this.context = context;
		this.itemName = itemName;
		this.imgId = imgId;
		this.conservationStatusValueId = _conservationStatusValueId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater
				.inflate(R.layout.conservation_list_item, null, true);
		TextView textConservationStatus = (TextView) rowView
				.findViewById(R.id.textConservationStatus);
		ImageView imageConservationStatus = (ImageView) rowView
				.findViewById(R.id.imageConservationStatus);

		if (position == (conservationStatusValueId - 1)) {
			// item selected - change background
			LinearLayout layoutConservationListItem = (LinearLayout) rowView
					.findViewById(R.id.layoutConservationListItem);
			layoutConservationListItem
					.setBackgroundResource(R.color.conservation_status_list_background);
		}

		textConservationStatus.setText(itemName[position]);
		imageConservationStatus.setImageResource(imgId[position]);

		return rowView;
	}
}
