/*
 * Renders a mixed list in which String entries become plain heading rows and Nav entries become
 * tappable rows with an icon, a label and an arrow. The row type is decided for each position by
 * instanceof, and that type drives the view-type count, which rows are enabled, and which layout a
 * recycled row holds.
 */
package gov.weltevel.fs.nf.library.features.nav;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gov.weltevel.fs.nf.library.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class SectionAdapter extends BaseAdapter {

    private final static int NAV_ITEM = 0;
    private final static int NAV_HEADER = 1;
    private Typeface fafont;
    /**
     * The constructor replaces this with the caller's list, which is used as given.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    /**
     * Heading rows use only name; item rows use all three views.
     */
    static class ViewHolderItem {
        TextView arrow;
        TextView code;
        TextView name;
    }

    //Loads the Font Awesome typeface used for the icons
    public SectionAdapter(Context context, ArrayList<Object> data) {
        fafont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Anything that is not a Nav counts as a header, and getView casts it to String. The data may
     * therefore hold only Nav and String values.
     */
    public int getItemViewType(int position) {
        Object obj = getItem(position);

        if (obj instanceof Nav)
            return NAV_ITEM;
        else
            return NAV_HEADER;
    }

    /**
     * Matches the two type values 0 and 1; ListView requires every type to lie below this count.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Heading rows are not clickable.
     */
    public boolean isEnabled(int position) {
        return getItemViewType(position) == NAV_ITEM;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holder = null;
        int type = getItemViewType(position);

        // ListView only passes back a recycled view of the same type, so the holder in its tag
        // matches the layout being reused.
        if (convertView == null) {

            switch (type) {
                case NAV_ITEM:
                    holder = new ViewHolderItem();
                    convertView = mInflater.inflate(R.layout.nav_cell, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.code = (TextView) convertView.findViewById(R.id.code);
                    holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
                    break;
                case NAV_HEADER:
                    holder = new ViewHolderItem();
                    convertView = mInflater.inflate(R.layout.head_cell, null);
                    holder.name = (TextView) convertView.findViewById(R.id.navHeader);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        switch (type) {
            case NAV_ITEM:
                Nav nav = (Nav) getItem(position);
                holder.name.setText(nav.label);
                // Turns "0x1234" into "&#x1234", an HTML character reference drawn with the Font
                // Awesome typeface.
                String codeUnicode = nav.iconhex.replaceFirst("0x", "&#x");
                holder.code.setText(Html.fromHtml(codeUnicode));
                holder.code.setTypeface(fafont);

                // Every item row shows the same fixed character, drawn in the Font Awesome
                // typeface.
                holder.arrow.setText(Html.fromHtml("&#xf054"));
                holder.arrow.setTypeface(fafont);
                break;
            case NAV_HEADER:
                String heading = (String) getItem(position);
                holder.name.setText(heading);
                break;
        }

        return convertView;
    }

}
