/*
 * Shows four capture buttons (photo, video, audio and text) and starts the matching capture flow
 * for each. Photo and video first pass a camera-permission check. Each then creates a new capture
 * object, hands it to the hosting NavDrawerBaseActivity's holder field and launches the system
 * camera for a result. In onActivityResult the photo is compressed, or the returned video is
 * copied into the object's file, before the activity's editor opens; on cancel the object's files
 * are deleted instead. Audio and text create their file at once and switch straight to the
 * activity's editors. The photo and video objects are saved across fragment recreation so that the
 * camera's result can still find its file.
 */
package com.cyvotro.melbourne_aquarium;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;
import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CaptureToolFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes for requestPermissions, which onRequestPermissionsResult uses to tell which
     * capture to resume once the user answers. Video and photo both need CAMERA but use different
     * codes, so the right intent is dispatched after a grant.
     */
    private static final int PERMISSION_REQUEST_AUDIO = 3;
    private static final int PERMISSION_REQUEST_VIDEO = 2;
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these to tell a
     * returning photo from a returning video.
     */
    private static final int CURRENT_CAPTURE_PHOTO = 1111;
    private static final int CURRENT_CAPTURE_VIDEO = 2222;

    private static final int FILE_EXTRA_TYPE_PHOTO = 11;
    private static final int FILE_EXTRA_TYPE_VIDEO = 22;
    private static final int FILE_EXTRA_TYPE_AUDIO = 33;
    private static final int FILE_EXTRA_TYPE_TEXT = 44;

    ApplicationGlobals appglobals;
    protected ImageButton buttonCapturePhoto;
    protected ImageButton buttonCaptureVideo;
    protected ImageButton buttonCaptureText;
    protected ImageButton buttonCaptureAudio;

    /**
     * Set to true once the permission is known to be granted, and set back to false only when a
     * later permission result is a denial. onClick reads these flags straight after the check.
     */
    private boolean cameraAccessible = false;
    private boolean audioAccessible = false;

    /**
     * The capture in progress. The photo and video objects must outlive the trip to the camera
     * app, because onActivityResult needs them to find or delete their files.
     */
    private CapturePhotoObject capturePhotoObject = null;
    private CaptureVideoObject captureVideoObject = null;
    private CaptureTextObject captureTextObject = null;
    private CaptureAudioObject captureAudioObject = null;


    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {   // recreated while the camera app ran: its capture comes back with it
            // Both keys are written by onSaveInstanceState, and the activity's holders are set to
            // these same objects so that its editors work on the restored capture.
            capturePhotoObject = (CapturePhotoObject) savedInstanceState.getSerializable("capturePhotoObject");
            captureVideoObject = (CaptureVideoObject) savedInstanceState.getSerializable("captureVideoObject");
            ((NavDrawerBaseActivity)getActivity()).capturePhotoObjectHolder=capturePhotoObject;
            ((NavDrawerBaseActivity)getActivity()).captureVideoObjectHolder=captureVideoObject;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photo and video are saved, because those are the captures still pending while
        // another app is in front; text and audio are handed to the activity straight away.
        outState.putSerializable("capturePhotoObject", capturePhotoObject);
        outState.putSerializable("captureVideoObject", captureVideoObject);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appglobals = (ApplicationGlobals)getActivity().getApplication();
        View rootView = inflater.inflate(R.layout.capture_tool_menu_layout, container, false);


        buttonCapturePhoto = (ImageButton) rootView.findViewById(R.id.buttonCapturePhoto);
        // All four buttons report to this fragment's onClick, which switches on the view id.
        buttonCapturePhoto.setOnClickListener(this);

        buttonCaptureVideo = (ImageButton) rootView.findViewById(R.id.buttonCaptureVideo);
        buttonCaptureVideo.setOnClickListener(this);

        buttonCaptureAudio = (ImageButton) rootView.findViewById(R.id.buttonCaptureAudio);
        buttonCaptureAudio.setOnClickListener(this);

        buttonCaptureText = (ImageButton) rootView.findViewById(R.id.buttonCaptureText);
        buttonCaptureText.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {

        switch(v.getId()) {

            case R.id.buttonCapturePhoto:

                // When permission is missing, the check only shows a dialog and requests it
                // asynchronously, so cameraAccessible is still false here. The photo is then
                // dispatched later from onRequestPermissionsResult with PERMISSION_REQUEST_CAMERA.
                checkCameraPermissions(PERMISSION_REQUEST_CAMERA);

                if (cameraAccessible) {

                    dispatchTakePictureIntent();
                }
                break;

            case R.id.buttonCaptureVideo:


                // Same path as the photo, except that a grant arriving later is routed by
                // PERMISSION_REQUEST_VIDEO to dispatchTakeVideoIntent.
                checkCameraPermissions(PERMISSION_REQUEST_VIDEO);

                if (cameraAccessible) {

                    dispatchTakeVideoIntent();

                }

                break;


            case R.id.buttonCaptureAudio:

                // If RECORD_AUDIO still has to be requested, the audio screen is opened from
                // onRequestPermissionsResult instead of here.
                checkAudioPermissions();

                if(audioAccessible){

                    openAudioCaptureFragment();
                }
                break;



            case R.id.buttonCaptureText:

                ((NavDrawerBaseActivity)getActivity()).closeToolFragment();
                // Text needs no permission. The tool fragment is closed, a new file is created
                // and, only if that succeeds, the object goes to the activity's text editor. On an
                // IOException a toast is shown and nothing opens.
                captureTextObject= new CaptureTextObject();

                File textFile=null;
                try {
                    textFile=captureTextObject.createTextFile(getActivity());
                } catch (IOException ex) {
                    Toast.makeText(getActivity(),"Failed to create text file",Toast.LENGTH_SHORT).show();

                }
                if (textFile != null) {
                    ((NavDrawerBaseActivity)getActivity()).captureTextObjectHolder=captureTextObject;
                    ((NavDrawerBaseActivity)getActivity()).editTextItem();
                }


                break;



        }


    }

    private void dispatchTakePictureIntent() {
        // If no installed app can handle image capture, resolveActivity returns null and the
        // method does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

// Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

// Create the File where the photo should go

            capturePhotoObject = new CapturePhotoObject();
            File photoFile = null;
            try {

                // The file is created before the camera starts because its path is passed as
                // EXTRA_OUTPUT, so the camera app writes the image straight into it.
                photoFile = capturePhotoObject.createImageFile(getActivity());

            } catch (IOException ex) {

                Toast.makeText(getActivity(),"Failed to create file for photo",Toast.LENGTH_SHORT).show();

            }

// Continue only if the File was successfully created

            if (photoFile != null) {
                ((NavDrawerBaseActivity)getActivity()).capturePhotoObjectHolder=capturePhotoObject;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photoFile));
            // The object sits in both this field and the activity holder before launch, so the
            // result with CURRENT_CAPTURE_PHOTO can find the file either way.
            startActivityForResult(takePictureIntent, CURRENT_CAPTURE_PHOTO);
            }
        }
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);


// Ensure that there's a camera activity to handle the intent

        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {

// Create the File where the video should go

            captureVideoObject= new CaptureVideoObject();
            File videoFile = null;
            try {
                // No output location is passed to this intent. The file created here is where
                // onActivityResult copies the video that the camera returns.
                videoFile = captureVideoObject.createVideoFile(getActivity());
            } catch (IOException ex) {
                Toast.makeText(getActivity(),"Failed to create file for video",Toast.LENGTH_SHORT).show();
            }
// Continue only if the File was successfully created
            if (videoFile != null) {
                ((NavDrawerBaseActivity)getActivity()).captureVideoObjectHolder=captureVideoObject;
                // The result comes back to onActivityResult with CURRENT_CAPTURE_VIDEO.
                startActivityForResult(takeVideoIntent, CURRENT_CAPTURE_VIDEO);
            }
        }
    }

    /**
     * Closes the tool fragment, then creates the audio file. The object reaches the activity's
     * audio editor only if file creation succeeded; otherwise a toast is the only effect.
     */
    private void openAudioCaptureFragment(){

        ((NavDrawerBaseActivity)getActivity()).closeToolFragment();
        captureAudioObject= new CaptureAudioObject();

        File audioFile=null;
        try {
            audioFile=captureAudioObject.createAudioFile(getActivity());
        } catch (IOException ex) {
            Toast.makeText(getActivity(),"Failed to create audio file",Toast.LENGTH_SHORT).show();
        }
        if (audioFile != null) {

            ((NavDrawerBaseActivity)getActivity()).captureAudioObjectHolder=captureAudioObject;
            ((NavDrawerBaseActivity)getActivity()).editAudioItem();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On success the image already written to the object's file is compressed before the photo
        // editor opens.
        if (requestCode == CURRENT_CAPTURE_PHOTO && resultCode == getActivity().RESULT_OK) {

            capturePhotoObject.compressCapturedImage(getActivity());

            ((NavDrawerBaseActivity)getActivity()).editCapturedPhoto();
        }else{

            // Any other result for a photo request, such as a cancel, deletes the files made for
            // it and clears the field.
            if (requestCode == CURRENT_CAPTURE_PHOTO) {
                capturePhotoObject.deleteFiles(getActivity());
                capturePhotoObject=null;
            }
        }

        if (requestCode == CURRENT_CAPTURE_VIDEO && resultCode == getActivity().RESULT_OK) {
            // Without a result Intent there is no returned URI to copy from, so the editor opens
            // on the object as it stands.
            if (data==null)
            {
                ((NavDrawerBaseActivity)getActivity()).editCapturedVideo();
            }
            else {


                String returnedDataFilePath;
                if (!data.getData().toString().contains("file:/")) {
                    returnedDataFilePath = getFilePathFromContentUri(Uri.parse(data.getData().toString()), getActivity().getContentResolver());
                } else {
                    returnedDataFilePath = data.getData().getPath();
                }

                FileChannel outputChannel = null;
                FileChannel inputChannel = null;

                try {
                    // Copies the whole returned file, from offset 0 for inputChannel.size() bytes,
                    // into the capture object's own video path, so the editor works on the app's
                    // copy.
                    outputChannel = new FileOutputStream(captureVideoObject.getVideoPath()).getChannel();
                    inputChannel = new FileInputStream(returnedDataFilePath).getChannel();
                    inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                    inputChannel.close();
                    ((NavDrawerBaseActivity) getActivity()).editCapturedVideo();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Failed to save video",Toast.LENGTH_SHORT).show();
                    // When the copy fails, the object's files are removed and the field is
                    // cleared, and the editor is not opened.
                    captureVideoObject.deleteFiles(getActivity());
                    captureVideoObject=null;
                } finally {

                    // Runs on both paths; closing the input channel a second time after the
                    // success path has no effect.
                    try {
                        if (inputChannel != null) {
                            inputChannel.close();
                        }
                        if (outputChannel != null) {
                            outputChannel.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }else{

            // A cancelled or failed video capture deletes the file created in
            // dispatchTakeVideoIntent and clears the field.
            if (requestCode == CURRENT_CAPTURE_VIDEO) {
                captureVideoObject.deleteFiles(getActivity());
                captureVideoObject=null;
            }
        }
    }

    /**
     * Queries the single DATA column for the URI and reads it from the first row. The cursor is
     * closed even if the lookup throws.
     */
    private String getFilePathFromContentUri(Uri selectedVideoUri,
                                             ContentResolver contentResolver) {
        String filePath=null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(selectedVideoUri, filePathColumn,
                    null, null, null);
             int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * On API 23 and later, when CAMERA is not granted, an explanatory dialog is shown.
     * requestPermissions is called with the given code only when that dialog is dismissed. Below
     * API 23 permissions are granted at install, so the flag is simply set.
     */
    private void checkCameraPermissions(final int requestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {



            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.camera_access_title));
                builder.setMessage(getString(R.string.camera_access_body));
                builder.setPositiveButton(android.R.string.ok, null);

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // Marks the call as API 23 only; it can run only inside the SDK check above.
                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(
                                new String[]{Manifest.permission.CAMERA},
                                requestCode);
                    }
                });

                builder.show();

            } else {
                cameraAccessible = true;
            }

        } else {
            cameraAccessible = true;
        }

    }

    /**
     * Same flow as checkCameraPermissions for RECORD_AUDIO, always using PERMISSION_REQUEST_AUDIO.
     */
    private void checkAudioPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {



            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.audio_access_title));
                builder.setMessage(getString(R.string.audio_access_body));
                builder.setPositiveButton(android.R.string.ok, null);

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                PERMISSION_REQUEST_AUDIO);
                    }
                });

                builder.show();

            } else {
                audioAccessible = true;
            }

        } else {
            audioAccessible = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults array counts as a denial.
        switch (requestCode) {
            case PERMISSION_REQUEST_VIDEO:
            // Video and photo share this branch because both need CAMERA; the request code decides
            // which intent to dispatch after a grant.
            case PERMISSION_REQUEST_CAMERA: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraAccessible = true;
                    if (requestCode == PERMISSION_REQUEST_VIDEO) {
                        dispatchTakeVideoIntent();
                    } else {
                        dispatchTakePictureIntent();
                    }
                } else {
                    // On denial the flag is reset and a notice is shown; dismissing the notice
                    // does nothing more.
                    cameraAccessible = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.camera_access_denied_title));
                    builder.setMessage(getString(R.string.camera_access_denied_body));
                    builder.setPositiveButton(android.R.string.ok, null);

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                    builder.show();
                }

                return;
            }

            case PERMISSION_REQUEST_AUDIO:   {

                // A grant opens the audio screen directly, the same step onClick would have taken.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioAccessible = true;
                    openAudioCaptureFragment();
                } else {
                    audioAccessible = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.audio_access_denied_title));
                    builder.setMessage(getString(R.string.audio_access_denied_body));
                    builder.setPositiveButton(android.R.string.ok, null);

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                    builder.show();
                }

                return;
            }

        }

    }

    @Override
    public void onResume(){
        super.onResume();

    }




}
