/*
 * Shows the details of one forest passed in through the launching Intent and wires the surrounding
 * navigation. onCreate installs a custom action bar, reads the Forest extra, attaches click
 * handlers that start AgencyActivity or MultiForestsActivity, registers a slide listener on the
 * sliding panel, locks orientation by screen size and finally fills the name, description and
 * address views. The three TextView fields are shared between onCreate and displayMetaInfo, so
 * displayMetaInfo can only run after onCreate has looked them up.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.forest.Forest;

import java.util.ArrayList;

public class MultiForestsInfoActivity extends AppCompatActivity {
    /**
     * List read by displayMetaInfo by index; it is a list of Forests objects, not the Forest type
     * used for mForest.
     */
    private ArrayList<Forests> forestsList;
    private TextView forestName, forestDescription, forestAddress;
    private String TAG = MultiForestsInfoActivity.class
            .getSimpleName();
    /**
     * Forest whose details are shown; taken from the "selectedForest" Intent extra in onCreate.
     */
    private Forest mForest;
    private int selectedPosition = 0; // currently selected list position

    private SlidingUpPanelLayout slidingLayout;
    private ImageButton imageButtonReturnToList, imageButtonReturnToMap,
            imageButtonLearnMore, imageButtonBackToForestsList;
    private LinearLayout bottomNavHome, bottomNavForestsListExpand, bottomNavFavorites, bottomNavForestsListCollapse,
            backToForestsList;
    private ImageButton imageButtonAgencyPage, imageButtonBackToForests, imageButtonUSDAPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiforests_info);

        // Replacing the display options with DISPLAY_SHOW_CUSTOM alone hides the default title and
        // home items, so only the custom layout set below is drawn.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_multiforests_layout);
        // Buttons in the custom action bar live in this view, not in the activity layout, so they
        // must be looked up through it rather than through the activity's findViewById.
        View view = getSupportActionBar().getCustomView();

        // The launching Intent must carry a Forest under "selectedForest"; if it does not, mForest
        // is null and the first setText below throws a NullPointerException.
        mForest = (Forest) getIntent().getSerializableExtra("selectedForest");

        imageButtonAgencyPage = (ImageButton) view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MultiForestsInfoActivity.this, AgencyActivity.class));
            }
        });

        backToForestsList = (LinearLayout) findViewById(R.id.forestInfoBackID);
        backToForestsList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every navigation control here starts a fresh MultiForestsActivity rather than
                // finishing this one, so each tap adds a new activity to the back stack.
                startActivity(new Intent(MultiForestsInfoActivity.this, MultiForestsActivity.class));
            }
        });

        imageButtonReturnToMap = (ImageButton) findViewById(R.id.forestInfoReturnToMapID);
        imageButtonReturnToMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MultiForestsInfoActivity.this, MultiForestsActivity.class));
            }
        });

        imageButtonLearnMore = (ImageButton) findViewById(R.id.forestInfoLearnMoreID);
        imageButtonLearnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MultiForestsInfoActivity.this, MultiForestsActivity.class));
            }
        });

        imageButtonReturnToList = (ImageButton) findViewById(R.id.forestInfoReturnToListID);
        imageButtonReturnToList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MultiForestsInfoActivity.this, MultiForestsActivity.class));
            }
        });

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(onSlideListener());

        bottomNavHome = (LinearLayout) findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MultiForestsInfoActivity.this, MultiForestsActivity.class));
            }
        });

        bottomNavForestsListExpand = (LinearLayout) findViewById(R.id.bottomNavForestsExpandID);
        bottomNavForestsListExpand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the sliding panel fully instead of navigating away.
                slidingLayout.setPanelState(PanelState.EXPANDED);
            }
        });

        bottomNavFavorites = (LinearLayout) findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Phones are locked to portrait and tablets to landscape; isTablet decides which.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        forestName = (TextView) findViewById(R.id.forestInfoNameID);
        forestDescription = (TextView) findViewById(R.id.forestInfoDescriptionID);
        forestAddress = (TextView) findViewById(R.id.forestInfoAddressID);

        forestName.setText(mForest.name);
        forestDescription.setText(mForest.share.info);
        // The address is a collection of lines joined with newlines, so each part shows on its own
        // line in one TextView.
        forestAddress.setText(TextUtils.join("\n", mForest.contact.address));

    }

    /**
     * Masks the screen-size bits out of the configuration and treats LARGE or bigger as a tablet;
     * because the size constants rise in order, XLARGE also passes the >= test while SMALL and
     * NORMAL do not.
     */
    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds a click listener that expands the sliding panel; it reads slidingLayout when clicked,
     * so it must only fire after onCreate has assigned that field.
     */
    private View.OnClickListener onShowListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                slidingLayout.setPanelState(PanelState.EXPANDED);
            }
        };
    }

    /**
     * Builds a click listener that collapses the sliding panel, with the same dependence on
     * slidingLayout being assigned first.
     */
    private View.OnClickListener onHideListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                slidingLayout.setPanelState(PanelState.COLLAPSED);
            }
        };
    }

    /**
     * Supplies the listener that onCreate registers on the sliding panel for slide, collapse,
     * expand, anchor and hide events.
     */
    private SlidingUpPanelLayout.PanelSlideListener onSlideListener() {
        return new SlidingUpPanelLayout.PanelSlideListener() {


            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View view) {

            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        };
    }

    private void setCurrentItem(int position) {
        displayMetaInfo(selectedPosition);
    }

    private void displayMetaInfo(int position) {
        // Looks up the entry at the given index and copies its name, description and address into
        // the three views; the index must lie within forestsList, otherwise get throws
        // IndexOutOfBoundsException.
        Forests forests = forestsList.get(position);
        forestName.setText(forests.getForestName());
        forestDescription.setText(forests.getForestDescription());
        forestAddress.setText(forests.getForestAddress());
    }
}
