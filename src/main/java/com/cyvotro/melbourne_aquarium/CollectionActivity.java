/*
 * Lists the user's saved captures or favourites read from storage folders, and opens the matching
 * editor or pinboard when an item is tapped. Two filters share filesList: the media filter gathers
 * photo, video, text and audio files, and the favourites filter gathers restored favourite
 * records. updateFileList rebuilds the list, sorts it and attaches a new adapter and click
 * listener. A tap reads the item's object from its share image's tag, stores it in the matching
 * holder inherited from NavDrawerBaseActivity and calls that class's editor. For a favourite, the
 * tap sets the globals and loads a pinboard. Without a loaded beacon list, the activity sends the
 * user to the splash screen.
 */
package com.cyvotro.melbourne_aquarium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.helpers.MyCollectionListAdapter;
import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;
import com.cyvotro.melbourne_aquarium.offline_helpers.OfflineHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CollectionActivity extends NavDrawerBaseActivity implements LoadPinboardTask.LoadPinboardInterface{

    private static final String TAG ="CollectionActivity";
    /**
     * Values for selectedFilter, which updateFileList switches on.
     */
    private static final int FILTER_FAVOURITES = 1;
    private static final int FILTER_MEDIA = 2;
    ApplicationGlobals appglobals;

    ListView listCollection;
    RelativeLayout layoutFilterFavourite;
    RelativeLayout layoutFilterMedia;
    private int selectedFilter;

    /**
     * getFilesList appends to this list instead of replacing it, so updateFileList resets it to a
     * new list before each gather.
     */
    ArrayList<CaptureObject> filesList;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_collection);
        super.onCreateDrawer();

        appglobals=(ApplicationGlobals) getApplication();

        // redirectToSplash finishes this activity, but onCreate still runs on to the end.
        if (appglobals.siteBeaconList==null){

            // No beacon list loaded, so redirect to splash screen

            redirectToSplash();
        }

        listCollection= (ListView)findViewById(R.id.listCollection);
        layoutFilterFavourite=(RelativeLayout)findViewById(R.id.layoutFilterFavourite);
        layoutFilterMedia=(RelativeLayout)findViewById(R.id.layoutFilterMedia);


        // Opens on the media filter; filterMedia does not use the view it is passed.
        filterMedia(layoutFilterFavourite);
    }

    /**
     * item Selected
     */
    public void itemSelected(View v){

        switch (v.getId()){

            case R.id.includeBack:
                onBackPressed();
                break;



        }
    }

    /**
     * Filter the Media
     * @param v
     */
    public void filterMedia(View v){

        // The selected tab gets the darker background and the other tab the filter background
        // colour; filterFavourites mirrors this.
        layoutFilterFavourite.setBackgroundResource(R.color.collection_filter_background);
        layoutFilterMedia.setBackgroundResource(R.color.black_333333);

        selectedFilter=FILTER_MEDIA;

        updateFileList();



    }


    /**
     * Filter the Favourites
     * @param v
     */
    public void filterFavourites(View v){

        layoutFilterMedia.setBackgroundResource(R.color.collection_filter_background);
        layoutFilterFavourite.setBackgroundResource(R.color.black_333333);

        selectedFilter=FILTER_FAVOURITES;

        updateFileList();

    }

    /**
     * Lists one capture type's folder and appends one object per regular file. The class is chosen
     * by matching captureType against the CaptureObject directory constants. Subfolders are
     * skipped, a null listing adds nothing, and a favourite whose restore returns null is left
     * out.
     */
    private  ArrayList<CaptureObject> getFilesList(String captureType){

        OfflineHelpers offlineHelpers = new OfflineHelpers(this);
        File storageDir = offlineHelpers.getPublicDataFolder(this,captureType);

        File[] files=storageDir.listFiles();
        if (files!=null) {
            if (files.length > 0) {
                for (File f : files) {
                    if (!f.isDirectory()) {

                        if (captureType.contentEquals(CaptureObject.PHOTO_DIRECTORY)) {

                            filesList.add(new CapturePhotoObject(this, f));

                        } else {
                            if (captureType.contentEquals(CaptureObject.VIDEO_DIRECTORY)) {

                                filesList.add(new CaptureVideoObject(this, f));
                            } else {

                                if (captureType.contentEquals(CaptureObject.TEXT_DIRECTORY)) {

                                    filesList.add(new CaptureTextObject(this, f));
                                }else

                                {
                                    if (captureType.contentEquals(CaptureObject.AUDIO_DIRECTORY)) {

                                        filesList.add(new CaptureAudioObject(this, f));
                                    }
                                else

                                {
                                    if (captureType.contentEquals(CaptureObject.FAVOURITES_DIRECTORY)) {

                                        CaptureFavouriteObject restoredObject= new CaptureFavouriteObject();

                                        // The restored object replaces the empty one made above,
                                        // and is added only when it is not null.
                                        restoredObject=restoredObject.restoreFavouriteObject(this, f);

                                        if (restoredObject != null) {
                                            filesList.add(restoredObject);
                                        }
                                    } }}
                            }
                        }
                    }
                }
            }
            }
        return filesList;
    }


    public void updateFileList() {

        switch (selectedFilter) {

            case FILTER_FAVOURITES:

                // A new list is needed here because getFilesList only appends.
                filesList = new ArrayList<CaptureObject>();
                getFilesList(CaptureObject.FAVOURITES_DIRECTORY);
                break;


            case FILTER_MEDIA:

                filesList = new ArrayList<CaptureObject>();
                // The four media folders are appended in turn and then sorted together, so items
                // of every type are interleaved in CaptureObject's order.
                getFilesList(CaptureObject.PHOTO_DIRECTORY);
                getFilesList(CaptureObject.VIDEO_DIRECTORY);
                getFilesList(CaptureObject.TEXT_DIRECTORY);
                getFilesList(CaptureObject.AUDIO_DIRECTORY);
                break;
        }


        // With no items the list view is hidden.
        if (filesList.isEmpty()) {

            listCollection.setVisibility(View.GONE);

        } else {

            listCollection.setVisibility(View.VISIBLE);

            // Uses CaptureObject's natural ordering, so the adapter shows items in sorted order.
            Collections.sort(filesList);

            MyCollectionListAdapter adapter;
            adapter = new MyCollectionListAdapter(this, filesList);
            listCollection.setAdapter(adapter);


                // Set again on each refresh, replacing the previous listener.
                listCollection.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {

                        // Clearing every holder first means the editor that opens sees only the
                        // tapped item.
                        capturePhotoObjectHolder = null;
                        captureVideoObjectHolder = null;
                        captureTextObjectHolder = null;
                        captureAudioObjectHolder= null;
                        captureFavouriteObject= null;

                        // Each row's object is stored as the tag of its share image, so the tag's
                        // runtime class picks the action.
                        if (itemView.findViewById(R.id.imageShare).getTag() instanceof CapturePhotoObject) {

                            capturePhotoObjectHolder = (CapturePhotoObject) itemView.findViewById(R.id.imageShare).getTag();
                            editCapturedPhoto();
                        } else {
                            if (itemView.findViewById(R.id.imageShare).getTag() instanceof CaptureVideoObject) {


                                captureVideoObjectHolder = (CaptureVideoObject) itemView.findViewById(R.id.imageShare).getTag();
                                editCapturedVideo();
                            } else {
                                if (itemView.findViewById(R.id.imageShare).getTag() instanceof CaptureTextObject) {


                                    captureTextObjectHolder = (CaptureTextObject) itemView.findViewById(R.id.imageShare).getTag();
                                    editTextItem();
                                }else{

                                    if (itemView.findViewById(R.id.imageShare).getTag() instanceof CaptureAudioObject) {

                                        captureAudioObjectHolder= (CaptureAudioObject) itemView.findViewById(R.id.imageShare).getTag();
                                        editAudioItem();

                                    }
                                        else {

                                        if (itemView.findViewById(R.id.imageShare).getTag() instanceof CaptureFavouriteObject) {

                                            captureFavouriteObject= (CaptureFavouriteObject) itemView.findViewById(R.id.imageShare).getTag();

                                            // A favourite holding a location id loads the
                                            // "map_topic" pinboard for its parent location. One
                                            // with a beacon loads "collection_beacon" for that
                                            // beacon. Any other favourite loads "collection_topic"
                                            // for its parent topic. pinboardBeaconOrCode records
                                            // whether a beacon was used.
                                            if (captureFavouriteObject.isLocationId()){
                                                appglobals.selectedTopicID=captureFavouriteObject.getParentLocationId();
                                                loadPinboard("map_topic",null);


                                            }else{
                                                if (captureFavouriteObject.getMyBeacon()!=null){
                                                    appglobals.pinboardBeaconOrCode=true;
                                                    loadPinboard("collection_beacon",captureFavouriteObject.getMyBeacon());

                                                }else{
                                                    appglobals.pinboardBeaconOrCode=false;
                                                    appglobals.selectedTopicID=captureFavouriteObject.getParentTopicId();
                                                    loadPinboard("collection_topic",null);

                                                }

                                            }


                                        }
                                    }
                                }
                            }
                        }
                        }

                });



        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a slide-down exit animation before the default back handling runs.
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.push_down_out);
        super.onBackPressed();
    }



    private void redirectToSplash(){

        // Starts the splash activity and finishes this one, so back does not return to this
        // screen.
        Intent i = new Intent(this, VideoSplashActivity.class);
        startActivity(i);
        finish();
    }

}
