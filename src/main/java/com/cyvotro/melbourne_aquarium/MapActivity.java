/*
 * Shows an interactive map, held in a bundled HTML page inside a WebView, and links it with Java
 * in both directions. onCreate loads the page, and the first finished load runs initMap. initMap
 * runs the page's init script, then one createMarker call per location of every shared item whose
 * map id matches appglobals.mapId, then createMarkerFinished. Clicks on the page come back through
 * JavaScriptInterface. It updates the shared application globals and then either reuses a cached
 * list for that map or starts a LoadPinboardTask. loadPinboardTaskComplete then switches the
 * layer, shows an error, returns to the splash screen, or opens the next screen.
 */
package com.cyvotro.melbourne_aquarium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.LocationData;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;

//********************************************************************************************************************

public class MapActivity extends NavDrawerBaseActivity implements
		LoadPinboardTask.LoadPinboardInterface, LoadPinboardTask.LoadPinboardListener{

    private static final String TAG = "MapActivity";

    ApplicationGlobals appglobals;
    
    public View mapProgressSpinner;

	/**
	 * Bound to the thread that builds the activity, so posted runnables change views there;
	 * JavaScript bridge calls arrive on a background thread and use this to toggle the spinner.
	 */
	final Handler myHandler = new Handler(); 

	//web view for the map
	public WebView webViewMap = null;  
	
	/**
	 * Non-null while a load is running; cleared in loadPinboardTaskComplete, which is what allows
	 * the next loadPinboard call to start a task.
	 */
	private LoadPinboardTask mPinboardTask = null;

 //********************************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		super.onCreateDrawer();
		
		appglobals = (ApplicationGlobals) getApplication();

		mapProgressSpinner = findViewById(R.id.pinboard_progress);
		
		// Set banner text
		TextView bannerText = (TextView) findViewById(R.id.textMapBanner);
		bannerText.setText(appglobals.selectedTopicName);

		webViewMap = (WebView) findViewById(R.id.webViewMap);
		webViewMap.setVisibility(View.VISIBLE);
		webViewMap.getSettings().setJavaScriptEnabled(true);
		// The page reaches the @JavascriptInterface methods of this object under the name
		// "JSInterface", so the name must match the script in map.html.
		JSInterface = new JavaScriptInterface(this);
		webViewMap.addJavascriptInterface(JSInterface, "JSInterface");
		
		WebViewClient client = new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	
				// Only the page load that starts while the state is JAVASCRIPT_MAP_LOADING
				// initializes the map; initMap sets the state to -1, so later finished loads fall
				// through and do nothing.
				switch (currentJavascriptRequest) {

				case JAVASCRIPT_MAP_LOADING:
						// appglobals.mapId is appended as the last init argument, so the page
						// opens on the layer already selected in the globals.
						initMap("javascript:init(-3,0,300,200,3000,3000," + appglobals.mapId + ")");
					
					break;

				}	
		    	
		    }
		};
		webViewMap.setWebViewClient(client);
		
		// Set before loadUrl so the first onPageFinished callback already sees the loading state.
		currentJavascriptRequest = JAVASCRIPT_MAP_LOADING;

		webViewMap.loadUrl("file:///android_asset/interactive_map/map.html");
		
	}

//********************************************************************************************************************

	public void itemSelected(View v){
		
		switch(v.getId()){
		
		case R.id.includeBack:
			finish();
			overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
			break;
			
		}
		
	}//end itemSelected - View

//********************************************************************************************************************

	@Override
	public void loadPinboard(String requestType, SiteBeacon beacon) {
		// A request made while a task is running is dropped, not queued.
		if (mPinboardTask == null) {

			mPinboardTask = new LoadPinboardTask(requestType, beacon, this, appglobals);
			mPinboardTask.execute();
			
		}
		
	}//end loadPinboard - String, SiteBeacon
	
//********************************************************************************************************************

	@Override
	public void loadPinboardTaskComplete(String response, String type) {
		
		// Cleared first, so a new load can start even when a later branch finishes this activity.
		mPinboardTask = null;

		// Posted so the spinner is hidden on the activity's thread, whatever thread delivers this
		// callback.
		myHandler.post(new Runnable() { 
			@Override
			public void run() { 
	            
				mapProgressSpinner.setVisibility(View.GONE);
				
			} 
		}); 

		// Layer loads skip the error checks below: any "map" response switches the page layer and
		// redraws markers from appglobals.eLockerItemsList for the current mapId.
		if(type.contentEquals("map")){
			initMap("javascript:switchLayer(" + appglobals.mapId + ")");
		}else if(response.contentEquals(getString(R.string.login_unknownhost))||
				response.contentEquals(getString(R.string.no_network))){
			
			Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();
			
		}else if(response.contentEquals(getString(R.string.login_authfailed))){
			
			// Failed authentication is reported with the session-expired text rather than the raw
			// response, and the app then returns to the splash screen.
			Toast.makeText(getBaseContext(), getString(R.string.session_expired_redirect), Toast.LENGTH_LONG).show();
			
			redirectToSplash();
			
		}else{
		
			// Any response that matches none of the error strings counts as success.
			openNextActivity(type);
		}

		
	}//end loadPinboardTaskComplete - String, String

//********************************************************************************************************************

	@Override
	public void openNextActivity(String type) {
		
		
		//check if the eLocker items list contains one item: in which case we can
		//open it directly, instead of showing the pinboard list
		if (appglobals.eLockerItemsList != null){
			
			// A null or empty list does nothing. Exactly one item opens that item directly, and
			// two or more open the full PinboardActivity list.
			if (appglobals.eLockerItemsList.size() >= 1){
								
				if(appglobals.eLockerItemsList.size() == 1){

					//we have only 1 item - we can load the item in the pinboard item view
					appglobals.selectedPinboardItem = appglobals.eLockerItemsList.get(0);
					
					// Both paths depend on appglobals.selectedPinboardItem, set just above:
					// folders open the folder view and anything else opens the item view.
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
				}else{
					Intent i = new Intent(this, PinboardActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);

				}
				// For any type other than "map" this activity is finished, so Back from the opened
				// screen skips the map; "map_topic" requests therefore close it too.
				if(!type.contentEquals("map")){ //stay open when the request came from the map
					finish();
				}
			}
			
		}
		
		
	}//end openNextActivity
		

//********************************************************************************************************************

    /**
	 * Opens the splash activity and closes this one
	 */

	 private void redirectToSplash(){
		 
		 Intent i = new Intent(this, VideoSplashActivity.class);
		 startActivity(i);
		 finish();
	 
	 }//end redirectToSplash

	 
	 
	 
//********************************************************************************************************************

private static final int JAVASCRIPT_MAP_LOADING = 111;
/**
 * Static, so the state is shared by every MapActivity instance: 0 at start, JAVASCRIPT_MAP_LOADING
 * while the page loads, -1 once initMap has run.
 */
private static int currentJavascriptRequest = 0;

JavaScriptInterface JSInterface;

 
/**
 * Every script is queued with webViewMap.post and runs in queue order on the UI thread: first the
 * given script, then each marker, then createMarkerFinished. With a null item list, only the first
 * and last of these run. For example, with mapId 2 an item that has locations on maps 1 and 2 gets
 * one marker.
 */
private void initMap(final String javascript) {

	webViewMap.post(new Runnable() { 
		@Override
		public void run() { 

			webViewMap.loadUrl(javascript);
			
		} 
	}); 



	    
	if (appglobals.eLockerItemsList != null) {
		for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
			for (LocationData thisLocationData: thisElockerItem.mapPositionDataList){
				
				if (thisLocationData.getMapId() == appglobals.mapId) { 
	    				
					// Arguments are x, y, quoted title, location id and quoted popup HTML. The
					// title argument is only JS-escaped, while text placed inside the popup markup
					// is HTML-encoded first. The popup link calls the page's AndroidCallback with
					// the numeric location id, which is inserted unquoted.
					final String js = "javascript:createMarker([" +
							                 thisLocationData.getCoordX() + "," +
							                 thisLocationData.getCoordY() + "]," +
							                 "" + "\"" + escapeJsString(thisElockerItem.templateData.getTitle()) + "\"," +
							                 "" + "" + thisLocationData.getLocationId() + "," +
							                 "" + "\""+"<a href='#' onclick='AndroidCallback("+ thisLocationData.getLocationId() +");return false;' class='map-popup-link'>" +
							                 "" + " <span class='map-popup-image'><img src='"+ escapeHtmlInJsString(thisElockerItem.getThumbnailUrl()) +"'/> </span>"+
							                 "" + "<span class='map-popup-text'><B>"+  escapeHtmlInJsString(thisElockerItem.templateData.getTitle()) +"</B><br>"+ escapeHtmlInJsString(thisElockerItem.templateData.getSummary()) +"</span></a>\")";
							                 
					createMarker(js);
				
				}
			}
		}

	}
	createMarkerFinished("javascript:createMarkerFinished()");
	// Set after all scripts are queued, so any later onPageFinished does not run init again.
	currentJavascriptRequest = -1;


	
}

//********************************************************************************************************************
//escapes text placed inside a double-quoted javascript string literal
private static String escapeJsString(String value) {
	// A null value comes back as null, which string concatenation turns into the text "null".
	if (value == null) return null;
	// Backslashes are doubled first, so the backslashes added by the later replacements are not
	// doubled again; for example, a"b becomes a\"b.
	return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
}

//encodes text as html content, then for a double-quoted javascript string literal
private static String escapeHtmlInJsString(String value) {
	if (value == null) return null;
	// HTML-encodes first, turning characters such as &, <, > and " into entities (Tom & "Jo"
	// becomes Tom &amp; &quot;Jo&quot;). The JS escaping then mainly handles backslashes and line
	// breaks.
	return escapeJsString(TextUtils.htmlEncode(value));
}
	
//********************************************************************************************************************
private void createMarker(final String javascript) {
		
		webViewMap.post(new Runnable() { 
			@Override
			public void run() { 
				
				webViewMap.loadUrl(javascript);
				
			} 
		}); 
 
}
	
//********************************************************************************************************************
private void createMarkerFinished(final String javascript) {
		
		webViewMap.post(new Runnable() { 
			@Override
			public void run() { 
				
				webViewMap.loadUrl(javascript);
				
			} 
		}); 
 
}
	
//********************************************************************************************************************
    
    private void openPopupOnMap(final String javascript) {
		
// Calls loadUrl directly without posting, so it must be called on the WebView's thread.
webViewMap.loadUrl(javascript);
   	
    }

    //********************************************************************************************************************
    private void animateLocationsByIds(final String javascript) {

// Like openPopupOnMap, this is not posted, so the caller must already be on the WebView's thread.
webViewMap.loadUrl(javascript);
   	
    }
    
    //********************************************************************************************************************
	public void bounceMarker(final String locationId) { 

		webViewMap.post(new Runnable() { 
			@Override
			public void run() { 
				
				stopBouncing();
				
				// locationId goes unquoted into an array literal; for example, "7" gives
				// animateLocationsByIds([7]);.
				final String javascript = "javascript:animateLocationsByIds([" + locationId + "]);";
				webViewMap.loadUrl(javascript);
				
			} 
		}); 
			
	}//end bounceMarker - String

	//********************************************************************************************************************
	public void stopBouncing() { 

		// Posted, so it may be called from any thread.
		webViewMap.post(new Runnable() { 
			@Override
			public void run() { 
				
				final String javascript = "javascript:stopBouncing();";
				webViewMap.loadUrl(javascript);
				
			} 
		}); 

			
	}//end stopBouncing


	
	
	
	
//********************************************************************************************************************
public class JavaScriptInterface 
{
    Context mContext;

            /** Instantiate the interface and set the context */
            JavaScriptInterface(Context c) {
                                mContext = c;
            }

/************************************************
	JAVA SCRIPT SUPPORT FUNCTIONS
	
 ************************************************/
	
            @JavascriptInterface
            public void mapLocationClicked(int iLocationId) {

            	// A visible spinner means a load is in progress, and clicks are ignored until it
            	// is hidden again.
            	if (mapProgressSpinner.getVisibility() != View.VISIBLE) {
 
            		// The break leaves only the inner loop, so if several items share the location
            		// id, the last one wins; with no match the name stays empty.
            		String name = "";
            		for (ElockerItem thisElockerItem : appglobals.eLockerItemsList) {
            			for (LocationData thisLocationData : thisElockerItem.mapPositionDataList) {
            				if (thisLocationData.getLocationId() == iLocationId) {
            					name = thisElockerItem.getName();
            					break;
            				}
            			}
            		}
            	
            		// Set the globals
            	appglobals.selectedTopicID = iLocationId;
            	// The selected id and name are stored in the globals before the load starts.
            	appglobals.selectedTopicName = name;
            	
            
                	myHandler.post(new Runnable() { 
            				@Override
            				public void run() { 
            		            
            					//displays a progress indicator
                            	mapProgressSpinner.setVisibility(View.VISIBLE);

            				} 
            			}); 
                    	
            	// The "map_topic" type is not "map", so a successful load ends in
            	// openNextActivity, which then finishes this activity.
            	loadPinboard("map_topic", null);
            	
            	}  	
            }

            @JavascriptInterface
            public void l1Clicked() {
            	// Called while mapId still names the layer being left, so it must run before the
            	// assignment below.
            	appglobals.saveCurrentMapResponse();
            	appglobals.mapId = 4;
            	// An empty cache for this layer starts a "map" load, whose completion switches the
            	// layer; otherwise the cached list becomes the active list and the markers are
            	// redrawn at once.
            	if(appglobals.map4ItemsList.isEmpty()){
                	myHandler.post(new Runnable() { 
            			@Override
            			public void run() { 
            	            
            				//displays a progress indicator
                        	mapProgressSpinner.setVisibility(View.VISIBLE);

            			} 
            		}); 
            		loadPinboard("map", null);
            	}else{
            		appglobals.eLockerItemsList = appglobals.map4ItemsList;
            		initMap("javascript:switchLayer(" + appglobals.mapId + ")");
            	}
            }
            
            /**
             * Same flow as l1Clicked, using mapId 3 and map3ItemsList.
             */
            @JavascriptInterface
            public void gClicked() {
            	appglobals.saveCurrentMapResponse();
            	appglobals.mapId = 3;
            	if(appglobals.map3ItemsList.isEmpty()){
                	myHandler.post(new Runnable() { 
            			@Override
            			public void run() { 
            	            
            				//displays a progress indicator
                        	mapProgressSpinner.setVisibility(View.VISIBLE);

            			} 
            		}); 
            		loadPinboard("map", null);
            	}else{
            		appglobals.eLockerItemsList = appglobals.map3ItemsList;
            		initMap("javascript:switchLayer(" + appglobals.mapId + ")");
            	}
            }
            
            /**
             * Same flow as l1Clicked, using mapId 1 and map1ItemsList.
             */
            @JavascriptInterface
            public void b1Clicked() {
            	appglobals.saveCurrentMapResponse();
            	appglobals.mapId = 1;
            	if(appglobals.map1ItemsList.isEmpty()){
                	myHandler.post(new Runnable() { 
            			@Override
            			public void run() { 
            	            
            				//displays a progress indicator
                        	mapProgressSpinner.setVisibility(View.VISIBLE);

            			} 
            		}); 
            		loadPinboard("map", null);
            	}else{
            		appglobals.eLockerItemsList = appglobals.map1ItemsList;
            		initMap("javascript:switchLayer(" + appglobals.mapId + ")");
            	}
            	
            }
            
            /**
             * Same flow as l1Clicked, using mapId 2 and map2ItemsList.
             */
            @JavascriptInterface
            public void b2Clicked() {
            	appglobals.saveCurrentMapResponse();
            	appglobals.mapId = 2;
            	if(appglobals.map2ItemsList.isEmpty()){
                	myHandler.post(new Runnable() { 
            			@Override
            			public void run() { 
            	            
            				//displays a progress indicator
                        	mapProgressSpinner.setVisibility(View.VISIBLE);

            			} 
            		}); 
            		loadPinboard("map", null);
            	}else{
            		appglobals.eLockerItemsList = appglobals.map2ItemsList;
            		initMap("javascript:switchLayer(" + appglobals.mapId + ")");
            	}
            	
            }

            
}

 //********************************************************************************************************************

}//end MapActivity - class
