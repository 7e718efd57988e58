/*
 * Shows the video capture in a VideoView with playback controls and saves or deletes it through
 * the video object, like the other capture editors.
 */
package com.cyvotro.melbourne_aquarium;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;

import java.io.IOException;

public class CaptureEditVideoFragment extends CaptureEditFragment {

    private CaptureVideoObject video;

    @Override
    protected String[] showCapture(View rootView) {
        video = activity.captureVideoObjectHolder;
        VideoView videoView = (VideoView) rootView.findViewById(R.id.videoEditVideo);
        videoView.setVisibility(View.VISIBLE);
        // Nothing here calls start, so playback begins only from the attached controller; the
        // controller is set before the path is given.
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoPath(video.getVideoPath());
        return new String[]{video.getTitle(), video.getDescription()};
    }

    @Override
    protected void save(String title, String description) throws IOException {
        video.setTitle(title);
        video.setDescription(description);
        video.saveExtraFields(activity);
    }

    @Override
    protected void delete() {
        video.deleteFiles(activity);
    }
}
