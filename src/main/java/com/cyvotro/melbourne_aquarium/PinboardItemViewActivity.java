/*
 * Shows one selected pinboard item from the application globals: its title, an optional HTML
 * caption, a preview image, and the file itself. The file plays in a video view or loads in a web
 * view, chosen by the icon type its name maps to. onCreate reads appglobals.selectedPinboardItem
 * and records whether the item counts as an image. itemSelected, wired from the layout's clickable
 * views, uses that flag and the preview view to open a full image viewer or save a favourite.
 * Leaving runs finish and a slide-out animation.
 */
package com.cyvotro.melbourne_aquarium;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.MediaControllerAlwaysVisible;
import com.cyvotro.melbourne_aquarium.item_models.CaptureFavouriteObject;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * This activity displays a single pinboard item (a file) by its kind: an image, a video or a page
 */
public class PinboardItemViewActivity extends AppCompatActivity {

    private ApplicationGlobals appglobals;
    private ImageView imagePreview;
    private boolean isImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appglobals = (ApplicationGlobals) getApplication();

        // When siteBeaconList is null, control goes to the splash activity and this one finishes
        // and returns. This happens before the layout is set or selectedPinboardItem is read, so
        // nothing below runs.
        if (appglobals.siteBeaconList == null) {
            Intent i = new Intent(this, VideoSplashActivity.class);
            startActivity(i);

            finish();
            return;
        }

        setContentView(R.layout.activity_pinboard_item_view);

        ElockerItem item = appglobals.selectedPinboardItem;
        imagePreview = (ImageView) findViewById(R.id.imagePreview);

        // set item title
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        // Template data, when present, supplies the title; otherwise the file name passed through
        // checkAndTrimExtension is shown.
        txtTitle.setText(item.templateData != null ? item.templateData.getTitle() : appglobals.checkAndTrimExtension(item.getName()));

        // load html caption into webview
        WebView webViewCaption = (WebView) findViewById(R.id.webViewCaption);
        webViewCaption.setVisibility(View.GONE);
        // The caption view starts hidden and is shown only when the template details are
        // non-empty. The details are wrapped in a bare HTML body with the asset folder as base
        // URL, so relative references resolve against the app's assets.
        if (item.templateData != null && !item.templateData.getDetails().isEmpty()) {
            webViewCaption.loadDataWithBaseURL("file:///android_asset/", "<HTML><body>" + item.templateData.getDetails() + "</body></HTML>",
                    "text/html", "utf-8", null);
            webViewCaption.setBackgroundColor(Color.TRANSPARENT);
            webViewCaption.setVisibility(View.VISIBLE);
        }

        // the kind of the item, by its name
        int iconType = appglobals.getIconTypeResourceID(item.getName());
        // Any name whose icon type equals the one returned for .jpg is treated as an image;
        // itemSelected reads this flag later.
        isImage = iconType == appglobals.getIconTypeResourceID(".jpg");

        // the preview image, kept for every kind: a favourite's thumbnail is drawn from it
        if (item.getPreviewUrl() != null && !item.getPreviewUrl().isEmpty()) {
            // The icon type doubles as the placeholder drawable while Picasso loads. With no
            // preview URL, the view keeps whatever the layout gives it.
            Picasso.with(this).load(item.getPreviewUrl()).placeholder(iconType).into(imagePreview);
        }

        // show the item by its kind
        if (iconType == appglobals.getIconTypeResourceID(".mp4")) {
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setVisibility(View.VISIBLE);
            MediaControllerAlwaysVisible mediaController = new MediaControllerAlwaysVisible(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(item.getFileViewUrl()));
            videoView.start();
        } else if (!isImage) {
            WebView webViewFile = (WebView) findViewById(R.id.webViewFile);
            webViewFile.setVisibility(View.VISIBLE);
            webViewFile.loadUrl(item.getFileViewUrl());
        }
    }

    /**
     * called when the back bar, the preview image or the favourite control is selected
     * @param v the view selected
     */
    public void itemSelected(View v) {

        switch (v.getId()) {

            case R.id.includeBack:
                onBackPressed();
                break;
            // A tap on the preview opens the full viewer only for images, passing the file view
            // URL as imagePath.
            case R.id.imagePreview:
                if (isImage) {
                    Intent i = new Intent(this, ImageViewer.class);
                    i.putExtra("imagePath", appglobals.selectedPinboardItem.getFileViewUrl());
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);
                }
                break;
            case R.id.imageFavourite:
                try {
                    CaptureFavouriteObject favourite = new CaptureFavouriteObject();
                    // createArtefact runs before saveArtefactFields, which takes the preview view.
                    // An IOException from either is reported as missing external storage.
                    favourite.createArtefact(this);
                    favourite.saveArtefactFields(this, appglobals, imagePreview);
                    Toast.makeText(getBaseContext(), R.string.favourite_saved, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getBaseContext(), R.string.no_external_storage, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * raised when back button pressed - need to override to allow for animation
     */
    @Override
    public void onBackPressed() {

        // finish comes first, then the transition is overridden so the slide-out animation plays
        // instead of the default.
        this.finish();

        // animate slideout right - new goes back to right
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
        super.onBackPressed();
    }
}
