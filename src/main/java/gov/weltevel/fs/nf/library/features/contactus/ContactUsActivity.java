/*
 * Shows the contact details of the forest held in GlobalVariables.forest: its name, description,
 * address, phone, email and web address, the last four each with an icon drawn in an icon font.
 * onCreate sets up the custom action bar titled "Contact Us" and the bottom navigation. It then
 * fills the views and attaches click handlers that pass each detail to another app through an
 * intent. The address opens a map view, the phone places a call, the email opens a mail composer
 * and the web address opens a viewer. GlobalVariables.forest and its contact must be set before
 * this activity starts, since every detail is read from them.
 */
package gov.weltevel.fs.nf.library.features.contactus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.GlobalVariables;
import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.agency.AgencyActivity;
import gov.weltevel.fs.nf.library.features.favorites.FavoritesActivity;
import gov.weltevel.fs.nf.library.features.forest.Contact;
import gov.weltevel.fs.nf.library.features.nav.Nav;
import gov.weltevel.fs.nf.library.helper.Router;

import java.io.File;

public class ContactUsActivity extends AppCompatActivity {

    private ImageButton imageButtonUSDAPage;
    private ImageButton imageButtonAgencyPage;
    private LinearLayout bottomNavHome;
    private LinearLayout bottomNavFavorites;
    private TextView address;
    private Button phonebtn;
    private Button emailbtn;
    private Button websitebtn;

    private TextView homeicon;
    private TextView phoneicon;
    private TextView emailicon;
    private TextView websiteicon;


    /**
     * The contact is read once in onCreate, and each click handler reads its fields at click time.
     */
    private Contact mContact;

    /**
     * Holds the activity itself so the call handler can pass a Context to the permission check.
     */
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactus);

        // Lock screen to portrait on phones, landscape on tablets
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // Change actionbar and bottom navigation
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar_layout);
        Toolbar parent =(Toolbar) getSupportActionBar().getCustomView().getParent();
        // Zero insets and zero padding let the custom action bar layout span the whole toolbar
        // width.
        parent.setContentInsetsAbsolute(0,0);
        parent.getContentInsetEnd();
        parent.setPadding(0,0,0,0);

        //Change Actionbar widgets.
        View view = getSupportActionBar().getCustomView();
        //ActionBar action Button 1 USDA.gov
        imageButtonUSDAPage = (ImageButton)view.findViewById(R.id.customActionBarUSDAPage);
        imageButtonUSDAPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Nav whose view is "browser" and passes it to Router instead of starting
                // an activity directly.
                Nav gotoNav = new Nav();
                gotoNav.docType = "nav";
                gotoNav.navType = "";
                gotoNav.view = "browser";
                gotoNav.uri = "https://www.weltevel.gov/wps/portal/usda/usdahome";
                Router.getInstance().displayNextView(ContactUsActivity.this, gotoNav);
            }
        });

        //ActionBar action Button 2 Agency Page
        imageButtonAgencyPage = (ImageButton)view.findViewById(R.id.customActionBarAgencyPage);
        imageButtonAgencyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactUsActivity.this, AgencyActivity.class));
            }
        });

        //Change Actionbar title.
        TextView t = (TextView)view.findViewById(R.id.customActionBarTitle);
        t.setText("Contact Us");

        // Change bottomNav Views //
        // bottomNav Button 1 Home (Menu)
        bottomNavHome = (LinearLayout)findViewById(R.id.bottomNavHomeID);
        bottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactUsActivity.this, MainActivity.class));
            }
        });

        //bottomNav Button 2 Favorites
        bottomNavFavorites = (LinearLayout)findViewById(R.id.bottomNavFavoritesID);
        bottomNavFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContactUsActivity.this, FavoritesActivity.class));
            }
        });

        // The favorites button is enabled only when the favorites database file already exists,
        // checked once at creation.
        boolean fileExists = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB").exists();
        File filePath = getApplicationContext().getDatabasePath("FSFavoritesSQLiteDB");
        Log.d("DEBUG DATABASE FILEPATH", String.valueOf(filePath));

        if (!fileExists) {
            bottomNavFavorites.setEnabled(false);
            Log.d("DEBUG DB NOT FOUND", "DATABASE NOT FOUND");
        } else {
            bottomNavFavorites.setEnabled(true);
            Log.d("DEBUG DB FOUND", "DATABASE FOUND");
        }
        mContext = this;

        Intent i =getIntent();
        String template = i.getStringExtra("navid");

        // The address, phone, email and web fields of this contact are all read below, so the
        // contact must be set.
        mContact = GlobalVariables.forest.contact;

        // populate the details
        final Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        homeicon = (TextView)findViewById(R.id.homeicon);
        homeicon.setText(Html.fromHtml("&#xf015"));
        homeicon.setTypeface(font);

        address = (TextView)findViewById(R.id.address);
        String addressblock = "";
        // Each address line is followed by a newline, so lines A and B display as "A\nB\n".
        for(String l : mContact.address)
            addressblock += (l+"\n");
        address.setText(addressblock);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addr = "";
                // For the map query the lines are joined with commas instead, so A and B give
                // "A,B," with the trailing comma included.
                for(String line : mContact.address) {
                    addr += (line+",");
                }
                String lat = GlobalVariables.forest.latitude;
                // A null or empty coordinate becomes "0". With neither coordinate set, the uri is
                // "geo:0,0?q=A,B," and only the query carries the location.
                if((lat == null) || ((lat != null) && lat.isEmpty()))
                    lat = "0";
                String lng = GlobalVariables.forest.longitude;
                if((lng == null) || ((lng != null) && lng.isEmpty()))
                    lng = "0";
                String uri = "geo:"+lat+","+lng+"?q="+addr;

                Uri gmmIntentUri = Uri.parse(uri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is limited to one named map app package instead of any app that
                // handles geo uris.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        phoneicon = (TextView)findViewById(R.id.phoneicon);
        phoneicon.setText(Html.fromHtml("&#xf098"));
        phoneicon.setTypeface(font);
        phonebtn = (Button)findViewById(R.id.phonebtn);
        phonebtn.setText(mContact.phone);
        phonebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once, unlike ACTION_DIAL, which is why the
                // CALL_PHONE permission is checked below.
                Intent mCallIntent = new Intent(Intent.ACTION_CALL);
                mCallIntent.setData(Uri.parse("tel:"+mContact.phone));

                // Without the call permission the click does nothing.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(mCallIntent);
            }
        });

        emailicon = (TextView)findViewById(R.id.emailicon);
        emailicon.setText(Html.fromHtml("&#xf199"));
        emailicon.setTypeface(font);
        emailbtn = (Button)findViewById(R.id.emailbtn);
        emailbtn.setText(mContact.email);
        emailbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto uri limits the choice to apps that handle email. The
                // address is passed as the scheme-specific part, which fromParts encodes.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",mContact.email, null));
                startActivity(emailIntent);

            }
        });

        websiteicon = (TextView)findViewById(R.id.websiteicon);
        websiteicon.setText(Html.fromHtml("&#xf0ac"));
        websiteicon.setTypeface(font);
        websitebtn = (Button)findViewById(R.id.websitebtn);
        websitebtn.setText(mContact.web);
        websitebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web field is parsed as it is stored and handed to whichever app views that
                // uri.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContact.web));
                startActivity(mapIntent);
            }
        });

        TextView fn =(TextView)findViewById(R.id.forestName);
        // The name and the description also come from GlobalVariables.forest, with share.info
        // supplying the description text.
        fn.setText(GlobalVariables.forest.name);
        TextView fd = (TextView)findViewById(R.id.forestDesc);
        fd.setText(GlobalVariables.forest.share.info);
        fd.setMovementMethod(new ScrollingMovementMethod()); // make the textview scrollable

    }

    private boolean isTablet() {
        // Masks the size class out of screenLayout and treats LARGE or XLARGE as a tablet. For
        // example, LARGE gives 3 >= 3, which is true.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onStart() {
        // Both lifecycle overrides defer to the superclass only and add no behaviour.
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
