/*
 * Models a captured video as an .mp4 file plus a companion extra-data file that holds a title, a
 * description and a human-readable timestamp joined by OBSCURE_DELIMITER. createVideoFile names
 * and creates both files empty and records the video path. saveExtraFields writes the three fields
 * into the companion file, and readFileExtras, which the file constructor runs, parses them back.
 * Both of those methods find the companion file from videoName alone, so videoName must be set
 * before either runs.
 */
package com.cyvotro.melbourne_aquarium.item_models;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureVideoObject extends CaptureObject implements Serializable
{
    private String videoPath;
    private String videoName;
    private String timestamp;
    private String title;
    private String description;

    public CaptureVideoObject()
    {
    }

    /**
     * Rebuilds an object for a video already on disk; if its companion file is missing, empty or
     * lacks the delimiter, title, description and timestamp stay null.
     */
    public CaptureVideoObject(Context context, File _file)
    {
        videoName = _file.getName();
        videoPath = _file.getAbsolutePath();
        readFileExtras(context);
    }

    public File createVideoFile(Context context) throws IOException
    {
        // Create a video file name
        Date currentTimestamp = new Date();
        // Both formats read the same Date, so the stored timestamp and the file name describe the
        // same instant.
        this.timestamp = new SimpleDateFormat(HUMAN_READABLE_TIMESTAMP).format(currentTimestamp); // human readable
        String filenameTimestamp = new SimpleDateFormat(SHARE_INTENT_TIMESTAMP).format(currentTimestamp);

        videoName = "Video_" + filenameTimestamp + ".mp4";
        File storageDir = getPublicDataFolder(context, VIDEO_DIRECTORY);
        File storageDirExtraData = getPublicDataFolder(context, VIDEO_DIRECTORY + EXTRA_DATA_DIRECTORY);
        File video = new File(storageDir, videoName);
        // createNewFile returns false rather than failing when the file already exists, so an
        // existing file is reused as it is.
        video.createNewFile();
        File data = new File(storageDirExtraData, videoName + EXTRA_DATA_EXTENSION);
        data.createNewFile();
        videoPath = video.getAbsolutePath();
        return video;
    }

    public void saveExtraFields(Context context) throws IOException
    {
        File storageDirExtraData = getPublicDataFolder(context, VIDEO_DIRECTORY + EXTRA_DATA_DIRECTORY);
        File data = new File(storageDirExtraData, videoName + EXTRA_DATA_EXTENSION);
        // The order title, description, timestamp must match the indices 0, 1 and 2 read back in
        // readFileExtras; a null field is written as the text "null".
        String dataToSave = title + OBSCURE_DELIMITER + description + OBSCURE_DELIMITER + timestamp;

        try (FileOutputStream stream = new FileOutputStream(data))
        {
            stream.write(dataToSave.getBytes());
        }
    }

    public void readFileExtras(Context context)
    {
        File storageDirExtraData = getPublicDataFolder(context, VIDEO_DIRECTORY + EXTRA_DATA_DIRECTORY);
        File data = new File(storageDirExtraData, videoName + EXTRA_DATA_EXTENSION);
        // File.length gives 0 for a missing file, so the buffer is empty, the
        // FileNotFoundException from the stream is caught and printed, and the contents become an
        // empty string.
        int length = (int) data.length();
        byte[] bytes = new byte[length];


        try (FileInputStream in = new FileInputStream(data))
        {
            in.read(bytes);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String dataContents = new String(bytes);

        // Without the delimiter the fields keep whatever values they already had.
        if (dataContents.contains(OBSCURE_DELIMITER))
        {
            String[] splitData = dataContents.split(OBSCURE_DELIMITER);
            title = splitData[0];
            description = splitData[1];
            timestamp = splitData[2];
        }
    }

    /*Deletes the video and its data file using videoName*/
    public void deleteFiles(Context context)
    {
        deleteFilesFunction(context, videoPath, videoName);
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
    }

    public String getVideoName()
    {
        return videoName;
    }

    public void setVideoName(String videoName)
    {
        this.videoName = videoName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public Date getDate()
    {
        // Parsed by the inherited helper from the human-readable timestamp, which is null until it
        // is created, read or set.
        return getDateFromTimestampString(timestamp);
    }
}
