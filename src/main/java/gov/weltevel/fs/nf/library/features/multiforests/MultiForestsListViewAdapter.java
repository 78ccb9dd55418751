/*
 * Backs a ListView that mixes Forest rows with plain String state headings in one list, choosing a
 * row layout by each item's type. getView fills forest rows with a circular image, a description,
 * an arrow glyph and a favorite toggle whose state comes from the favorites database, while header
 * rows show only their text. filter rebuilds the displayed list from a snapshot taken in the
 * constructor, so the displayed list and the snapshot must stay separate for filtering to be
 * reversible. Favorite taps write to the database and call notifyDataSetChanged so every visible
 * row re-reads its saved state.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.favorites.database.FavoritesSQLiteDB;
import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;
import gov.weltevel.fs.nf.library.features.forest.Forest;
import gov.weltevel.fs.nf.library.helper.CircleTransform;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

/**
 * This is a custom adapter to populate the listview -
 * all of the data are stored in the array list below -
 * the holder is defined near the bottom as a static class ViewHolderItem
 */
public class MultiForestsListViewAdapter extends BaseAdapter {
    private static final int FOREST_ITEM = 0;
    private static final int STATE_HEADER = 1;
    /**
     * The list currently shown; it is the very list passed to the constructor, so filter's clear
     * and add calls change the caller's list too.
     */
    private ArrayList<Object> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    /**
     * Unfiltered copy of the constructor data; filter always rebuilds mData from it.
     */
    private ArrayList<Object> arraylist;
    private Typeface fafont;

    private FavoritesSQLiteDB dbFavoritesSQLiteDB;
    private Context mContext;

    public MultiForestsListViewAdapter(Context context, ArrayList<Object> data) {
        mData = data;
        // Opens the "ForestFavorites" database and runs its onCreate on a writable handle before
        // any row needs the saved favorites.
        dbFavoritesSQLiteDB = new FavoritesSQLiteDB(context, "ForestFavorites");
        dbFavoritesSQLiteDB.onCreate(dbFavoritesSQLiteDB.getWritableDatabase());
        arraylist = new ArrayList<Object>();
        arraylist.addAll(data);
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Font used to draw the arrow glyph in each forest row.
        fafont = Typeface.createFromAsset(context.getAssets(),"fontawesome-webfont.ttf");
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), because
        // ListView keeps one recycle pool per type and expects types in the range 0 to count minus
        // 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        Object object = getItem(position);
        // Any item that is not a Forest is treated as a header and later cast to String, so the
        // data may only hold Forest and String objects.
        if (object instanceof Forest) {
            return FOREST_ITEM;
        } else {
            return STATE_HEADER;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {

        // Only forest rows respond to clicks; header rows are disabled.
        if (getItemViewType(position) != FOREST_ITEM)
            return false;
        return true;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolderItem holder;
        int headerType = getItemViewType(position);
        // A recycled view always comes from the same type pool, so its tag already holds a holder
        // built for that layout; new views get a holder that matches the chosen layout.
        if (convertView == null) {
            switch (headerType) {
                case FOREST_ITEM:
                    holder = new ViewHolderItem();

                    convertView = mInflater.inflate(R.layout.forests_list_row, null);
                    holder.forestsLogo = (ImageView) convertView.findViewById(R.id.forestLogoID);
                    holder.forestsName = (TextView) convertView.findViewById(R.id.forestNameID);
                    holder.forestsDescription = (TextView) convertView.findViewById(R.id.forestDescriptionID);
                    holder.arrow = (TextView) convertView.findViewById(R.id.forestArrow);
                    break;
                case STATE_HEADER:
                    holder = new ViewHolderItem();

                    convertView = mInflater.inflate(R.layout.head_cell, null);
                    // Header holders fill only forestsName; the logo, description and arrow fields
                    // stay null and are never read for headers.
                    holder.forestsName = (TextView) convertView.findViewById(R.id.navHeader);
                    break;
                default:
                    holder = null;
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolderItem) convertView.getTag());
        }
        if (headerType == FOREST_ITEM) {
            final Forest aForest = (Forest) getItem(position);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // The width comes from the system display metrics, not the list's own width.
            double screenWidth = metrics.widthPixels;

            TextView tv = holder.forestsName;
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            // The name column is set to 70 percent of the screen width, e.g. a 1080 pixel wide
            // screen gives (int)(1080 * 0.7) = 756 pixels.
            params.width = (int)(screenWidth * 0.7);
            tv.setLayoutParams(params);
            tv.requestLayout();

            holder.forestsName.setText(aForest.name);

            String path = "drawable/" + aForest.pic;
            // getIdentifier returns 0 when no drawable has this name, and that case falls back to
            // the drawable named "map".
            int imageResource = mContext.getResources().getIdentifier(path, null, mContext.getPackageName());
            if(imageResource == 0) {
                imageResource = mContext.getResources().getIdentifier("drawable/map", null, mContext.getPackageName());
            }
            Drawable myImage = mContext.getResources().getDrawable(imageResource);

            // Center-crop runs before the circle transform, so the image first fills a square and
            // is then clipped to a circle.
            RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new CircleTransform(mContext));

            Glide.with(holder.forestsLogo.getContext()).load(imageResource).apply(requestOptions).into(holder.forestsLogo);

            holder.forestsDescription.setText(aForest.share.info);

            // The HTML entity becomes a character that only renders as the intended icon with the
            // font set on the next line.
            holder.arrow.setText(Html.fromHtml("&#xf054"));
            holder.arrow.setTypeface(fafont);

            boolean isSaved = false;
            // Saved state is found by scanning every favorite record and matching on site, so the
            // database is read once for each forest row bound.
            for (Favorite favFavorite : dbFavoritesSQLiteDB.getAllRecords()) {
                String site = favFavorite.getSite();
                if (site.equals(aForest.site)) {
                    isSaved = true;
                    break;
                }
            }
            final ImageView favoriteIV = (ImageView) convertView.findViewById(R.id.forestFavID);
            // Each toggle is tagged with its row position.
            favoriteIV.setTag( new Integer( position ) );
            final ImageView unfavoriteIV = (ImageView) convertView.findViewById(R.id.forestUnfavID);
            unfavoriteIV.setTag(new Integer( position ));

            // Exactly one of the two icons is visible: the favorite icon for unsaved forests and
            // the unfavorite icon for saved ones.
            if (isSaved == false) {
                favoriteIV.setVisibility(View.VISIBLE);
                unfavoriteIV.setVisibility(View.GONE);
            } else {
                favoriteIV.setVisibility(View.GONE);
                unfavoriteIV.setVisibility(View.VISIBLE);
            }

            favoriteIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the forest's name, picture, site, description and portal site, then
                    // swaps the icons at once so the row reflects the change before the list
                    // refreshes.
                    dbFavoritesSQLiteDB.insertFavorite(aForest.name, aForest.pic, aForest.site, aForest.share.info, aForest.portalsite);
                    unfavoriteIV.setVisibility(View.VISIBLE);
                    favoriteIV.setVisibility(View.GONE);

                    notifyDataSetChanged();
                }
            });

            unfavoriteIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removal is keyed by the forest's name, while the saved check above matches
                    // on site.
                    dbFavoritesSQLiteDB.deleteFavorite(aForest.name);
                    unfavoriteIV.setVisibility(View.GONE);
                    favoriteIV.setVisibility(View.VISIBLE);

                    // Rebinding every row makes other rows showing the same forest re-read the
                    // database.
                    notifyDataSetChanged();
                }
            });


        } else if (headerType == STATE_HEADER) {
            String aState = (String) getItem(position);
            holder.forestsName.setText(aState);

        }

        return convertView;
    }

    public void filter(String charText) {
        // Matching ignores case by lowering both the query and each name with the default locale.
        charText = charText.toLowerCase(Locale.getDefault());
        mData.clear();
        // An empty query restores the full snapshot, headers included.
        if (charText.length() == 0) {
            mData.addAll(arraylist);
        }
        else
        {
            // A non-empty query keeps only forests whose name contains the text and drops every
            // header; for example "Lake" becomes "lake" and keeps a forest named "Lake Woods" but
            // no heading string.
            for (Object object : arraylist){

                if(object instanceof Forest) {
                    Forest aForest = (Forest) object;

                    if (aForest.name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        mData.add(aForest);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the row's child views in the view's tag so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolderItem {
        public TextView arrow;
        TextView forestsName;
        TextView forestsDescription;
        ImageView forestsLogo;

    }
}
