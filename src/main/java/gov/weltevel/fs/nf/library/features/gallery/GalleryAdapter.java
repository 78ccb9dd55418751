package gov.weltevel.fs.nf.library.features.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import gov.weltevel.fs.nf.library.R;
import gov.weltevel.fs.nf.library.features.multiforests.FavoriteForestsRecycleViewAdapter;

import java.util.List;

/**
 * Grid cells of a gallery: each shows the image's thumbnail, loaded with Glide.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private Context mContext;
    private List<Gallery> mGalleries;

    public GalleryAdapter(Context context, List<Gallery> galleries) {
        this.mContext = context;
        this.mGalleries = galleries;
    }

    /**
     * Tap and long-press callbacks with the adapter position of the touched cell, as the
     * favorites lists have them.
     */
    public interface ClickListener extends FavoriteForestsRecycleViewAdapter.ClickListener {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Gallery gallery = mGalleries.get(position);
        Glide.with(mContext)
                .load(gallery.thumbnailURI)
                .apply(RequestOptions.centerCropTransform())
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return mGalleries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.galleryThumbnail);
        }
    }

    /**
     * Turns taps and long presses on cells into ClickListener calls without consuming the touch
     * events, as the favorites lists do.
     */
    public static class RecyclerTouchListener extends FavoriteForestsRecycleViewAdapter.RecyclerTouchListener {

        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
