/*
 * Shows the photo capture's image file with Picasso and writes the edited title and description
 * back through the photo object, or deletes its files.
 */
package com.cyvotro.melbourne_aquarium;

import android.view.View;
import android.widget.ImageView;

import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class CaptureEditPhotoFragment extends CaptureEditFragment {

    private CapturePhotoObject photo;

    @Override
    protected String[] showCapture(View rootView) {
        photo = activity.capturePhotoObjectHolder;
        ImageView imagePhoto = (ImageView) rootView.findViewById(R.id.imageEditPhoto);
        imagePhoto.setVisibility(View.VISIBLE);
        // The placeholder icon shows until Picasso has decoded the file at the photo path.
        Picasso.with(activity).load(new File(photo.getPhotoPath())).placeholder(R.drawable.icon_image).into(imagePhoto);
        return new String[]{photo.getTitle(), photo.getDescription()};
    }

    @Override
    protected void save(String title, String description) throws IOException {
        photo.setTitle(title);
        photo.setDescription(description);
        // saveExtraFields may throw IOException, which the base class turns into a toast.
        photo.saveExtraFields(activity);
    }

    @Override
    protected void delete() {
        photo.deleteFiles(activity);
    }
}
