package com.cyvotro.melbourne_aquarium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.helpers.PinboardListAdapter;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;

import java.util.ArrayList;

/**
 * This activity displays a pinboard of media items for a topic
 */
public class PinboardActivity extends NavDrawerBaseActivity implements LoadPinboardTask.LoadPinboardInterface, LoadPinboardTask.LoadPinboardListener {
    protected ApplicationGlobals appglobals;
    private static final String TAG = "PinboardViewPagerAdapt";
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the application class is ApplicationGlobals.
        this.appglobals = (ApplicationGlobals) getApplicationContext();
        setContentView(R.layout.activity_pinboard);
        super.onCreateDrawer();
        context = this;

        // If the globals have been lost, restart the app from the splash screen
        // and then finish this activity
        if (appglobals.siteBeaconList == null) {
            Intent i = new Intent(this, VideoSplashActivity.class);
            startActivity(i);
            // finish() does not end onCreate, so the lines below still run.
            finish();
        }

        TextView txtBannerHeading = (TextView) findViewById(R.id.textBannerHeading);
        // selectedTopicName must be set before launch; a null name throws at equals below.
        txtBannerHeading.setText(appglobals.selectedTopicName);

        ImageView imageHeader = (ImageView) findViewById(R.id.imageHeader);

        // Only these five topics get a header image. Any other topic keeps the layout default.
        if (appglobals.selectedTopicName.equals(getString(R.string.topic_1))) {
            imageHeader.setImageResource(R.drawable.ma_header_main_about);
        } else if (appglobals.selectedTopicName.equals(getString(R.string.topic_2))) {
            imageHeader.setImageResource(R.drawable.ma_header_main_how_trail_works);
        } else if (appglobals.selectedTopicName.equals(getString(R.string.topic_3))) {
            imageHeader.setImageResource(R.drawable.ma_header_main_plan);
        } else if (appglobals.selectedTopicName.equals(getString(R.string.topic_4))) {
            imageHeader.setImageResource(R.drawable.ma_header_main_parenting);
        } else if (appglobals.selectedTopicName.equals(getString(R.string.topic_7))) {
            imageHeader.setImageResource(R.drawable.ma_header_main_talks);
        }

        ListView listView = (ListView) findViewById(R.id.listPinboard);

        PinboardListAdapter adapter = new PinboardListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                ArrayList<ElockerItem> itemsListToUse;

                // position indexes whichever list is chosen here: topicItemsList when the flag is
                // false, eLockerItemsList when it is true.
                if (!appglobals.pinboardBeaconOrCode) {
                    itemsListToUse = appglobals.topicItemsList;
                } else {
                    itemsListToUse = appglobals.eLockerItemsList;
                }

                appglobals.selectedPinboardItem = itemsListToUse.get(position);

                // Both target activities read selectedPinboardItem, which is set just above.
                if (appglobals.selectedPinboardItem.isFolder()) {

                    Intent i = new Intent(context, PinboardFolderViewActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
                } else {
                    // open the item viewer
                    Intent i = new Intent(context, PinboardItemViewActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
                }

            }
        });

    }


    //method called when a link on the screen is clicked upon
    public void itemSelected(View v) {
        switch (v.getId()) {
            case R.id.includeBack:
                onBackPressed();
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // Resetting the flag makes the next pinboard default to the topic list.
        appglobals.pinboardBeaconOrCode = false;
        finish();
        // add slide out animation
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
        // finish() already ran, so the transition above applies to this exit.
        super.onBackPressed();
    }
}
