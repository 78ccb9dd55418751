/*
 * Fills list cells with a social media entry's image and its name in upper case. The image is
 * looked up through the hosting MainActivity using the lower-cased name, and recycled cells reuse
 * a RecordHolder stored in the view's tag.
 */
package gov.weltevel.fs.nf.library.features.socialmedia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter class to map social media data to cells.
 */
public class SocialMediaAdapter extends ArrayAdapter<SocialMedia> {
    Context context;
    int layoutResourceId;    
    List<SocialMedia> data = new ArrayList<SocialMedia>();
    MainActivity mMain;

    /**
     * Constructor.
     */
    public SocialMediaAdapter(Context context, int layoutResourceId, List<SocialMedia> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        // context must be a MainActivity, because it is cast here and later to Activity; any other
        // context throws ClassCastException.
        this.mMain = (MainActivity) context;
        this.data = data;
    }

    /**
     * Get total count
     */
    public int getCount(){
        // Counts the same list that was passed to the superclass in the constructor.
        return data.size();
    }

    @Override
    public SocialMedia getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;

        // New cells are inflated and their child views cached in a holder, while recycled cells
        // read that holder back from the tag, which avoids repeated findViewById calls.
        if(convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent,false);

            holder = new RecordHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.socialmediaImageView);
            holder.text = (TextView)convertView.findViewById(R.id.socialmediaImageText);

            convertView.setTag(holder);
        } else {
            holder = (RecordHolder)convertView.getTag();
        }

        // Each cell is at least half the parent's measured height, so two cells fill it; a parent
        // of 800 pixels gives cells at least 400 high and images at most 400.
        int height = parent.getMeasuredHeight()/2;
        convertView.setMinimumHeight(height);
        SocialMedia socialmedia = data.get(position);
        // Lower-casing the name makes the lookup ignore case, so "Name" and "name" resolve to the
        // same image.
        int id = mMain.getImageId(socialmedia.name.toLowerCase());
        holder.image.setImageResource(id);
        holder.image.setMaxHeight(height);
        holder.text.setText(socialmedia.name.toUpperCase());
        
        return convertView;
    }

    /**
     * Holds the views of one cell.
     */
    static class RecordHolder {
        ImageView image;
        TextView text;
    }
}
