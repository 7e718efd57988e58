package com.cyvotro.melbourne_aquarium.item_models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A photo whose fields are kept in a side file in the photo data folder, named photoName plus
 * EXTRA_DATA_EXTENSION.
 */
public class CapturePhotoObject extends CaptureObject implements Serializable {

	private String timestamp;
	private String photoPath;
	private String photoName;
	private String title;
	private String description;

	public CapturePhotoObject() {		
	}
	
	/**
	 * The fields come from the side file named after the given file. They stay null if it is
	 * missing or holds no delimiter.
	 */
	public CapturePhotoObject(Context context, File file) {
		super();
		
		this.photoName = file.getName();
		this.photoPath = file.getAbsolutePath();
		
		readFileExtras(context);
	}
	
	/*
	 * These create functions create all of the files, initially, that will be needed for the photo to be saved,
	 * including the main file, and the data file that hold the field data.
	 */
	@SuppressLint("SimpleDateFormat")
	public File createImageFile(Context context) throws IOException{
		// Create an image file name
	    Date timeStamp = new Date();
	    SimpleDateFormat formatTimestamp = new SimpleDateFormat(CaptureObject.HUMAN_READABLE_TIMESTAMP);
	    timestamp = formatTimestamp.format(timeStamp);
	    SimpleDateFormat formatTimestampFileName = new SimpleDateFormat(CaptureObject.SHARE_INTENT_TIMESTAMP);
	    String timeStampFileName = formatTimestampFileName.format(timeStamp);
	    // The name is "Photo_" plus a stamp to the second plus ".jpg". Two photos in the same
	    // second get the same name, and createNewFile keeps the existing files.
	    String imageFileName = "Photo_" + timeStampFileName;
	    String imageFileExtension = ".jpg";
	    this.photoName = imageFileName + imageFileExtension;
	    
	    File storageDir = this.getPublicDataFolder(context, PHOTO_DIRECTORY);
	    File storageDirExtraData = this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_DATA_DIRECTORY);
	    
	    File image = new File(storageDir, photoName);
	    image.createNewFile();
	    File data = new File(storageDirExtraData, photoName + EXTRA_DATA_EXTENSION);
	    data.createNewFile();
	    
	    photoPath = image.getAbsolutePath();
	    
	    return image;
	}
	
	/*
	 * This function saves each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void saveExtraFields(Context context) throws IOException{
		File storageDir = this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_DATA_DIRECTORY);
		File saveFile = new File(storageDir, photoName + EXTRA_DATA_EXTENSION);
		
		// The fields are joined in the order readFileExtras splits back; a null field is written
		// as "null".
		String dataToSave = title + OBSCURE_DELIMITER + description + OBSCURE_DELIMITER + timestamp;
		
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			fos.write(dataToSave.getBytes());
		}
	}
	
	/*
	 * This function loads each of the following field - Title, Description and Timestamp - used throughout the app.
	 */
	public void readFileExtras(Context context){
		File storageDir = this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_DATA_DIRECTORY);
		File readFile = new File(storageDir, photoName + EXTRA_DATA_EXTENSION);
		
		int size = (int)readFile.length();
		byte[] contentInBytes = new byte[size];
		try (FileInputStream fis = new FileInputStream(readFile)) {
			fis.read(contentInBytes);
		} catch (IOException e) {e.printStackTrace();}
		
		String fileData = new String(contentInBytes);
		
		if(fileData.contains(OBSCURE_DELIMITER)){
			// The delimiter is read as a regular expression with no special characters. Title and
			// description must not contain it, or the parts shift.
			String[] dataParts = fileData.split(OBSCURE_DELIMITER);
			title = dataParts[0];
			description = dataParts[1];
			timestamp = dataParts[2];
		}
	}
	
	/*
	 * This function downsamples the captured image, rotates it upright from its EXIF orientation,
	 * and writes it back over the original file, which stays as it was if that write fails.
	 */
	public void compressCapturedImage(Context context){
		File storageDir = this.getPublicDataFolder(context, PHOTO_DIRECTORY);
		File photoFile = new File(storageDir, photoName);
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The decoder rounds a sample size down to a power of two, so 6 acts as 4: a 4000x3000
		// photo decodes at 1000x750.
		bmOptions.inSampleSize = 6;
		bmOptions.inScaled = true;
		bmOptions.inJustDecodeBounds = true;
		
		// This pass only fills outWidth and outHeight in bmOptions; no pixels are decoded.
		BitmapFactory.decodeFile(photoPath, bmOptions);
		
		ExifInterface exif = null;
		int orientation = 0;
		try {
			exif = new ExifInterface(photoPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			// Any other orientation, flips included, leaves the identity matrix, so the pixels
			// keep their stored layout.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.setRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.setRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.setRotate(270);
			}

			// Decode the image file into a Bitmap
			bmOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
			// A file that will not decode gives a null bitmap. The exception that follows is
			// caught below, leaving the photo unchanged.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			// written in the data folder first, out of the collection's list, so that a failed write leaves the original whole
			File compressedFile = new File(this.getPublicDataFolder(context, PHOTO_DIRECTORY + EXTRA_DATA_DIRECTORY), photoName);
			try {
				// The temporary file lacks the side-file extension, so it cannot overwrite this
				// photo's side file in the same folder.
				try (FileOutputStream out2 = new FileOutputStream(compressedFile)) {
					// The re-encoded JPEG carries no EXIF orientation, so the rotation applied
					// here is not applied a second time on display.
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out2)) throw new IOException("photo not compressed");
				}
				// If the move fails, the catch deletes the temporary file and the original stays
				// as it was.
				if (!compressedFile.renameTo(photoFile)) throw new IOException("compressed photo not moved");
				bitmap.recycle();
			} 
			catch (IOException e) {e.printStackTrace(); compressedFile.delete();}
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	
	/*
	 * This function deletes the photo file, and any extra files associated with it.
	 */
	public void deleteFiles(Context context){
		this.deleteFilesFunction(context, photoPath, photoName);
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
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
