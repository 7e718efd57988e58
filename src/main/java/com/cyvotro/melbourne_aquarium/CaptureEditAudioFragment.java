/*
 * Lets the user record a voice note into the capture's audio path and play it back on the shared
 * edit screen. A non-null recorder means a recording is running, so the record button toggles on
 * that field. Every other button first stops any recording, so the file is finished before it is
 * played, saved or deleted. The player is replaced on each play, and both media objects are
 * released when the fragment is destroyed.
 */
package com.cyvotro.melbourne_aquarium;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;

import java.io.IOException;

/**
 * Records into the audio capture's file with MediaRecorder and plays it back with MediaPlayer
 */
public class CaptureEditAudioFragment extends CaptureEditFragment {
    private static final String TAG = "CaptureEditAudioFrag";

    /**
     * Taken from the activity in showCapture; save and delete work on this same object.
     */
    private CaptureAudioObject audio;
    /**
     * Null whenever no recording is running; startRecording sets it, and stopRecording or a failed
     * prepare clears it.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;
    private Button buttonRecord;

    @Override
    protected String[] showCapture(View rootView) {
        audio = activity.captureAudioObjectHolder;
        rootView.findViewById(R.id.layoutEditAudio).setVisibility(View.VISIBLE);
        buttonRecord = (Button) rootView.findViewById(R.id.buttonRecordAudio);
        buttonRecord.setOnClickListener(this);
        rootView.findViewById(R.id.buttonPlayAudio).setOnClickListener(this);
        return new String[]{audio.getTitle(), audio.getDescription()};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRecordAudio:
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.buttonPlayAudio:
                stopRecording();
                play();
                break;
            default:
                // Save and Delete land here; stopping first closes the audio file before the base
                // class saves or deletes and closes the tool.
                stopRecording();
                super.onClick(v);
        }
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then encoder, then output
        // file, all before prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(audio.getAudioPath());
        try {
            recorder.prepare();
            recorder.start();
            buttonRecord.setText(R.string.stop);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            // Releasing and clearing on failure means the next tap on Record starts afresh instead
            // of trying to stop a recorder that never started.
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was captured
                Log.d(TAG, e.toString());
            }
            recorder.release();
            recorder = null;
            buttonRecord.setText(R.string.record);
        }
    }

    private void play() {
        // Only one player exists at a time; a player left unprepared by an earlier failed play is
        // released here too.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(audio.getAudioPath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    protected void save(String title, String description) throws IOException {
        audio.setTitle(title);
        audio.setDescription(description);
        audio.saveExtraFields(activity);
    }

    @Override
    protected void delete() {
        audio.deleteFiles(activity);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
