/*
 * Builds the rows of the saved-collection list, one per capture object in the supplied list, with
 * the thumbnail alternating sides from row to row. getView picks a layout by position parity. It
 * then branches on the capture's runtime type (photo, video, text, audio or favourite) to fill the
 * title, timestamp, type icon and preview, loading previews with Picasso or Glide. Each shareable
 * row tags its share button with its capture, and the button's click listener reads that tag to
 * build an ACTION_SEND intent. getCount reports the size of the held list, which decides how many
 * rows the list requests.
 */
package com.cyvotro.melbourne_aquarium.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotro.melbourne_aquarium.R;
import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.CaptureAudioObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureObject;
import com.cyvotro.melbourne_aquarium.item_models.CapturePhotoObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureTextObject;
import com.cyvotro.melbourne_aquarium.item_models.CaptureVideoObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCollectionListAdapter extends ArrayAdapter {
  Context context;
  /**
   * Held by reference and read by position, so its order is the row order.
   */
  ArrayList<CaptureObject> files;
  private ApplicationGlobals appglobals;
  /**
   * Both are overwritten on every getView call, so they refer only to the most recently built row;
   * the click handlers therefore read the capture from the view's tag rather than from these
   * fields.
   */
  ImageView imageShare;
  ImageView imageCaptureTypeIcon;

  // whitelist for facebook, gmail, instagram, twitter and email
  List<String> whitelist = new ArrayList<String>(Arrays.asList(new String[]{
		  "com.facebook.katana",
		  "com.google.android.gm",
		  "com.instagram.android",
		  "com.twitter.android",
		  "com.android.email"}));
  List<String> videoBlacklist = new ArrayList<String>(Arrays.asList(new String[]{
		  "com.google.android.youtube"}));
  /**
   * Package names handed to CustomChooserIntent when a text capture is shared.
   */
  List<String> textBlacklist = new ArrayList<String>(Arrays.asList(new String[]{
		  "com.facebook.katana"}));

  /**
   * The ArrayAdapter constructor is called without a list, so the superclass holds no items; the
   * row count comes from getCount over _files instead.
   */
  public MyCollectionListAdapter(Context context, ArrayList<CaptureObject> _files) {
    super(context, R.layout.collection_list_item_left_thumb);
    this.context = context;
    // This cast throws ClassCastException unless the application object is ApplicationGlobals;
    // appglobals supplies the placeholder icons looked up by file name or path.
    this.appglobals = (ApplicationGlobals) context.getApplicationContext();
    this.files = _files;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView;

    // Even positions (0, 2, 4) get the left-thumbnail layout and odd positions (1, 3) the right
    // one, giving a zigzag list. A fresh row is inflated on every call, and parent is passed only
    // for layout parameters.
    if (position%2 == 0) {
      // even - image on left
      rowView = inflater.inflate(R.layout.collection_list_item_left_thumb, parent, false);
    }
    else {
      // odd - image on right
      rowView= inflater.inflate(R.layout.collection_list_item_right_thumb, parent, false);
    }

    TextView textCollectionTitle = (TextView) rowView.findViewById(R.id.textCollectionTitle);
    TextView textCollectionTimestamp = (TextView) rowView.findViewById(R.id.textCollectionTimestamp);
    ImageView imagePreview = (ImageView) rowView.findViewById(R.id.imagePreview);
    imageShare = (ImageView) rowView.findViewById(R.id.imageShare);
    // Every row starts with the share button visible; only the favourite branch hides it.
    imageShare.setVisibility(View.VISIBLE);
    imageCaptureTypeIcon = (ImageView) rowView.findViewById(R.id.imageCaptureTypeIcon);

    // Guards the get below; with an empty list getCount returns 0, so rows are not normally
    // requested.
    if (!files.isEmpty()) {
      // read in the file
      final CaptureObject thisFile = files.get(position);

      if (thisFile instanceof CapturePhotoObject) {
        // The tag carries this row's capture to the click listener, since the imageShare field
        // will point at a later row by the time this one is clicked.
        imageShare.setTag(thisFile);
        imageCaptureTypeIcon.setImageResource(R.drawable.ma_capture_type_icon_photo);

        textCollectionTitle.setText(((CapturePhotoObject) thisFile).getTitle());
        textCollectionTimestamp.setText(((CapturePhotoObject) thisFile).getTimestamp());

        // if no title then use file
        if (textCollectionTitle.getText().toString().isEmpty()) {
          textCollectionTitle.setText(((CapturePhotoObject) thisFile).getPhotoName());
        }

        // use picasso to display saved photo
        Picasso.with(context)
            .load(new File(((CapturePhotoObject) thisFile).getPhotoPath()))
            .placeholder(appglobals.getIconTypeResourceID(((CapturePhotoObject) thisFile).getPhotoName()))
            .fit()
            .centerCrop().into(imagePreview);

        // Shares the photo file as a file URI stream with a JPEG MIME type, through the system
        // chooser titled with the share_using string.
        imageShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  final CapturePhotoObject thisPhotoObject = (CapturePhotoObject) v.getTag();
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thisPhotoObject.getPhotoPath())));
            intent.setType("image/jpeg");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
          }
        });
      }
      else if (thisFile instanceof CaptureVideoObject) {
        imageShare.setTag(thisFile);
        imageCaptureTypeIcon.setImageResource(R.drawable.ma_capture_type_icon_video);

        textCollectionTitle.setText(((CaptureVideoObject) thisFile).getTitle());
        textCollectionTimestamp.setText(((CaptureVideoObject) thisFile).getTimestamp());

        // if no title then use file
        if (textCollectionTitle.getText().toString().isEmpty()) {
          textCollectionTitle.setText(((CaptureVideoObject) thisFile).getVideoName());
        }

        // use Glide to display saved first frame of video
        Glide.with(context)
            .load(((CaptureVideoObject) thisFile).getVideoPath())
            .placeholder(appglobals.getIconTypeResourceID(((CaptureVideoObject) thisFile).getVideoName()))
            .into(imagePreview);

        // Shares the video as a stream with a wildcard video MIME type, so any app that accepts
        // video can be offered in the chooser.
        imageShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final CaptureVideoObject thisVideoObject = (CaptureVideoObject) v.getTag();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");

            intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(thisVideoObject.getVideoPath())));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
          }
        });
      }
      else if (thisFile instanceof CaptureTextObject) {
        imageShare.setTag(thisFile);
        imageCaptureTypeIcon.setImageResource(R.drawable.ma_capture_type_icon_text);

        textCollectionTitle.setText(((CaptureTextObject) thisFile).getTitle());
        textCollectionTimestamp.setText(((CaptureTextObject) thisFile).getTimestamp());

        // if no title then use file
        if (textCollectionTitle.getText().toString().isEmpty()) {
          textCollectionTitle.setText(((CaptureTextObject) thisFile).getTextfileName());
        }

        // use picasso to display saved text image
        Picasso.with(context)
            .load(new File(((CaptureTextObject) thisFile).getTextfilePath()))
            .placeholder(appglobals.getIconTypeResourceID(((CaptureTextObject) thisFile).getTextfileName()))
            .fit()
            .centerCrop()
            .into(imagePreview);

        // Text captures share their title as the subject and their description as the body rather
        // than a file. The chooser comes from CustomChooserIntent with textBlacklist instead of
        // Intent.createChooser.
        imageShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final CaptureTextObject thisTextObject = (CaptureTextObject) v.getTag();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, thisTextObject.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, thisTextObject.getDescription());
            intent.setType("text/plain");
            Intent textIntent = CustomChooserIntent.createWithBlacklist(context.getPackageManager(), intent,
                    context.getString(R.string.share_using), textBlacklist);
            context.startActivity(textIntent);
          }
        });
      }
      else if (thisFile instanceof CaptureAudioObject) {
        imageShare.setTag(thisFile);
        imageCaptureTypeIcon.setImageResource(R.drawable.ma_capture_type_icon_audio);

        textCollectionTitle.setText(((CaptureAudioObject) thisFile).getTitle());
        textCollectionTimestamp.setText(((CaptureAudioObject) thisFile).getTimestamp());

        // if no title then use file
        if (textCollectionTitle.getText().toString().isEmpty()) {
          textCollectionTitle.setText(((CaptureAudioObject) thisFile).getAudioName());
        }

        // use picasso to display the audio preview
        Picasso.with(context)
            .load(new File(((CaptureAudioObject) thisFile).getAudioPath()))
            .placeholder(appglobals.getIconTypeResourceID(((CaptureAudioObject) thisFile).getAudioPath()))
            .fit()
            .centerCrop().into(imagePreview);

        // Follows the same stream-sharing pattern as photos, with a wildcard audio MIME type.
        imageShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final CaptureAudioObject thisAudioObject = (CaptureAudioObject) v.getTag();
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(thisAudioObject.getAudioPath())));
            intent.setType("audio/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
          }
        });
      }

      // favourites do not have a share button
      else if (thisFile instanceof CaptureFavouriteObject) {
        // No click listener is attached in this branch, and GONE removes the button from the
        // layout so it takes no space in the row.
        imageShare.setTag(thisFile);
        imageShare.setVisibility(View.GONE);
        imageCaptureTypeIcon.setImageResource(R.drawable.ma_menu_favourites_3x);

        // No timestamp is set for favourites, so the timestamp view keeps whatever the inflated
        // layout defines.
        textCollectionTitle.setText(((CaptureFavouriteObject) thisFile).getTitle());

        // use picasso to display the favourite's thumbnail
        if (((CaptureFavouriteObject) thisFile).getThumbPath() != null) {
          // The thumbnail is loaded from the path string directly rather than wrapped in a File.
          // When the path is null, no load happens and the preview keeps the layout's default
          // image.
          Picasso.with(context)
              .load(((CaptureFavouriteObject) thisFile).getThumbPath())
              .placeholder(appglobals.getIconTypeResourceID(((CaptureFavouriteObject) thisFile).getFavouriteName()))
              .fit()
              .centerCrop()
              .into(imagePreview);
        }
      }
    }

    // A capture of any type not matched above comes back with only layout defaults and a visible
    // share button that has no listener.
    return rowView;
  }

  /**
   * Overridden because the superclass list is empty; returning files.size() makes the list request
   * exactly one row per capture.
   */
  @Override
  public int getCount() {
    return files.size();
  }

}
