/*
 * Saves a pinboard item as a favourite by serializing the whole object to a file under the
 * favourites folder, with an optional JPEG thumbnail beside it, and reads it back. createArtefact
 * must run first: it fixes the timestamp, the file name shared by the main and thumbnail files,
 * and the main file's path. saveArtefactFields then copies the selected item's fields, draws the
 * thumbnail and writes the object. restoreFavouriteObject returns a deserialized instance instead
 * of filling in the receiver, and getDate lets the base class order favourites by timestamp.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serializable so that saveArtefactFields can write the whole instance with ObjectOutputStream;
 * each non-transient field declared here ends up in the saved file.
 */
public class CaptureFavouriteObject extends CaptureObject implements Serializable {

	/**
	 * Holds the creation time in the HUMAN_READABLE_TIMESTAMP pattern, which getDate parses back,
	 * so any value set here must keep that pattern.
	 */
	private String timestamp;
	private String favouritePath;
	private String favouriteName;
	private String title;
	
	private int parentTopicId;
	private int parentLocationId;
	private int objectReferenceId;
	private boolean isLocationId = false;
	
	private SiteBeacon myBeacon;
	
	/**
	 * Set only when saveArtefactFields writes a thumbnail, and null otherwise, which makes
	 * getThumbPath return null.
	 */
	private String thumbPath;
	
	public CaptureFavouriteObject() {		
	}

	/*
	 * These create functions create all of the files, initially, that will be needed for the favourite to be saved,
	 * including the main file, and the thumbnail file.
	 */
	@SuppressLint("SimpleDateFormat")
	public File createArtefact(Context context) throws IOException {
	    Date timeStamp = new Date();
	    SimpleDateFormat formatTimestamp = new SimpleDateFormat(CaptureObject.HUMAN_READABLE_TIMESTAMP);
	    // The displayed timestamp and the file name are both formatted from this one Date, so they
	    // name the same second.
	    timestamp = formatTimestamp.format(timeStamp);
	    SimpleDateFormat formatTimestampFileName = new SimpleDateFormat(CaptureObject.SHARE_INTENT_TIMESTAMP);
	    String timeStampFileName = formatTimestampFileName.format(timeStamp);
	    String favouritesFile = "Favourite_" + timeStampFileName;
	    String favouritesFileExtension = ".fav";
	    // The name is Favourite_ plus the file-name timestamp plus .fav. Two calls within the same
	    // second give the same name, and createNewFile then leaves the existing file as it is.
	    favouriteName = favouritesFile + favouritesFileExtension;

	    File storageDir = getPublicDataFolder(context, FAVOURITES_DIRECTORY);
	    
	    File favFile = new File(storageDir, favouriteName);
	    favFile.createNewFile();
	    // The thumbnail takes the same name as the main file, inside the Thumb subfolder, so the
	    // two are matched by name.
	    File thumbFile = new File(getPublicDataFolder(context, FAVOURITES_DIRECTORY + EXTRA_THUMB_DIRECTORY), favouriteName);
	    thumbFile.createNewFile();
	    
	    favouritePath = favFile.getAbsolutePath();
	    
	    return favFile;
	}
	
	/*
	 * This function saves all of the fields of the selected item, a thumbnail image, and then the serialised object.
	 */
	public void saveArtefactFields(Context context, ApplicationGlobals appglobals, ImageView imageView) throws IOException{
		
		// Requires createArtefact to have run, because favouriteName names both files written
		// below, and requires appglobals.selectedPinboardItem to be set.
		this.title = appglobals.selectedPinboardItem.getName();
		this.objectReferenceId = appglobals.selectedPinboardItem.getObjectReferenceId();
		this.parentTopicId = appglobals.selectedPinboardItem.getParentTopicId();
		this.isLocationId = appglobals.selectedPinboardItem.isLocationId();
		// a map location's items carry the location's id as their parent topic
		this.parentLocationId = this.isLocationId ? this.parentTopicId : 0;
		this.myBeacon = appglobals.selectedPinboardItem.myBeacon;
		
		/*
		 * Save a thumbnail image for the list
		 */
		if(imageView != null
				&& imageView.getDrawable() != null){
			File thumbnailFile = new File(getPublicDataFolder(context, FAVOURITES_DIRECTORY + EXTRA_THUMB_DIRECTORY), favouriteName);
		    thumbnailFile.createNewFile();
		    File thumb2SaveFile = new File(getPublicDataFolder(context, FAVOURITES_DIRECTORY + EXTRA_THUMB_DIRECTORY), favouriteName);
		    thumbPath = thumb2SaveFile.toString();
		    
		    Drawable drawable = imageView.getDrawable();
		    Rect bounds = drawable.getBounds();		    
		    // The bitmap is sized from the drawable's bounds, not from the view, and the drawable
		    // is painted onto it within those bounds.
		    Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    drawable.draw(canvas);
		    
		    OutputStream fOut = null;
			try {
				fOut = new FileOutputStream(thumb2SaveFile);
				// JPEG quality 50 keeps list thumbnails small. If the file cannot be opened, the
				// error is only printed and the object is still saved below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			finally{
				try {
					if(fOut != null){fOut.close();}
				} catch (IOException e) {/* ignore */}
			}
		}
		
		File storageDir = getPublicDataFolder(context, FAVOURITES_DIRECTORY);
		
	    File saveFile = new File(storageDir, favouriteName);

		try (FileOutputStream fos = new FileOutputStream(saveFile);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			// The object is written last, so the serialized copy already holds thumbPath and the
			// fields copied above.
			out.writeObject(this);
		}
	}
	
	/*
	 * This function restores the object to a state where it's details can be displayed to the user.
	 */
	public CaptureFavouriteObject restoreFavouriteObject(Context context, File savedFile){
		// These two assignments change only the receiver. The caller gets the separately
		// deserialized instance, whose name and path are whatever was saved with it.
		this.favouriteName = savedFile.getName();
		this.favouritePath = savedFile.getAbsolutePath();
		
		try (FileInputStream fis = new FileInputStream(savedFile);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			Object savedObject = ois.readObject();
			if(savedObject != null 
					&& savedObject instanceof CaptureFavouriteObject){
				return (CaptureFavouriteObject) savedObject;
			}
		} catch (IOException e) {e.printStackTrace();} 
		catch (ClassNotFoundException e) {e.printStackTrace();}
		// Returns null on read or class errors, or when the file holds some other type, so callers
		// must check the result before using it.
		return null;
	}
	
	/*
	 * This function deletes a saved favourites object
	 */
	public void deleteFavouriteFile(Context context){
		// Removes only the serialized file; the thumbnail in the Thumb folder stays. favouritePath
		// must already be set, either by createArtefact or by deserialization.
		File fileToDelete = new File(favouritePath);
		fileToDelete.delete();
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getFavouritePath() {
		return favouritePath;
	}

	public void setFavouritePath(String favouritePath) {
		this.favouritePath = favouritePath;
	}

	public String getFavouriteName() {
		return favouriteName;
	}

	public void setFavouriteName(String favouriteName) {
		this.favouriteName = favouriteName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Overrides the base getDate so that compareTo in CaptureObject orders favourites by
	 * timestamp. It gives null when the timestamp is missing or cannot be parsed.
	 */
	public Date getDate(){
		return this.getDateFromTimestampString(this.timestamp);
	}
	
	public int getParentTopicId(){
		return this.parentTopicId;
	}
	
	public int getParentLocationId(){
		return this.parentLocationId;
	}
	
	public int getObjectReferenceId(){
		return this.objectReferenceId;
	}
	
	public File getThumbPath(){
		File returnFIle = null;
		if(this.thumbPath != null){
			returnFIle = new File(this.thumbPath);
		}
		return returnFIle;
	}
	
	public boolean isLocationId() {
		return isLocationId;
	}
	
	public SiteBeacon getMyBeacon(){
		return this.myBeacon;
	}
}
