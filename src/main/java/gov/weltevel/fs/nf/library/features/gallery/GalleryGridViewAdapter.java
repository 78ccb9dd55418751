/*
 * Feeds a grid one ImageView per gallery entry, loading that entry's thumbnail through Glide. The
 * list given to the constructor is the one read on every call, so its size and order decide the
 * cells.
 */
package gov.weltevel.fs.nf.library.features.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Plain grid adapter over a gallery list: one ImageView per image, showing its thumbnail.
 */
public class GalleryGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Gallery> mGalleries;

    public GalleryGridViewAdapter(Context context, List<Gallery> galleries) {
        this.mContext = context;
        this.mGalleries = galleries;
    }

    @Override
    public int getCount() {
        return mGalleries.size();
    }

    @Override
    public Object getItem(int position) {
        return mGalleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names the same image only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; a new Glide load into it takes
        // the place of any earlier load for that view.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        Glide.with(mContext).load(mGalleries.get(position).thumbnailURI).into(imageView);
        return imageView;
    }
}
