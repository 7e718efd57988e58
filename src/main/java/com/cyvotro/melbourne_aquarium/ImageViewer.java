/*
 * Shows one image full screen in a zoomable TouchImageView: onCreate reads the "imagePath" intent
 * extra, has Picasso load it with a placeholder icon from the application globals, and throws if
 * the extra is absent. The includeBack view routes through itemSelected to onBackPressed, which
 * closes the screen with a slide-out animation.
 */
package com.cyvotro.melbourne_aquarium;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.TouchImageView;
import com.squareup.picasso.Picasso;

//********************************************************************************************************************

public class ImageViewer extends Activity {
	ApplicationGlobals appglobals;
	
	TouchImageView imageView;
	
//********************************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		// The cast requires the app's Application class to be ApplicationGlobals.
		appglobals = (ApplicationGlobals) getApplication();
		
		imageView = (TouchImageView) findViewById(R.id.imageView);
		
		String imagePath = null;
		if(getIntent().getExtras() != null) {
			imagePath = getIntent().getExtras().getString("imagePath");
			if(imagePath != null)
				Picasso.with(this).load(imagePath)
					.placeholder(appglobals.getIconTypeResourceID(".jpg")).into(imageView);
		}
		// imagePath stays null both when the intent has no extras and when the key is missing, so
		// either case throws.
		if(imagePath == null) throw new IllegalArgumentException("Must set imagePath extra parameter in intent.");
	}

//********************************************************************************************************************

	public void itemSelected(View v){
		
		// Only includeBack is handled; clicks from any other view id do nothing.
		switch(v.getId()){
		
		case R.id.includeBack:
			onBackPressed();
			break;
		}
	}

//********************************************************************************************************************

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish() so this exit animation replaces the default one.
		overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
