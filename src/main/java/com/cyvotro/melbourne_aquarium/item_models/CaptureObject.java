package com.cyvotro.melbourne_aquarium.item_models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of every capture kind: the shared folder names, file deletion, timestamp parsing and
 * ordering by date.
 */
public class CaptureObject implements Comparable<CaptureObject> {
	
	// The name of the project, to create the directories under
	public static final String DIRECTORY = "SeaLifeMelb";
	
	// This string governs the files that can be shared
	public static final String EXTRA_SHARE_DIRECTORY = "/Share/";
	
	// This is the extension of the data files saved along side each object (contains their information)
	public static final String EXTRA_DATA_EXTENSION = ".fav";
	public static final String EXTRA_THUMB_DIRECTORY = "/Thumb/";
	public static final String EXTRA_DATA_DIRECTORY = "/Data/";
	
	// Delimiter for user saved information
	public static final String OBSCURE_DELIMITER = "-=!MA!=-";
	
	// These are two timestamps used when saving the files, + all of the different folders that are saved to.
	public static final String FAVOURITES_DIRECTORY = "/Capture/Favourites/";
	public static final String PHOTO_DIRECTORY = "/Capture/Photo/";
	public static final String TEXT_DIRECTORY = "/Capture/Text/";
	public static final String AUDIO_DIRECTORY = "/Capture/Audio/";
	public static final String VIDEO_DIRECTORY = "/Capture/Video/";
	/**
	 * Both patterns use a 12-hour clock with an AM/PM marker. The file-name pattern puts
	 * underscores and hyphens where the readable one has spaces and colons.
	 */
	public static final String HUMAN_READABLE_TIMESTAMP = "MMM dd yyyy - hh:mm:ss aa";
	public static final String SHARE_INTENT_TIMESTAMP = "MMM_dd_yyyy_hh-mm-ss-aa";
	
	/**
	 * The capture kind is not known here. So the side file of that name is removed from the photo,
	 * video and audio data folders alike, along with the photo share copy. delete just returns
	 * false where no file exists.
	 */
	public void deleteFilesFunction(Context context, String filePath, String fileName){
		File fileToDelete = new File(filePath);
		fileToDelete.delete();
		
		File extraDataFileToDelete = new File(this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_DATA_DIRECTORY), fileName + EXTRA_DATA_EXTENSION);
		extraDataFileToDelete.delete();
		
		File videoFileToDelete = new File(this.getPublicDataFolder(context, VIDEO_DIRECTORY + EXTRA_DATA_DIRECTORY), fileName + EXTRA_DATA_EXTENSION);
		videoFileToDelete.delete();

		File audioFileToDelete = new File(this.getPublicDataFolder(context, AUDIO_DIRECTORY + EXTRA_DATA_DIRECTORY), fileName + EXTRA_DATA_EXTENSION);
		audioFileToDelete.delete();
		
		File shareFile = new File(this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_SHARE_DIRECTORY), fileName);
		shareFile.delete();
	}
	
	/**
	 * Returns null, after a toast, when external storage is not mounted. Otherwise it returns the
	 * folder under the storage root, created if missing.
	 */
	public File getPublicDataFolder(Context context, String extraFolders) {
		File publicDirectory = null;
		
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	publicDirectory = new File(Environment.getExternalStorageDirectory(), DIRECTORY + extraFolders);
	        if(!publicDirectory.isDirectory()){
	        	publicDirectory.mkdirs();
	        }
	    } 
	    else{ Toast.makeText(context, R.string.no_external_storage, Toast.LENGTH_LONG).show(); }
	    
	    return publicDirectory;
	}
	
	@SuppressLint("SimpleDateFormat")
	public Date getDateFromTimestampString(String date){
		Date dateObject = null;
		
		if(date != null){
			// Parsing uses the default locale, so a timestamp written with another locale's month
			// names fails and yields null.
			SimpleDateFormat formatTimestamp = new SimpleDateFormat(CaptureObject.HUMAN_READABLE_TIMESTAMP);
			try {
				String timestampString = date;
				dateObject = formatTimestamp.parse(timestampString);
				System.out.println(dateObject);
			} catch (ParseException e) {e.printStackTrace();}
		}
		
		return dateObject;
	}
	
	// each kind of capture gives the date of its own timestamp
	public Date getDate(){
		return null;
	}
	
	@Override
	public int compareTo(CaptureObject otherObject) {
		Date o1date = this.getDate();
		Date o2date = otherObject.getDate();
		
		if(o1date != null
				&& o2date != null){
			return o1date.compareTo(o2date);
		}
		else{ //a capture without a date goes after those with one
			return (o1date == null ? 1 : 0) - (o2date == null ? 1 : 0);
		}
	}
}
