/*
 * Feeds Spotlight items to a view pager, one page per item. Each page is inflated fresh from the
 * spotlight cell layout and shows the item's image and description. Tapping the image opens the
 * item's imguri in another app, and destroyItem takes the page back out of the container.
 */
package gov.weltevel.fs.nf.library.features.spotlight;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.MainActivity;
import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SpotlightAdapter class.
 */
public class SpotlightAdapter extends PagerAdapter {
    Context context;
    int layoutResourceId;
    List<Spotlight> data = new ArrayList<Spotlight>();
    MainActivity mMain;
    LayoutInflater inflater;

    /**
     * context must be a MainActivity, since it is cast to that type and also used to inflate pages
     * and start activities.
     */
    public SpotlightAdapter(Context context, int layoutResourceId, List<Spotlight> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.mMain = (MainActivity) context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is cast to FrameLayout, so the spotlight cell layout's root must be a
        // FrameLayout or this throws ClassCastException.
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.spotlight_cell, container, false);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.spotlightImageView);
        TextView textView = (TextView)itemView.findViewById(R.id.spotlightTextView);
        // Declared final so the click listener can still read it after this method returns.
        final Spotlight spotlight = data.get(position);
        int id = mMain.getImageId(spotlight.imageid.toLowerCase());
        imageView.setImageResource(id);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty imguri, which is the default from convert, makes the tap do nothing.
                if(spotlight.imguri != null && !spotlight.imguri.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(spotlight.imguri));
                    context.startActivity(intent);
                }
            }
        });
        textView.setText(spotlight.description);
        // The page has to be added to the container here, because the pager only keeps the
        // returned object.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Removes the page view when the pager drops that position, undoing the addView done in
     * instantiateItem.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
        container.refreshDrawableState();
    }
}
