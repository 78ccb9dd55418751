/*
 * Shows a gallery as a full-screen pager of images. onCreateView reads the image list and the
 * start index from the arguments and hands pages to the inner pager adapter, which builds them on
 * demand from that list. A page-change listener, plus one direct call for the first page, keeps
 * the count and caption labels in step with the page shown. The arguments must be set before the
 * view is created.
 */
package gov.weltevel.fs.nf.library.features.gallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;

/**
 * Full-screen slideshow of a gallery. Its arguments are "galleries", the list of images, and
 * "position", the image to start from; each page shows the full image, with its caption and
 * "n of total" below.
 */
public class SlideshowGalleryFragment extends DialogFragment {

    private ArrayList<Gallery> mGalleries;
    private ViewPager mViewPager;
    private TextView mCount;
    private TextView mCaption;

    public static SlideshowGalleryFragment newInstance() {
        return new SlideshowGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme without a title bar, so the dialog covers the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.slideshowViewPager);
        mCount = (TextView) v.findViewById(R.id.slideshowCount);
        mCaption = (TextView) v.findViewById(R.id.slideshowCaption);

        // Unchecked cast: the argument must be an ArrayList of Gallery. The adapter reads
        // mGalleries, so this must run before setAdapter below.
        mGalleries = (ArrayList<Gallery>) getArguments().getSerializable("galleries");
        int position = getArguments().getInt("position");

        mViewPager.setAdapter(new SlideshowPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
            }
        });
        // Jumps straight to the starting page with no animation; the direct call below fills the
        // labels for that page without relying on the listener.
        mViewPager.setCurrentItem(position, false);
        showInfo(position);
        return v;
    }

    private void showInfo(int position) {
        // One-based count: position 2 in a list of 5 images reads "3 of 5".
        mCount.setText((position + 1) + " of " + mGalleries.size());
        mCaption.setText(mGalleries.get(position).caption);
    }

    private class SlideshowPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.image_fullscreen_preview, container, false);
            ImageView image = (ImageView) page.findViewById(R.id.slideshowImage);
            // Loads the full image, not the thumbnail, with the request tied to this fragment's
            // lifecycle.
            Glide.with(SlideshowGalleryFragment.this).load(mGalleries.get(position).imgURI).into(image);
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return mGalleries.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key, as instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that the pager drops, undoing the addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
