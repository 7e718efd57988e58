/*
 * Stores a text capture as a single .txt file whose whole content is the title, description and
 * timestamp joined by OBSCURE_DELIMITER, where the audio and photo captures keep those fields in a
 * separate data file. createTextFile names and creates the empty file and records the timestamp.
 * The caller then sets the title and description and calls saveTextFields. The file-based
 * constructor rebuilds an object by reading those three fields back, and getDate lets the base
 * class sort text captures by timestamp.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureTextObject extends CaptureObject {

	private String timestamp;
	private String textfilePath;
	private String textfileName;
	private String title;
	private String description;

	public CaptureTextObject() {
		
	}

	/**
	 * Rebuilds a capture from an existing file. The fields stay null if the file holds no
	 * delimiter, as with a newly created empty file.
	 */
	public CaptureTextObject(Context context, File file) {
		super();
		
		this.textfileName = file.getName();
		this.textfilePath = file.getAbsolutePath();
		
		readTextFile(context);
	}
	
	/*
	 * This create function creates the file, initially, that will be needed for the text to be saved;
	 * the field data is stored in that same file.
	 */
	@SuppressLint("SimpleDateFormat")
	public File createTextFile(Context context) throws IOException {
		// Create a text file name
	    Date timeStamp = new Date();
	    // The stored timestamp and the file name both come from the same Date, so they match to
	    // the second.
	    SimpleDateFormat formatTimestamp = new SimpleDateFormat(CaptureObject.HUMAN_READABLE_TIMESTAMP);
	    timestamp = formatTimestamp.format(timeStamp);
	    SimpleDateFormat formatTimestampFileName = new SimpleDateFormat(CaptureObject.SHARE_INTENT_TIMESTAMP);
	    String timeStampFileName = formatTimestampFileName.format(timeStamp);
	    String textFile = "Text_" + timeStampFileName;
	    String textfileExtension = ".txt";
	    // Two files created within the same second get the same name, and createNewFile then keeps
	    // the existing file.
	    this.textfileName = textFile + textfileExtension;

	    File storageDir = this.getPublicDataFolder(context, TEXT_DIRECTORY);

	    File actualText = new File(storageDir, textfileName);
	    actualText.createNewFile();
	    textfilePath = actualText.getAbsolutePath();
		    
	    return actualText;
	}
	
	/*
	 * This function saves each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void saveTextFields(Context context) throws IOException{
		File storageDir = this.getPublicDataFolder(context, TEXT_DIRECTORY);

		File saveTextFile = new File(storageDir, textfileName);
		
		// A null field is written as the text null. Example: title A, description B and timestamp
		// T give A-=!MA!=-B-=!MA!=-T, which replaces the whole file.
		String dataToSave = title + OBSCURE_DELIMITER + description + OBSCURE_DELIMITER + timestamp;
	    
	    try (FileOutputStream fos = new FileOutputStream(saveTextFile)) {
			fos.write(dataToSave.getBytes());
		}
	}
	
	/*
	 * This function loads each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void readTextFile(Context context){
		File storageDir = this.getPublicDataFolder(context, TEXT_DIRECTORY);

	    File saveTextFile = new File(storageDir, textfileName);
	    // The whole file is read into one buffer sized from its length. An empty or missing file
	    // gives an empty string, and the fields stay unchanged.
	    int size = (int)saveTextFile.length();
	    byte[] contentInBytes = new byte[size];
	    try (FileInputStream fis = new FileInputStream(saveTextFile)) {
			fis.read(contentInBytes);
		} catch (IOException e) {e.printStackTrace();}
	    
		String textFileContents = new String(contentInBytes);
		
		if(textFileContents.contains(OBSCURE_DELIMITER)){
			// split treats the delimiter as a regular expression, which here matches it literally
			// because it holds no special characters. Parts 0, 1 and 2 are the title, description
			// and timestamp, in the order saveTextFields writes them.
			String[] dataParts = textFileContents.split(OBSCURE_DELIMITER);
			title = dataParts[0];
			description = dataParts[1];
			timestamp = dataParts[2];
		}
	}
	
	/*
	 * This function deletes the text file.
	 */
	public void deleteTextFile(Context context){
		// Deleting this one file removes the fields as well, since they are stored in it.
		File fileToDelete = new File(textfilePath);
		fileToDelete.delete();
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTextfilePath() {
		return textfilePath;
	}

	public void setTextfilePath(String textfilePath) {
		this.textfilePath = textfilePath;
	}

	public String getTextfileName() {
		return textfileName;
	}

	public void setTextfileName(String textfileName) {
		this.textfileName = textfileName;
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
	
	/**
	 * Parses the stored timestamp with the human-readable pattern and gives null when it is
	 * missing or does not match.
	 */
	public Date getDate(){
		return this.getDateFromTimestampString(this.timestamp);
	}
}
