package com.cyvotro.melbourne_aquarium.item_models;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A recorded audio clip. Its title, description and timestamp live in a side file in the audio
 * data folder, named after the clip plus EXTRA_DATA_EXTENSION.
 */
public class CaptureAudioObject extends CaptureObject {

	private String timestamp;
	private String audioPath;
	private String audioName;
	private String title;
	private String description;

	public CaptureAudioObject() {	
	}
	
	/**
	 * Rebuilds a clip from an existing audio file. Its fields come from the side file of the same
	 * name, and stay null if that file is missing or holds no delimiter.
	 */
	public CaptureAudioObject(Context context, File file) {
		super();
		
		this.audioName = file.getName();
		this.audioPath = file.getAbsolutePath();
		
		readFileExtras(context);
	}
	
	/*
	 * These create functions create all of the files, initially, that will be needed for the audio to be saved,
	 * including the main file, and the data file that hold the field data.
	 */
	@SuppressLint("SimpleDateFormat")
	public File createAudioFile(Context context) throws IOException{
		// Create an audio file name
	    Date timeStamp = new Date();
	    SimpleDateFormat formatTimestamp = new SimpleDateFormat(CaptureObject.HUMAN_READABLE_TIMESTAMP);
	    timestamp = formatTimestamp.format(timeStamp);
	    SimpleDateFormat formatTimestampFileName = new SimpleDateFormat(CaptureObject.SHARE_INTENT_TIMESTAMP);
	    String timeStampFileName = formatTimestampFileName.format(timeStamp);
	    // The name is "Audio_" plus a stamp to the second plus ".mpeg4". Two clips begun in the
	    // same second share one name, and createNewFile leaves the existing files as they are.
	    String audioFileName = "Audio_" + timeStampFileName;
	    String audioFileExtension = ".mpeg4";
	    this.audioName = audioFileName + audioFileExtension;
	    
	    File storageDir = this.getPublicDataFolder(context, AUDIO_DIRECTORY);
	    File storageDirExtraData = this.getPublicDataFolder(context, AUDIO_DIRECTORY + EXTRA_DATA_DIRECTORY);
	    
	    File audio = new File(storageDir, audioName);
	    audio.createNewFile();
	    // The side file keeps the audio extension, so "X.mpeg4" pairs with "X.mpeg4.fav".
	    File data = new File(storageDirExtraData, audioName + EXTRA_DATA_EXTENSION);
	    data.createNewFile();
	    
	    audioPath = audio.getAbsolutePath();
	    
	    return audio;
	}
	
	/*
	 * This function saves each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void saveExtraFields(Context context) throws IOException{
		File storageDir = this.getPublicDataFolder(context, AUDIO_DIRECTORY + EXTRA_DATA_DIRECTORY);
		File saveFile = new File(storageDir, audioName + EXTRA_DATA_EXTENSION);
		
		// The fields are joined in the fixed order that readFileExtras splits back. A null field
		// is written as the text "null". The bytes use the platform charset, as does the read.
		String dataToSave = title + OBSCURE_DELIMITER + description + OBSCURE_DELIMITER + timestamp;
		
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			fos.write(dataToSave.getBytes());
		}
	}
	
	/*
	 * This function loads each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void readFileExtras(Context context){
		File storageDir = this.getPublicDataFolder(context, AUDIO_DIRECTORY + EXTRA_DATA_DIRECTORY);
		File readFile = new File(storageDir, audioName + EXTRA_DATA_EXTENSION);
		
		int size = (int)readFile.length();
		byte[] contentInBytes = new byte[size];
		try (FileInputStream fis = new FileInputStream(readFile)) {
			fis.read(contentInBytes);
		} catch (IOException e) {e.printStackTrace();}
		
		String fileData = new String(contentInBytes);
		
		if(fileData.contains(OBSCURE_DELIMITER)){
			// split reads the delimiter as a regular expression, and its characters have no
			// special meaning there. Title and description must not contain the delimiter, or the
			// parts shift.
			String[] dataParts = fileData.split(OBSCURE_DELIMITER);
			title = dataParts[0];
			description = dataParts[1];
			timestamp = dataParts[2];
		}
	}
	
	/*
	 * This function deletes the audio file, and any extra files associated with it.
	 */
	public void deleteFiles(Context context){
		this.deleteFilesFunction(context, audioPath, audioName);
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Date getDate(){
		return this.getDateFromTimestampString(this.timestamp);
	}
}
