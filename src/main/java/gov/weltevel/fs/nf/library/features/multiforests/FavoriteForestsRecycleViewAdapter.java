/*
 * Binds Favorite records to rows with a circular icon chosen by the favorite's docType, its label,
 * its view text and a font-glyph arrow. The list is held by reference, so removeFavorite and
 * restoreFavorite change the caller's list and fire item-level notifications for animations. The
 * nested RecyclerTouchListener turns taps and long presses into ClickListener calls carrying the
 * touched row's position. The arrow font is loaded in each ViewHolder constructor into the
 * adapter-wide field, which binding then uses.
 */
package gov.weltevel.fs.nf.library.features.multiforests;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.favorites.model.Favorite;
import gov.weltevel.fs.nf.library.helper.CircleTransform;

import java.util.List;

public class FavoriteForestsRecycleViewAdapter extends RecyclerView.Adapter<FavoriteForestsRecycleViewAdapter.ViewHolder> {

    private Context context;
    private List<Favorite> favoriteList;
    /**
     * Shared by all rows. Each ViewHolder constructor reassigns it, and a holder always exists
     * before it is bound.
     */
    private Typeface fafont;

    public FavoriteForestsRecycleViewAdapter(Context context, List<Favorite> favoriteList)
    {
        this.context = context;
        this.favoriteList = favoriteList;
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.forest_favorite_cell, viewGroup,false);

        return new ViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteForestsRecycleViewAdapter.ViewHolder viewHolder, int i) {

        Favorite favorite = favoriteList.get(i);

        viewHolder.forestsName.setText(favorite.getLabel());
        //get the correct image for the docType of the favorite

        //1. Need to convert the docType toString with base as drawable folder
        //example if docType is forest then the drawable would be "drawable/forest"

        //2. If the docType drawable cant be found use map as default

        //Rule to follow -> docType in database should match drawable names for corresponding
        //favorite category


        //example drawable/forest or drawable/park or drawable/ngs
        String drawablePath = "drawable/" + favorite.getDocType();

        int resourceId = 0;
        // With a null type, getIdentifier accepts the "drawable/name" form and returns 0 when no
        // drawable matches. A docType of park finds drawable park, while a null docType looks for
        // drawable null.
        resourceId = context.getResources().getIdentifier(drawablePath, null, context.getPackageName());


        // When no drawable matches the docType, the drawable named map is used instead.
        if(resourceId == 0) {
            resourceId = context.getResources().getIdentifier("drawable/map", null, context.getPackageName());
        }

        Drawable myDrawable = context.getResources().getDrawable(resourceId);

        // The transforms run in order: center crop first, then CircleTransform on the cropped
        // image.
        RequestOptions multiImages = new RequestOptions().transforms(new CenterCrop(), new CircleTransform(context));

        // Glide loads the resolved resource id rather than a URL.
        Glide.with(viewHolder.forestsLogo.getContext())
                .load(resourceId)
                .apply(multiImages)
                .into(viewHolder.forestsLogo);

        //Show the favorite's view and a right arrow
        viewHolder.forestsDescription.setText(favorite.getView());
        // The HTML entity is parsed into one character, which only renders as intended in fafont.
        viewHolder.arrow.setText(Html.fromHtml("&#xf054"));
        viewHolder.arrow.setTypeface(fafont);

    }

    @Override
    public int getItemCount() {
        return favoriteList.size();
    }


    /**
     * The position must be in range. Later items shift down by one and their rows animate up.
     */
    public void removeFavorite(int position) {
        favoriteList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * The position can be 0 up to the current size. Items at and after it shift up by one.
     */
    public void restoreFavorite(Favorite favItem, int position) {
        favoriteList.add(position, favItem);
        // notify item added by position
        notifyItemInserted(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView forestsLogo;
        TextView forestsName;
        TextView forestsDescription;
        TextView arrow;
        public RelativeLayout viewBackground, viewForeground;



        public ViewHolder(@NonNull View itemView, Context context) {
            super(itemView);

            // The context passed in from onCreateViewHolder is the adapter's own, so this
            // assignment keeps the same value.
            FavoriteForestsRecycleViewAdapter.this.context = context;
            fafont = Typeface.createFromAsset(FavoriteForestsRecycleViewAdapter.this.context.getAssets(), "fontawesome-webfont.ttf");


            forestsLogo = (ImageView) itemView.findViewById(R.id.favForestLogoID);
            forestsName = (TextView) itemView.findViewById(R.id.favForestNameID);
            forestsDescription = (TextView) itemView.findViewById(R.id.favForestDescriptionID);
            arrow = (TextView) itemView.findViewById(R.id.favForestArrow);

            viewBackground = (RelativeLayout) itemView.findViewById(R.id.fav_view_background);
            viewForeground = (RelativeLayout) itemView.findViewById(R.id.fav_view_foreground);

        }


    }

    /**
     * Feeds every intercepted touch to a GestureDetector. A completed single tap returns true,
     * which triggers onClick for the row under the finger. A long press triggers onLongClick.
     * Intercept always returns false, so RecyclerView keeps handling scrolling and swipes itself.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener)
        {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }


                @Override
                public void onLongPress(MotionEvent e){
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if(child != null && clickListener != null)
                    {
                        clickListener.onLongClick(child,recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // The event is passed to the detector only when a row is under the touch and a
            // listener is set, because of the short-circuit.
            if(child != null && clickListener != null && gestureDetector.onTouchEvent(e))
            {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
