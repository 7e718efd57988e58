package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.widget.MediaController;

public class MediaControllerAlwaysVisible extends MediaController {
	public MediaControllerAlwaysVisible(Context context) {
		super(context);
	}

	// keep the controller visible; use hideController() to actually hide it
	@Override
	public void hide() {
	}

	public void hideController() {
		super.hide();
	}
}
