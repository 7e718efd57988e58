/*
 * Builds a home screen with two topic sections, each a two-column grid of tiles filled from item
 * lists kept in ApplicationGlobals. Each section first shows up to MIN_ITEMS_TO_DISPLAY tiles. Its
 * text toggle rebuilds the grid with every item or back with the short form, and it tracks which
 * one is showing only through the button's label. Tapping a tile stores its item in
 * appglobals.selectedPinboardItem and opens the folder view or the item view. Taps are ignored
 * while the progress view is visible.
 */
package com.cyvotro.melbourne_aquarium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;
import com.squareup.picasso.Picasso;

//********************************************************************************************************************

public class MenuActivity  extends NavDrawerBaseActivity implements 
			LoadPinboardTask.LoadPinboardInterface, LoadPinboardTask.LoadPinboardListener, View.OnClickListener{

	private static final String TAG = "MenuActivity";

	/**
	 * Global settings
	 */
	ApplicationGlobals appglobals;

	/**
	 * Cap for the short form of each topic; 4 tiles fill two rows of the two-column grid.
	 */
	public static final int MIN_ITEMS_TO_DISPLAY = 4;
	
	/**
	 * Pinboard loading task
	 */
	private LoadPinboardTask mPinboardTask = null;
	
	private View mProgressView;
	
//********************************************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		super.onCreateDrawer();

		appglobals = (ApplicationGlobals) getApplication();

		//redirects user if the site beacon list hasn't been loaded
		if(appglobals.siteBeaconList == null){
			
			// onCreate keeps running after the redirect, so the grids below are still built from
			// the topic lists.
			redirectToSplash();
		}
		
		//Set up pinboard progress view
		mProgressView = findViewById(R.id.pinboard_progress);
		
		topic1ViewLess();
		topic2ViewLess();
		
	}//end onCreate - Bundle

//********************************************************************************************************************

	private void topic1ViewLess() {
		
		// Effectively min(size, 4): a topic of 3 items shows 3, and one of 9 shows 4.
		int numberOfItemsToDisplay = MIN_ITEMS_TO_DISPLAY;
		if(appglobals.eLockerItemsListTopic1.size() < MIN_ITEMS_TO_DISPLAY)
			numberOfItemsToDisplay = appglobals.eLockerItemsListTopic1.size();
		setupTopic1(numberOfItemsToDisplay);
		
	}//end topic1ViewLess
	
//********************************************************************************************************************

	private void topic2ViewLess() {
		
		int numberOfItemsToDisplay = MIN_ITEMS_TO_DISPLAY;
		if(appglobals.eLockerItemsListTopic2.size() < MIN_ITEMS_TO_DISPLAY)
			numberOfItemsToDisplay = appglobals.eLockerItemsListTopic2.size();
		setupTopic2(numberOfItemsToDisplay);
		
	}//end topic2ViewLess
	
//********************************************************************************************************************

	/**
	 * Sets up topic 1 by clearing both columns and adding the first items of
	 * the eLockerItemsListTopic1 list in Globals, alternating between the left and right column.
	 * @param numberOfItemsToShow Number of items to display.
	 */

	 private void setupTopic1(int numberOfItemsToShow){

		 LinearLayout rightColumn = (LinearLayout) findViewById(R.id.topic1RightColumn);
		 LinearLayout leftColumn = (LinearLayout) findViewById(R.id.topic1LeftColumn);

		 // Both columns are emptied first, so switching between more and less rebuilds the grid
		 // without duplicate tiles.
		 rightColumn.removeAllViews();
		 leftColumn.removeAllViews();

		 // i counts from 1, so odd positions go to the left column and even ones to the right; for
		 // 5 items, 1, 3 and 5 go left and 2 and 4 go right. numberOfItemsToShow must not exceed
		 // the list size, or get(i-1) throws.
		 for (int i = 1; i <= numberOfItemsToShow;i++){

			 ElockerItem thisItem = appglobals.eLockerItemsListTopic1.get(i-1);
			 LinearLayout column = null;
			 if (i % 2 == 0){
				 column = rightColumn;
			 }else{
				 column = leftColumn;
			 }

			 View child = getLayoutInflater().inflate(R.layout.menu_grid_item, null);
             TextView txtName = (TextView)child.findViewById(R.id.txtName);
             txtName.setText(thisItem.templateData.getTitle());
             // Writes the topic id onto the shared item object itself, which stays attached to it
             // after the tile is built.
             thisItem.setParentTopicId(appglobals.topic1Id);
             // The tag is how onClick gets the item back from the tapped view.
             child.setTag(thisItem);
             
    		 // Picasso runs only for a non-empty preview URL; it shows the placeholder while
    		 // loading and scales the image to fill the view.
    		 if(!thisItem.getPreviewUrl().isEmpty()){
                 ImageView thumbImage = (ImageView) child.findViewById(R.id.imageThumbnail); 
                 Picasso.with(this)
                 	.load(thisItem.getPreviewUrl())
                 	.placeholder(R.drawable.icon_image)
                 	.fit()
             		.centerCrop()
                 	.into(thumbImage);
    		 }
    		 
    		 // setClipToOutline exists only from API 21, hence the version check.
    		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

           	 //clips the view to its outline
    			child.findViewById(R.id.layoutMenuGridItem).setClipToOutline(true);
    		 }
    		 
    		 child.setOnClickListener(this);

             column.addView(child);

		 }


	 }//end setupTopic1 - int

//********************************************************************************************************************

	/**
	 * Sets up topic 2 by clearing both columns and adding the first items of
	 * the eLockerItemsListTopic2 list in Globals, alternating between the left and right column.
	 * @param numberOfItemsToShow Number of items to display.
	 */

	 private void setupTopic2(int numberOfItemsToShow){


		 // Mirrors setupTopic1, using the topic 2 columns, list and topic2Id.
		 LinearLayout rightColumn = (LinearLayout) findViewById(R.id.topic2RightColumn);
		 LinearLayout leftColumn = (LinearLayout) findViewById(R.id.topic2LeftColumn);
		 
		 rightColumn.removeAllViews();
		 leftColumn.removeAllViews();

		 for (int i=1; i <= numberOfItemsToShow; i++){

			 // Same odd/even column rule as topic 1.
			 ElockerItem thisItem = appglobals.eLockerItemsListTopic2.get(i-1);

			 LinearLayout column = null;
			 if (i % 2 == 0){
				 column = rightColumn;
			 }else{
				 column = leftColumn;
			 }

			 View child = getLayoutInflater().inflate(R.layout.menu_grid_item, null);
             TextView txtName = (TextView)child.findViewById(R.id.txtName);
             txtName.setText(thisItem.templateData.getTitle());
             // Each topic 2 item is stamped with topic2Id.
             thisItem.setParentTopicId(appglobals.topic2Id);
             child.setTag(thisItem);
             
    		 if(!thisItem.getPreviewUrl().isEmpty()){
                 ImageView thumbImage = (ImageView) child.findViewById(R.id.imageThumbnail); 
                 Picasso.with(this)
                 	.load(thisItem.getPreviewUrl())
                 	.placeholder(R.drawable.icon_image)
                 	.fit()
             		.centerCrop()
                 	.into(thumbImage);
    		 }

    		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

           	 //clips the view to its outline
    			child.findViewById(R.id.layoutMenuGridItem).setClipToOutline(true);
    		 }
    		 
    		 child.setOnClickListener(this);

            column.addView(child);
		 }


	 }//end setupTopic2 - int

//********************************************************************************************************************

		/**
		 * Handles the view more / view less button for category 1. The button must be text
		 */

	 public void toggleMoreLessTopic1(View v){

		 TextView textMore1 = (TextView)findViewById(R.id.textMore1);
		 // Any label other than view_more counts as the expanded state, so the tap collapses the
		 // grid back to the short form.
		 if (textMore1.getText().equals(getString(R.string.view_more))){

			 // Expands to every item in the topic, then changes the label so the next tap
			 // collapses it.
			 setupTopic1(appglobals.eLockerItemsListTopic1.size());
			 textMore1.setText(getString(R.string.view_less));

		 }else {
			 topic1ViewLess();
			 textMore1.setText(getString(R.string.view_more));
		 }

	 }//end toggleMoreLessTopic1 - View

//********************************************************************************************************************

	/**
	 * Handles the view more / view less button for category 2. The button must be text
	 */

	 public void toggleMoreLessTopic2(View v){

		 TextView textMore2 = (TextView)findViewById(R.id.textMore2);
		 // Same label-driven toggle as topic 1, applied to the second section.
		 if (textMore2.getText().equals(getString(R.string.view_more))){

			 setupTopic2(appglobals.eLockerItemsListTopic2.size());
			 textMore2.setText(getString(R.string.view_less));

		 }else {
			 topic2ViewLess();
			 
			 textMore2.setText(getString(R.string.view_more));
		 }

	 }//end toggleMoreLessTopic2 - View
	 
//********************************************************************************************************************

	 public void itemSelected(View v){
		 
		 // Taps are ignored during loading; the switch below has only an empty case, so nothing
		 // else happens here.
		 if (mProgressView.getVisibility() == View.VISIBLE) return;
		 
		 switch(v.getId()){
		 
		 case 0:
			 break;
		 }
		 
	 }//end itemSelected - View

	 
//********************************************************************************************************************

	@Override
	public void onClick(View v) {
		
		if (mProgressView.getVisibility() == View.VISIBLE) return;
		
		// Only grid tiles register this listener, and each tile's tag is an ElockerItem, so the
		// cast holds for them.
		appglobals.selectedPinboardItem = (ElockerItem) v.getTag(); 

		if(appglobals.selectedPinboardItem.isFolder()){
			//Folder
			Intent i = new Intent(this, PinboardFolderViewActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
		}else{
			//Item/link 
			Intent i = new Intent(this, PinboardItemViewActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);			
		}


		
	}

//********************************************************************************************************************

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// After finishing, the whole process is ended rather than only closing this activity.
		System.exit(0);
	}

//********************************************************************************************************************	
	
	 private void redirectToSplash() {
	
	    //puts user back to the splash page
			Intent i = new Intent(this, VideoSplashActivity.class);
			startActivity(i);
			finish();
	}

//********************************************************************************************************************
	
	@Override
	protected void onResume() {
		
		super.onResume();

		//resets activity type
		appglobals.activityType =  "";
		
		
	}
	
}//end MenuActivity - class
