/*
 * Shows one pinboard folder, the item held in the shared application state as
 * selectedPinboardItem, and lets the user open the items it contains. onCreate first hides every
 * optional section. It then reveals only those the item's data fills: a header image, either a
 * plain summary or a species fact block, an HTML caption, a conservation status icon and up to
 * four strips of thumbnails. Tapping a thumbnail stores its item as the selected item and opens
 * the item view, which reads it back from the same shared state. itemSelected handles the back bar
 * and overlays a conservation status fragment, which onBackPressed closes before it closes the
 * activity.
 */
package com.cyvotro.melbourne_aquarium;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.item_models.ElockerItem;
import com.cyvotro.melbourne_aquarium.item_models.PinboardItemStrip;
import com.squareup.picasso.Picasso;

public class PinboardFolderViewActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "PinboardFolderActivity";
    /**
     * Application-wide state; selectedPinboardItem is read throughout onCreate and replaced in
     * onClick just before the next screen is started.
     */
    private ApplicationGlobals appglobals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appglobals = (ApplicationGlobals) getApplication();

        // Without the beacon list the shared state is not ready, so the app restarts from the
        // splash screen. The return stops onCreate before setContentView, because every later
        // findViewById would otherwise find nothing.
        if (appglobals.siteBeaconList == null) {
            Intent i = new Intent(this, VideoSplashActivity.class);
            startActivity(i);

            finish();
            return;
        }

        setContentView(R.layout.pinboard_folder_view);

        // Every optional section below starts hidden and is made visible only when its data is
        // present, so a missing field leaves no empty label or heading on screen.
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtSummary = (TextView) findViewById(R.id.txtSummary);
        txtSummary.setVisibility(View.GONE);
        WebView webViewCaption = (WebView) findViewById(R.id.webViewCaption);
        webViewCaption.setVisibility(View.GONE);
        ImageView imgHeaderThumb = (ImageView) findViewById(R.id.imgHeaderThumb);
        imgHeaderThumb.setVisibility(View.GONE);
        ImageView imageConservationStatusIcon = (ImageView) findViewById(R.id.imageConservationStatusIcon);
        imageConservationStatusIcon.setVisibility(View.GONE);
        LinearLayout layoutScientificName = (LinearLayout) findViewById(R.id.layoutScientificName);
        layoutScientificName.setVisibility(View.GONE);
        LinearLayout layoutHabitat = (LinearLayout) findViewById(R.id.layoutHabitat);
        layoutHabitat.setVisibility(View.GONE);
        LinearLayout layoutDiet = (LinearLayout) findViewById(R.id.layoutDiet);
        layoutDiet.setVisibility(View.GONE);
        LinearLayout layoutSize = (LinearLayout) findViewById(R.id.layoutSize);
        layoutSize.setVisibility(View.GONE);
        LinearLayout layoutThreats = (LinearLayout) findViewById(R.id.layoutThreats);
        layoutThreats.setVisibility(View.GONE);

        LinearLayout layoutOne = (LinearLayout) findViewById(R.id.layoutOne);
        layoutOne.setVisibility(View.GONE);
        LinearLayout layoutTwo = (LinearLayout) findViewById(R.id.layoutTwo);
        layoutTwo.setVisibility(View.GONE);
        LinearLayout layoutThree = (LinearLayout) findViewById(R.id.layoutThree);
        layoutThree.setVisibility(View.GONE);
        LinearLayout layoutFour = (LinearLayout) findViewById(R.id.layoutFour);
        layoutFour.setVisibility(View.GONE);

        // These containers receive the thumbnail views; layoutOne to layoutFour wrap them with a
        // heading and are shown only when a strip fills them.
        LinearLayout layoutLinearOneStrip = (LinearLayout) findViewById(R.id.layoutOneItems);
        LinearLayout layoutLinearTwoStrip = (LinearLayout) findViewById(R.id.layoutTwoItems);
        LinearLayout layoutLinearThreeStrip = (LinearLayout) findViewById(R.id.layoutThreeItems);
        LinearLayout layoutLinearFourStrip = (LinearLayout) findViewById(R.id.layoutFourItems);

        // A null or empty preview URL leaves the header image hidden.
        if (appglobals.selectedPinboardItem.getPreviewUrl() != null && !appglobals.selectedPinboardItem.getPreviewUrl().isEmpty()) {
            Picasso.with(this).load(appglobals.selectedPinboardItem.getPreviewUrl()).into(imgHeaderThumb);
            imgHeaderThumb.setVisibility(View.VISIBLE);
        }

        if (appglobals.selectedPinboardItem.templateData != null) {

            // set item title
            txtTitle.setText(appglobals.selectedPinboardItem.templateData.getTitle());

            // The getters must return non-null strings because isEmpty is called on them directly.
            // When all four fact fields are empty, the item is treated as a plain entry and
            // getSummary is shown as summary text. Otherwise the same getSummary value is shown as
            // the scientific name beside the facts.
            if (appglobals.selectedPinboardItem.templateData.getHabitat().isEmpty() &&
                    appglobals.selectedPinboardItem.templateData.getDiet().isEmpty() &&
                    appglobals.selectedPinboardItem.templateData.getSize().isEmpty() &&
                    appglobals.selectedPinboardItem.templateData.getThreats().isEmpty()) {
                    if (!appglobals.selectedPinboardItem.templateData.getSummary().isEmpty()) {
                        txtSummary.setText(appglobals.selectedPinboardItem.templateData.getSummary());
                        txtSummary.setVisibility(View.VISIBLE);
                    }
            }else{

                // set scientific name
                if (!appglobals.selectedPinboardItem.templateData.getSummary().isEmpty()) {
                    layoutScientificName.setVisibility(View.VISIBLE);
                    TextView txtScientificName = (TextView) findViewById(R.id.txtScientificName);
                    txtScientificName.setText(appglobals.selectedPinboardItem.templateData.getSummary());
                }

                // set habitat
                if (!appglobals.selectedPinboardItem.templateData.getHabitat().isEmpty()) {
                    layoutHabitat.setVisibility(View.VISIBLE);
                    TextView txtHabitat = (TextView) findViewById(R.id.txtHabitat);
                    txtHabitat.setText(appglobals.selectedPinboardItem.templateData.getHabitat());
                }

                // set diet
                if (!appglobals.selectedPinboardItem.templateData.getDiet().isEmpty()) {
                    layoutDiet.setVisibility(View.VISIBLE);
                    TextView txtDiet = (TextView) findViewById(R.id.txtDiet);
                    txtDiet.setText(appglobals.selectedPinboardItem.templateData.getDiet());
                }

                // set size
                if (!appglobals.selectedPinboardItem.templateData.getSize().isEmpty()) {
                    layoutSize.setVisibility(View.VISIBLE);
                    TextView txtSize = (TextView) findViewById(R.id.txtSize);
                    txtSize.setText(appglobals.selectedPinboardItem.templateData.getSize());
                }

                // set threats
                if (!appglobals.selectedPinboardItem.templateData.getThreats().isEmpty()) {
                    layoutThreats.setVisibility(View.VISIBLE);
                    TextView txtThreats = (TextView) findViewById(R.id.txtThreats);
                    txtThreats.setText(appglobals.selectedPinboardItem.templateData.getThreats());
                }
            }
            // load html caption css into webview as there is HTML text
            if (!appglobals.selectedPinboardItem.templateData.getDetails().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("<HTML><HEAD><LINK href=\"nms-styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>");
                sb.append(appglobals.selectedPinboardItem.templateData.getDetails());
                sb.append("</body></HTML>");

                webViewCaption.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
                // A transparent background lets the layout behind the caption show through.
                webViewCaption.setBackgroundColor(Color.TRANSPARENT);

                // setVisible
                webViewCaption.setVisibility(View.VISIBLE);
            }
        }

        // set conservation status icon
        if (appglobals.selectedPinboardItem.templateData != null
                && appglobals.selectedPinboardItem.templateData.getConservationStatusValueId() != 0) {
            // Status ids are 1-based and 0 means no status, so id 3 picks
            // conservationStatusIconID[2]. Any id must not exceed the array's length.
            imageConservationStatusIcon.setVisibility(View.VISIBLE);
            imageConservationStatusIcon.setImageResource(appglobals.conservationStatusIconID[appglobals.selectedPinboardItem.templateData.getConservationStatusValueId()-1]);
        }

        // check if this folder has any strip items and if it does set up strips
        if (!appglobals.selectedPinboardItem.getStripItemsList().isEmpty()) {
            // stripNumber advances only for strips that have child items, so empty strips take no
            // slot. With strips [A empty, B with 2 items], B fills slot one and its heading goes
            // in textOneHeading.
            int stripNumber = 1;
            for (PinboardItemStrip thisStripItem : appglobals.selectedPinboardItem.getStripItemsList()) {

                // if this strip has items then add the items
                if (!thisStripItem.getChildItems().isEmpty()) {
                    LinearLayout stripLayoutView = null;

                    // Only four slots exist. From the fifth non-empty strip on, default leaves
                    // stripLayoutView null, so that strip's items are not shown.
                    switch (stripNumber) {
                        case 1:
                            stripLayoutView = layoutLinearOneStrip;
                            TextView txtOneHeading = (TextView) findViewById(R.id.textOneHeading);
                            txtOneHeading.setText(thisStripItem.getName());
                            layoutOne.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            stripLayoutView = layoutLinearTwoStrip;
                            TextView txtTwoHeading = (TextView) findViewById(R.id.textTwoHeading);
                            txtTwoHeading.setText(thisStripItem.getName());
                            layoutTwo.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            stripLayoutView = layoutLinearThreeStrip;
                            TextView txtThreeHeading = (TextView) findViewById(R.id.textThreeHeading);
                            txtThreeHeading.setText(thisStripItem.getName());
                            layoutThree.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            stripLayoutView = layoutLinearFourStrip;
                            TextView txtFourHeading = (TextView) findViewById(R.id.textFourHeading);
                            txtFourHeading.setText(thisStripItem.getName());
                            layoutFour.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                    if (stripLayoutView != null) {
                        for (ElockerItem stripElockerItem : thisStripItem.getChildItems()) {
                            // set height and width for thumb images
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(400, 400);
                            // Each thumbnail is 400 by 400 pixels, with 20 pixels of margin on the
                            // left, right and bottom and none on top.
                            lparams.setMargins(20, 0, 20, 20);
                            ImageView imageView = new ImageView(this);
                            // icon_image is a placeholder background. It stays visible when the
                            // preview URL is null, or until Picasso's fitted, centre-cropped image
                            // loads over it.
                            imageView.setBackgroundResource(R.drawable.icon_image);
                            // The tag carries the item so onClick can recover which thumbnail was
                            // tapped.
                            imageView.setTag(stripElockerItem);
                            if (stripElockerItem.getPreviewUrl() != null) {
                                Picasso.with(this).load(stripElockerItem.getPreviewUrl()).fit().centerCrop().into(imageView);
                            }
                            imageView.setOnClickListener(this);
                            imageView.setLayoutParams(lparams);
                            stripLayoutView.addView(imageView);
                        }
                    }
                    stripNumber++;
                }
            }
        }

    }

    /**
     * called when an item is selected from a strip on view
     *
     * @param v presenting that item selected
     */
    @Override
    public void onClick(View v) {

        // The cast relies on the ElockerItem tag set on each strip thumbnail, the only views given
        // this listener here. Overwriting the shared selected item is how PinboardItemViewActivity
        // learns what to display.
        appglobals.selectedPinboardItem = (ElockerItem) v.getTag();


        Intent i = new Intent(this, PinboardItemViewActivity.class);
        startActivity(i);

        // new screen slides in from right
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay_still);

    }

    /**
     * called when the top / bottom bar is selected
     * @param v the view selected
     */
    public void itemSelected(View v) {

        // Dispatches on the id of the tapped view; any other id does nothing.
        switch (v.getId()) {

            case R.id.includeBack:
                onBackPressed();
                break;
            case R.id.imageConservationStatusIcon:
                // The status id travels to the fragment in its arguments. replace puts the
                // fragment in the holder, and addToBackStack lets onBackPressed remove it instead
                // of closing the activity.
                ConservationStatusFragment fragmentConservationStatus = new ConservationStatusFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("conservationStatusValueId", appglobals.selectedPinboardItem.templateData.getConservationStatusValueId());
                fragmentConservationStatus.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_down_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_up_out);
                fragmentTransaction.replace(R.id.frameLayoutConservationStatusFragmentHolder, fragmentConservationStatus);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                findViewById(R.id.frameLayoutConservationStatusFragmentHolder).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * raised when back button pressed - need to override to allow for animation
     */
    @Override
    public void onBackPressed() {

        // a conservation status shown over the item closes first
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping the back stack removes the status overlay and keeps the folder screen open.
            getSupportFragmentManager().popBackStack();
            return;
        }

        // The slide-out animation is set right after finish, so the folder leaves to the right
        // while the previous screen stays still.
        this.finish();

        // animate slideout right - new goes back to right
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
        super.onBackPressed();
    }

}
