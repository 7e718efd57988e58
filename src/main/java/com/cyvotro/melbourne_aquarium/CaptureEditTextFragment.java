/*
 * Edits a text capture, which has no media to show: showCapture only reads its stored title and
 * description, and save and delete go through the text object's own file methods.
 */
package com.cyvotro.melbourne_aquarium;

import android.view.View;

import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;

import java.io.IOException;

public class CaptureEditTextFragment extends CaptureEditFragment {

    private CaptureTextObject text;

    @Override
    protected String[] showCapture(View rootView) {
        text = activity.captureTextObjectHolder;
        return new String[]{text.getTitle(), text.getDescription()};
    }

    @Override
    protected void save(String title, String description) throws IOException {
        text.setTitle(title);
        text.setDescription(description);
        text.saveTextFields(activity);
    }

    @Override
    protected void delete() {
        text.deleteTextFile(activity);
    }
}
